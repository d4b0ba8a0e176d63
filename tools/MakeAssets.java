/*
 * main fixes the output folder in the static out field before anything is written. It then writes
 * pictures, MIDI tunes, actor files and six stage maps, each built by a helper whose bytes go
 * through write(). Binary data is built bottom-up with Data, a chainable wrapper over
 * DataOutputStream. Event builders return byte arrays that begin with a short type code. frame()
 * and section() put counts before their parts, and states() pairs each name with its section.
 * Every count is a single byte or short, so the order of calls on a Data is the file layout.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's resources into the folder given as the only argument: blank
 * placeholder pictures, short MIDI tunes, and the actor and map data in the order
 * Actor.readFields, SectionData, Frame, the animation records and MapData read them.
 * Run by the build: java tools/MakeAssets.java target/generated-resources/assets
 */
public class MakeAssets {
    /**
     * Root folder for every file. main sets it first, and write and save resolve each name under
     * it.
     */
    static File out;

    /**
     * args[0] is required; without it main throws ArrayIndexOutOfBoundsException before writing
     * anything.
     */
    public static void main(String[] args) throws IOException {
        out = new File(args[0]);
        pictures();
        // All five tunes get the same bytes, since midi() takes no argument.
        for (String tune : new String[] {"title", "middle", "continue", "stage", "boss"}) {
            write("sounds/" + tune + ".mid", midi());
        }
        actors();
        // Stage index 0 to 5 names the files stage1 to stage6 and also picks the boss name in
        // map().
        for (int stage = 0; stage < 6; stage++) {
            write("file/stage" + (stage + 1), map(stage));
        }
    }

    // ---------------------------------------------------------------- pictures

    static void pictures() throws IOException {
        int w = 0xFFFFFF;
        png("images/title.png", 240, 274, 0x402010);
        png("images/menu_bes.png", 240, 274, 0x203040);
        png("images/p_anykey.png", 120, 16, w);
        png("images/menu_w.png", 100, 7 * 20, 0xE0C080);
        png("images/opt_aw.png", 2 * 12, 20, 0xE0C080);
        // The top byte 0x60 is the alpha, about 38% opaque, which is kept because translucent
        // builds the colour with hasAlpha true.
        translucent("images/alpha_w.png", 240, 320, 0x60FFFFFF);
        translucent("images/alpha_b.png", 240, 320, 0x60000000);
        png("last.png", 120, 60, 0x806040);
        png("images/skey.png", 55, 24, 0x604020);
        png("images/skey_w1.png", 40, 2 * 14, w);
        png("images/injectFrame.png", 160, 120, 0x806040);
        png("images/sysmenu_w.png", 120, 8 * 20, 0xE0C080);
        png("images/msg.png", 140, 2 * 16, w);
        png("images/yn2.png", 24, 4 * 16, w);
        png("images/volume.png", 140, 40, 0x604020);
        png("images/volume_mark.png", 5 * 12, 12, 0x40C040);
        png("images/arrow_small.png", 2 * 10, 8, w);
        png("images/name.png", 60, 5 * 14, 0xC0A060);
        png("images/name_title.png", 60, 5 * 14, 0xC0A060);
        png("images/lifeBar.png", 84, 12, 0x404040);
        png("images/life.png", 72, 6, 0xD02020);
        png("images/lvex.png", 20, 2 * 8, 0xE0E040);
        png("images/icon.png", 3 * 12, 12, 0xE0E040);
        png("images/gameBar.png", 240, 6, 0x604020);
        png("images/number.png", 10 * 6, 8, w);
        png("images/skey_w.png", 40, 2 * 14, w);
        png("images/arrow_r.png", 24, 24, 0xF0F000);
        png("images/start_win.png", 2 * 120, 40, 0xF0C000);
        png("images/finish_dir.png", 4 * 20, 2 * 20, 0xF0F0F0);
        png("images/besa.png", 100, 60, 0x806040);
        png("images/finish_num.png", 6 * 12, 16, w);
        png("images/stage.png", 160, 3 * 40, 0xC08040);
        png("images/ending.png", 240, 274, 0x305030);
        png("images/again.png", 240, 120, 0x301010);
        png("images/continue_w.png", 120, 30, w);
        png("images/yn.png", 2 * 24, 2 * 16, w);
        png("images/mapimg/back1.png", 48, 80, 0x506080);
        png("images/mapimg/back2.png", 48, 80, 0x405070);
        png("images/mapimg/mid1.png", 48, 160, 0x708050);
        png("images/mapimg/mid2.png", 48, 160, 0x607040);
        png("images/mapimg/ground1.png", 48, 80, 0x806030);
        png("images/mapimg/ground2.png", 48, 80, 0x705020);
        png("images/mapimg/side1.png", 48, 20, 0x304020);
        // 8 * 40 makes eight 40-pixel cells in one row, matching the 8 columns and 1 row that the
        // hero, soldier and boss headers declare.
        png("images/hero.png", 8 * 40, 60, 0x2040C0);
        // Only the soldier sheet is indexed. Its palette entry 0 is SOLDIER_BLUE, the colour that
        // soldier2's colour pair lists first, ahead of SOLDIER_RED.
        indexed("images/soldier.png", 8 * 40, 60, SOLDIER_BLUE);
        png("images/boss.png", 8 * 40, 60, 0x800080);
        png("images/wave.png", 2 * 30, 20, 0x80E0FF);
        png("images/bolt.png", 2 * 16, 40, 0xFFFF80);
        png("images/meat.png", 20, 16, 0xC06040);
    }

