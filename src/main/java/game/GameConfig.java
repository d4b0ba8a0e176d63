/*
 * Holds the game's fixed settings as public static fields: soft key codes for menus, touch and
 * play, two small byte limits, screen rectangles and positions, and the Chinese texts of the
 * about, help, prompt and story screens. The arrays are final only as references, so any class
 * that reaches them can still change their contents.
 */
package game;

public final class GameConfig {
    // menus: the left soft key confirms, the right soft key goes back
    public static final short confirmKey = -6;
    public static final short cancelKey = -7;
    // touch soft keys
    public static final short leftKey = -6;
    public static final short rightKey = -7;
    // in play: the left soft key opens the pause menu, the right one is the special move
    public static final short keyCancel = -6;
    public static final short keyFire = -7;

    public static final byte tickLimit = 4;
    public static final byte frameOffset = 4;

    /**
     * Four rows of four values. Their first and third values span 0–55, 185–240, 55–120 and
     * 120–185, which together cover 0 to 240 end to end, and every row has 290 and 320 as its
     * second and fourth values.
     */
    public static final short[][] hitRects = {{0, 290, 55, 320}, {185, 290, 240, 320}, {55, 290, 120, 320}, {120, 290, 185, 320}};

    /**
     * Seven entries that hold each number from 0 to 6 once, with 6 placed first.
     */
    public static final short[] defaultItemOrder = {6, 0, 1, 2, 3, 4, 5};
    public static final short[] menuOffset = {70, 180};
    public static final short[] screenOffset = {210, 60};
    public static final short[] margins = {0, 44};
    public static final short[] hudPos = {4, 2};
    public static final short[] targetPos = {160, 2};
    public static final short[] continuePosition = {60, 150};
    public static final short[] textPosition = {200, 200};
    public static final short[] promptPosition = {200, 200};
    public static final short[] carouselOrigin = {44, 44, 124, 184};
    public static final short carouselY = 120;

    public static final String[] aboutText = {
        "关于",
        "游戏名称：",
        "",
        "三国题材横版动作游戏。",
        "",
        "开发：游戏工作室",
        "版本：1.0",
        "",
        "感谢您的支持！",
        "",
        "本游戏仅供娱乐。",
        ""
    };

    public static final String[] helpText = {
        "操作说明",
        "2/上：向上移动",
        "8/下：向下移动",
        "4/左：向左移动",
        "6/右：向右移动",
        "5/确定：攻击",
        "按键组合可发出连续技，如 6 6 5。",
        "右软键：必杀技",
        "左软键：暂停菜单",
        "每击倒十五名敌人增加一次必杀技。"
    };

    public static final String promptText = "2/8/4/6 移动，5 攻击，按键组合可发出连续技。右软键发动必杀技，左软键打开菜单。";

    public static final String[] storyTexts = {
        "黄巾作乱，天下大乱。刘关张三人桃园结义，起兵讨贼。",
        "黄巾余党盘踞山林，义军奉命追击，扫清残敌。",
        "董卓专权，十八路诸侯会盟讨董，兵临虎牢关。",
        "虎牢关前吕布骁勇，义军奋战，终使其败走。",
        "曹操挟天子以令诸侯，徐州危急，义军驰援。",
        "决战之时已到，义军直取敌营，成败在此一举。",
        "天下初定，百姓安居。英雄之名，流传千古。"
    };

    public static final String[] stageNames = {"stage1", "stage2", "stage3", "stage4", "stage5", "stage6"};
    /**
     * Both flag arrays have seven entries, one more than stageNames and as many as storyTexts, and
     * every entry starts as true.
     */
    public static final boolean[] unlockedFlags = {true, true, true, true, true, true, true};
    public static final boolean[] stageClear = {true, true, true, true, true, true, true};
}
