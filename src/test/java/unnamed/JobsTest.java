/*
 * Drives the one-phone game through its screens, each test starting a fresh MIDlet in
 * MicroEmulator's headless phone. Keys go in through Phone.key, which waits for the event thread
 * to handle them, and the canvas and MIDlet fields are read by name. Tests that touch the winner
 * list first overwrite BlackJack.scores. The last test checks that what the exit writes to the
 * record store is what a restart reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT;
import static unnamed.Phone.LEFT_SOFT;
import static unnamed.Phone.RIGHT;
import static unnamed.Phone.RIGHT_SOFT;
import static unnamed.Phone.STAR;
import static unnamed.Phone.UP;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.util.MIDletSystemProperties;

/** One test a job of the one-phone game, each from the MIDlet's start in MicroEmulator, driven by the phone's keys. */
public class JobsTest {

    @Test
    public void startShowsSplashThenCharacterChoiceThenMenu() throws Exception {
        Phone phone = Phone.start();
        assertEquals(1, phone.get("state"));
        assertEquals("an empty record store starts with sound on", 1, phone.soundOn());
        // STAR leaves the splash for the character choice, state 13.
        phone.key(STAR);
        phone.await("state", 13);
        // LEFT shows slot 3, and two RIGHT presses from 3 land on 1, so the choice wraps round
        // after 3.
        phone.key(LEFT);
        assertEquals(3, phone.get("selectedSlot"));
        phone.key(RIGHT);
        phone.key(RIGHT);
        assertEquals(1, phone.get("selectedSlot"));
        // The choice shows state 14 first and only later reaches the menu, which is why state 2 is
        // awaited rather than read.
        phone.key(FIRE);
        assertEquals(14, phone.get("state"));
        phone.await("state", 2);
        assertEquals("New game", ((String[][]) Phone.field(phone.canvas, "menuItems"))[0][0]);
    }

    @Test
    public void menuWrapsAndSelects() throws Exception {
        Phone phone = Phone.atMenu();
        // UP from item 0 wraps to the last of the six items, 5, and DOWN wraps back to 0.
        phone.key(UP);
        assertEquals(5, phone.get("menuIndex"));
        phone.key(DOWN);
        assertEquals(0, phone.get("menuIndex"));
        phone.key(DOWN);
        // LEFT_SOFT selects item 1 just as FIRE would, opening Game set. RIGHT_SOFT returns to the
        // menu still on item 1, so one DOWN and FIRE open item 2, the winner list.
        phone.key(LEFT_SOFT);
        assertEquals("Game set", 3, phone.get("state"));
        phone.key(RIGHT_SOFT);
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals("Winner list", 4, phone.get("state"));
    }

    @Test
    public void newGameRoundFromBetToResultMovesTheCredits() throws Exception {
        Phone phone = Phone.atMenu();
        phone.newGame();
        // you: 10 and 6; the phone: 9 hidden and 7 open; you hit a 3; the phone draws a 10 and busts
        phone.set("random", Phone.deck(10, 9, 6, 7, 3, 10));
        // RIGHT raises the bet from 5 to 10, which is taken from the 100 credits as soon as FIRE
        // places it.
        phone.key(RIGHT);
        phone.key(FIRE);
        assertEquals(10, phone.get("bet"));
        assertEquals(90, phone.get("bottomCredits"));
        phone.await("innerState", 4);
        assertEquals(16, phone.get("bottomValue"));
        // FIRE on the first action hits: 16 plus the 3 gives 19.
        phone.key(FIRE);
        phone.await("innerState", 4);
        assertEquals(19, phone.get("bottomValue"));
        // RIGHT then FIRE stands. The phone's 9 and 7 make 16, so it draws the 10 and busts at 26,
        // and the stake of 10 comes back doubled: 90 + 20 = 110.
        phone.key(RIGHT);
        phone.key(FIRE);
        phone.await("innerState", 8);
        assertEquals(26, phone.get("topValue"));
        assertEquals(110, phone.get("bottomCredits"));
        phone.key(FIRE);
        assertEquals("the next round's bet", 1, phone.get("innerState"));
    }

