/*
 * Checks the blackjack rules by calling the canvas's own methods on hands built with Phone.hand
 * and on fields set directly, so each rule is tested apart from the keys wherever it can be. Cards
 * come from Phone.deck, which deals fixed ranks. The helpers put a bet of 10 on the table with 90
 * credits left. Then dealerPlay or a key press settles it, and the result is read back through the
 * canvas fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.LEFT;
import static unnamed.Phone.RIGHT;

import org.junit.Test;

/** The rules that the one-phone game rests on, run in the game's canvas in the phone. */
public class RulesTest {

    @Test
    public void handValueCountsAnAceAsElevenUntilItBusts() throws Exception {
        Phone phone = Phone.start();
        // An ace counts 11 while the hand stays at 21 or less. Ace and 5 make 16, but adding a 10
        // drops the ace to 1, so 1 + 5 + 10 = 16. Two aces make 11 + 1 = 12.
        assertEquals(16, value(phone, true, 1, 5));
        assertEquals(16, value(phone, true, 1, 5, 10));
        assertEquals(12, value(phone, true, 1, 1));
        assertEquals(21, value(phone, true, 1, 9, 1));
        // Faces count 10. With includeFirst false, the first card (here the 10) is left out,
        // leaving ace and 5 at 16.
        assertEquals(20, value(phone, true, 13, 12));
        assertEquals("the hidden first card left out", 16, value(phone, false, 10, 1, 5));
    }

    @Test
    public void blackjackIsTwoCardsAnAceAndATenOrFace() throws Exception {
        Phone phone = Phone.start();
        // Only a two-card hand of an ace with a 10 or a face counts. Ace and 9 does not, nor do
        // three cards making 21, nor two faces.
        assertTrue(blackjack(phone, 1, 13));
        assertTrue(blackjack(phone, 11, 1));
        assertTrue(blackjack(phone, 10, 1));
        assertFalse(blackjack(phone, 1, 9));
        assertFalse(blackjack(phone, 1, 5, 5));
        assertFalse(blackjack(phone, 12, 13));
    }

    @Test
    public void phoneDrawsBelowSeventeenThenSettles() throws Exception {
        Phone phone = Phone.atMenu();
        phone.newGame();
        // The phone holds 10 and 6, which is 16, below 17. dealerPlay therefore draws the dealt 5
        // to reach 21 and beats your 20, so the 90 credits stay 90.
        phone.set("random", Phone.deck(5));
        hands(phone, new int[] {10, 6}, new int[] {10, 10});
        phone.call("dealerPlay");
        // innerState 6 shows at once while the phone plays; the result window, 9, comes later.
        assertEquals(6, phone.get("innerState"));
        phone.await("innerState", 9);
        assertEquals(21, phone.get("topValue"));
        assertEquals("you lose the bet", 90, phone.get("bottomCredits"));
    }

    @Test
    public void dealerPlayPaysEachOutcome() throws Exception {
        Phone phone = Phone.atMenu();
        phone.newGame();
        // Each answer is your credits, the window, the phone's outcome and yours. A win pays 90 +
        // 20 = 110 and a push returns the stake, 100. When the phone busts, the window is 8 rather
        // than 9. A blackjack pays 90 + 30 = 120 even against a bust, and the phone's blackjack
        // takes 10 more: 90 - 10 = 80.
        assertEquals("you win double", "110 9 4 3", settle(phone, new int[] {10, 7}, new int[] {10, 8}));
        assertEquals("push", "100 9 2 2", settle(phone, new int[] {10, 8}, new int[] {10, 8}));
        assertEquals("you lose", "90 9 3 4", settle(phone, new int[] {10, 9}, new int[] {10, 8}));
        assertEquals("the phone busts", "110 8 1 0", settle(phone, new int[] {10, 6, 10}, new int[] {10, 8}));
        assertEquals("your blackjack when the phone busts", "120 9 0 5", settle(phone, new int[] {10, 6, 10}, new int[] {1, 13}));
        assertEquals("your blackjack", "120 9 0 5", settle(phone, new int[] {10, 7}, new int[] {1, 13}));
        assertEquals("the phone's blackjack takes a second bet", "80 9 5 0", settle(phone, new int[] {1, 13}, new int[] {10, 10}));
    }

