import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Runs the real MIDlet in a headless MicroEmulator in this JVM and reaches its objects by
 * reflection: the game's classes come from the emulator's class loader.
 */
final class Game {
    /**
     * Key codes as the canvas receives them: negative codes for arrows, fire and soft keys, and 48
     * for the "0" key.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, BOMB = 48;

    /** Everything the host was asked to show, such as the URLs that platformRequest hands on. */
    static final List<String> messages = new ArrayList<String>();

    static Object midlet;
    static Object view;

    private Game() {
    }

    /** Starts a new MIDlet; the one before, if any, is destroyed by the host and its loop stopped. */
    static void start() throws Exception {
        // The listener is added only on the first start; later starts would otherwise record each
        // message once more. On later starts the old view's loop is told to stop instead.
        if (view == null) {
            Message.addListener((level, title, text, error) -> {
                synchronized (messages) {
                    messages.add(text);
                }
            });
        } else {
            set(view, "stopped", true);
        }
        // Cleared so a test only sees messages from its own MIDlet.
        synchronized (messages) {
            messages.clear();
        }
        // The new MIDlet must be a different object from this one, or the previous run could be
        // picked up again.
        Object before = MIDletBridge.getCurrentMIDlet();
        // A 240x320 screen, with the game's classes taken from target/classes, so they must be
        // built first.
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes", "MainMIDlet"});
        // The canvas must exist too, since every helper reaches the game through the view.
        waitFor("the MIDlet to start", () -> MIDletBridge.getCurrentMIDlet() != before
                && get(MIDletBridge.getCurrentMIDlet(), "canvas") != null);
        midlet = MIDletBridge.getCurrentMIDlet();
        view = get(midlet, "canvas");
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        // Loaded through the MIDlet's loader. The test's own loader would give distinct Class
        // objects with unrelated statics.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /** A new object of one of the game's classes, by the constructor with that argument count. */
    static Object make(String name, Object... args) throws Exception {
        // The first constructor with a matching argument count wins. Argument types are not
        // compared.
        for (Constructor<?> c : type(name).getDeclaredConstructors()) {
            if (c.getParameterTypes().length == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        // A Class target means a static field. Superclasses are searched too, so inherited fields
        // such as Sprite's ax are found.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static int num(Object target, String name) throws Exception {
        // Any Number is accepted, so byte and short fields read as int.
        return ((Number) get(target, name)).intValue();
    }

    static boolean flag(Object target, String name) throws Exception {
        return (Boolean) get(target, name);
    }

    static void set(Object target, String name, Object value) throws Exception {
        // Field.set widens but never narrows, so a byte field needs a Byte, as in (byte) 30.
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    /** Calls the method of that name and argument count; a Class target means a static method. */
    static Object call(Object target, String name, Object... args) throws Exception {
        // The search starts at the most derived class, so an override is found before the method
        // it overrides.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    // An exception thrown by the method arrives wrapped in
                    // InvocationTargetException.
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // An exception from the condition fails the wait at once; it is not retried until the
        // timeout.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Polled every 20 ms for up to 30 s.
            Thread.sleep(20);
        }
    }

    static Object scene() throws Exception {
        return get(view, "scene");
    }

    static String sceneName() throws Exception {
        return scene().getClass().getName();
    }

    static int mode() throws Exception {
        return num(scene(), "mode");
    }

    /** A press and release, each seen by one frame of the game loop. */
    static void press(int key) throws Exception {
        call(view, "keyPressed", key);
        // lastKeys turns nonzero once a frame has taken in the press. Waiting both ways makes each
        // press exactly one step at any frame rate.
        waitFor("the press to be seen", () -> num(view, "lastKeys") != 0);
        call(view, "keyReleased", key);
        waitFor("the release to be seen", () -> num(view, "lastKeys") == 0);
    }

    /** Holds a key down for the given number of GameScene ticks. */
    static void hold(int key, int ticks) throws Exception {
        // Counts GameScene ticks, so the current scene must have a tick field.
        int until = num(scene(), "tick") + ticks;
        call(view, "keyPressed", key);
        waitFor("the key to be held", () -> num(scene(), "tick") >= until);
        call(view, "keyReleased", key);
        waitFor("the release to be seen", () -> num(view, "lastKeys") == 0);
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action while the game loop stands still between two frames. */
    static void paused(Action action) throws Exception {
        set(view, "rendering", false);
        // The loop has just been told to stop rendering.
        Object scene = scene();
        int tick = num(scene, "tick");
        // The sleep lets a frame already under way finish. The tick is then compared with the
        // value read before it.
        Thread.sleep(100);
        waitFor("the loop to stand still", () -> num(scene, "tick") == tick);
        // Rendering is restored even when the action fails, so later steps are not left frozen.
        try {
            action.run();
        } finally {
            set(view, "rendering", true);
        }
    }

    /** From the start: past the logos to the sound prompt, answered with the given key. */
    static void toMenu(int answer) throws Exception {
        // && checks the scene name first, so stage is only read from a SplashScreen. Stage 4 is
        // the sound prompt.
        waitFor("the sound prompt", () -> sceneName().equals("SplashScreen") && num(scene(), "stage") == 4);
        press(answer);
        // A non-null music field marks the menu as fully loaded.
        waitFor("the main menu", () -> sceneName().equals("MenuScreen") && get(scene(), "music") != null);
    }

    /** From the main menu with item 0 selected: a new game, through info and briefing, into play. */
    static Object play() throws Exception {
        press(FIRE);
        // State 6 is the info text shown before the first game; RIGHT_SOFT skips it.
        if (sceneName().equals("MenuScreen") && num(scene(), "state") == 6) {
            press(RIGHT_SOFT);
        }
        waitFor("the game scene", () -> sceneName().equals("GameScene"));
        waitFor("the briefing", () -> mode() == 5);
        // One FIRE for each briefing line until play begins.
        while (mode() == 5) {
            press(FIRE);
        }
        waitFor("play", () -> mode() == 6);
        return scene();
    }
}