    @Test
    public void gameSetTogglesTheSound() throws Exception {
        Phone phone = Phone.atMenu();
        phone.select(1);
        assertEquals(3, phone.get("state"));
        // Each FIRE in Game set flips the sound, from 1 to 0 and back.
        phone.key(FIRE);
        assertEquals(0, phone.soundOn());
        phone.key(FIRE);
        assertEquals(1, phone.soundOn());
        phone.key(RIGHT_SOFT);
        assertEquals(2, phone.get("state"));
    }

    @Test
    public void leavingAGameThroughStarPutsTheCreditsInTheWinnerList() throws Exception {
        Phone phone = Phone.atMenu();
        Phone.staticField(phone.midlet, "scores", new short[] {300, 120, 50, 20, 10});
        phone.newGame();
        // STAR during a round opens innerState 11. Its second item leaves for the menu and enters
        // the 100 credits in the list after 120, moving the rest down so that 10 falls out.
        phone.key(STAR);
        assertEquals(11, phone.get("innerState"));
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals(2, phone.get("state"));
        assertEquals("[300, 120, 100, 50, 20]", phone.scores());
        phone.select(2);
        assertEquals(4, phone.get("state"));
        phone.key(RIGHT_SOFT);
        assertEquals(2, phone.get("state"));
    }

    @Test
    public void helpWrapsScrollsAndReturns() throws Exception {
        Phone phone = Phone.atMenu();
        phone.select(4);
        Object help = phone.current();
        assertEquals(TextCanvas.class.getName(), help.getClass().getName());
        // The text must run past one page, or the two DOWN presses might not both scroll. After
        // DOWN, DOWN, UP the first line shown is 1.
        int lineCount = Phone.privateInt(help, "lineCount");
        assertTrue("the help text takes more than a page: " + lineCount, lineCount > Phone.privateInt(help, "linesPerPage"));
        phone.key(DOWN);
        phone.key(DOWN);
        phone.key(UP);
        assertEquals(1, Phone.privateInt(help, "firstLine"));
        phone.key(RIGHT_SOFT);
        assertSame(phone.canvas, phone.current());
    }

    @Test
    public void stringsAndLabelImagesFollowTheLocale() throws Exception {
        String english = MIDletSystemProperties.getProperty("microedition.locale");
        MIDletSystemProperties.setProperty("microedition.locale", "zh-TW");
        try {
            Phone phone = Phone.atMenu();
            assertEquals("\u65b0\u904a\u6232", ((String[][]) Phone.field(phone.canvas, "menuItems"))[0][0]);
            // The label image is told apart by its width, 171 pixels for the image this locale
            // loads.
            assertEquals("windowspopTW.png", 171, ((Image) Phone.field(phone.canvas, "windowsPopImage")).getWidth());
            // With no locale set at all, a new phone falls back to English.
            MIDletSystemProperties.setProperty("microedition.locale", null);
            phone = Phone.atMenu();
            assertEquals("a phone with no locale shows English", "New game", ((String[][]) Phone.field(phone.canvas, "menuItems"))[0][0]);
        } finally {
            MIDletSystemProperties.setProperty("microedition.locale", english);
        }
        // This check comes after the finally block, so the default locale is already restored even
        // if it fails.
        assertEquals("en", english);
    }

    @Test
    public void exitSavesWhatTheNextStartReads() throws Exception {
        Phone phone = Phone.atMenu();
        Phone.staticField(phone.midlet, "scores", new short[] {1000, 300, 5, 0, 0});
        // Game set's FIRE turns the sound off, then item 5 exits. The restarted MIDlet must read
        // the same scores and the sound still off from the record store.
        phone.select(1);
        phone.key(FIRE);
        phone.key(RIGHT_SOFT);
        phone.select(5);
        assertTrue("the phone's launcher replaces the game", MIDletBridge.getCurrentMIDlet() != phone.midlet);

        Phone next = Phone.restart();
        assertEquals("[1000, 300, 5, 0, 0]", next.scores());
        assertEquals(0, next.soundOn());
    }
}