    @Test
    public void insuranceIsOfferedOnAnOpenAceAndSettlesEachChoice() throws Exception {
        Phone phone = Phone.atMenu();
        phone.newGame();
        // you: 10 and 6; the phone: 9 hidden and an open ace
        phone.set("random", Phone.deck(10, 9, 6, 1));
        // FIRE places the bet at the first index, and the deal opens the insurance window,
        // innerState 10. Each insure call then sets fresh hands and reopens that window.
        phone.key(FIRE);
        phone.await("innerState", 10);
        // LEFT takes the insurance and RIGHT refuses it. Taken against a blackjack, the bet comes
        // back (100); taken without one, the bet is lost (90); both cases end the round in 9.
        // Refused without a blackjack, play goes on at 4. Refused with a blackjack on both sides,
        // it is a push (100). Refused against the phone's blackjack, it costs a second 10 (80).
        assertEquals("take it against a blackjack: the bet back", "100 9", insure(phone, LEFT, new int[] {13, 1}, new int[] {10, 6}));
        assertEquals("take it, no blackjack: the bet is lost", "90 9", insure(phone, LEFT, new int[] {5, 1}, new int[] {10, 6}));
        assertEquals("refuse it, no blackjack: play on", "90 4", insure(phone, RIGHT, new int[] {5, 1}, new int[] {10, 6}));
        assertEquals("refuse it, both blackjack: push", "100 9", insure(phone, RIGHT, new int[] {13, 1}, new int[] {1, 13}));
        assertEquals("refuse it against a blackjack", "80 9", insure(phone, RIGHT, new int[] {13, 1}, new int[] {10, 6}));
    }

    @Test
    public void hitPastTwentyOneBustsAndDoubleTakesOneCardForTwiceTheBet() throws Exception {
        Phone phone = Phone.atMenu();
        phone.newGame();
        // you: 10 and 6, hit a 10; then you: 5 and 6, double for a 10; the phone stands on 9 and 8
        phone.set("random", Phone.deck(10, 9, 6, 8, 10, 5, 9, 6, 8, 10));
        // The first bet is 5. You hit the 10, bust at 26 and reach innerState 7, losing the stake:
        // 100 - 5 = 95.
        phone.key(FIRE);
        phone.await("innerState", 4);
        phone.key(FIRE);
        phone.await("innerState", 7);
        assertEquals(95, phone.get("bottomCredits"));
        // Two FIREs leave the result and place the next bet of 5, leaving 90.
        phone.key(FIRE);
        phone.key(FIRE);
        phone.await("innerState", 4);
        // Two RIGHT presses reach the third action, double. The bet becomes 10 and another 5
        // leaves, giving 85. The single card drawn is the 10, making 21 against the phone's 17,
        // which pays 85 + 20 = 105.
        phone.key(RIGHT);
        phone.key(RIGHT);
        assertEquals(2, phone.get("actionIndex"));
        phone.key(FIRE);
        assertEquals(10, phone.get("bet"));
        assertEquals(85, phone.get("bottomCredits"));
        phone.await("innerState", 9);
        assertEquals(21, phone.get("bottomValue"));
        assertEquals(105, phone.get("bottomCredits"));
    }