    static final int SOLDIER_BLUE = 0x3050C0;
    static final int SOLDIER_RED = 0xC03030;

    static void png(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        fill(image, new Color(rgb));
        save(name, image);
    }

    static void translucent(String name, int width, int height, int argb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // hasAlpha true keeps the alpha byte instead of forcing the colour opaque.
        fill(image, new Color(argb, true));
        save(name, image);
    }

    // an indexed picture, so that RoleSprite can swap its palette colours
    static void indexed(String name, int width, int height, int rgb) throws IOException {
        // A two-entry palette: entry 0 is rgb split into its bytes, for example 0x3050C0 gives
        // 0x30, 0x50 and 0xC0, and entry 1 is black. The fill then paints every pixel with entry
        // 0.
        byte[] r = {(byte) (rgb >> 16), 0}, g = {(byte) (rgb >> 8), 0}, b = {(byte) rgb, 0};
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(1, 2, r, g, b));
        fill(image, new Color(rgb));
        save(name, image);
    }

    static void fill(BufferedImage image, Color color) {
        Graphics2D graphics = image.createGraphics();
        // Src replaces each pixel with the colour, alpha included, instead of blending it over the
        // existing pixel.
        graphics.setComposite(java.awt.AlphaComposite.Src);
        graphics.setColor(color);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
    }

    static void save(String name, BufferedImage image) throws IOException {
        File file = new File(out, name);
        // Creates folders such as images/mapimg before ImageIO writes the file.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    // a format 0 MIDI file of four quarter notes
    static byte[] midi() throws IOException {
        // Each note is delta 0, note-on on channel 0 at velocity 80, then delta 96 and note-off.
        // At 96 ticks per quarter that is one quarter note, and 96 fits in a single-byte delta.
        Data track = new Data();
        int[] notes = {60, 64, 67, 72};
        for (int note : notes) {
            track.bytes(0, 0x90, note, 80, 96, 0x80, note, 0);
        }
        // The end-of-track meta event that MIDI requires to close a track chunk.
        track.bytes(0, 0xFF, 0x2F, 0);
        Data file = new Data();
        // Header chunk: length 6, format 0, one track, 96 ticks per quarter note.
        file.ascii("MThd").i(6).s(0).s(1).s(96);
        // The track length counts only the event bytes: four notes of 8 bytes each plus 4 for the
        // end of track gives 36.
        file.ascii("MTrk").i(track.size()).bytes(track.toByteArray());
        return file.toByteArray();
    }

    // ---------------------------------------------------------------- actors

    static final int STAND = 0, WALK = 1, ATTACK = 2, JUMP = 3, FALL = 4, HURT = 5, DEATH = 6, SPECIAL = 7, IDLE = 8;

    static void actors() throws IOException {
        write("file/role1", hero());
        // soldier1 passes no colours, so hitboxes writes a zero count. soldier2 uses the same
        // picture with the key soldier_red and one colour pair.
        write("file/soldier1", soldier("soldier.png", "soldier.png", null, 40, 10));
        write("file/soldier2", soldier("soldier.png", "soldier_red", new int[][] {{SOLDIER_BLUE, SOLDIER_RED}}, 50, 12));
        write("file/boss1", boss());
        write("file/wave", wave());
        write("file/bolt", bolt());
        write("file/meat", meat());
    }

    static byte[] hero() throws IOException {
        // Row n holds n, 20 + 10(n-1), 100 + 10(n-1), 0, 20 + 2(n-1), 2 + (n-1)/2 and four zeros;
        // level 5 gives 5, 60, 140, 0, 28, 4.
        short[][] levels = new short[20][10];
        for (int level = 1; level <= 20; level++) {
            levels[level - 1] = new short[] {(short) level, (short) (20 + 10 * (level - 1)), (short) (100 + 10 * (level - 1)), 0,
                (short) (20 + 2 * (level - 1)), (short) (2 + (level - 1) / 2), 0, 0, 0, 0};
        }
        // The hero is group 1 with hitGroup 2, while the soldiers and the boss take group 2 with
        // hitGroup 1.
        Data d = header("hero", "hero.png", 8, 1, 1, 2, 1, 100, 20, 0, 20, 2, levels);
        Box body = new Box(10, 5, 20, 55);
        // bolts falling from above at random spots around the hero
        byte[] bolt = layout(itemDef("bolt", 3, 8, 0, 0, 1, 0, 0, -100, 0), 100);
        // Entry i must match names[i], because states pairs them by position. special1 repeats the
        // one bolt record three times.
        Data[] sections = {
            section(0, 0, body, frame(0, 5, 1, 0, null), frame(1, 5, 1, 0, null)),
            section(0, 0, body, frame(2, 3, 1, 0, null, tileEffect(0)), frame(3, 3, 1, 0, null, tileEffect(0))),
            section(0, 0, body, frame(1, 0, 1, 0, null, flagData(true)), frame(1, 40, 1, 1, null)),
            attack(8, body, 2, true),
            attack(10, body, 2, true),
            attack(14, body, 4, false),
            section(0, 12, body, frame(4, 0, 1, 0, null, flagData(true), flagValue(true, 0), placement(1, 0, 0, 0, 8, 1)),
                frame(5, 4, 5, 0, new Box(25, 10, 20, 30)), frame(4, 2, 1, 0, null, reset()), end(0)),
            special(body, itemDef("wave", 1, 0, 0, 10, 1, 0, 20, 0, -20)),
            special(body, bolt, bolt, bolt),
            special(body, itemDef("wave", 1, 0, 0, 14, 1, 0, 20, 0, -20), bolt),
            hurt(body), down(body), dying(body)};
        String[] names = {"stand", "walk", "win", "attack1", "attack2", "attack3", "dash", "special0", "special1", "special2", "hurt", "down", "dying"};
        // Ten lists indexed by STAND to IDLE, which states writes in index order. The sequences
        // filed under each need not match the name: the hero's attacks sit under FALL and win
        // under ATTACK.
        String[][] lists = new String[10][];
        lists[STAND] = new String[] {"stand"};
        lists[WALK] = new String[] {"walk"};
        lists[ATTACK] = new String[] {"win"};
        lists[JUMP] = new String[] {"special0", "special1", "special2"};
        lists[FALL] = new String[] {"attack1", "attack2", "attack3", "dash"};
        lists[HURT] = new String[] {"hurt"};
        lists[DEATH] = new String[] {"down"};
        lists[SPECIAL] = new String[] {"dying"};
        states(d, lists, names, sections);
        // Fills the slot where soldier() writes hitboxes, with zero colour pairs. After it come
        // the command count and the combo count, which the other actors write as two zero bytes.
        d.s(0);
        // key commands: tag, keys
        d.b(4);
        // Each command is a tag, a key count and that many key codes. Tag 0 is the single key 5,
        // and tag 3 is the three keys 6, 6, 5.
        d.b(0).b(1).b(5);
        d.b(1).b(1).b(5);
        d.b(2).b(1).b(5);
        d.b(3).b(3).b(6).b(6).b(5);
        // combo tree: attack1, then the dash or attack2, then attack3
        d.b(1);
        d.b(0).b(2);
        d.b(3).b(3).b(0);
        d.b(1).b(1).b(1);
        d.b(2).b(2).b(0);
        return d.toByteArray();
    }

    static byte[] soldier(String picture, String key, int[][] colors, int health, int attack) throws IOException {
        // By header's layout the exp argument lands in the expReward slot and expMax in
        // experienceMax, so a soldier rewards 10 and has experience 0.
        Data d = header(picture, key, 8, 1, 2, 1, 1, health, 0, 10, attack, 1, new short[0][0]);
        enemy(d, new Box(10, 5, 20, 55), false);
        hitboxes(d, colors);
        // No key commands and no combo tree.
        return d.b(0).b(0).toByteArray();
    }

    static byte[] boss() throws IOException {
        Data d = header("boss.png", "boss.png", 8, 1, 2, 1, 5, 150, 0, 50, 16, 3, new short[0][0]);
        enemy(d, new Box(8, 0, 24, 60), true);
        // A zero colour count in place of hitboxes, then the two zero counts.
        return d.s(0).b(0).b(0).toByteArray();
    }

    static void enemy(Data d, Box body, boolean boss) throws IOException {
        // Stand, walk, attack, hurt, down, dying and captured, in the order of names below. The
        // attack section's last frame exits to STAND entry 0 itself instead of using end().
        Data[] sections = {
            section(0, 0, body, frame(0, 4, 1, 0, null, constants()), frame(1, 4, 1, 0, null, constants())),
            section(0, 0, body, frame(2, 3, 1, 0, null, constants()), frame(3, 3, 1, 0, null, constants())),
            section(0, 6, body, frame(0, 4, 1, 0, null), frame(4, 3, 2, 0, new Box(25, 10, 20, 30)), frame(0, 4, 1, 0, null, constants(), exit(STAND, 0))),
            hurt(body), down(body), dying(body),
            section(0, 0, body, frame(5, 30, 1, 1, null, flagData(true)), frame(5, 0, 1, 1, null, flagAction()))};
        String[] names = {"stand", "walk", "attack", "hurt", "down", "dying", "captured"};
        String[][] lists = new String[10][];
        lists[STAND] = new String[] {"stand"};
        lists[WALK] = new String[] {"walk"};
        lists[FALL] = new String[] {"attack"};
        lists[HURT] = new String[] {"hurt"};
        lists[DEATH] = new String[] {"down"};
        lists[SPECIAL] = new String[] {"dying"};
        // Soldiers keep the captured section, but only the boss names it in a list, under IDLE.
        if (boss) {
            lists[IDLE] = new String[] {"captured"};
        }
        states(d, lists, names, sections);
    }

    static byte[] wave() throws IOException {
        // Group and hitGroup are 0 here; the test shows a thrown wave taking its owner's groups
        // when spawned.
        Data d = header("wave.png", "wave.png", 2, 1, 0, 0, 1, 1, 0, 0, 0, 0, new short[0][0]);
        Box body = new Box(0, 0, 30, 20);
        // weight(2) names frame 2, the last frame, which ends the wave with flagAction.
        Data fly = section(0, 6, body, frame(0, 2, 4, 1, body, weight(2)), frame(1, 2, 4, 1, body, weight(2)), frame(1, 0, 1, 1, null, flagAction()));
        states(d, lists(new String[] {"fly"}, null), new String[] {"fly"}, new Data[] {fly});
        return d.s(0).b(0).b(0).toByteArray();
    }

    static byte[] bolt() throws IOException {
        Data d = header("bolt.png", "bolt.png", 2, 1, 0, 0, 1, 1, 0, 0, 0, 0, new short[0][0]);
        Box body = new Box(0, 0, 16, 40);
        // Frame 0 holds up to 100 ticks with valueRecord(1), which names frame 1, the frame that
        // carries the hit box.
        Data fall = section(0, 6, body, frame(0, 100, 1, 1, null, valueRecord(1)), frame(1, 3, 4, 1, body), frame(1, 0, 1, 1, null, flagAction()));
        states(d, lists(new String[] {"fall"}, null), new String[] {"fall"}, new Data[] {fall});
        return d.s(0).b(0).b(0).toByteArray();
    }

    // a health pickup: its negative offset heals whoever it touches
    static byte[] meat() throws IOException {
        Data d = header("meat.png", "meat.png", 1, 1, 0, 1, 1, 1, 0, 0, 0, 0, new short[0][0]);
        Box body = new Box(0, 0, 20, 16);
        Data idle = section(0, -30, body, frame(0, 10, 2, 1, body));
        Data eaten = section(0, 0, body, frame(0, 0, 1, 1, null, flagAction()));
        // idle is filed under STAND and eaten under SPECIAL; the other eight lists stay empty.
        states(d, lists(new String[] {"idle"}, new String[] {"eaten"}), new String[] {"idle", "eaten"}, new Data[] {idle, eaten});
        return d.s(0).b(0).b(0).toByteArray();
    }

    /**
     * Entries other than STAND and SPECIAL stay null, which states writes as a zero count.
     */
    static String[][] lists(String[] stand, String[] special) {
        String[][] lists = new String[10][];
        lists[STAND] = stand;
        lists[SPECIAL] = special;
        return lists;
    }

    static Data header(String name, String image, int columns, int rows, int group, int hitGroup, int level, int health,
                       int expMax, int exp, int attack, int defence, short[][] levels) throws IOException {
        Data d = new Data();
        d.utf(name).utf(image).b(columns).b(rows).b(group).b(hitGroup).b(level);
        // health, maxHealth, energy, maxEnergy, experience, experienceMax, expReward, attack, defense, hitRange, evasion, resistance, regen, offsetX
        d.s(health).s(health).s(0).s(0).s(0).s(expMax).s(exp).s(attack).s(defence).s(0).s(0).s(0).s(0).s(0);
        // The level count and row width are single bytes, so each is at most 255. The width comes
        // from the first row, and an empty table writes 0, 0 and no values.
        d.b(levels.length).b(levels.length == 0 ? 0 : levels[0].length);
        for (short[] row : levels) {
            for (short value : row) {
                d.s(value);
            }
        }
        return d;
    }

    /**
     * Writes the ten lists, each as a count byte then its names, with null written as 0. Then come
     * the section count and each name followed by its section. sections needs at least as many
     * entries as names, or this throws ArrayIndexOutOfBoundsException.
     */
    static void states(Data d, String[][] lists, String[] names, Data[] sections) throws IOException {
        for (String[] list : lists) {
            d.b(list == null ? 0 : list.length);
            for (int i = 0; list != null && i < list.length; i++) {
                d.utf(list[i]);
            }
        }
        d.b(names.length);
        for (int i = 0; i < names.length; i++) {
            d.utf(names[i]).bytes(sections[i].toByteArray());
        }
    }

    static void hitboxes(Data d, int[][] colors) throws IOException {
        d.s(colors == null ? 0 : colors.length);
        for (int i = 0; colors != null && i < colors.length; i++) {
            // Each pair is written as two 4-byte ints in the order given.
            d.i(colors[i][0]).i(colors[i][1]);
        }
    }

    /**
     * damage goes into the section's offset slot, and value stays 0. Only the chained variants add
     * offsetRecord(8) to the recovery frame.
     */
    static Data attack(int damage, Box body, int kind, boolean chain) throws IOException {
        return section(0, damage, body, frame(4, 1, 1, 0, null, flagData(true)), frame(5, 2, kind, 0, new Box(25, 10, 20, 30)),
            chain ? frame(4, 3, 1, 0, null, offsetRecord(8)) : frame(4, 3, 1, 0, null), end(0));
    }

    // a leap that lands on ValueRecord, throwing what the events say on the way up
    static Data special(Box body, byte[]... throwing) throws IOException {
        // The opening frame uses the same values the test feeds FlagValue and Placement.
        // valueRecord(3) on the landing frame names frame 3, the end frame.
        return section(20, 20, body, frame(6, 0, 1, 1, null, flagData(true), flagValue(true, 31), placement(3, 4, 0, 60, 0, 1)),
            frame(6, 0, 1, 1, null, throwing), frame(7, 100, 4, 1, new Box(-60, -20, 160, 100), valueRecord(3)), end(0));
    }

    static Data hurt(Box body) throws IOException {
        // The third frame runs reset() before end() returns to STAND.
        return section(0, 0, body, frame(6, 0, 1, 1, null, placement(1, 0, 0, 0, 3, 1)), frame(6, 5, 1, 1, null), frame(6, 0, 1, 1, null, reset()), end(0));
    }

    static Data down(Box body) throws IOException {
        // valueRecord(2) names the 15-tick frame that follows the 60-tick one.
        return section(0, 0, body, frame(7, 0, 1, 1, null, placement(3, 4, 0, 30, 0, 1)), frame(7, 60, 1, 1, null, valueRecord(2)),
            frame(7, 15, 1, 1, null), end(0));
    }

    static Data dying(Box body) throws IOException {
        // Unlike down, the last frame carries flagAction instead of an exit, so no return to STAND
        // is written.
        return section(0, 0, body, frame(7, 0, 1, 1, null, placement(3, 4, 0, 30, 0, 1)), frame(7, 60, 1, 1, null, valueRecord(2)),
            frame(7, 20, 1, 1, null), frame(7, 0, 1, 1, null, flagAction()));
    }

    static Data end(int index) throws IOException {
        // A zero-tick frame that writes both flag records with 0, then exits to STAND entry 0.
        return frame(index, 0, 1, 0, null, flagData(false), flagRecord(false), exit(STAND, 0));
    }

    static Data section(int value, int offset, Box body, Data... frames) throws IOException {
        // Layout: value short, offset short, body box, two zero shorts, a frame-count byte, then
        // the frames.
        Data d = new Data().s(value).s(offset);
        body.write(d);
        d.s(0).s(0).b(frames.length);
        for (Data frame : frames) {
            d.bytes(frame.toByteArray());
        }
        return d;
    }

    static Data frame(int index, int ticks, int kind, int guard, Box box, byte[]... events) throws IOException {
        // Layout: index byte, ticks short, kind byte, guard byte, box (all zeros if null), two
        // zero shorts, an event-count byte, then the events, each with its own type code.
        Data d = new Data().b(index).s(ticks).b(kind).b(guard);
        (box == null ? new Box(0, 0, 0, 0) : box).write(d);
        d.s(0).s(0).b(events.length);
        for (byte[] event : events) {
            d.bytes(event);
        }
        return d;
    }

    static byte[] placement(int type, int strength, int x, int y, int z, int range) throws IOException {
        // Each event builder starts with its short type code; the test's record classes are fed
        // only what follows it.
        return new Data().s(1).b(type).b(strength).s(x).s(y).s(z).s(range).toByteArray();
    }

    static byte[] exit(int list, int index) throws IOException {
        return new Data().s(4).b(list).b(index).toByteArray();
    }

    static byte[] tileEffect(int step) throws IOException {
        return new Data().s(5).b(step).toByteArray();
    }

    static byte[] constants() throws IOException {
        return new Data().s(6).toByteArray();
    }

    static byte[] reset() throws IOException {
        return new Data().s(7).toByteArray();
    }

    static byte[] flagData(boolean locked) throws IOException {
        return new Data().s(8).b(locked ? 1 : 0).toByteArray();
    }

    static byte[] valueRecord(int frame) throws IOException {
        return new Data().s(9).b(frame).toByteArray();
    }

    static byte[] flagAction() throws IOException {
        return new Data().s(10).toByteArray();
    }

    static byte[] weight(int frame) throws IOException {
        return new Data().s(11).b(frame).toByteArray();
    }

    static byte[] itemDef(String path, int type, int strength, int accel, int speed, int step, int direction, int margin, int height, int pad) throws IOException {
        // The final byte is always 1, matching the b(1) that the test passes.
        return new Data().s(13).utf(path).b(type).b(strength).s(accel).s(speed).s(step).s(direction).s(margin).s(height).s(pad).b(1).toByteArray();
    }

    static byte[] flagValue(boolean mirror, int direction) throws IOException {
        return new Data().s(14).b(mirror ? 1 : 0).b(direction).toByteArray();
    }

    static byte[] offsetRecord(int ticks) throws IOException {
        return new Data().s(15).s(ticks).toByteArray();
    }

    // an ItemDef's fields after the type code, then the range of the random spot
    static byte[] layout(byte[] itemDef, int range) throws IOException {
        // copyOfRange from index 2 drops itemDef's code 13, so code 16 is followed straight by its
        // fields and then the range.
        return new Data().s(16).bytes(java.util.Arrays.copyOfRange(itemDef, 2, itemDef.length)).s(range).toByteArray();
    }

    static byte[] flagRecord(boolean inAction) throws IOException {
        return new Data().s(17).b(inAction ? 1 : 0).toByteArray();
    }

    // ---------------------------------------------------------------- maps

    static final String[] BOSS_NAMES = {"张角", "张宝", "华雄", "吕布", "夏侯惇", "曹操"};

    static byte[] map(int stage) throws IOException {
        // Layout: the stage name, four image lists (count byte then names: back, middle, ground,
        // side), the column count, then each column.
        Data d = new Data().utf("stage" + (stage + 1));
        d.b(2).utf("back1.png").utf("back2.png");
        d.b(2).utf("mid1.png").utf("mid2.png");
        d.b(2).utf("ground1.png").utf("ground2.png");
        d.b(1).utf("side1.png");
        int columns = 22;
        Data[] objects = new Data[columns];
        int[] counts = new int[columns];
        for (int i = 0; i < columns; i++) {
            objects[i] = new Data();
        }
        String boss = BOSS_NAMES[stage];
        // Each object is a short code plus its fields, written in the order added; column 0 gets
        // six.
        add(objects, counts, 0, new Data().s(7));
        add(objects, counts, 0, new Data().s(12).utf("stage.mid").b(1));
        add(objects, counts, 0, new Data().s(15).b(0));
        add(objects, counts, 0, new Data().s(2).b(0).b(2));
        add(objects, counts, 0, new Data().s(2).b(1).b(1));
        add(objects, counts, 0, new Data().s(4).utf("第" + (stage + 1) + "关：前方发现" + boss + "的部队，杀出一条血路！"));
        add(objects, counts, 1, new Data().s(3).utf("刘备").utf("众将士，随我杀敌！").b(0));
        add(objects, counts, 6, spawner("meat"));
        add(objects, counts, 7, new Data().s(5));
        add(objects, counts, 7, new Data().s(1).utf("soldier1").b(1).b(1));
        add(objects, counts, 7, new Data().s(1).utf("soldier2").b(0).b(2));
        add(objects, counts, 7, new Data().s(1).utf("soldier1").b(1).b(4));
        add(objects, counts, 7, new Data().s(9));
        add(objects, counts, 12, new Data().s(5));
        add(objects, counts, 12, new Data().s(1).utf("soldier2").b(1).b(1));
        add(objects, counts, 12, new Data().s(1).utf("soldier1").b(0).b(2));
        add(objects, counts, 12, new Data().s(1).utf("soldier2").b(1).b(4));
        add(objects, counts, 12, new Data().s(11));
        add(objects, counts, 12, new Data().s(6));
        add(objects, counts, 15, spawner("meat"));
        add(objects, counts, 19, new Data().s(5));
        add(objects, counts, 19, new Data().s(12).utf("boss.mid").b(1));
        // 1 + stage % 4 runs 1, 2, 3, 4, 1, 2 over the six stages. It is written on both speeches
        // and on the boss spawn, so the three values agree.
        add(objects, counts, 19, new Data().s(3).utf(boss).utf("来者何人，报上名来！").b(1 + stage % 4));
        add(objects, counts, 19, new Data().s(14).utf("boss1").b(1).b(2).b(1 + stage % 4));
        add(objects, counts, 19, new Data().s(1).utf("soldier1").b(0).b(1));
        add(objects, counts, 19, new Data().s(10).utf(boss).utf(boss + "被擒获！"));
        add(objects, counts, 19, new Data().s(11));
        add(objects, counts, 19, new Data().s(3).utf(boss).utf("今日暂且退兵，来日再战！").b(1 + stage % 4));
        add(objects, counts, 19, new Data().s(16).b(0));
        add(objects, counts, 19, new Data().s(15).b(1));
        add(objects, counts, 19, new Data().s(13));
        d.s(columns);
        for (int i = 0; i < columns; i++) {
            // Each column writes three bytes of i % 2, then 0 on every fifth column and -1 (0xFF)
            // elsewhere, then the object count and the objects. Column 5 writes 1, 1, 1, 0.
            d.b(i % 2).b(i % 2).b(i % 2).b(i % 5 == 0 ? 0 : -1).b(counts[i]).bytes(objects[i].toByteArray());
        }
        return d.toByteArray();
    }

    static Data spawner(String file) throws IOException {
        // Code 17 with the file name, two zero bytes, six zero shorts and a final 1.
        return new Data().s(17).utf(file).b(0).b(0).s(0).s(0).s(0).s(0).s(0).s(0).b(1);
    }

    static void add(Data[] objects, int[] counts, int column, Data object) throws IOException {
        objects[column].bytes(object.toByteArray());
        // The count is later written as one byte, so a column holds at most 255 objects.
        counts[column]++;
    }

    // ---------------------------------------------------------------- writing

    static void write(String name, byte[] data) throws IOException {
        File file = new File(out, name);
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream even if the write throws.
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(data);
        }
    }

    static final class Box {
        final int x, y, width, height;

        Box(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        void write(Data d) throws IOException {
            // Four shorts, so each value must fit in -32768 to 32767; the special leap's box of
            // -60, -20, 160, 100 does.
            d.s(x).s(y).s(width).s(height);
        }
    }

    /**
     * DataOutputStream writes straight into the ByteArrayOutputStream with no buffer, so size()
     * and toByteArray() see every byte written so far. All numbers are big-endian.
     */
    static final class Data {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Data b(int value) throws IOException {
            // Keeps only the low 8 bits, so b(-1) and b(255) both write 0xFF.
            out.writeByte(value);
            return this;
        }

        Data s(int value) throws IOException {
            out.writeShort(value);
            return this;
        }

        Data i(int value) throws IOException {
            out.writeInt(value);
            return this;
        }

        Data utf(String value) throws IOException {
            // Modified UTF-8 with a two-byte length prefix, the form DataInputStream.readUTF
            // reads. The Chinese texts take three bytes per character.
            out.writeUTF(value);
            return this;
        }

        Data ascii(String value) throws IOException {
            // Writes the low byte of each char with no length, as the MIDI chunk tags need.
            out.writeBytes(value);
            return this;
        }

        /**
         * int varargs, each written as one byte. A byte[] argument picks the overload below and is
         * written whole.
         */
        Data bytes(int... values) throws IOException {
            for (int value : values) {
                out.writeByte(value);
            }
            return this;
        }

        Data bytes(byte[] values) throws IOException {
            out.write(values);
            return this;
        }

        int size() {
            // midi() reads this for the track length before appending the track to the file.
            return bytes.size();
        }

        byte[] toByteArray() {
            return bytes.toByteArray();
        }
    }
}
