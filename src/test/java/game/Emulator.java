/*
 * Drives the game from tests. start boots the headless emulator once and waits for the title menu.
 * press and hold send key codes to the current display. get, set and call reach private fields and
 * methods by reflection, walking up the class hierarchy. waitFor polls a condition every 20 ms
 * until a deadline. cls loads classes through the MIDlet's own loader, so static fields such as
 * GameView's currentScene are read from the copy the running game uses. The scene, menu and battle
 * helpers are built on these pieces.
 */
package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the packaged MIDlet suite in MicroEmulator without a window, as a phone would,
 * and reads the game's state through the MIDlet's own class loader.
 */
public final class Emulator {
    /**
     * SOFT_LEFT and SOFT_RIGHT carry the same codes, -6 and -7, as the soft keys in GameConfig.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    private static MIDlet midlet;

    /**
     * synchronized together with the null check boots the emulator only once per JVM. Later calls
     * skip the boot and only wait for the title menu.
     */
    public static synchronized MIDlet start() {
        if (midlet == null) {
            Headless.main(new String[] {"--quiet", "--resizableDevice", "240", "320", "--rms", "memory",
                "--propertiesjad", "target/sango2.jad", "--appclasspath", "target/sango2.jar", "game.GameMIDlet"});
            waitFor("the MIDlet", 10000, () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("game.GameMIDlet"));
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        // This wait runs on every call, so each test starts with the title in state 1, not only
        // the first test.
        waitFor("the title screen", 10000, () -> "TitleScreen".equals(sceneName()) && (Byte) get(scene(), "state") == 1);
        return midlet;
    }

    // a new title screen, through the back key that GameView answers with one
    static Object freshTitle() {
        start();
        Object old = scene();
        press(SOFT_RIGHT);
        // Comparing against old makes the wait ignore the title that was already on screen.
        waitFor("a new title screen", 5000, () -> scene() != old && "TitleScreen".equals(sceneName()) && (Byte) get(scene(), "state") == 1);
        return scene();
    }

    // turns the title menu until the given item is the chosen one
    static void choose(int item) {
        Object title = scene();
        // Treats itemPositions[1] as the chosen item and presses DOWN until it matches, waiting
        // each time for scrollTarget to return to 0 before checking again. After 8 presses without
        // a match, the test fails.
        for (int turns = 0; ((short[]) get(title, "itemPositions"))[1] != item; turns++) {
            if (turns > 7) {
                throw new AssertionError("item " + item + " not in the menu");
            }
            press(DOWN);
            waitFor("the menu to turn", 3000, () -> num(title, "scrollTarget") == 0);
        }
    }

    // from the title straight into the given stage, as GameView does for result 6
    static Object enterStage(int stage) {
        start();
        set(state(), "stage", (short) stage);
        set(state(), "actor", null);
        set(state(), "level", (byte) 1);
        leaveScene(6);
        // The stage counts as entered only when GameScreen is current and its activeEvent is set,
        // not merely when the scene changes.
        waitFor("the stage and its music", 5000, () -> "GameScreen".equals(sceneName()) && get(scene(), "activeEvent") != null);
        return scene();
    }

    static Object battle() {
        return get(scene(), "battle");
    }

    static Object hero() {
        return get(battle(), "secondaryActor");
    }

    // a stage just begun: waits for its opening banner, then answers what holds the screen
    static void enterPlay() {
        waitFor("the stage's opening", 10000, () -> "GameScreen".equals(sceneName()) && get(scene(), "activeEvent") != null);
        playOn(10000);
    }

    // answers the events that hold the screen until the play goes on
    static void playOn(long millis) {
        Object game = scene();
        long end = System.currentTimeMillis() + millis;
        // Each round presses FIRE, and press adds its own 200 ms to the 200 ms sleep, so one round
        // takes about 400 ms and 10000 ms allows roughly 25 rounds.
        while (get(game, "activeEvent") != null || (Boolean) call(get(game, "dialog"), "isClipPending")) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen stays held by " + get(game, "activeEvent"));
            }
            press(FIRE);
            sleep(200);
        }
    }

    // opens the pause menu, does the work while the stage stands still, and resumes
    static void whilePaused(Runnable work) {
        Object dialog = get(scene(), "dialog");
        for (int tries = 0; !(Boolean) call(dialog, "isClipPending"); tries++) {
            if (tries > 20) {
                throw new AssertionError("the pause menu does not open");
            }
            // While an event holds the screen, FIRE answers it first; otherwise SOFT_LEFT opens
            // the menu. After 21 presses without the dialog opening, the test fails.
            press(get(scene(), "activeEvent") == null ? SOFT_LEFT : FIRE);
        }
        work.run();
        // The second SOFT_LEFT closes the menu, and the wait ensures the dialog has let go before
        // the caller carries on.
        press(SOFT_LEFT);
        waitFor("the play again", 3000, () -> !(Boolean) call(dialog, "isClipPending"));
    }

    // every enemy on the stage takes a killing blow
    static void strikeDown() {
        whilePaused(() -> {
            // Every enemy in tertiaryActors and quaternaryActors gets health 0 and then
            // setSpecialState(0), all while the game is paused.
            for (String list : new String[] {"tertiaryActors", "quaternaryActors"}) {
                for (Object enemy : (java.util.Vector<?>) get(battle(), list)) {
                    set(enemy, "health", (short) 0);
                    call(enemy, "setSpecialState", 0);
                }
            }
        });
    }

    // walks right through the stage, striking down its waves, until the given condition holds
    static void fightThrough(long millis, BooleanSupplier until) {
        long end = System.currentTimeMillis() + millis;
        while (!until.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the stage did not get there; hero at " + num(hero(), "baseX"));
            }
            Object event = get(scene(), "activeEvent");
            // Each pass does one thing. An event other than WinScreen is answered with FIRE.
            // Remaining enemies are struck down when no event shows. Otherwise, with no event, the
            // hero walks right for 400 ms. A showing WinScreen is only waited on, so it stays for
            // the caller to see.
            if (event != null && !event.getClass().getSimpleName().equals("WinScreen")) {
                press(FIRE);
            } else if (event == null && (((java.util.Vector<?>) get(battle(), "tertiaryActors")).size() > 0
                    || ((java.util.Vector<?>) get(battle(), "quaternaryActors")).size() > 0)) {
                strikeDown();
                sleep(1500);
            } else if (event == null) {
                hold(RIGHT, 400);
            } else {
                sleep(200);
            }
        }
    }

    // the pause menu's item, chosen with the left soft key
    static void pauseMenu(int item) {
        Object dialog = get(scene(), "dialog");
        press(SOFT_LEFT);
        waitFor("the pause menu", 3000, () -> (Boolean) call(dialog, "isClipPending") && num(dialog, "mode") == 1);
        // The DOWN presses go out without waiting in between, and only then is selected checked
        // against item before SOFT_LEFT confirms.
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        waitFor("the item", 3000, () -> num(dialog, "selected") == item);
        press(SOFT_LEFT);
    }

    static void quitToTitle() {
        Object dialog = get(scene(), "dialog");
        // Item 3 leads to a question in dialog mode 3. LEFT and then SOFT_LEFT answer it, and the
        // title counts as reached once its state is 1 again.
        pauseMenu(3);
        waitFor("the yes/no question", 3000, () -> num(dialog, "mode") == 3);
        press(LEFT);
        press(SOFT_LEFT);
        waitFor("the title", 10000, () -> "TitleScreen".equals(sceneName()) && (Byte) get(scene(), "state") == 1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Class<?> cls(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object newInstance(String name) {
        try {
            return cls(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object scene() {
        // currentScene is static, so get is given the Class and reads the field with a null
        // receiver.
        return get(cls("game.GameView"), "currentScene");
    }

    static String sceneName() {
        Object scene = scene();
        return scene == null ? null : scene.getClass().getSimpleName();
    }

    static Object state() {
        return get(display().getCurrent(), "state");
    }

    static boolean gameThreadAlive() {
        // Looks for any live thread whose stack includes GameView.run, which is how a test can
        // tell whether the game loop is still running.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement element : stack) {
                if (element.getClassName().equals("game.GameView") && element.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    // released at once: the key state latch hands it to exactly one of the game's key reads
    static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        sleep(200);
    }

    static void hold(int key, long millis) {
        display().keyPressed(key);
        sleep(millis);
        display().keyReleased(key);
        sleep(100);
    }

    // ends the current scene through its own finish, with the given result code for GameView
    static void leaveScene(int resultCode) {
        Object scene = scene();
        set(scene, "resultCode", (byte) resultCode);
        // resultCode is written as a byte before finish, so the scene's own ending code passes
        // that value on to GameView.
        call(scene, "finish");
    }

    static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        // On time-out, the message names the scene that is current at that moment, which shows
        // where the flow stopped.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (scene " + sceneName() + ")");
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            // A Class target means a static field, which is read with a null receiver.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object target, String name) {
        // Widens any Number field, whether byte, short or int, to int, so tests can compare it
        // with plain int literals.
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) {
        try {
            // value must already have the field's own boxed type, such as (short) 3 for a short
            // field, because Field.set does not narrow an Integer and throws
            // IllegalArgumentException instead.
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        // Matches by name and argument count only, taking the first method found from the class
        // upward. An exception thrown by the method arrives wrapped in InvocationTargetException
        // and becomes an AssertionError.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target instanceof Class ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        // Searches the declared fields of the class and then each superclass, so private fields of
        // Agent or other base classes are found, and the nearest declaration wins when names
        // repeat.
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