    @Test
    public void betsStayWithinTheCreditsAndNoCreditsOffersARestart() throws Exception {
        Phone phone = Phone.atMenu();
        phone.newGame();
        phone.set("bottomCredits", 20);
        // With 20 credits the bet index stops at 1, since index 2 stakes 25.
        phone.key(RIGHT);
        phone.key(RIGHT);
        assertEquals("25 is more than the credits", 1, phone.get("betIndex"));
        phone.key(LEFT);
        phone.key(LEFT);
        assertEquals(0, phone.get("betIndex"));

        // Set straight to the action window with a bet of 10 and 5 credits, a double would need 10
        // more, so the action index stops at 1.
        phone.set("innerState", (byte) 4);
        phone.set("bet", 10);
        phone.set("bottomCredits", 5);
        phone.key(RIGHT);
        phone.key(RIGHT);
        assertEquals("no double without the credits for it", 1, phone.get("actionIndex"));

        // With 10 credits, startNextRound returns the bet index from 2 to 0 and opens the bet
        // window.
        phone.set("betIndex", 2);
        phone.set("bottomCredits", 10);
        phone.call("startNextRound");
        assertEquals(0, phone.get("betIndex"));
        assertEquals(1, phone.get("innerState"));
        // With no credits left it opens innerState 12 instead. Its first item refills 100 credits
        // and returns to the bet window; its second item goes to the menu.
        phone.set("bottomCredits", 0);
        phone.call("startNextRound");
        assertEquals(12, phone.get("innerState"));
        phone.key(FIRE);
        assertEquals("restart", 100, phone.get("bottomCredits"));
        phone.await("innerState", 1);
        phone.set("bottomCredits", 0);
        phone.call("startNextRound");
        phone.key(DOWN);
        phone.key(FIRE);
        assertEquals("menu", 2, phone.get("state"));
    }

    @Test
    public void saveScoresKeepsTheFiveBestInOrder() throws Exception {
        Phone phone = Phone.start();
        // Credits of 5 are below every score and change nothing. Then 60 goes first, the others
        // move down and 10 falls out.
        Phone.staticField(phone.midlet, "scores", new short[] {50, 40, 30, 20, 10});
        phone.set("bottomCredits", 5);
        phone.call("saveScores");
        assertEquals("[50, 40, 30, 20, 10]", phone.scores());
        phone.set("bottomCredits", 60);
        phone.call("saveScores");
        assertEquals("[60, 50, 40, 30, 20]", phone.scores());
    }

    private static int value(Phone phone, boolean includeFirst, int... ranks) throws Exception {
        return (Integer) phone.call("handValue", phone.hand(ranks), includeFirst);
    }

    private static boolean blackjack(Phone phone, int... ranks) throws Exception {
        return (Boolean) phone.call("isBlackjack", phone.hand(ranks));
    }

    /** The phone's hand (the top one) and yours (the bottom one), a bet of 10 placed from 100 credits. */
    private static void hands(Phone phone, int[] phoneRanks, int[] yourRanks) throws Exception {
        phone.set("topHand", phone.hand(phoneRanks));
        phone.set("bottomHand", phone.hand(yourRanks));
        // bottomValue is computed from the new hand with every card counted, including the first.
        phone.set("bottomValue", phone.call("handValue", Phone.field(phone.canvas, "bottomHand"), true));
        phone.set("bet", 10);
        phone.set("bottomCredits", 90);
    }

    /** Your credits, the result window, the phone's and your outcome after the phone plays. */
    private static String settle(Phone phone, int[] phoneRanks, int[] yourRanks) throws Exception {
        hands(phone, phoneRanks, yourRanks);
        phone.call("dealerPlay");
        return phone.get("bottomCredits") + " " + phone.get("innerState") + " " + phone.get("topOutcome") + " "
                + phone.get("bottomOutcome");
    }

    /** Your credits and the next window after the insurance choice (LEFT or RIGHT, then FIRE). */
    private static String insure(Phone phone, int choice, int[] phoneRanks, int[] yourRanks) throws Exception {
        hands(phone, phoneRanks, yourRanks);
        // innerState is set with a Byte because reflection does not narrow an Integer into a byte
        // field.
        phone.set("innerState", (byte) 10);
        phone.key(choice);
        phone.key(FIRE);
        return phone.get("bottomCredits") + " " + phone.get("innerState");
    }
}
