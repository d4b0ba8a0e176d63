/*
 * Follows the story scene twice: from a new game into stage 0, and after the last stage into the
 * ending. The story object's mode field marks its phases, with 1 typing and 2 or 3 once all text
 * is out. The ending is seen as a change of the story's sprite.
 */
package game;

import static game.Emulator.*;
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

public class StoryTest {
    @Test
    public void theStoryIsTypedThenTheChapterBannerThenTheStage() {
        start();
        press(FIRE);
        waitFor("the story", 5000, () -> "StoryScreen".equals(sceneName()));
        Object story = scene();
        // Typing has begun once the mode is 1 and the line buffer holds at least one character.
        waitFor("the typing", 5000, () -> num(story, "mode") == 1 && get(story, "lineBuffer").toString().length() > 0);
        waitFor("the end of the text", 10000, () -> num(story, "mode") == 2 || num(story, "mode") == 3);
        StringBuffer typed = new StringBuffer();
        for (Object line : (Vector<?>) get(story, "lines")) {
            typed.append(line);
        }
        // The finished lines plus the partly filled buffer must rebuild storyTexts[0] exactly.
        assertEquals(GameConfig.storyTexts[0], typed.append(get(story, "lineBuffer")).toString());
        assertEquals(0, ((javax.microedition.lcdui.game.Sprite) get(story, "stageSprite")).getFrame());
        waitFor("the stage", 15000, () -> "GameScreen".equals(sceneName()));
        assertEquals(0, num(state(), "stage"));
        enterPlay();
        quitToTitle();
    }

    @Test
    public void afterTheLastStageTheEndingPictureThenTheTitle() {
        start();
        set(state(), "stage", (short) 6);
        // Stage 6 is planted before leaving the scene, so the story that follows is the ending
        // one.
        leaveScene(5);
        waitFor("the story", 5000, () -> "StoryScreen".equals(sceneName()));
        Object story = scene();
        Object background = get(story, "sprite");
        waitFor("the ending picture", 20000, () -> get(story, "sprite") != background);
        // Once the ending picture is shown, nextMode 4 is expected before the return to the title.
        assertEquals(4, num(story, "nextMode"));
        waitFor("the title", 20000, () -> "TitleScreen".equals(sceneName()));
    }
}
