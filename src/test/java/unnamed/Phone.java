package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet src.BlackJack in MicroEmulator's Headless phone, as the host runs it, and presses its keys.
 * The MIDlet's classes come from the phone's own MIDlet class loader, so their fields are reached by name.
 */
final class Phone {
    /**
     * STAR is the character code of '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42;
    static final File HOME = new File(System.getProperty("phone.home", "target/phone-home")).getAbsoluteFile();

    static {
        // the record store file goes under ${user.home}/.microemulator/
        System.setProperty("user.home", HOME.getPath());
    }

    final MIDlet midlet;
    final Object canvas;

    /**
     * Headless.main returns with the MIDlet started, so getCurrentMIDlet is the game just
     * launched.
     */
    private Phone() throws Exception {
        // With --rms file the record store goes to files under user.home, so restart can read what
        // the last MIDlet saved.
        Headless.main(new String[] {"--rms", "file", "src.BlackJack"});
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = field(midlet, "game");
    }

    /** A new phone with an empty record store. */
    static Phone start() throws Exception {
        delete(new File(HOME, ".microemulator"));
        return new Phone();
    }

    /** A new start of the MIDlet that keeps the record store of the last one. */
    static Phone restart() throws Exception {
        return new Phone();
    }

    /** Starts a new phone and goes from the splash through the character choice to the main menu. */
    static Phone atMenu() throws Exception {
        Phone phone = start();
        phone.key(STAR);
        phone.await("state", 13);
        phone.key(FIRE);
        phone.await("state", 2);
        return phone;
    }

    /** Moves the main menu to the item and selects it with FIRE. */
    void select(int item) throws Exception {
        // The menu has six items. Six DOWNs without reaching the item mean the menu is not taking
        // keys.
        for (int presses = 0; get("menuIndex") != item; presses++) {
            if (presses == 6) {
                throw new AssertionError("the menu stays at " + get("menuIndex") + " in state " + get("state"));
            }
            key(DOWN);
        }
        key(FIRE);
    }

    /** Selects New game and waits for the bet window. */
    void newGame() throws Exception {
        select(0);
        await("innerState", 1);
    }

    /** Presses and releases the key, and waits until the phone's event thread has handled both. */
    void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(code);
        display.keyReleased(code);
        // After the release has been handled, the next read of a field sees the effect of the key.
        settle(display);
    }

    /** The screen shown once the events queued so far (a screen change queues one more) are handled. */
    Displayable current() throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // A screen change queues one more event. One settle would return the screen from before
        // that change.
        settle(display);
        settle(display);
        return display.getCurrent();
    }

    private static void settle(DisplayAccess display) throws InterruptedException {
        final CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(new Runnable() {
            public void run() {
                handled.countDown();
            }
        });
        // After five seconds this returns whether or not the event thread ran. The check that
        // follows then fails instead of hanging.
        handled.await(5, TimeUnit.SECONDS);
    }

    /** The MIDlet's sound setting, BlackJack.soundOn. */
    int soundOn() throws Exception {
        return ((Number) field(midlet, "soundOn")).intValue();
    }

    /** The MIDlet's winner list, BlackJack.scores, as a string. */
    String scores() throws Exception {
        return Arrays.toString((short[]) field(midlet, "scores"));
    }

    int get(String name) throws Exception {
        // Only public fields are reached. Private ones go through privateField.
        return ((Number) field(canvas, name)).intValue();
    }

    void set(String name, Object value) throws Exception {
        // Field.set widens but never narrows. A byte field takes a Byte, so callers pass (byte) 4
        // rather than 4.
        canvas.getClass().getField(name).set(canvas, value);
    }

    Object call(String name, Object... args) throws Exception {
        // The first public method with that name and number of arguments is taken. Overloads of
        // the same length are not told apart.
        for (Method method : canvas.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(canvas, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Waits until the canvas field holds the value; fails after twenty seconds. */
    void await(String name, int value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (get(name) != value) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " stays " + get(name) + ", expected " + value);
            }
            Thread.sleep(20);
        }
    }

    /** An ObjectList of cards as the game keeps a hand: Positions whose deltaX is the suit, deltaY the rank. */
    Object hand(int... ranks) throws Exception {
        ClassLoader loader = canvas.getClass().getClassLoader();
        Object list = loader.loadClass("unnamed.ObjectList").newInstance();
        Method add = list.getClass().getMethod("add", Object.class);
        for (int i = 0; i < ranks.length; i++) {
            // Cards sit 13 apart from x = 30: the third card is at 30 + 26 = 56.
            add.invoke(list, loader.loadClass("unnamed.Position").getConstructor(int.class, int.class, int.class, int.class)
                    .newInstance(30 + 13 * i, 26, 1, ranks[i]));
        }
        return list;
    }

    /** A Random that deals the given ranks in order (all hearts): randomBelow(4) gives suit 1, randomBelow(13) the rank. */
    static Random deck(final int... ranks) {
        return new Random() {
            int next;

            // Calls alternate: even calls give 0 for the suit, odd calls 2 * (rank - 1), for
            // example 18 for a 10. After 2 * ranks.length calls the array index runs out and the
            // deal throws.
            public int nextInt() {
                int rank = ranks[next / 2];
                return next++ % 2 == 0 ? 0 : 2 * (rank - 1);
            }
        };
    }

    /**
     * A phone in a JVM of its own, for the two-phone game: reads the commands "menu" (start and go to the
     * main menu), "key CODE", "deck RANK...", "await FIELD VALUE" and "get FIELD" from the standard input, and answers each
     * with a line "PHONE ok", "PHONE value" or "PHONE error ...".
     */
    public static void main(String[] args) throws Exception {
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
        Phone phone = null;
        // phone stays null until "menu". Any other command before it answers with an error line
        // instead of ending the loop.
        for (String line; (line = commands.readLine()) != null;) {
            String[] words = line.split(" ");
            String answer = "ok";
            try {
                if (words[0].equals("menu")) {
                    phone = atMenu();
                } else if (words[0].equals("key")) {
                    phone.key(Integer.parseInt(words[1]));
                } else if (words[0].equals("deck")) {
                    int[] ranks = new int[words.length - 1];
                    for (int i = 0; i < ranks.length; i++) {
                        ranks[i] = Integer.parseInt(words[i + 1]);
                    }
                    phone.set("random", deck(ranks));
                } else if (words[0].equals("await")) {
                    phone.await(words[1], Integer.parseInt(words[2]));
                } else {
                    answer = String.valueOf(field(phone.canvas, words[1]));
                }
            } catch (Throwable e) {
                answer = "error " + e;
            }
            System.out.println("PHONE " + answer);
        }
        // The JVM ends when the input closes, whatever threads the emulator left running.
        System.exit(0);
    }

    static Object field(Object owner, String name) throws Exception {
        return owner.getClass().getField(name).get(owner);
    }

    static Object privateField(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int privateInt(Object owner, String name) throws Exception {
        return ((Number) privateField(owner, name)).intValue();
    }

    static void staticField(Object owner, String name, Object value) throws Exception {
        // The field is static, so the owner only names its class.
        owner.getClass().getField(name).set(null, value);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            // Children go first, because File.delete fails on a directory that still has contents.
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
