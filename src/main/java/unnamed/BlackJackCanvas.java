/*
 * Runs a blackjack game on a 128×160 MIDP canvas, played either against the phone or against a
 * second phone over a Bluetooth serial link. A game-loop thread in run moves a two-level state
 * machine forward once per 100 ms frame and then calls render: state picks the screen and
 * innerState picks the step of a round. keyPressed and keyReleased on the UI thread and, in
 * network play, a receive thread started by resetGame all change those same fields. Cards move
 * from a static QueueNode queue through the SlideAnimator anim into topHand and bottomHand, and
 * then handValue, isBlackjack and dealerPlay or the message handlers settle the credits. Each
 * device draws its own hand at the bottom and the computer dealer or the opponent at the top, and
 * the two peers copy each other's moves through one-byte message codes.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DataElement;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import src.BlackJack;

/**
 * Canvas that holds all game, menu and Bluetooth state in public fields and implements Runnable so
 * that run can serve as the frame-loop thread. The game loop, the key callbacks and the receive
 * thread read and write these fields with no locking. A change to one handler's transitions must
 * therefore be matched in run, render and the other handlers that use the same state and
 * innerState pair.
 */
public final class BlackJackCanvas extends GameCanvas implements Runnable {

   // ====================
   // FIELDS - GAME LOOP
   // ====================
   public boolean arrowHeld;
   /**
    * True between a FIRE press and its release. While it is set, render swaps the OK or choice
    * button to its pressed frame, and most table actions run on the release in keyReleased rather
    * than on the press.
    */
   public boolean fireHeld;
   /**
    * Direction of the held bet arrow while arrowHeld is set: 3 for LEFT and 1 for RIGHT, as
    * keyPressed assigns them. render checks only these two values to pick the pressed frame.
    */
   public int arrowDir;
   // set when the opponent answers a keep-alive ping
   public boolean ackReceived = false;
   // keeps the Bluetooth receive thread alive
   public boolean running = true;
   /**
    * Owning MIDlet. This class uses its display, its background music player and its destroy
    * calls.
    */
   public BlackJack midlet;
   /**
    * Display used to switch between this canvas and the help screen.
    */
   public Display display;
   /**
    * Off-screen graphics of this GameCanvas. Every draw lands here and becomes visible only when
    * render calls flushGraphics.
    */
   public Graphics graphics;
   /**
    * Only source of randomness for dealt cards, used through randomBelow.
    */
   public Random random;

   // language index: 0 = zh-CN, 1 = zh-TW, 2 = other
   public int localeIndex;

   // ============
   // FIELDS - IMAGE
   // ============
   // Title and main menu
   public Image imgMap;
   /**
    * Title and character-select images. On the way into state 2 the loop sets these fields to
    * null, except imgMenuBg, so the memory can be reclaimed before the table images load.
    */
   public Image imgAnyKey;
   public Image imgMenuBg;
   public Image imgSelect;
   public Image imgSelectPop;
   public Image imgMenuMan;
   public Image imgPpx01;

   public int scrollX;                   // menu background scroll offset
   public int scrollY;                   // menu background vertical scroll offset
   public int delayTime;                 // delay time in milliseconds
   /**
    * Screen selector read by run, render and the key handlers: 0 single-player table, 1 title
    * blink, 2 main menu, 3 sound setting, 4 score table, 5 Bluetooth role menu, 6 server
    * publishing, 12 server accepted, 7 client search, 8 device list, 9 server pick, 10 alert, 11
    * network table, 13 and 14 character select, 99 client connecting.
    */
   public int state;
   /**
    * Network turn marker. It is 1 after this device, as player, has ended its own moves. It is 2
    * while this device, as dealer, is handling the player's moves. It is 3 after this side has run
    * out of credits. The receive thread reads messages 1, 2 and 4 differently when it is 2.
    */
   public byte netPhase;
   public long animTick;                 // menu animation tick counter
   /**
    * Set once the client search has been cancelled with the back key. render then swaps the
    * searching label for clientLabels[3] and hides the back label, and later back presses do
    * nothing.
    */
   public boolean inquiryCancelled;
   /**
    * Step within a round in state 0 or 11. Examples: 0 shuffle, 1 bet choice, 2 deal pause, 3
    * opening deal, 4 action choice, 5 and 6 drawing a card, 7 to 9 results, 10 insurance prompt.
    * Values 13 to 16 occur only in state 11. 11 and 12 mean different screens in the two states.
    */
   public byte innerState;
   /**
    * innerState to return to when the star or back key closes the single-player pause menu.
    */
   public byte savedInnerState;

   /**
    * Short sounds: dealSound plays when a hit card is dealt, arrowSound restarts on each bet-arrow
    * press, and overSound plays when a game ends because a side has no credits left.
    */
   public MidiPlayer dealSound;
   public MidiPlayer arrowSound;
   public MidiPlayer overSound;

   // ============
   // FIELDS - GAME LOGIC
   // ============
   public int dealtCount;
   /**
    * The one card-slide animation shared by every dealing step. run advances its step and cur
    * fields, and render draws the moving card from curX, curY, curDeltaX and curDeltaY while
    * finished is true.
    */
   public SlideAnimator anim;
   /**
    * Index into betValues of the chosen stake. The arrow handlers keep it in 0 to 4.
    */
   public int betIndex;
   /**
    * Allowed stakes. isValidBet also checks a peer's stake byte against this array.
    */
   public int[] betValues = {5, 10, 25, 50, 100};
   /**
    * In network play, the stake placed by the opponent shown at the top. Message 7 sets it and
    * message 3 doubles it, and the dealer side pays from or into it when settling.
    */
   public int topBet;
   /**
    * This device's current stake. It is already taken from bottomCredits when the cards are dealt,
    * so a payout adds back the stake plus the winnings: 2 × bet for a win, bet for a tie.
    */
   public int bet;
   /**
    * Credits of the top side. Only network play uses it, and both peers keep their copies in step
    * by applying mirror-image settlements.
    */
   public int topCredits;
   /**
    * Credits of the side drawn at the bottom, which is always the person holding this device.
    */
   public int bottomCredits;
   /**
    * Cards of the top side as Position entries whose deltaX is the suit (1 to 4) and deltaY the
    * rank (1 to 13). Index 0 is the hole card, drawn face down until the hand is settled.
    */
   public ObjectList topHand;
   /**
    * Cards of the bottom side, in the same Position form as topHand, all drawn face up.
    */
   public ObjectList bottomHand;
   /**
    * Last computed total of topHand. During play it skips the hidden first card; at the showdown
    * it includes it.
    */
   public int topValue;
   /**
    * Last computed total of bottomHand, always counting every card.
    */
   public int bottomValue;
   /**
    * Highlighted action button: 0 hit, 1 stand, 2 double. The right arrow can reach 2 only while
    * doubling is offered.
    */
   public int actionIndex;
   /**
    * Set on the dealer side when the peer doubles. After that one card lands the dealer acts at
    * once instead of waiting for another player message. startNextRound clears it on the player
    * side.
    */
   public boolean extraTurn;
   /**
    * Set when this device doubles. Once the extra card lands, play moves on without returning to
    * the action choice.
    */
   public boolean doubled;
   /**
    * Cleared by the first hit, so doubling is offered only on the first decision of a round.
    */
   public boolean canDouble;
   /**
    * Set when the bottom side picks insurance choice 0 in network play. render then draws the lock
    * icon next to that side on the result screen.
    */
   public boolean bottomLocked;
   /**
    * Set when the top side's insurance choice 0 arrives as message 8. It is drawn the same way as
    * bottomLocked.
    */
   public boolean topLocked;
   /**
    * Result label for the top side, passed to drawResultLabel: 0 none, 1 bust, 2 tie, 3 higher
    * total, 4 lower total, 5 two-card 21. The meanings follow from the conditions that assign each
    * value.
    */
   public int topOutcome;
   /**
    * Result label for the bottom side, using the same codes as topOutcome.
    */
   public int bottomOutcome;
   /**
    * Button chosen on the insurance prompt: 0 is the left button, 1 the right.
    */
   public int insuranceChoice;
   /**
    * In network play, true on the device that bets and moves first this round; the other device
    * deals. Roles swap every round through message 6, so the credits pass back and forth in both
    * directions.
    */
   public boolean isPlayer;
   /**
    * 0 single player, 1 Bluetooth server, 2 Bluetooth client. It must be set before resetGame,
    * which branches on it.
    */
   public int gameMode;
   public long frameStartMs;             // tracks frame start for timing
   public long frameEndMs;               // tracks frame end for timing

   /**
    * Table images, loaded by loadImages on the way into the main menu. Card faces come from
    * xImage, a10kImage and jqkImage, the stake and credit digits from betNumberImage and
    * numberImage.
    */
   public Image bgImage;
   public Image powerImage;
   public Image xImage;
   public Image cardImage;
   public Image windowsPopImage;
   public Image restartFontsImage;
   public Image dollarImage;
   public Image arrowImage;
   public Image betNumberImage;
   public Image okImage;
   public Image a10kImage;
   public Image jqkImage;
   public Image hitImage;
   public Image blackjackImage;
   public Image insuranceImage;
   public Image restartImage;
   public Image lockImage;
   public Image bankIcon;
   public Image cashIcon;
   public Image numberImage;
   public Image tanhaoImage;
   public Image ppx02Image;
   public Image wpImage;
   /**
    * Played from the start whenever a double is made, on either device.
    */
   public MidiPlayer bgSound;

   /**
    * Localized text tables filled by loadStrings. menuItems[0] holds the six menu rows and
    * menuItems[1] the title and select label. The other tables follow the same order: title,
    * soft-key labels, body.
    */
   public String[][] menuItems;
   public String[][] soundOptions;
   public String[] scoreHeaders;
   public String[] helpTexts;
   public String[][] bluetoothMenu;
   public String[] serverLabels;
   public String[] serverWaitLabels;
   public String[] clientLabels;
   public String[] clientSearchLabels;
   public String[] clientSelectLabels;
   /**
    * Title of the alert screen. onConnectionLost also uses it for the lost-link alert.
    */
   public String alertTitle;
   /**
    * Body of the alert screen. onConnectionLost sets it; loadStrings does not.
    */
   public String errorText;
   public String noCreditText;
   public String winText;
   public String loseText;
   public String opponentQuitText;
   public String restartHint;

   /**
    * Width of '0' in the default font. setTitle uses twice this value when computing subTitleX.
    */
   public int digitWidth;
   /**
    * Default font height. Menu rows start one line below the top edge.
    */
   public int lineHeight;
   public int margin;
   /**
    * Row pitch of every list and height of the title and soft-key bars, taken from the large bold
    * system font.
    */
   public int menuRowHeight;
   /**
    * Top edge of the soft-key labels, one row above the bottom of the 160-px screen.
    */
   public int bottomY;
   /**
    * Number of list rows that fit between the title bar and the soft-key bar.
    */
   public int maxRows;
   /**
    * Left edge that centres the current title, set by setTitle.
    */
   public int titleX;
   public int titleWidth;
   public int subTitleX;
   /**
    * Rows a scrolling list shows: the smaller of its item count and maxRows. setTitle sets it to 0
    * for screens without a list.
    */
   public int visibleRows;
   /**
    * Character picked on the select screen, 0 to 3. It selects the badge frame and is sent to the
    * peer in the handshake.
    */
   public int selectedSlot;
   /**
    * Opponent's character slot, as read in the handshake. It selects the top-left badge.
    */
   public int remoteId;
   /**
    * Highlighted main menu row. The UP and DOWN handling keeps scrollTop <= menuIndex < scrollTop
    * + visibleRows, which render relies on.
    */
   public int menuIndex;
   /**
    * First main menu row on screen.
    */
   public int scrollTop;
   /**
    * Restart box choice: 0 the upper button, 1 the lower button.
    */
   public int restartIndex;
   /**
    * Bluetooth role choice: 0 create a server, 1 create a client.
    */
   public int btModeIndex;
   /**
    * Highlighted entry in the server pick list, with clientScroll as the first row shown. Both
    * follow the same rules as menuIndex and scrollTop.
    */
   public int clientIndex;
   public int clientScroll;

   /**
    * Set by initBluetooth. Back on the role menu clears it.
    */
   public LocalDevice localDevice;
   /**
    * Friendly name of this device. The client sends it in the handshake and both sides pass it to
    * BtStream.
    */
   public String localName;
   /**
    * Stream to the peer. It is null when there is no link, and every place that closes it also
    * sets it to null.
    */
   public BtStream btConn;
   /**
    * Milliseconds left until the next keep-alive check, counted down by 100 per network frame. 0
    * turns the check off.
    */
   public int timeoutTicks;
   /**
    * Server connection notifier, kept so the back key or a lost link can close it.
    */
   private StreamConnectionNotifier notifier;
   public DiscoveryAgent discoveryAgent;  // Bluetooth device discovery
   /**
    * Listener passed to startInquiry. Back in state 7 cancels the inquiry only when it is
    * non-null.
    */
   public BtDiscoveryListener inquiryListener;
   /**
    * Service records found by the client search, in the same order as serviceNames, so one
    * clientIndex selects both.
    */
   private Vector serviceRecords;
   private Vector serviceNames;          // names of the game services found
   private Vector deviceNames;           // remote Bluetooth device names
   private int serviceSearchId;         // SDP search transaction ID

   /**
    * Builds the canvas in full-screen mode, loads the title sounds and images, picks the language
    * from microedition.locale, and draws the title into the buffer. It ends in state 1 with a 1000
    * ms blink timer. Nothing here starts the run loop.
    */
   public BlackJackCanvas(BlackJack midlet) {
      // false leaves key events on, so keyPressed and keyReleased are called instead of the input
      // only being readable through getKeyStates.
      super(false);
      this.setFullScreenMode(true);
      this.midlet = midlet;
      this.display = midlet.display;
      this.graphics = this.getGraphics();
      this.random = new Random();
      new MidiPlayer("/res/Popup.mid");
      this.dealSound = new MidiPlayer("/res/deal.mid");
      this.arrowSound = new MidiPlayer("/res/PressArrow.mid");
      this.overSound = new MidiPlayer("/res/over.mid");
      String locale;
      // Only the exact strings zh-CN and zh-TW pick indexes 0 and 1. Every other locale falls to
      // index 2, which loadStrings and loadImages treat as English.
      if ("zh-CN".equals(locale = System.getProperty("microedition.locale"))) {
         this.localeIndex = 0;
      } else if ("zh-TW".equals(locale)) {
         this.localeIndex = 1;
      } else {
         this.localeIndex = 2;
      }

      // All title images load in one try block, so the first failure skips the remaining loads and
      // leaves those fields null; the exception is only printed.
      try {
         this.imgMap = Image.createImage("/res/map.png");
         this.imgAnyKey = Image.createImage("/res/anykey.png");
         this.imgMenuBg = Image.createImage("/res/menubg2.png");
         this.imgSelect = Image.createImage("/res/select.png");
         Image.createImage("/res/player.png");
         this.imgSelectPop = Image.createImage("/res/selectpop.png");
         this.imgMenuMan = Image.createImage("/res/menuman2.png");
         this.imgPpx01 = Image.createImage("/res/ppx01.png");
      } catch (Exception e) {
         System.out.println("createImage Exception:");
         e.printStackTrace();
      }

      // Drawn straight into the off-screen buffer. It appears at the first flushGraphics in
      // render.
      this.graphics.drawImage(this.imgMap, 0, 0, 0);
      this.graphics.drawImage(this.imgAnyKey, 13, 140, 0);
      // 1000 ms starts the blink cycle that render counts down in state 1.
      this.delayTime = 1000;
      this.state = 1;
      System.out.println("state = " + this.state);
   }

   /**
    * Frame loop that never returns. Each pass runs the logic step for the current state, calls
    * render, then sleeps so a pass lasts at least 100 ms. Every timer here (delayTime,
    * timeoutTicks) drops by 100 per pass, so their values equal milliseconds only at that frame
    * rate.
    */
   public final void run() {
      while (true) {
         // Start time of this frame, used at the end to size the sleep.
         this.frameStartMs = System.currentTimeMillis();
         Thread.yield();
         // Single-player table logic.
         if (this.state == 0) {
            // Shuffle animation: the card slides from startX toward endX, and each arrival counts
            // as one shuffle.
            if (this.innerState == 0) {
               // step counts frames of the current slide. Each branch below handles one phase of
               // it.
               ++this.anim.step;
               // First step: show the moving card and make its first move.
               if (this.anim.step == 1) {
                  this.anim.finished = true;
                  // speed is added every frame, so the slide covers equal distances per frame.
                  this.anim.curX += this.anim.speed;
               } else if (this.anim.step < this.anim.steps) {
                  // Middle steps: keep moving. resetGame starts this slide at x 256 with end x 5,
                  // so it moves left and curX < endX means it has arrived.
                  this.anim.curX += this.anim.speed;
                  if (this.anim.curX < this.anim.endX) {
                     // On arrival clamp to endX, count the shuffle and hide the card until the
                     // slide restarts.
                     this.anim.curX = this.anim.endX;
                     ++this.dealtCount;
                     this.anim.finished = false;
                  }
               } else if (this.anim.step >= this.anim.steps) {
                  // After the slide's steps run out, replay it from startX until 12 shuffles are
                  // done, then go to betting through startNextRound.
                  if (this.dealtCount < 12) {
                     this.anim.step = 0;
                     this.anim.curX = this.anim.startX;
                  } else {
                     this.startNextRound();
                  }
               }
            } else if (this.innerState == 2) {
               // Pause after the bet. delayTime 240 drops by 100 a frame (140, 40, -60), so
               // dealing starts on the third frame.
               if (this.delayTime > 0) {
                  this.delayTime -= 100;
                  if (this.delayTime <= 0) {
                     this.anim.reset();
                     // Aim the slide from the deck at (5, 47) to the slot of the first queued
                     // card. Every deal passes the same start point and 35 as the last argument.
                     this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     this.anim.finished = false;
                     this.state = 0;
                     System.out.println("state = 0");
                     // innerState 3 deals the four queued opening cards one after another.
                     this.innerState = 3;
                     System.out.println("innerState = IS_S_03");
                  }
               }
            } else if (this.innerState == 3) {
               // Deal slide: step 1 shows the card, the middle steps interpolate from start to
               // end, the step before last snaps to the end, and the steps after that flip the
               // card and hand it over.
               ++this.anim.step;
               if (this.anim.step == 1) {
                  this.anim.finished = true;
                  // Step 1 divides by steps - 1 while the middle steps divide by steps. With a
                  // span of 80 and 10 steps, step 1 lands at 80 / 9 = 8 and step 2 at 160 / 10 =
                  // 16.
                  this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / (this.anim.steps - 1);
                  this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / (this.anim.steps - 1);
               } else if (this.anim.step < this.anim.steps - 1) {
                  this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / this.anim.steps;
                  this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / this.anim.steps;
               } else if (this.anim.step == this.anim.steps - 1) {
                  // Snap exactly onto the target so integer rounding cannot leave the card a pixel
                  // short.
                  this.anim.curX = this.anim.endX;
                  this.anim.curY = this.anim.endY;
               } else if (this.anim.step >= this.anim.steps) {
                  // A marked card at the head is a first card of a row.
                  if (QueueNode.head.next.marked) {
                     // The marked top-row card is the hole card. It goes into topHand without
                     // flipping, and the next slide starts at once.
                     if (QueueNode.head.next.posY == 26) {
                        QueueNode card = QueueNode.dequeue();
                        // The Position keeps the slot and the card's suit and rank. render draws
                        // topHand index 0 as a back whatever its suit.
                        this.topHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                        this.anim.finished = false;
                        this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     } else if (QueueNode.head.next.posY == 80) {
                        // Flip over three frames. A cur face of (0, 0) becomes (0, 1); from (0, 1)
                        // it becomes the card's own suit and rank; only when the suit is nonzero
                        // is the card taken off the queue. drawCard treats suit 0 as the card back
                        // with the rank picking the frame, so the first two steps show two back
                        // frames.
                        if (this.anim.curDeltaX == 0) {
                           if (this.anim.curDeltaY == 0) {
                              this.anim.curDeltaX = 0;
                              this.anim.curDeltaY = 1;
                           } else if (this.anim.curDeltaY == 1) {
                              this.anim.curDeltaX = QueueNode.head.next.deltaX;
                              this.anim.curDeltaY = QueueNode.head.next.deltaY;
                           }
                        } else {
                           // Flip finished: move the card into bottomHand and aim the slide at the
                           // next card.
                           QueueNode card = QueueNode.dequeue();
                           this.bottomHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                           this.anim.finished = false;
                           this.anim.reset();
                           this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        }
                     }
                  } else if (this.anim.curDeltaX == 0) {
                     // An unmarked card at the end of its slide goes through the same three-frame
                     // flip.
                     if (this.anim.curDeltaY == 0) {
                        this.anim.curDeltaX = 0;
                        this.anim.curDeltaY = 1;
                     } else if (this.anim.curDeltaY == 1) {
                        this.anim.curDeltaX = QueueNode.head.next.deltaX;
                        this.anim.curDeltaY = QueueNode.head.next.deltaY;
                     }
                  } else {
                     QueueNode card;
                     // A flipped card joins the hand of its row: y 26 is the top row and y 80 the
                     // bottom.
                     if ((card = QueueNode.dequeue()).posY == 26) {
                        this.topHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                     } else if (card.posY == 80) {
                        this.bottomHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                     }

                     this.anim.finished = false;
                     // The code treats head == tail as an empty queue, meaning all four opening
                     // cards are on the table.
                     if (QueueNode.head == QueueNode.tail) {
                        int rank;
                        // items[1] is the dealer's face-up card. An ace (1) or a rank from 10 to
                        // 13 leads to the insurance prompt in innerState 10; any other rank goes
                        // straight to the action choice in innerState 4. topValue skips the hidden
                        // card.
                        if ((rank = ((Position) this.topHand.items[1]).deltaY) != 1 && (rank < 10 || rank > 13)) {
                           this.topValue = this.handValue(this.topHand, false);
                           this.bottomValue = this.handValue(this.bottomHand, true);
                           this.state = 0;
                           System.out.println("state = " + this.state);
                           this.innerState = 4;
                           System.out.println("L 428, innerState = IS_S_04");
                        } else {
                           this.topValue = this.handValue(this.topHand, false);
                           this.bottomValue = this.handValue(this.bottomHand, true);
                           this.state = 0;
                           System.out.println("state = " + this.state);
                           this.innerState = 10;
                           System.out.println("L 421, innerState = IS_S_10");
                        }
                     } else {
                        // More cards remain: aim the slide at the next one.
                        this.anim.reset();
                        this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     }
                  }
               }
            } else if (this.innerState == 5) {
               // A player's hit or double card slides and flips as in innerState 3. When it lands,
               // the new total decides what happens next.
               ++this.anim.step;
               if (this.anim.step == 1) {
                  this.anim.finished = true;
                  this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / (this.anim.steps - 1);
                  this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / (this.anim.steps - 1);
               } else if (this.anim.step < this.anim.steps - 1) {
                  this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / this.anim.steps;
                  this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / this.anim.steps;
               } else if (this.anim.step == this.anim.steps - 1) {
                  this.anim.curX = this.anim.endX;
                  this.anim.curY = this.anim.endY;
               } else if (this.anim.step >= this.anim.steps) {
                  if (this.anim.curDeltaX == 0) {
                     if (this.anim.curDeltaY == 0) {
                        this.anim.curDeltaX = 0;
                        this.anim.curDeltaY = 1;
                     } else if (this.anim.curDeltaY == 1) {
                        this.anim.curDeltaX = QueueNode.head.next.deltaX;
                        this.anim.curDeltaY = QueueNode.head.next.deltaY;
                     }
                  } else {
                     QueueNode card;
                     // Only a bottom-row card is dealt in this step, and it joins bottomHand.
                     if ((card = QueueNode.dequeue()).posY == 80) {
                        this.bottomHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                     }

                     this.anim.finished = false;
                     if (QueueNode.head == QueueNode.tail) {
                        // Above 21 the player busts: innerState 7 shows the bust label on the
                        // bottom side, and the stake stays lost. After a double the player gets
                        // only this card and dealerPlay takes over. Otherwise the action choice
                        // returns.
                        this.bottomValue = this.handValue(this.bottomHand, true);
                        if (this.bottomValue > 21) {
                           this.topOutcome = 0;
                           this.bottomOutcome = 1;
                           this.state = 0;
                           System.out.println("state = " + this.state);
                           this.innerState = 7;
                           System.out.println("L 502, innerState = IS_S_07");
                        } else if (this.doubled) {
                           this.dealerPlay();
                        } else {
                           this.state = 0;
                           System.out.println("state = " + this.state);
                           this.innerState = 4;
                           System.out.println("innerState = IS_S_04");
                        }
                     } else {
                        // Another card is still queued: aim at it.
                        this.anim.reset();
                        this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     }
                  }
               }
            } else if (this.innerState == 6) {
               // A dealer card slides in and joins topHand, then dealerPlay runs again. The dealer
               // therefore keeps drawing one card at a time until its total is 17 or more.
               ++this.anim.step;
               if (this.anim.step == 1) {
                  this.anim.finished = true;
                  this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / (this.anim.steps - 1);
                  this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / (this.anim.steps - 1);
               } else if (this.anim.step < this.anim.steps - 1) {
                  this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / this.anim.steps;
                  this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / this.anim.steps;
               } else if (this.anim.step == this.anim.steps - 1) {
                  this.anim.curX = this.anim.endX;
                  this.anim.curY = this.anim.endY;
               } else if (this.anim.step >= this.anim.steps) {
                  if (this.anim.curDeltaX == 0) {
                     if (this.anim.curDeltaY == 0) {
                        this.anim.curDeltaX = 0;
                        this.anim.curDeltaY = 1;
                     } else if (this.anim.curDeltaY == 1) {
                        this.anim.curDeltaX = QueueNode.head.next.deltaX;
                        this.anim.curDeltaY = QueueNode.head.next.deltaY;
                     }
                  } else {
                     QueueNode card;
                     // Only a top-row card is queued while the dealer draws.
                     if ((card = QueueNode.dequeue()).posY == 26) {
                        this.topHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                     }

                     this.anim.finished = false;
                     if (QueueNode.head == QueueNode.tail) {
                        // Queue empty: let dealerPlay decide between another card and the
                        // settlement.
                        this.dealerPlay();
                     } else {
                        this.anim.reset();
                        this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     }
                  }
               }
            }
         } else if (this.state == 11) {
            // Network table logic, which mirrors the single-player steps but takes moves from both
            // this device and the receive thread. innerState 16 is the quit countdown started by
            // the back key: after 500 ms (5 frames) it sends message 14 and drops the link. A
            // failed send is ignored because the link is dropped either way.
            if (this.innerState == 16) {
               if (this.delayTime > 0) {
                  this.delayTime -= 100;
                  if (this.delayTime <= 0) {
                     try {
                        this.btConn.writeByte(14);
                        this.btConn.flush();
                     } catch (Exception e) {
                     }

                     System.out.println("L 616: exit2");
                     this.onConnectionLost();
                  }
               }
            } else if (this.innerState == 0) {
               // Shuffle animation, the same as in single play.
               ++this.anim.step;
               if (this.anim.step == 1) {
                  this.anim.finished = true;
                  this.anim.curX += this.anim.speed;
               } else if (this.anim.step < this.anim.steps) {
                  this.anim.curX += this.anim.speed;
                  if (this.anim.curX < this.anim.endX) {
                     this.anim.curX = this.anim.endX;
                     ++this.dealtCount;
                     this.anim.finished = false;
                  }
               } else if (this.anim.step >= this.anim.steps) {
                  if (this.dealtCount < 12) {
                     this.anim.step = 0;
                     this.anim.curX = this.anim.startX;
                  } else {
                     this.startNextRound();
                  }
               }
            } else if (this.innerState != 1) {
               // innerState 1, the bet choice, needs no per-frame work. innerState 2 is the same
               // deal pause as in single play.
               if (this.innerState == 2) {
                  if (this.delayTime > 0) {
                     this.delayTime -= 100;
                     if (this.delayTime <= 0) {
                        this.anim.reset();
                        this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        this.anim.finished = false;
                        this.state = 11;
                        System.out.println("state = STATE_11");
                        this.innerState = 3;
                        System.out.println("innerState = IS_N_03");
                     }
                  }
               } else if (this.innerState == 3) {
                  // Opening deal on the network table. The two peers queue the cards in different
                  // orders, so each device sees its own cards in the bottom row.
                  ++this.anim.step;
                  if (this.anim.step == 1) {
                     this.anim.finished = true;
                     this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / (this.anim.steps - 1);
                     this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / (this.anim.steps - 1);
                  } else if (this.anim.step < this.anim.steps - 1) {
                     this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / this.anim.steps;
                     this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / this.anim.steps;
                  } else if (this.anim.step == this.anim.steps - 1) {
                     this.anim.curX = this.anim.endX;
                     this.anim.curY = this.anim.endY;
                  } else if (this.anim.step >= this.anim.steps) {
                     // Marked cards are handled as in single play: the top one lands unflipped,
                     // the bottom one flips.
                     if (QueueNode.head.next.marked) {
                        if (QueueNode.head.next.posY == 26) {
                           QueueNode card = QueueNode.dequeue();
                           this.topHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                           this.anim.finished = false;
                           this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        } else if (QueueNode.head.next.posY == 80) {
                           if (this.anim.curDeltaX == 0) {
                              if (this.anim.curDeltaY == 0) {
                                 this.anim.curDeltaX = 0;
                                 this.anim.curDeltaY = 1;
                              } else if (this.anim.curDeltaY == 1) {
                                 this.anim.curDeltaX = QueueNode.head.next.deltaX;
                                 this.anim.curDeltaY = QueueNode.head.next.deltaY;
                              }
                           } else {
                              QueueNode card = QueueNode.dequeue();
                              this.bottomHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                              this.anim.finished = false;
                              this.anim.reset();
                              this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                           }
                        }
                     } else if (this.anim.curDeltaX == 0) {
                        if (this.anim.curDeltaY == 0) {
                           this.anim.curDeltaX = 0;
                           this.anim.curDeltaY = 1;
                        } else if (this.anim.curDeltaY == 1) {
                           this.anim.curDeltaX = QueueNode.head.next.deltaX;
                           this.anim.curDeltaY = QueueNode.head.next.deltaY;
                        }
                     } else {
                        QueueNode card;
                        if ((card = QueueNode.dequeue()).posY == 26) {
                           this.topHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                        } else if (card.posY == 80) {
                           this.bottomHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                        }

                        this.anim.finished = false;
                        // Queue empty: all four opening cards are down.
                        if (QueueNode.head == QueueNode.tail) {
                           // The betting side checks the dealer's face-up card for the insurance
                           // prompt, as in single play. Only bottomValue is computed because the
                           // dealer's total stays hidden.
                           if (this.isPlayer) {
                              int rank;
                              if ((rank = ((Position) this.topHand.items[1]).deltaY) != 1 && (rank < 10 || rank > 13)) {
                                 this.bottomValue = this.handValue(this.bottomHand, true);
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 4;
                                 System.out.println("innerState = IS_N_04");
                              } else {
                                 this.bottomValue = this.handValue(this.bottomHand, true);
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 10;
                                 System.out.println("innerState = IS_N_10");
                              }
                           } else {
                              // Dealer side: wait in innerState 13 for the player's move.
                              this.bottomValue = this.handValue(this.bottomHand, true);
                              this.state = 11;
                              System.out.println("state = STATE_11");
                              this.innerState = 13;
                              System.out.println("L 806, innerState = IS_N_13");
                              int rank;
                              // If the dealer's own face-up card, bottomHand.items[1], cannot
                              // trigger insurance, netPhase becomes 2 now. Otherwise netPhase
                              // stays unchanged until the player's answer arrives as message 8 or
                              // 9.
                              if ((rank = ((Position) this.bottomHand.items[1]).deltaY) != 1 && (rank < 10 || rank > 13)) {
                                 this.netPhase = 2;
                              }
                           }
                        } else {
                           // More opening cards remain: aim at the next one.
                           this.anim.reset();
                           this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        }
                     }
                  }
               } else if (this.innerState == 5) {
                  // Drawing one card on the network table: either this device's own card (bottom
                  // row, y 80) or one just received from the peer (top row, y 26).
                  ++this.anim.step;
                  if (this.anim.step == 1) {
                     this.anim.finished = true;
                     this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / (this.anim.steps - 1);
                     this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / (this.anim.steps - 1);
                  } else if (this.anim.step < this.anim.steps - 1) {
                     this.anim.curX = this.anim.startX + this.anim.spanX * this.anim.step / this.anim.steps;
                     this.anim.curY = this.anim.startY + this.anim.spanY * this.anim.step / this.anim.steps;
                  } else if (this.anim.step == this.anim.steps - 1) {
                     this.anim.curX = this.anim.endX;
                     this.anim.curY = this.anim.endY;
                  } else if (this.anim.step >= this.anim.steps) {
                     if (this.anim.curDeltaX == 0) {
                        if (this.anim.curDeltaY == 0) {
                           this.anim.curDeltaX = 0;
                           this.anim.curDeltaY = 1;
                        } else if (this.anim.curDeltaY == 1) {
                           this.anim.curDeltaX = QueueNode.head.next.deltaX;
                           this.anim.curDeltaY = QueueNode.head.next.deltaY;
                        }
                     } else {
                        QueueNode card;
                        // The row of the card tells whose card it is and so which hand receives
                        // it.
                        if ((card = QueueNode.dequeue()).posY == 80) {
                           this.bottomHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                        } else if (card.posY == 26) {
                           System.out.println("L 890, card.x, y = " + card.posX + ": " + card.posY);
                           this.topHand.add(new Position(card.posX, card.posY, card.deltaX, card.deltaY));
                        }

                        this.anim.finished = false;
                        if (QueueNode.head == QueueNode.tail) {
                           // Player side. An own bust sends message 4 before settling, so the
                           // dealer settles the same hand on its copy.
                           if (this.isPlayer) {
                              if (card.posY == 80) {
                                 this.bottomValue = this.handValue(this.bottomHand, true);
                                 if (this.bottomValue > 21) {
                                    try {
                                       this.btConn.writeByte(4);
                                       this.btConn.flush();
                                       System.out.println("player: send MS_04 successfully");
                                    } catch (Exception e) {
                                       System.out.println("player: send MS_04 unsuccessfully");
                                       System.out.println("L 905: exit2");
                                       this.onConnectionLost();
                                    }

                                    // Bust: the dealer's topCredits gets the stake that was taken
                                    // from bottomCredits at the deal. With a 10 stake, topCredits
                                    // goes from 100 to 110.
                                    this.topValue = this.handValue(this.topHand, false);
                                    this.topOutcome = 0;
                                    this.bottomOutcome = 1;
                                    this.topCredits += this.bet;
                                    this.bet = 0;
                                    this.state = 11;
                                    System.out.println("state = STATE_11");
                                    this.innerState = 7;
                                    System.out.println("innerState = IS_N_07");
                                 } else if (this.doubled) {
                                    // After a double the player's turn is over: wait in innerState
                                    // 13 with netPhase 1 for the dealer's moves.
                                    this.state = 11;
                                    System.out.println("state = STATE_11");
                                    this.innerState = 13;
                                    System.out.println("L 922, innerState = IS_N_13");
                                    this.netPhase = 1;
                                 } else {
                                    // No bust and no double: back to the action choice.
                                    this.state = 11;
                                    System.out.println("state = STATE_11");
                                    this.innerState = 4;
                                    System.out.println("innerState = IS_N_04");
                                 }
                              } else if (card.posY == 26) {
                                 // A dealer card has arrived on the player side: wait for the
                                 // dealer's next message.
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 13;
                                 System.out.println("L 941, innerState = IS_N_13");
                                 this.netPhase = 1;
                              }
                           } else if (card.posY == 80) {
                              // Dealer side, own card. A bust sends message 4 and pays the player
                              // out of the dealer's credits. With a player stake of 10, a player
                              // blackjack adds 30 to topCredits and takes 20 from bottomCredits;
                              // any other player hand adds 20 and takes 10. bottomCredits is not
                              // allowed below 0.
                              this.bottomValue = this.handValue(this.bottomHand, true);
                              if (this.bottomValue > 21) {
                                 try {
                                    this.btConn.writeByte(4);
                                    this.btConn.flush();
                                    System.out.println("L 973, dealer: send MS_04 successfully");
                                 } catch (Exception e) {
                                    System.out.println("dealer: send MS_04 unsuccessfully");
                                    System.out.println("L 968: exit2");
                                    this.onConnectionLost();
                                 }

                                 this.topValue = this.handValue(this.topHand, false);
                                 if (this.isBlackjack(this.topHand)) {
                                    this.topOutcome = 5;
                                    this.topCredits = this.topCredits + this.topBet + this.topBet + this.topBet;
                                    this.bottomCredits = this.bottomCredits - this.topBet - this.topBet;
                                 } else {
                                    this.topOutcome = 0;
                                    this.topCredits = this.topCredits + this.topBet + this.topBet;
                                    this.bottomCredits -= this.topBet;
                                 }

                                 this.bottomOutcome = 1;
                                 this.topBet = 0;
                                 if (this.bottomCredits < 0) {
                                    this.bottomCredits = 0;
                                 }

                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 7;
                                 System.out.println("innerState = IS_N_07");
                              } else {
                                 // No bust: the dealer may act again.
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 4;
                                 System.out.println("innerState = IS_N_04");
                              }
                           } else if (card.posY == 26) {
                              // Dealer side, player's card. A player bust waits for the player's
                              // own message 4. A card from a double (extraTurn) hands the turn to
                              // the dealer at innerState 4. Any other card waits for the player's
                              // next move.
                              if (this.handValue(this.topHand, true) > 21) {
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 13;
                                 System.out.println("L 997, innerState = IS_N_13");
                                 this.netPhase = 2;
                              } else if (this.extraTurn) {
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 4;
                                 System.out.println("innerState = IS_N_04");
                              } else {
                                 this.state = 11;
                                 System.out.println("state = STATE_11");
                                 this.innerState = 13;
                                 System.out.println("L 1014, innerState = IS_N_13");
                                 this.netPhase = 2;
                              }
                           }
                        }
                     }
                  }
               } else if (this.innerState == 14) {
                  // Game-over screen. After the 2000 ms delay, the side whose opponent has no
                  // credits (topCredits <= 0) gets the restart prompt in innerState 11. The side
                  // with no credits left only sets netPhase 3 and stays on this screen until
                  // message 10 arrives.
                  if (this.delayTime > 0) {
                     this.delayTime -= 100;
                     if (this.delayTime <= 0) {
                        if (this.topCredits <= 0) {
                           this.state = 11;
                           System.out.println("state = STATE_11");
                           this.innerState = 11;
                           System.out.println("innerState = IS_N_11");
                        } else if (this.bottomCredits <= 0) {
                           this.netPhase = 3;
                        }
                     }
                  }
               } else if (this.innerState == 15 && this.delayTime > 0) {
                  // Opponent-quit screen. After the delay, stop the receive thread, close the link
                  // and return to the Bluetooth role menu.
                  this.delayTime -= 100;
                  if (this.delayTime <= 0) {
                     this.running = false;
                     if (this.btConn == null) {
                        System.out.println("delay close error");
                     } else {
                        this.btConn.close();
                        this.btConn = null;
                     }

                     this.setTitle(this.bluetoothMenu[0][0], 0);
                     this.state = 5;
                     System.out.println("state = 5");
                  }
               }
            }

            // keep-alive: ping the opponent and drop the link if the last ping went unanswered
            if (this.timeoutTicks > 0) {
               // With timeoutTicks at 1000 this check runs every 10 frames, about once a second,
               // in every innerState of the network table.
               this.timeoutTicks -= 100;
               if (this.timeoutTicks <= 0) {
                  // No reply to the previous ping: treat the link as lost.
                  if (!this.ackReceived) {
                     System.out.println("L 1086: exit2");
                     this.onConnectionLost();
                  }

                  // Clear the flag before the next ping so that only a new reply sets it again. A
                  // failed send is ignored here; a missing reply is caught at the next check.
                  this.ackReceived = false;
                  try {
                     this.btConn.writeByte(15);
                     this.btConn.flush();
                  } catch (Exception e) {
                  }

                  this.timeoutTicks = 1000;
               }
            }
         } else if (this.state == 10) {
            // Alert screen after a lost link: after 2000 ms, return to the Bluetooth role menu
            // with its title set.
            System.out.println("L 1111, state 10 - delay time: " + this.delayTime);
            if (this.delayTime > 0) {
               this.delayTime -= 100;
               if (this.delayTime <= 0) {
                  System.out.println("L 1111, state 10 delay time < 0");
                  this.setTitle(this.bluetoothMenu[0][0], 0);
                  this.state = 5;
                  System.out.println("state = 5");
               }
            }
         } else if (this.state == 13) {
            // Character select: scroll the tiled background diagonally. After 9 frames the offset
            // is (-63, -54), one tile row up and half a tile left, which equals the shift between
            // rows in render, so the reset to (0, 0) does not jump.
            this.scrollX -= 7;
            this.scrollY -= 6;
            if (this.scrollY <= -54) {
               this.scrollX = 0;
               this.scrollY = 0;
            }
         } else if (this.state == 14) {
            // Same scroll while the chosen slot blinks.
            this.scrollX -= 7;
            this.scrollY -= 6;
            if (this.scrollY <= -54) {
               this.scrollX = 0;
               this.scrollY = 0;
            }

            // When the 1000 ms blink ends, swap the title assets for the table assets and open the
            // main menu.
            if (this.delayTime > 0) {
               this.delayTime -= 100;
               if (this.delayTime <= 0) {
                  // The title images are released before the table images load; imgMenuBg is kept.
                  this.imgMap = null;
                  this.imgAnyKey = null;
                  this.imgSelect = null;
                  this.imgSelectPop = null;
                  this.imgMenuMan = null;
                  this.imgPpx01 = null;
                  System.gc();
                  // Order matters: loadStrings must fill menuItems and computeFontMetrics must set
                  // maxRows and digitWidth before setTitle reads them.
                  this.loadImages();
                  this.loadStrings();
                  this.computeFontMetrics();
                  this.setTitle(this.menuItems[1][0], this.menuItems[0].length);
                  this.state = 2;
                  System.out.println("line 1164, state = 2");
               }
            }
         }

         // Drawing happens after the logic step, so every frame shows the state this pass
         // produced.
         this.render();
         this.frameEndMs = System.currentTimeMillis();
         // Sleep only for what is left of the 100 ms frame. A 30 ms frame sleeps 70 ms; a frame
         // longer than 100 ms does not sleep.
         if (this.frameEndMs - this.frameStartMs < 100L) {
            try {
               Thread.sleep(100L - (this.frameEndMs - this.frameStartMs));
            } catch (Exception e) {
            }
         }
      }
   }

   /**
    * Dealer's turn in single play, called after the player stands, after a double, and after each
    * dealer card lands. It totals the whole top hand. Below 17 it queues one more card and goes to
    * innerState 6, which calls this again. Otherwise it settles the stake already taken from
    * bottomCredits: a dealer bust or lower dealer total pays 2 × bet, or 3 × for a player
    * blackjack; a tie returns bet; a higher dealer total keeps the stake and takes one more bet
    * for a dealer blackjack.
    */
   public final void dealerPlay() {
      this.topValue = this.handValue(this.topHand, true);
      if (this.topValue < 17) {
         this.dealSound.play();
         // The new card goes to the next top-row slot, 13 px right of the last: with two cards
         // held it lands at x 56.
         QueueNode.enqueue(new QueueNode(30 + 13 * this.topHand.size, 26, this.randomBelow(4) + 1, this.randomBelow(13) + 1, false));
         this.anim.reset();
         this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
         this.anim.finished = false;
         this.state = 0;
         System.out.println("state = 0");
         this.innerState = 6;
         System.out.println("innerState = IS_S_06");
         return;
      }

      // Dealer bust. A player blackjack ends at innerState 9 so both labels show; otherwise
      // innerState 8 shows the dealer's bust label.
      if (this.topValue > 21) {
         if (this.isBlackjack(this.bottomHand)) {
            this.topOutcome = 0;
            this.bottomOutcome = 5;
            // bottomCredits 90 after a 10 stake becomes 120: the stake back plus two times it.
            this.bottomCredits = this.bottomCredits + this.bet + this.bet + this.bet;
            this.bet = 0;
            this.state = 0;
            this.innerState = 9;
            System.out.println("L 1251, innerState = IS_S_09");
            return;
         }

         this.topOutcome = 1;
         this.bottomOutcome = 0;
         // A plain win returns the stake plus the same amount again: 90 becomes 110.
         this.bottomCredits = this.bottomCredits + this.bet + this.bet;
         this.bet = 0;
         this.state = 0;
         this.innerState = 8;
         System.out.println("L 1247, innerState = IS_S_08");
         return;
      }

      // Player total higher: a plain win pays 2 × bet, a player blackjack 3 × bet.
      if (this.topValue < this.bottomValue) {
         if (this.isBlackjack(this.bottomHand)) {
            this.topOutcome = 0;
            this.bottomOutcome = 5;
            this.bottomCredits = this.bottomCredits + this.bet + this.bet + this.bet;
            this.bet = 0;
         } else {
            this.topOutcome = 4;
            this.bottomOutcome = 3;
            this.bottomCredits = this.bottomCredits + this.bet + this.bet;
            this.bet = 0;
         }
      } else if (this.topValue == this.bottomValue) {
         // Tie: only the stake comes back.
         this.topOutcome = 2;
         this.bottomOutcome = 2;
         this.bottomCredits += this.bet;
         this.bet = 0;
      } else if (this.topValue > this.bottomValue) {
         // Dealer higher. Only a dealer blackjack costs one more stake, with the credits not
         // allowed below 0; otherwise the stake already taken is the whole loss.
         if (this.isBlackjack(this.topHand)) {
            this.topOutcome = 5;
            this.bottomOutcome = 0;
            this.bottomCredits -= this.bet;
            if (this.bottomCredits < 0) {
               this.bottomCredits = 0;
            }
         } else {
            this.topOutcome = 3;
            this.bottomOutcome = 4;
         }
      }

      // Every path that does not draw another card ends on the showdown screen, innerState 9.
      this.state = 0;
      System.out.println("state = 0");
      this.innerState = 9;
      System.out.println("innerState = IS_S_09");
   }

   /**
    * True only for exactly two cards where one is an ace (rank 1) and the other has a rank from 10
    * to 13, in either order. An empty hand or a third card gives false.
    */
   public final boolean isBlackjack(ObjectList hand) {
      if (hand.size == 2) {
         int first = ((Position) hand.items[0]).deltaY;
         int second = ((Position) hand.items[1]).deltaY;
         if (first >= 10 && first <= 13 && second == 1 || first == 1 && second >= 10 && second <= 13) {
            return true;
         }
      }

      return false;
   }

   /**
    * Totals a hand with aces counted soft where possible. includeFirst false skips index 0, the
    * face-down card, for totals shown during play. An ace counts 11 only if the running total is
    * 10 or less, and one soft ace drops back to 1 when the total passes 21. For A, 5, 9 the total
    * goes 11, 16, then 25 becomes 15. For K, A it is 10 then 21.
    */
   public final int handValue(ObjectList hand, boolean includeFirst) {
      int total = 0;
      boolean softAce = false;

      // Index 0 is left out when includeFirst is false; an empty hand totals 0.
      for (int index = includeFirst ? 0 : 1; index < hand.size; ++index) {
         int rank;
         // At most one ace is soft at a time: with A, A the first counts 11 and the second 1, for
         // 12.
         if ((rank = ((Position) hand.items[index]).deltaY) == 1 && total <= 10) {
            rank = 11;
            softAce = true;
         } else if (rank >= 11 && rank <= 13) {
            rank = 10;
         }

         total += rank;
         // Demote the soft ace once; softAce is cleared so the same 10 cannot be taken off twice.
         if (softAce && total > 21) {
            total -= 10;
            softAce = false;
         }
      }

      return total;
   }

   // Returns a pseudo-random integer in range [0, bound)
   public final int randomBelow(int bound) {
      // The unsigned shift clears the sign bit, so the remainder is never negative. A bound of 0
      // throws ArithmeticException.
      int r = this.random.nextInt() >>> 1;
      return r % bound;
   }

   /**
    * Draws one frame for the current state and innerState into the off-screen buffer, then
    * flushGraphics shows it. The table screens redraw everything every frame: background, hands,
    * the moving card while anim.finished is true, the deck, and the buttons for the step. In state
    * 1 this method also runs the title blink timer, and in state 7 the dots counter, so those two
    * advance at the render rate.
    */
   public final void render() {
      if (this.state == 0) {
         // Shuffle: the moving card, then the deck.
         if (this.innerState == 0) {
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            // The deck grows through three cropped sizes as dealtCount rises and reaches the full
            // card image from the 11th shuffle on.
            if (this.dealtCount >= 1 && this.dealtCount <= 2) {
               this.graphics.drawRegion(this.cardImage, 0, 0, 24, 34, 0, 5, 47, 0);
            } else if (this.dealtCount >= 3 && this.dealtCount <= 6) {
               this.graphics.drawRegion(this.cardImage, 0, 0, 25, 34, 0, 4, 47, 0);
            } else if (this.dealtCount >= 7 && this.dealtCount <= 10) {
               this.graphics.drawRegion(this.cardImage, 0, 0, 26, 35, 0, 3, 46, 0);
            } else if (this.dealtCount >= 11 && this.dealtCount <= 12) {
               this.graphics.drawImage(this.cardImage, 2, 45, 0);
            }

            // This device's own character badge in the bottom-right corner.
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 1) {
            // Bet popup: a language-specific label strip from windowsPopImage, the chip for the
            // chosen stake, the two arrows, the stake, and the credits left if it is placed.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameLarge();
            // Each locale's label strip has its own cut widths, so the source regions differ per
            // case. An unknown index draws no labels.
            switch (this.localeIndex) {
               case 0:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 51, 11, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 51, 0, 60, 11, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 58, 11, 0, 17, 100, 0);
                  break;
               case 1:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 49, 13, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 49, 0, 61, 13, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 61, 13, 0, 17, 100, 0);
                  break;
               case 2:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 75, 10, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 76, 0, 45, 10, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 122, 0, 61, 10, 0, 17, 100, 0);
                  break;
               default:
                  break;
            }

            this.drawChip(50, 50, this.betIndex);
            // A held arrow shows its pressed frame (x 6 in arrowImage). Transform 2 is
            // Sprite.TRANS_MIRROR, which flips the same art for the left arrow.
            if (this.arrowHeld) {
               if (this.arrowDir == 3) {
                  this.graphics.drawRegion(this.arrowImage, 6, 0, 6, 7, 2, 40, 58, 0);
                  this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
               } else if (this.arrowDir == 1) {
                  this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
                  this.graphics.drawRegion(this.arrowImage, 6, 0, 6, 7, 0, 77, 58, 0);
               }
            } else {
               this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
               this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
            }

            // betNumberImage digits drawn right-aligned at x 95.
            this.drawDigits(this.betNumberImage, 6, 9, 95, 82, this.betValues[this.betIndex]);
            // Credits that would remain with this stake: 100 credits and a 25 stake show 75.
            this.drawDigits(this.betNumberImage, 6, 9, 95, 100, this.bottomCredits - this.betValues[this.betIndex]);
            // The OK button shows its pressed frame (x 30) while FIRE is held.
            if (this.fireHeld) {
               this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            }

            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 2) {
            // Same popup frozen during the deal pause, now showing the placed bet and the credits
            // after it.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameLarge();
            switch (this.localeIndex) {
               case 0:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 51, 11, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 51, 0, 60, 11, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 58, 11, 0, 17, 100, 0);
                  break;
               case 1:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 49, 13, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 49, 0, 61, 13, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 61, 13, 0, 17, 100, 0);
                  break;
               case 2:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 75, 10, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 76, 0, 45, 10, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 122, 0, 61, 10, 0, 17, 100, 0);
                  break;
               default:
                  break;
            }

            this.drawChip(50, 50, this.betIndex);
            this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
            this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
            this.drawDigits(this.betNumberImage, 6, 9, 95, 82, this.bet);
            this.drawDigits(this.betNumberImage, 6, 9, 95, 100, this.bottomCredits);
            this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 3) {
            // Opening deal: top index 0 is drawn as back frame 0 and the rest face up.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            // The moving card is drawn after the hands, and the deck is drawn after it, so a card
            // leaving the deck comes out from under it.
            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 4) {
            // Action choice over the table.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            // Buttons at x 1 (hit) and x 43 (stand), 42 px apart.
            this.graphics.drawRegion(this.hitImage, 0, 0, 42, 15, 0, 1, 125, 0);
            this.graphics.drawRegion(this.hitImage, 42, 0, 42, 15, 0, 43, 125, 0);
            // The double button at x 85 shows only while canDouble is set and the credits cover
            // one more stake, the same test the RIGHT key uses.
            if (this.canDouble && this.bottomCredits >= this.bet) {
               this.graphics.drawRegion(this.hitImage, 84, 0, 42, 15, 0, 85, 125, 0);
            }

            // Outline around the selected button.
            this.drawSelectBox(this.actionIndex);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 5) {
            // Drawing a player card: same layout as the opening deal.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 6) {
            // Dealer drawing: every top card, index 0 included, is now face up.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 7) {
            // Player bust: the hole card stays hidden and only the bottom label shows.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            // Outcome 1 on the bottom side is the bust label.
            this.drawResultLabel(1, 1);
            if (this.fireHeld) {
               this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            }

            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 8) {
            // Dealer bust: the dealer's hand is shown in full with the bust label on top.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawResultLabel(0, 1);
            if (this.fireHeld) {
               this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            }

            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 9) {
            // Showdown: both hands face up, with each side's outcome label.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawResultLabel(0, this.topOutcome);
            this.drawResultLabel(1, this.bottomOutcome);
            if (this.fireHeld) {
               this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            }

            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 10) {
            // Insurance prompt over the hands, with the hole card still hidden.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.graphics.drawImage(this.insuranceImage, 30, 100, 0);
            // While FIRE is held the chosen button shows its pressed frame; otherwise a yellow box
            // outlines it.
            if (this.fireHeld) {
               if (this.insuranceChoice == 0) {
                  this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 40, 125, 0);
                  this.graphics.drawRegion(this.okImage, 0, 17, 29, 16, 0, 70, 125, 0);
               } else if (this.insuranceChoice == 1) {
                  this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 40, 125, 0);
                  this.graphics.drawRegion(this.okImage, 30, 17, 29, 16, 0, 70, 125, 0);
               }
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 40, 125, 0);
               this.graphics.drawRegion(this.okImage, 0, 17, 29, 16, 0, 70, 125, 0);
               this.graphics.setColor(254, 255, 32);
               if (this.insuranceChoice == 0) {
                  this.graphics.drawRect(42, 125, 27, 13);
               } else if (this.insuranceChoice == 1) {
                  this.graphics.drawRect(72, 125, 27, 13);
               }
            }

            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 11) {
            // Pause menu drawn over the bet popup, with the restart box offering an upper and a
            // lower option.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameLarge();
            switch (this.localeIndex) {
               case 0:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 51, 11, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 51, 0, 60, 11, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 58, 11, 0, 17, 100, 0);
                  break;
               case 1:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 49, 13, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 49, 0, 61, 13, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 61, 13, 0, 17, 100, 0);
                  break;
               case 2:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 75, 10, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 76, 0, 45, 10, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 122, 0, 61, 10, 0, 17, 100, 0);
                  break;
               default:
                  break;
            }

            this.drawChip(50, 50, this.betIndex);
            if (this.arrowHeld) {
               if (this.arrowDir == 3) {
                  this.graphics.drawRegion(this.arrowImage, 6, 0, 6, 7, 2, 40, 58, 0);
                  this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
               } else if (this.arrowDir == 1) {
                  this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
                  this.graphics.drawRegion(this.arrowImage, 6, 0, 6, 7, 0, 77, 58, 0);
               }
            } else {
               this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
               this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
            }

            this.drawDigits(this.betNumberImage, 6, 9, 95, 82, this.betValues[this.betIndex]);
            this.drawDigits(this.betNumberImage, 6, 9, 95, 100, this.bottomCredits - this.betValues[this.betIndex]);
            // The label strip is cut differently for the two Chinese tables (0 and 1) than for the
            // English one (2).
            if (this.fireHeld) {
               if (this.restartIndex == 0) {
                  this.graphics.drawRegion(this.restartImage, 0, 19, 64, 19, 0, 33, 97, 0);
                  this.graphics.drawRegion(this.restartImage, 0, 0, 64, 19, 0, 33, 117, 0);
                  switch (this.localeIndex) {
                     case 0:
                     case 1:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 54, 13, 0, 38, 100, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 54, 0, 25, 13, 0, 50, 120, 0);
                        break;
                     case 2:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 45, 10, 0, 41, 102, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 45, 0, 24, 10, 0, 50, 121, 0);
                        break;
                     default:
                        break;
                  }
               } else if (this.restartIndex == 1) {
                  this.graphics.drawRegion(this.restartImage, 0, 19, 64, 19, 0, 33, 97, 0);
                  this.graphics.drawRegion(this.restartImage, 0, 0, 64, 19, 0, 33, 117, 0);
                  switch (this.localeIndex) {
                     case 0:
                     case 1:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 54, 13, 0, 38, 100, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 54, 0, 25, 13, 0, 50, 120, 0);
                        break;
                     case 2:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 45, 10, 0, 41, 102, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 45, 0, 24, 10, 0, 50, 121, 0);
                        break;
                     default:
                        break;
                  }
               }
            } else {
               this.graphics.drawRegion(this.restartImage, 0, 19, 64, 19, 0, 33, 97, 0);
               this.graphics.drawRegion(this.restartImage, 0, 0, 64, 19, 0, 33, 117, 0);
               switch (this.localeIndex) {
                  case 0:
                  case 1:
                     this.graphics.drawRegion(this.restartFontsImage, 0, 0, 54, 13, 0, 38, 100, 0);
                     this.graphics.drawRegion(this.restartFontsImage, 54, 0, 25, 13, 0, 50, 120, 0);
                     break;
                  case 2:
                     this.graphics.drawRegion(this.restartFontsImage, 0, 0, 45, 10, 0, 41, 102, 0);
                     this.graphics.drawRegion(this.restartFontsImage, 45, 0, 24, 10, 0, 50, 121, 0);
                     break;
                  default:
                     break;
               }

               // Yellow outline marks restartIndex when FIRE is not held.
               this.graphics.setColor(254, 255, 32);
               if (this.restartIndex == 0) {
                  this.graphics.drawRect(34, 98, 61, 16);
               } else if (this.restartIndex == 1) {
                  this.graphics.drawRect(35, 117, 61, 16);
               }
            }

            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 12) {
            // Out-of-credits message box with noCreditText and the same restart box.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.powerImage, 115, 2, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameSmall();
            this.graphics.drawImage(this.tanhaoImage, 11, 57, 0);
            this.graphics.setColor(243, 255, 59);
            this.graphics.setFont(Font.getDefaultFont());
            this.graphics.drawString(this.noCreditText, 29, 55, 0);
            if (this.fireHeld) {
               if (this.restartIndex == 0) {
                  this.graphics.drawRegion(this.restartImage, 0, 19, 64, 19, 0, 33, 97, 0);
                  this.graphics.drawRegion(this.restartImage, 0, 0, 64, 19, 0, 33, 117, 0);
                  switch (this.localeIndex) {
                     case 0:
                     case 1:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 54, 13, 0, 38, 100, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 54, 0, 25, 13, 0, 50, 120, 0);
                        break;
                     case 2:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 45, 10, 0, 41, 102, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 45, 0, 24, 10, 0, 50, 121, 0);
                        break;
                     default:
                        break;
                  }
               } else if (this.restartIndex == 1) {
                  this.graphics.drawRegion(this.restartImage, 0, 19, 64, 19, 0, 33, 97, 0);
                  this.graphics.drawRegion(this.restartImage, 0, 0, 64, 19, 0, 33, 117, 0);
                  switch (this.localeIndex) {
                     case 0:
                     case 1:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 54, 13, 0, 38, 100, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 54, 0, 25, 13, 0, 50, 120, 0);
                        break;
                     case 2:
                        this.graphics.drawRegion(this.restartFontsImage, 0, 0, 45, 10, 0, 41, 102, 0);
                        this.graphics.drawRegion(this.restartFontsImage, 45, 0, 24, 10, 0, 50, 121, 0);
                        break;
                     default:
                        break;
                  }
               }
            } else {
               this.graphics.drawRegion(this.restartImage, 0, 19, 64, 19, 0, 33, 97, 0);
               this.graphics.drawRegion(this.restartImage, 0, 0, 64, 19, 0, 33, 117, 0);
               switch (this.localeIndex) {
                  case 0:
                  case 1:
                     this.graphics.drawRegion(this.restartFontsImage, 0, 0, 54, 13, 0, 38, 100, 0);
                     this.graphics.drawRegion(this.restartFontsImage, 54, 0, 25, 13, 0, 50, 120, 0);
                     break;
                  case 2:
                     this.graphics.drawRegion(this.restartFontsImage, 0, 0, 45, 10, 0, 41, 102, 0);
                     this.graphics.drawRegion(this.restartFontsImage, 45, 0, 24, 10, 0, 50, 121, 0);
                     break;
                  default:
                     break;
               }

               this.graphics.setColor(254, 255, 32);
               if (this.restartIndex == 0) {
                  this.graphics.drawRect(34, 98, 61, 16);
               } else if (this.restartIndex == 1) {
                  this.graphics.drawRect(35, 117, 61, 16);
               }
            }

            this.drawBadge(this.selectedSlot, 1);
         }
      } else if (this.state == 11) {
         // Network table: the same layout as single play, plus both credit readouts (opponent at
         // the top, self at the bottom), both character badges, and the stake readout on the side
         // that bet.
         if (this.innerState == 0) {
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            if (this.dealtCount >= 1 && this.dealtCount <= 2) {
               this.graphics.drawRegion(this.cardImage, 0, 0, 24, 34, 0, 5, 47, 0);
            } else if (this.dealtCount >= 3 && this.dealtCount <= 6) {
               this.graphics.drawRegion(this.cardImage, 0, 0, 25, 34, 0, 4, 47, 0);
            } else if (this.dealtCount >= 7 && this.dealtCount <= 10) {
               this.graphics.drawRegion(this.cardImage, 0, 0, 26, 35, 0, 3, 46, 0);
            } else if (this.dealtCount >= 11 && this.dealtCount <= 12) {
               this.graphics.drawImage(this.cardImage, 2, 45, 0);
            }

            // powerImage marks the dealing side: at the top when this device is the player, at the
            // bottom when it deals.
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 115, 2, 0);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
            }

            // Credits shown as three fixed digits with leading zeros.
            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            // Opponent badge at the top left, own badge at the bottom right.
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 1) {
            // Bet popup for the player side.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameLarge();
            switch (this.localeIndex) {
               case 0:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 51, 11, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 51, 0, 60, 11, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 111, 0, 58, 11, 0, 17, 100, 0);
                  break;
               case 1:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 49, 13, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 49, 0, 61, 13, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 61, 13, 0, 17, 100, 0);
                  break;
               case 2:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 75, 10, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 76, 0, 45, 10, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 122, 0, 61, 10, 0, 17, 100, 0);
                  break;
               default:
                  break;
            }

            this.drawChip(50, 50, this.betIndex);
            if (this.arrowHeld) {
               if (this.arrowDir == 3) {
                  this.graphics.drawRegion(this.arrowImage, 6, 0, 6, 7, 2, 40, 58, 0);
                  this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
               } else if (this.arrowDir == 1) {
                  this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
                  this.graphics.drawRegion(this.arrowImage, 6, 0, 6, 7, 0, 77, 58, 0);
               }
            } else {
               this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
               this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
            }

            this.drawDigits(this.betNumberImage, 6, 9, 95, 82, this.betValues[this.betIndex]);
            this.drawDigits(this.betNumberImage, 6, 9, 95, 100, this.bottomCredits - this.betValues[this.betIndex]);
            if (this.fireHeld) {
               this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            }

            // Stake readout: the player shows its own bet at the bottom left, the dealer shows the
            // opponent's topBet at the top.
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 115, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 2) {
            // Deal pause, showing the placed bet.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameLarge();
            switch (this.localeIndex) {
               case 0:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 51, 11, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 51, 0, 60, 11, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 111, 0, 58, 11, 0, 17, 100, 0);
                  break;
               case 1:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 49, 13, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 49, 0, 61, 13, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 110, 0, 61, 13, 0, 17, 100, 0);
                  break;
               case 2:
                  this.graphics.drawRegion(this.windowsPopImage, 0, 0, 75, 10, 0, 64, 36, 17);
                  this.graphics.drawRegion(this.windowsPopImage, 76, 0, 45, 10, 0, 17, 82, 0);
                  this.graphics.drawRegion(this.windowsPopImage, 122, 0, 61, 10, 0, 17, 100, 0);
                  break;
               default:
                  break;
            }

            this.drawChip(50, 50, this.betIndex);
            this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 2, 40, 58, 0);
            this.graphics.drawRegion(this.arrowImage, 0, 0, 6, 7, 0, 77, 58, 0);
            this.drawDigits(this.betNumberImage, 6, 9, 95, 82, this.bet);
            this.drawDigits(this.betNumberImage, 6, 9, 95, 100, this.bottomCredits);
            this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 3) {
            // Opening deal on the network table.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 4) {
            // Action choice.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.graphics.drawRegion(this.hitImage, 0, 0, 42, 15, 0, 1, 125, 0);
            this.graphics.drawRegion(this.hitImage, 42, 0, 42, 15, 0, 43, 125, 0);
            // Only the betting side gets the double button; the dealer can hit or stand.
            if (this.isPlayer && this.canDouble && this.bottomCredits >= this.bet) {
               this.graphics.drawRegion(this.hitImage, 84, 0, 42, 15, 0, 85, 125, 0);
            }

            this.drawSelectBox(this.actionIndex);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 5) {
            // A card being drawn on either side.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            if (this.anim.finished) {
               this.drawCard(this.anim.curX, this.anim.curY, this.anim.curDeltaX, this.anim.curDeltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 7) {
            // Bust result.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  // The top hole card shows face up when this device busted and the opponent has a
                  // two-card 21 (outcome 5), or when the opponent is the one who busted (outcome
                  // 1). In the other own-bust case it stays face down.
                  if (this.bottomOutcome == 1) {
                     if (this.topOutcome == 5) {
                        this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
                     } else {
                        this.drawCard(card.posX, card.posY, 0, 0);
                     }
                  } else if (this.topOutcome == 1) {
                     this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
                  }
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawResultLabel(0, this.topOutcome);
            this.drawResultLabel(1, this.bottomOutcome);
            // The OK button shows only on the player side, because only that side may continue
            // from a result.
            if (this.isPlayer) {
               if (this.fireHeld) {
                  this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
               } else {
                  this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
               }
            }

            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 9) {
            // Showdown with every card face up.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawResultLabel(0, this.topOutcome);
            this.drawResultLabel(1, this.bottomOutcome);
            if (this.isPlayer) {
               if (this.fireHeld) {
                  this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 50, 130, 0);
               } else {
                  this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 50, 130, 0);
               }
            }

            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 110, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            // Lock icons mark a side that took insurance choice 0.
            if (this.bottomLocked) {
               this.graphics.drawImage(this.lockImage, 5, 207, 0);
            }

            if (this.topLocked) {
               this.graphics.drawImage(this.lockImage, 162, 4, 0);
            }

            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 10) {
            // Insurance prompt on the player side.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.graphics.drawImage(this.insuranceImage, 30, 100, 0);
            if (this.fireHeld) {
               if (this.insuranceChoice == 0) {
                  this.graphics.drawRegion(this.okImage, 30, 0, 29, 17, 0, 40, 125, 0);
                  this.graphics.drawRegion(this.okImage, 0, 17, 29, 16, 0, 70, 125, 0);
               } else if (this.insuranceChoice == 1) {
                  this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 40, 125, 0);
                  this.graphics.drawRegion(this.okImage, 30, 17, 29, 16, 0, 70, 125, 0);
               }
            } else {
               this.graphics.drawRegion(this.okImage, 0, 0, 29, 17, 0, 40, 125, 0);
               this.graphics.drawRegion(this.okImage, 0, 17, 29, 16, 0, 70, 125, 0);
               this.graphics.setColor(254, 255, 32);
               if (this.insuranceChoice == 0) {
                  this.graphics.drawRect(41, 125, 29, 13);
               } else if (this.insuranceChoice == 1) {
                  this.graphics.drawRect(71, 125, 28, 13);
               }
            }

            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 100, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 60, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 11) {
            // Restart prompt shown to the winner of a finished game. FIRE here sends message 10.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameSmall();
            this.graphics.setColor(243, 255, 59);
            this.graphics.setFont(Font.getDefaultFont());
            // Anchor 20 is TOP | LEFT.
            this.graphics.drawString(this.restartHint, 8, 58, 20);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 12) {
            // Dealer side waiting for the player's bet: the table and credits with no prompt.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 13) {
            // Waiting for the peer's next move, with the hole card still hidden.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            for (int index = 0; index < this.topHand.size; ++index) {
               Position card = (Position) this.topHand.items[index];
               if (index == 0) {
                  this.drawCard(card.posX, card.posY, 0, 0);
               } else {
                  this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
               }
            }

            for (int index = 0; index < this.bottomHand.size; ++index) {
               Position card = (Position) this.bottomHand.items[index];
               this.drawCard(card.posX, card.posY, card.deltaX, card.deltaY);
            }

            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
               this.graphics.drawImage(this.cashIcon, 0, 148, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 20, 149, this.bet, 3);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
               this.graphics.drawImage(this.cashIcon, 96, 3, 0);
               this.drawDigitsSpaced(this.numberImage, 5, 8, 108, 4, this.topBet, 3);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 14) {
            // Game over: winText when the opponent's credits are gone, loseText when this side's
            // are.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameSmall();
            this.graphics.drawImage(this.tanhaoImage, 11, 57, 0);
            this.graphics.setColor(243, 255, 59);
            this.graphics.setFont(Font.getDefaultFont());
            if (this.topCredits <= 0) {
               this.graphics.drawString(this.winText, 29, 55, 0);
            } else if (this.bottomCredits <= 0) {
               this.graphics.drawString(this.loseText, 29, 55, 0);
            }

            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         } else if (this.innerState == 15) {
            // Opponent-quit message until the 2000 ms delay in run closes the link.
            this.graphics.drawImage(this.bgImage, 0, 0, 0);
            this.graphics.drawImage(this.cardImage, 2, 45, 0);
            this.drawFrameSmall();
            this.graphics.drawImage(this.tanhaoImage, 11, 57, 0);
            this.graphics.setColor(243, 255, 59);
            this.graphics.setFont(Font.getDefaultFont());
            this.graphics.drawString(this.opponentQuitText, 29, 55, 0);
            if (this.isPlayer) {
               this.graphics.drawImage(this.powerImage, 159, 2, 0);
            } else {
               this.graphics.drawImage(this.powerImage, 2, 144, 0);
            }

            this.graphics.drawImage(this.bankIcon, 50, 2, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 4, this.topCredits, 3);
            this.graphics.drawImage(this.bankIcon, 50, 146, 0);
            this.drawDigitsSpaced(this.numberImage, 5, 8, 67, 149, this.bottomCredits, 3);
            this.drawBadge(this.remoteId, 0);
            this.drawBadge(this.selectedSlot, 1);
         }
      } else if (this.state == 1) {
         // Title blink, timed here rather than in run. delayTime drops by 100 per frame from 1000.
         // Above 500 the any-key prompt shows; from 500 down to 1 it is hidden; at 0 it shows
         // again and the timer restarts at 1000. A key press sets -1000, so the next frame falls
         // to -1100 and moves to character select (state 13).
         this.delayTime -= 100;
         if (this.delayTime > 500) {
            this.graphics.drawImage(this.imgMap, 0, 0, 0);
            this.graphics.drawImage(this.imgAnyKey, 13, 140, 0);
         } else if (this.delayTime > 0) {
            this.graphics.drawImage(this.imgMap, 0, 0, 0);
         } else if (this.delayTime > -1000) {
            this.graphics.drawImage(this.imgMap, 0, 0, 0);
            this.graphics.drawImage(this.imgAnyKey, 13, 140, 0);
            this.delayTime = 1000;
         } else {
            this.state = 13;
            System.out.println("state = 13");
         }
      } else if (this.state == 13) {
         // Character select. The clip keeps tiles inside the 128×160 screen.
         this.graphics.setClip(0, 0, 128, 160);
         int tileRow = 0;
         int tileY = 0;
         while (tileRow < 6) {
            int tileX;
            // Tiles are 126×54. Odd rows start half a tile left (-63), which offsets the rows
            // against each other.
            if ((tileRow & 1) == 0) {
               tileX = 0;
            } else {
               tileX = -63;
            }

            // Tiles step 126 px until x reaches 252, which still covers the 128-px width after
            // scrolling up to 63 px left.
            for (; tileX < 252; tileX += 126) {
               this.graphics.drawImage(this.imgMenuBg, tileX + this.scrollX, tileY + this.scrollY, 0);
            }

            tileRow++;
            tileY += 54;
         }

         // Fixed frame and the four 31-px portraits from imgPpx01.
         this.graphics.drawImage(this.imgSelect, 7, 11, 0);
         int icon = 0;
         int iconX = 2;
         while (icon < 4) {
            this.graphics.drawRegion(this.imgPpx01, icon * 31, 0, 31, 24, 0, iconX, 40, 0);
            icon++;
            iconX += 31;
         }

         // The selection frame steps 32 px per slot while the portraits step 31.
         this.graphics.drawImage(this.imgSelectPop, 1 + this.selectedSlot * 32, 37, 0);
         // Large figure of the selected character, one 91-px cell per slot.
         this.graphics.drawRegion(this.imgMenuMan, this.selectedSlot * 91, 0, 91, 79, 0, 18, 71, 0);
      } else if (this.state == 14) {
         // Same scene while the chosen slot blinks before the menu opens.
         this.graphics.setClip(0, 0, 128, 160);
         int tileRow = 0;
         int tileY = 0;
         while (tileRow < 6) {
            int tileX;
            if ((tileRow & 1) == 0) {
               tileX = 0;
            } else {
               tileX = -63;
            }

            for (; tileX < 252; tileX += 126) {
               this.graphics.drawImage(this.imgMenuBg, tileX + this.scrollX, tileY + this.scrollY, 0);
            }

            tileRow++;
            tileY += 54;
         }

         this.graphics.drawImage(this.imgSelect, 7, 11, 0);
         int icon = 0;
         int iconX = 2;
         while (icon < 4) {
            this.graphics.drawRegion(this.imgPpx01, icon * 31, 0, 31, 24, 0, iconX, 40, 0);
            icon++;
            iconX += 31;
         }

         // blink the chosen character slot while the transition delay runs
         if (this.delayTime / 100 % 10 == 0 && this.delayTime > 100) {
            System.out.println("delayTime = " + this.delayTime);
            // The white box appears only on frames where delayTime / 100 is a multiple of ten and
            // delayTime is above 100; on all other frames the normal selection frame is drawn.
            this.graphics.setColor(255, 255, 255);
            this.graphics.fillRect(2 + this.selectedSlot * 31, 37, 31, 29);
         } else {
            this.graphics.drawImage(this.imgSelectPop, 1 + this.selectedSlot * 32, 37, 0);
         }

         this.graphics.drawRegion(this.imgMenuMan, this.selectedSlot * 91, 0, 91, 79, 0, 18, 71, 0);
      } else if (this.state == 2) {
         // Main menu. It draws rows scrollTop to menuIndex - 1, then the highlighted menuIndex
         // row, then the rest up to scrollTop + visibleRows. This only works while scrollTop <=
         // menuIndex < scrollTop + visibleRows.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.menuItems[1][0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.menuItems[1][1], 1, this.bottomY, 0);
         this.graphics.setColor(0, 0, 0);
         // rowY starts one line below the top bar and moves down one menuRowHeight per row.
         int row = this.scrollTop;
         int rowY = 1 + this.lineHeight;
         for (; row < this.menuIndex; row++) {
            this.graphics.drawString(this.menuItems[0][row], 2, rowY, 0);
            rowY += this.menuRowHeight;
         }

         // Red bar behind the highlighted row, with its text in white.
         this.graphics.setColor(176, 3, 40);
         this.graphics.fillRect(1, rowY, 126, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.drawString(this.menuItems[0][row], 2, rowY, 0);
         this.graphics.setColor(0, 0, 0);
         row++;
         int nextY = rowY + this.menuRowHeight;
         // Rows below the highlight, up to the end of the visible window.
         for (; row < this.scrollTop + this.visibleRows; row++) {
            this.graphics.drawString(this.menuItems[0][row], 2, nextY, 0);
            nextY += this.menuRowHeight;
         }
      } else if (this.state == 3) {
         // Sound setting: one row showing the label indexed by BlackJack.soundOn, 0 for off and 1
         // for on.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.soundOptions[1][0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.soundOptions[1][1], 1, this.bottomY, 0);
         // Anchor 24 is TOP | RIGHT, which right-aligns the back label at x 127.
         this.graphics.drawString(this.soundOptions[1][2], 127, this.bottomY, 24);
         this.graphics.setColor(0, 0, 0);
         // 1 + lineHeight + menuRowHeight puts the row one row below the first list row.
         int rowY = 1 + this.lineHeight + this.menuRowHeight;
         this.graphics.drawString(this.soundOptions[0][BlackJack.soundOn], 2, rowY, 0);
      } else if (this.state == 4) {
         // Score table: a header row, then ranks 1 to 5 with BlackJack.scores.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.scoreHeaders[0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.scoreHeaders[3], 127, this.bottomY, 24);
         this.graphics.setColor(0, 0, 0);
         int rowY = 1 + this.lineHeight;
         // Anchor 17 is TOP | HCENTER, centring each cell on x 25 and x 90.
         this.graphics.drawString(this.scoreHeaders[1], 25, rowY, 17);
         this.graphics.drawString(this.scoreHeaders[2], 90, rowY, 17);
         int scoreY = rowY + this.menuRowHeight;
         for (int rank = 0; rank < 5; rank++) {
            this.graphics.drawString(String.valueOf(rank + 1), 25, scoreY, 17);
            this.graphics.drawString(String.valueOf(BlackJack.scores[rank]), 90, scoreY, 17);
            scoreY += this.menuRowHeight;
         }
      } else if (this.state == 5) {
         // Bluetooth role menu with two rows; btModeIndex decides which row gets the red
         // highlight.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.bluetoothMenu[0][0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.bluetoothMenu[0][1], 1, this.bottomY, 0);
         this.graphics.drawString(this.bluetoothMenu[0][2], 127, this.bottomY, 24);
         this.graphics.setColor(0, 0, 0);
         int rowY = 1 + this.lineHeight;
         if (this.btModeIndex == 0) {
            this.graphics.setColor(176, 3, 40);
            this.graphics.fillRect(1, rowY, 126, this.menuRowHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.bluetoothMenu[1][0], 2, rowY, 0);
            int nextY = rowY + this.menuRowHeight;
            this.graphics.setColor(0, 0, 0);
            this.graphics.drawString(this.bluetoothMenu[1][1], 2, nextY, 0);
         } else if (this.btModeIndex == 1) {
            this.graphics.drawString(this.bluetoothMenu[1][0], 2, rowY, 0);
            int nextY = rowY + this.menuRowHeight;
            this.graphics.setColor(176, 3, 40);
            this.graphics.fillRect(1, nextY, 126, this.menuRowHeight);
            this.graphics.setColor(255, 255, 255);
            this.graphics.drawString(this.bluetoothMenu[1][1], 2, nextY, 0);
         }
      } else if (this.state == 6) {
         // Server publishing screen.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.serverLabels[0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.serverLabels[1], 127, this.bottomY, 24);
         this.graphics.setColor(0, 0, 0);
         // The shift binds after the sum, so y is (1 + lineHeight + menuRowHeight) × 2; with a
         // 12-px line and 16-px rows that is 58.
         this.graphics.drawString(this.serverLabels[2], 64, 1 + this.lineHeight + this.menuRowHeight << 1, 17);
      } else if (this.state == 7) {
         // Client search screen: the searching label, or the cancelled label, with animated dots.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.clientLabels[0], this.titleX, 1, 0);
         Font defaultFont = Font.getDefaultFont();
         this.graphics.setFont(defaultFont);
         // The back label is hidden once the search has been cancelled, matching back doing
         // nothing then.
         if (!this.inquiryCancelled) {
            this.graphics.drawString(this.clientLabels[1], 127, this.bottomY, 24);
         }

         long dots;
         int labelWidth;
         String text;
         // Cycling dots "" -> "." -> ".." -> "..." every 5 ticks
         if ((dots = this.animTick % 20L / 5L) == 3L) {
            // The width is measured on the label without dots, so the text's x stays fixed while
            // dots are added.
            String label = this.inquiryCancelled ? this.clientLabels[3] : this.clientLabels[2];
            labelWidth = defaultFont.stringWidth(label);
            text = label + "...";
         } else if (dots == 2L) {
            String label = this.inquiryCancelled ? this.clientLabels[3] : this.clientLabels[2];
            labelWidth = defaultFont.stringWidth(label);
            text = label + "..";
         } else if (dots == 1L) {
            String label = this.inquiryCancelled ? this.clientLabels[3] : this.clientLabels[2];
            labelWidth = defaultFont.stringWidth(label);
            text = label + ".";
         } else {
            String label = this.inquiryCancelled ? this.clientLabels[3] : this.clientLabels[2];
            labelWidth = defaultFont.stringWidth(label);
            text = label;
         }

         // animTick advances once per rendered frame, so each dot step lasts 5 frames, about 0.5
         // s, and the cycle repeats every 20.
         this.animTick += 1L;
         this.graphics.setColor(0, 0, 0);
         // Centred by (128 - labelWidth) / 2 at the same doubled y as the other status lines.
         this.graphics.drawString(text, (128 - labelWidth) / 2, 1 + this.lineHeight + this.menuRowHeight << 1, 20);
      } else if (this.state == 8) {
         // Device list while services are searched.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.clientSearchLabels[0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.clientSearchLabels[1], 127, this.bottomY, 0);
         this.graphics.setColor(0, 0, 0);
         int count = this.deviceNames.size();
         // At most maxRows names are drawn; a longer list is cut off.
         this.visibleRows = count < this.maxRows ? count : this.maxRows;
         int row = this.scrollTop;
         int rowY = 1 + this.lineHeight;
         for (; row < this.visibleRows; row++) {
            this.graphics.drawString((String) this.deviceNames.elementAt(row), 2, rowY, 0);
            rowY += this.menuRowHeight;
         }
      } else if (this.state == 9) {
         // Server pick list: the same three-part highlight drawing as the main menu, in blue,
         // using clientIndex and clientScroll.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.clientSelectLabels[0], this.titleX, 1, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.clientSelectLabels[1], 1, this.bottomY, 0);
         this.graphics.drawString(this.clientSelectLabels[2], 127, this.bottomY, 24);
         this.graphics.setColor(0, 0, 0);
         // Names are taken from deviceNames at the same indexes the key handler counts in
         // serviceNames.
         int row = this.clientScroll;
         int rowY = 1 + this.lineHeight;
         for (; row < this.clientIndex; row++) {
            this.graphics.drawString((String) this.deviceNames.elementAt(row), 2, rowY, 0);
            rowY += this.menuRowHeight;
         }

         this.graphics.setColor(0, 0, 222);
         this.graphics.fillRect(1, rowY, 126, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.drawString((String) this.deviceNames.elementAt(row), 2, rowY, 0);
         this.graphics.setColor(0, 0, 0);
         row++;
         int nextY = rowY + this.menuRowHeight;
         for (; row < this.clientScroll + this.visibleRows; row++) {
            this.graphics.drawString((String) this.deviceNames.elementAt(row), 2, nextY, 0);
            nextY += this.menuRowHeight;
         }
      } else if (this.state == 10) {
         // Alert screen: a title and the text set by onConnectionLost, each drawn only when not
         // null.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         if (this.alertTitle != null) {
            this.graphics.drawString(this.alertTitle, this.titleX, 1, 0);
         }

         this.graphics.setColor(0, 0, 0);
         this.graphics.setFont(Font.getDefaultFont());
         System.out.println("L 3016, draw service not found!");
         if (this.errorText != null) {
            this.graphics.drawString(this.errorText, 64, 1 + this.lineHeight + this.menuRowHeight << 1, 17);
         }
      } else if (this.state == 12) {
         // Server has accepted a client and is doing the handshake.
         this.graphics.setColor(23, 126, 123);
         this.graphics.fillRect(0, 0, 128, 160);
         this.graphics.setColor(27, 61, 74);
         this.graphics.fillRect(0, 0, 128, this.menuRowHeight);
         this.graphics.setColor(255, 255, 255);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.serverWaitLabels[0], this.titleX, 1, 0);
         this.graphics.setColor(0, 0, 0);
         this.graphics.setFont(Font.getDefaultFont());
         this.graphics.drawString(this.serverWaitLabels[2], 64, 1 + this.lineHeight + this.menuRowHeight << 1, 17);
      }

      // Shows the finished frame in one step, so no half-drawn frame is ever visible.
      this.flushGraphics();
   }

   /**
    * Draws a character badge for a slot: a 20-px-wide cell from ppx02Image and a 19-px-wide cell
    * from wpImage. kind 0 places it at the top left for the opponent, kind 1 at the bottom right
    * for this device; any other kind draws nothing.
    */
   public final void drawBadge(int slot, int kind) {
      if (kind == 0) {
         this.graphics.drawRegion(this.ppx02Image, 20 * slot, 0, 20, 19, 0, 0, -2, 0);
         this.graphics.drawRegion(this.wpImage, 19 * slot, 0, 19, 10, 0, 16, 0, 0);
         return;
      }

      if (kind == 1) {
         this.graphics.drawRegion(this.ppx02Image, 20 * slot, 0, 20, 19, 0, 108, 141, 0);
         this.graphics.drawRegion(this.wpImage, 19 * slot, 0, 19, 10, 0, 92, 150, 0);
      }
   }

   /**
    * Blue-outlined black panel behind the bet and restart popups. The fill starts one pixel inside
    * so the outline stays visible.
    */
   public final void drawFrameLarge() {
      this.graphics.setColor(119, 153, 255);
      this.graphics.drawRect(10, 32, 108, 90);
      this.graphics.setColor(0, 0, 0);
      this.graphics.fillRect(11, 33, 107, 89);
   }

   /**
    * Smaller panel of the same style, used for one-line messages.
    */
   public final void drawFrameSmall() {
      this.graphics.setColor(119, 153, 255);
      this.graphics.drawRect(5, 47, 118, 40);
      this.graphics.setColor(0, 0, 0);
      this.graphics.fillRect(6, 48, 117, 39);
   }

   // suit 0 draws the card back (rank picks the frame)
   public final void drawCard(int x, int y, int suit, int rank) {
      // Cards are 24×35 cells of xImage. Suits 1 to 4 pick a blank face at x 48, 72, 96 or 120 for
      // ranks up to 10, and at 144, 168, 192 or 216 for ranks 11 to 13; drawFaceValue then adds
      // the marks. A suit outside 0 to 4 draws nothing.
      switch (suit) {
         case 0:
            this.graphics.drawRegion(this.xImage, 24 * rank, 0, 24, 35, 0, x, y, 0);
            return;
         case 1:
            // The ace of suit 1 has its own complete cell at x 240 and gets no overlay.
            if (rank == 1) {
               this.graphics.drawRegion(this.xImage, 240, 0, 24, 35, 0, x, y, 0);
               return;
            }

            if (rank <= 10) {
               this.graphics.drawRegion(this.xImage, 48, 0, 24, 35, 0, x, y, 0);
               this.drawFaceValue(x, y, suit, rank);
               return;
            }

            this.graphics.drawRegion(this.xImage, 144, 0, 24, 35, 0, x, y, 0);
            this.drawFaceValue(x, y, suit, rank);
            return;
         case 2:
            if (rank <= 10) {
               this.graphics.drawRegion(this.xImage, 72, 0, 24, 35, 0, x, y, 0);
               this.drawFaceValue(x, y, suit, rank);
               return;
            }

            this.graphics.drawRegion(this.xImage, 168, 0, 24, 35, 0, x, y, 0);
            this.drawFaceValue(x, y, suit, rank);
            return;
         case 3:
            if (rank <= 10) {
               this.graphics.drawRegion(this.xImage, 96, 0, 24, 35, 0, x, y, 0);
               this.drawFaceValue(x, y, suit, rank);
               return;
            }

            this.graphics.drawRegion(this.xImage, 192, 0, 24, 35, 0, x, y, 0);
            this.drawFaceValue(x, y, suit, rank);
            return;
         case 4:
            if (rank <= 10) {
               this.graphics.drawRegion(this.xImage, 120, 0, 24, 35, 0, x, y, 0);
               this.drawFaceValue(x, y, suit, rank);
               return;
            }

            this.graphics.drawRegion(this.xImage, 216, 0, 24, 35, 0, x, y, 0);
            this.drawFaceValue(x, y, suit, rank);
            break;
         default:
            break;
      }
   }

   /**
    * Chip picture for a stake: one 24×24 cell per betValues index.
    */
   public final void drawChip(int x, int y, int index) {
      this.graphics.drawRegion(this.dollarImage, index * 24, 0, 24, 24, 0, x, y, 0);
   }

   // draws the digits right to left, starting at the right edge
   public final void drawDigits(Image font, int digitW, int digitH, int rightX, int y, int value) {
      // The do-while draws at least one digit, so 0 shows as "0". Each digit sits digitW + 2 px
      // left of the one before: 125 with digitW 6 at rightX 95 puts 5 at 95, 2 at 87 and 1 at 79.
      int offset = 0;
      int rest = value;

      do {
         int srcX = rest % 10 * digitW;
         rest /= 10;
         this.graphics.drawRegion(font, srcX, 0, digitW, digitH, 0, rightX - offset, y, 0);
         offset += digitW + 2;
      } while (rest > 0);
   }

   // draws a fixed number of digits, padded with leading zeros
   public final void drawDigitsSpaced(Image font, int digitW, int digitH, int x, int y, int value, int digits) {
      // x of the rightmost slot. With 3 digits of width 5 at x 67 it is 67 + 6 × 2 = 79, so 7
      // draws as 0, 0, 7 at 67, 73 and 79. Only the lowest digits of larger values are drawn.
      int lastX = x + (digitW + 1) * (digits - 1);
      int rest = value;

      for (int index = 0; index < digits; ++index) {
         int srcX = rest % 10 * digitW;
         rest /= 10;
         this.graphics.drawRegion(font, srcX, 0, digitW, digitH, 0, lastX - index * (digitW + 1), y, 0);
      }
   }

   /**
    * Adds the rank marks to a blank face.
    */
   public final void drawFaceValue(int x, int y, int suit, int rank) {
      // Subtraction binds before &, so this is (suit - 1) & 1: suits 1 and 3 use image row 0,
      // suits 2 and 4 use row 1.
      int colorRow = suit - 1 & 1;
      // Ranks 11 to 13 draw one 15×11 picture in the middle of the card.
      if (rank >= 11) {
         this.graphics.drawRegion(this.jqkImage, 15 * (rank - 11), 11 * colorRow, 15, 11, 0, x + 4, y + 16, 0);
         return;
      }

      // Ranks 1 to 10 take a 9×8 index cell 9 px apart: rank 7 starts at x 54.
      int srcX = 9 * (rank - 1);
      this.graphics.drawRegion(this.a10kImage, srcX, 8 * colorRow, 9, 8, 0, x, y + 2, 0);
      // The same index again at the bottom right, using transform 3 (Sprite.TRANS_ROT180).
      this.graphics.drawRegion(this.a10kImage, srcX, 8 * colorRow, 9, 8, 3, x + 15, y + 26, 0);
   }

   /**
    * Outlines action button index at x 2 + 42 × index, lined up with the buttons drawn 42 px
    * apart, then resets the colour to black.
    */
   public final void drawSelectBox(int index) {
      int boxX = 2 + 42 * index;
      this.graphics.setColor(255, 32, 177);
      this.graphics.drawRect(boxX, 125, 41, 12);
      this.graphics.setColor(0, 0, 0);
   }

   /**
    * Draws the outcome label at y 46 for the top side (0) or y 100 for the bottom. Outcome 0 or an
    * unknown value draws nothing.
    */
   public final void drawResultLabel(int side, int outcome) {
      int labelY = side == 0 ? 46 : 100;
      switch (outcome) {
         case 1:
            this.graphics.drawRegion(this.blackjackImage, 0, 0, 57, 17, 0, 45, labelY, 0);
            return;
         case 2:
            this.graphics.drawRegion(this.blackjackImage, 57, 0, 47, 17, 0, 45, labelY, 0);
            return;
         case 3:
            this.graphics.drawRegion(this.blackjackImage, 104, 0, 41, 17, 0, 45, labelY, 0);
            return;
         case 4:
            this.graphics.drawRegion(this.blackjackImage, 145, 0, 41, 17, 0, 45, labelY, 0);
            return;
         // The two-card-21 label is wider, so it starts further left at x 15.
         case 5:
            this.graphics.drawRegion(this.blackjackImage, 186, 0, 101, 17, 0, 15, labelY, 0);
            break;
         default:
            break;
      }
   }

   /**
    * Loads every table image, choosing the popup and restart label strips for the locale, then
    * creates the double sound and the shared SlideAnimator. It runs when character select hands
    * over to the menu. anim must exist before resetGame or resetRound, which reset and start it.
    */
   public final void loadImages() {
      // One try block: the first failing image skips the rest and leaves those fields null; the
      // exception is only printed.
      try {
         this.bgImage = Image.createImage("/res/bg2.png");
         this.powerImage = Image.createImage("/res/power.png");
         this.xImage = Image.createImage("/res/x.png");
         this.cardImage = Image.createImage("/res/card.png");
         // Locale index 0, 1 or 2 chooses one of three sets of the two text-bearing strips; any
         // other index leaves them null.
         switch (this.localeIndex) {
            case 0:
               this.windowsPopImage = Image.createImage("/res/windowspopGB.png");
               this.restartFontsImage = Image.createImage("/res/restartfontsGB.png");
               break;
            case 1:
               this.windowsPopImage = Image.createImage("/res/windowspopTW.png");
               this.restartFontsImage = Image.createImage("/res/restartfontsTW.png");
               break;
            case 2:
               this.windowsPopImage = Image.createImage("/res/windowspopUS.png");
               this.restartFontsImage = Image.createImage("/res/restartfontsUS.png");
               break;
            default:
               break;
         }

         this.dollarImage = Image.createImage("/res/$.png");
         this.arrowImage = Image.createImage("/res/arrow.png");
         this.betNumberImage = Image.createImage("/res/betnumber.png");
         this.okImage = Image.createImage("/res/okx.png");
         this.a10kImage = Image.createImage("/res/a10k.png");
         this.jqkImage = Image.createImage("/res/jqk2.png");
         Image.createImage("/res/numberx.png");
         this.hitImage = Image.createImage("/res/hit2.png");
         this.blackjackImage = Image.createImage("/res/blackjack.png");
         this.insuranceImage = Image.createImage("/res/insurance.png");
         this.restartImage = Image.createImage("/res/restart.png");
         this.lockImage = Image.createImage("/res/lock.png");
         this.bankIcon = Image.createImage("/res/bankicon.png");
         this.cashIcon = Image.createImage("/res/cashicon.png");
         this.numberImage = Image.createImage("/res/number.png");
         Image.createImage("/res/point.png");
         Image.createImage("/res/redpoint.png");
         Image.createImage("/res/yesno.png");
         Image.createImage("/res/yesnox.png");
         this.tanhaoImage = Image.createImage("/res/tanhao.png");
         this.ppx02Image = Image.createImage("/res/ppx02.png");
         this.wpImage = Image.createImage("/res/wp.png");
      } catch (Exception e) {
         System.out.println("createImage Exception:");
         System.out.println(e.toString());
      }

      // Created outside the try, so the sound and the animator exist even when an image failed to
      // load.
      this.bgSound = new MidiPlayer("/res/AnubisShoot.mid");
      this.anim = new SlideAnimator();
   }

   /**
    * Starts a new game over an existing link: both credits back to 100, roles set by gameMode (the
    * server deals first, the client bets), hands and queue emptied, and the shuffle slide started.
    * Unlike resetGame it starts no receive thread, which suits the restart on message 10, when the
    * thread is already running. In mode 0 it only clears the table.
    */
   public final void resetRound() {
      if (this.gameMode == 1) {
         this.topValue = 0;
         this.bottomValue = 0;
         this.betIndex = 0;
         this.topCredits = 100;
         this.bottomCredits = 100;
         this.topBet = 0;
         this.bet = 0;
         // The server deals the first round and the client bets.
         this.isPlayer = false;
         // ackReceived starts true so the first keep-alive check does not count as a missed reply.
         this.ackReceived = true;
      } else if (this.gameMode == 2) {
         this.topValue = 0;
         this.bottomValue = 0;
         this.betIndex = 0;
         this.topCredits = 100;
         this.bottomCredits = 100;
         this.topBet = 0;
         this.bet = 0;
         this.isPlayer = true;
         this.ackReceived = true;
      }

      // Empty queue and new, empty hands before the shuffle.
      QueueNode.initQueue();
      this.bottomHand = new ObjectList();
      this.topHand = new ObjectList();
      this.dealtCount = 0;
      this.anim.reset();
      // Shuffle slide from x 256 to x 5 on the deck row; innerState 0 counts its arrivals.
      this.anim.start(256, 47, 5, 47, -90);
      this.anim.finished = false;
   }

   /**
    * Starts a game for the chosen gameMode. Single play resets the stake and the player's 100
    * credits. Server (1) and client (2) also reset the opponent's credits, set who bets first and
    * start the receive thread. All modes then clear the hands and queue and start the shuffle.
    * Callers set gameMode first, then set state and innerState after this returns.
    */
   public final void resetGame() {
      // Single play uses only bottomCredits; topCredits is left as it was.
      if (this.gameMode == 0) {
         this.topValue = 0;
         this.bottomValue = 0;
         this.betIndex = 0;
         this.bottomCredits = 100;
         this.bet = 0;
         this.isPlayer = true;
      } else if (this.gameMode == 1) {
         // Server: the same values as resetRound's server branch.
         this.topValue = 0;
         this.bottomValue = 0;
         this.betIndex = 0;
         this.topCredits = 100;
         this.bottomCredits = 100;
         this.topBet = 0;
         this.bet = 0;
         this.isPlayer = false;
         this.ackReceived = true;
         // receives and handles the opponent's messages
         (new Thread() {
            // Reads one message code per pass and dispatches on it until running is false. Each
            // handler changes the shared table fields and sets state and innerState for the game
            // loop to pick up. Any exception from a read or write is caught and the loop reads
            // again, so the thread ends only when running is cleared (by onConnectionLost, message
            // 12 or the quit screen) or on message 14.
            public final void run() {
               // running may still be false from an earlier link; setting it here keeps this
               // thread looping.
               BlackJackCanvas.this.running = true;
               while (true) {
                  if (!BlackJackCanvas.this.running) {
                     System.out.println("Hook exit");
                     return;
                  }

                  // Gives other threads a turn before the next blocking read.
                  Thread.yield();
                  try {
                     byte message;
                     // 15 is a keep-alive ping from the peer: answer with 16 at once.
                     if ((message = BlackJackCanvas.this.btConn.readByte()) == 15) {
                        BlackJackCanvas.this.btConn.writeByte(16);
                        BlackJackCanvas.this.btConn.flush();
                        continue;
                     }

                     // 16 answers this side's own ping; the game loop checks the flag.
                     if (message == 16) {
                        BlackJackCanvas.this.ackReceived = true;
                        continue;
                     }

                     // Message 1: one hit card follows as a suit/rank pair. In either role it is
                     // the opponent's card, so it goes to the next top-row slot and is animated in
                     // innerState 5.
                     if (message == 1) {
                        if (BlackJackCanvas.this.netPhase == 2) {
                           System.out.println("dealer: receive MS_01 successfully");
                           byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                           // A missing, short or out-of-range pair is dropped and the loop reads
                           // the next message.
                           if (!BlackJackCanvas.isValidCards(cards, 1)) {
                              continue;
                           }

                           // x is 30 + 13 × cards already in topHand: with two cards held it is
                           // 56.
                           QueueNode.enqueue(new QueueNode(30 + 13 * BlackJackCanvas.this.topHand.size, 26, cards[0], cards[1], false));
                           BlackJackCanvas.this.anim.reset();
                           BlackJackCanvas.this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                           BlackJackCanvas.this.anim.finished = false;
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 5;
                           System.out.println("innerState = IS_N_05");
                           continue;
                        }

                        System.out.println("player: receive MS_01 successfully");
                        byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                        if (!BlackJackCanvas.isValidCards(cards, 1)) {
                           continue;
                        }

                        QueueNode.enqueue(new QueueNode(30 + 13 * BlackJackCanvas.this.topHand.size, 26, cards[0], cards[1], false));
                        BlackJackCanvas.this.anim.reset();
                        BlackJackCanvas.this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        BlackJackCanvas.this.anim.finished = false;
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 5;
                        System.out.println("innerState = IS_N_05");
                        continue;
                     }

                     // Message 2: the opponent stands. As dealer (netPhase 2) this passes the turn
                     // to this side's action choice. As player it ends the round, settled from
                     // this side's view with bet as its own stake.
                     if (message == 2) {
                        if (BlackJackCanvas.this.netPhase == 2) {
                           System.out.println("dealer: receive MS_02 successfully");
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 4;
                           System.out.println("innerState = IS_N_04");
                           continue;
                        }

                        System.out.println("player: receive MS_02 successfully");
                        // Total the dealer's hand including the hole card.
                        BlackJackCanvas.this.topValue = BlackJackCanvas.this.handValue(BlackJackCanvas.this.topHand, true);
                        // Player total higher: a plain win takes bet from the dealer and pays the
                        // player 2 × bet; a player blackjack takes 2 × bet and pays 3 × bet. The
                        // dealer's credits are not allowed below 0.
                        if (BlackJackCanvas.this.topValue < BlackJackCanvas.this.bottomValue) {
                           if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.bottomHand)) {
                              BlackJackCanvas.this.topOutcome = 0;
                              BlackJackCanvas.this.bottomOutcome = 5;
                              BlackJackCanvas.this.topCredits = BlackJackCanvas.this.topCredits - BlackJackCanvas.this.bet - BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                              if (BlackJackCanvas.this.topCredits < 0) {
                                 BlackJackCanvas.this.topCredits = 0;
                              }
                           } else {
                              BlackJackCanvas.this.topOutcome = 4;
                              BlackJackCanvas.this.bottomOutcome = 3;
                              BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                              if (BlackJackCanvas.this.topCredits < 0) {
                                 BlackJackCanvas.this.topCredits = 0;
                              }
                           }
                        } else if (BlackJackCanvas.this.topValue == BlackJackCanvas.this.bottomValue) {
                           // Tie: only the player's stake comes back.
                           BlackJackCanvas.this.topOutcome = 2;
                           BlackJackCanvas.this.bottomOutcome = 2;
                           BlackJackCanvas.this.bottomCredits += BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bet = 0;
                        } else if (BlackJackCanvas.this.topValue > BlackJackCanvas.this.bottomValue) {
                           // Dealer higher: the dealer gets the stake; a dealer blackjack also
                           // takes one more bet from the player, with a floor of 0.
                           if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.topHand)) {
                              BlackJackCanvas.this.topOutcome = 5;
                              BlackJackCanvas.this.bottomOutcome = 0;
                              BlackJackCanvas.this.topCredits = BlackJackCanvas.this.topCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bottomCredits -= BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                              if (BlackJackCanvas.this.bottomCredits < 0) {
                                 BlackJackCanvas.this.bottomCredits = 0;
                              }
                           } else {
                              BlackJackCanvas.this.topOutcome = 3;
                              BlackJackCanvas.this.bottomOutcome = 4;
                              BlackJackCanvas.this.topCredits += BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                           }
                        }

                        // Every branch ends on the showdown screen.
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 9;
                        System.out.println("innerState = IS_N_09");
                        continue;
                     }

                     // Message 3: the player doubled, and one card follows.
                     if (message == 3) {
                        System.out.println("dealer: receive MS_03 successfully");
                        byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                        // The card is checked before anything changes, so a bad message leaves the
                        // stakes untouched.
                        if (!BlackJackCanvas.isValidCards(cards, 1)) {
                           continue;
                        }

                        BlackJackCanvas.this.bgSound.restart();
                        BlackJackCanvas.this.bgSound.play();
                        // The dealer side takes a second stake from the player's credits and
                        // doubles topBet: with topBet 10 and topCredits 90, topCredits becomes 80
                        // and topBet 20.
                        BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.topBet;
                        BlackJackCanvas.this.topBet += BlackJackCanvas.this.topBet;
                        // Marks that the dealer should act as soon as this card lands.
                        BlackJackCanvas.this.extraTurn = true;
                        QueueNode.enqueue(new QueueNode(30 + 13 * BlackJackCanvas.this.topHand.size, 26, cards[0], cards[1], false));
                        BlackJackCanvas.this.anim.reset();
                        BlackJackCanvas.this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        BlackJackCanvas.this.anim.finished = false;
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 5;
                        System.out.println("innerState = IS_N_05");
                        continue;
                     }

                     // Message 4: the opponent busted.
                     if (message == 4) {
                        // Wait while the last card is still animating, so the landing code in the
                        // game loop sets its own next step before this handler replaces it.
                        while (BlackJackCanvas.this.innerState == 5) {
                           Thread.sleep(100L);
                        }

                        // As dealer: the player's bust gives topBet to the dealer.
                        if (BlackJackCanvas.this.netPhase == 2) {
                           System.out.println("dealer: receive MS_04 successfully");
                           BlackJackCanvas.this.topValue = BlackJackCanvas.this.handValue(BlackJackCanvas.this.topHand, true);
                           BlackJackCanvas.this.topOutcome = 1;
                           BlackJackCanvas.this.bottomOutcome = 0;
                           BlackJackCanvas.this.bottomCredits += BlackJackCanvas.this.topBet;
                           BlackJackCanvas.this.topBet = 0;
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 7;
                           System.out.println("innerState = IS_N_07");
                           continue;
                        }

                        // As player: the dealer's bust pays this side 2 × bet, or 3 × bet for a
                        // blackjack, taken from the dealer's credits with a floor of 0. With bet
                        // 10 and a blackjack, 90 becomes 120 and the dealer's 100 becomes 80.
                        System.out.println("player: receive MS_04 successfully");
                        if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.bottomHand)) {
                           BlackJackCanvas.this.topOutcome = 1;
                           BlackJackCanvas.this.bottomOutcome = 5;
                           BlackJackCanvas.this.topCredits = BlackJackCanvas.this.topCredits - BlackJackCanvas.this.bet - BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bet = 0;
                        } else {
                           BlackJackCanvas.this.topOutcome = 1;
                           BlackJackCanvas.this.bottomOutcome = 0;
                           BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bet = 0;
                        }

                        if (BlackJackCanvas.this.topCredits < 0) {
                           BlackJackCanvas.this.topCredits = 0;
                        }

                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 7;
                        System.out.println("innerState = IS_N_07");
                        continue;
                     }

                     // Message 6: the peer was the player this round and has moved on, so this
                     // side becomes the player and goes to the bet choice.
                     if (message == 6) {
                        System.out.println("receive MS_06");
                        BlackJackCanvas.this.topHand.clear();
                        BlackJackCanvas.this.bottomHand.clear();
                        QueueNode.initQueue();
                        BlackJackCanvas.this.isPlayer = true;
                        // With isPlayer set, startNextRound opens the bet popup on this side.
                        BlackJackCanvas.this.startNextRound();
                        continue;
                     }

                     // Message 7: the player's stake byte and eight card bytes for the four
                     // opening cards. This side deals the round.
                     if (message == 7) {
                        System.out.println("receive MS_07");
                        byte receivedBet = BlackJackCanvas.this.btConn.readByte();
                        byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                        // A stake outside betValues or a bad card block drops the whole message.
                        if (!BlackJackCanvas.this.isValidBet(receivedBet) || !BlackJackCanvas.isValidCards(cards, 4)) {
                           continue;
                        }

                        // The player's stake leaves the player's credits on this side's copy as
                        // well.
                        BlackJackCanvas.this.topBet = receivedBet;
                        BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.topBet;
                        // Queued with the rows swapped: the sender's first and third pairs, its
                        // own cards, go to the top row, and the other two to the bottom. The first
                        // pair in each row is marked, so the top hole card lands without a flip.
                        QueueNode.initQueue();
                        QueueNode.enqueue(new QueueNode(30, 26, cards[0], cards[1], true));
                        QueueNode.enqueue(new QueueNode(30, 80, cards[2], cards[3], true));
                        QueueNode.enqueue(new QueueNode(43, 26, cards[4], cards[5], false));
                        QueueNode.enqueue(new QueueNode(43, 80, cards[6], cards[7], false));
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 3;
                        System.out.println("innerState = IS_N_03");
                        continue;
                     }

                     // Message 8: the player took insurance choice 0. The dealer side marks the
                     // player's side locked and settles at once: with a dealer blackjack the
                     // player's stake returns to topCredits, otherwise the dealer's credits take
                     // it.
                     if (message == 8) {
                        System.out.println("receive MS_08");
                        BlackJackCanvas.this.topLocked = true;
                        BlackJackCanvas.this.topValue = BlackJackCanvas.this.handValue(BlackJackCanvas.this.topHand, true);
                        if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.bottomHand)) {
                           BlackJackCanvas.this.topOutcome = 0;
                           BlackJackCanvas.this.bottomOutcome = 5;
                           BlackJackCanvas.this.topCredits += BlackJackCanvas.this.topBet;
                           BlackJackCanvas.this.topBet = 0;
                        } else {
                           BlackJackCanvas.this.topOutcome = 4;
                           BlackJackCanvas.this.bottomOutcome = 3;
                           BlackJackCanvas.this.bottomCredits += BlackJackCanvas.this.topBet;
                           BlackJackCanvas.this.topBet = 0;
                        }

                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 9;
                        System.out.println("innerState = IS_N_09");
                        continue;
                     }

                     // Message 9: the player took choice 1. Play continues, with this side in the
                     // dealer phase.
                     if (message == 9) {
                        System.out.println("receive MS_09");
                        BlackJackCanvas.this.netPhase = 2;
                        continue;
                     }

                     // Message 10: the winner restarted the game. Reset both credits and start the
                     // shuffle on the existing link.
                     if (message == 10) {
                        System.out.println("receive MS_10");
                        BlackJackCanvas.this.resetRound();
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 0;
                        System.out.println("innerState = IS_N_00");
                        continue;
                     }

                     // Message 11: the opponent is leaving. Stop the keep-alive, answer with 12,
                     // and show the opponent-quit screen for 2000 ms; the game loop then closes
                     // the link.
                     if (message == 11) {
                        System.out.println("receive MS_11");
                        if (BlackJackCanvas.this.netPhase == 4) {
                           BlackJackCanvas.this.timeoutTicks = 0;
                           BlackJackCanvas.this.btConn.writeByte(12);
                           BlackJackCanvas.this.btConn.flush();
                           BlackJackCanvas.this.delayTime = 2000;
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 15;
                           System.out.println("innerState = IS_N_15");
                           continue;
                        }

                        BlackJackCanvas.this.timeoutTicks = 0;
                        BlackJackCanvas.this.btConn.writeByte(12);
                        BlackJackCanvas.this.btConn.flush();
                        BlackJackCanvas.this.delayTime = 2000;
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 15;
                        System.out.println("innerState = IS_N_15");
                        continue;
                     }

                     // Message 12: confirms a quit. Stop this thread, close the link and return to
                     // the Bluetooth role menu.
                     if (message == 12) {
                        System.out.println("receive MS_12");
                        BlackJackCanvas.this.timeoutTicks = 0;
                        // Clearing running ends this loop at its next check.
                        BlackJackCanvas.this.running = false;
                        BlackJackCanvas.this.btConn.close();
                        BlackJackCanvas.this.btConn = null;
                        BlackJackCanvas.this.setTitle(BlackJackCanvas.this.bluetoothMenu[0][0], 0);
                        BlackJackCanvas.this.state = 5;
                        System.out.println("state = 5");
                        continue;
                     }

                     // Message 13: the peer reports that a side has no credits left. Show the
                     // game-over screen for 2000 ms.
                     if (message == 13) {
                        System.out.println("receive MS_13");
                        BlackJackCanvas.this.topHand.clear();
                        BlackJackCanvas.this.bottomHand.clear();
                        BlackJackCanvas.this.delayTime = 2000;
                        BlackJackCanvas.this.overSound.play();
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 14;
                        System.out.println("innerState = IS_N_14");
                        continue;
                     }

                     // Message 14: the opponent pressed back during play. Drop the link and end
                     // this thread at once.
                     if (message == 14) {
                        System.out.println("receive MS_DISCONNECT");
                        BlackJackCanvas.this.onConnectionLost();
                        return;
                     }

                     // Any other code is printed, along with a byte block read after it.
                     System.out.println("Receive other data:" + message);
                     byte[] data = BlackJackCanvas.this.btConn.readBytes();
                     System.out.println(data.length);
                     for (int index = 0; index < data.length; ++index) {
                        System.out.println(data[index]);
                     }
                  } catch (Exception e) {
                  }
               }
            }
         }).start();
      } else if (this.gameMode == 2) {
         // Client: the same reset as the server but betting first, and the same receive thread.
         this.topValue = 0;
         this.bottomValue = 0;
         this.betIndex = 0;
         this.topCredits = 100;
         this.bottomCredits = 100;
         this.topBet = 0;
         this.bet = 0;
         this.isPlayer = true;
         this.ackReceived = true;
         // receives and handles the opponent's messages
         (new Thread() {
            // Same dispatch as the server's receive thread. Each peer runs exactly one of the two
            // copies, chosen by gameMode.
            public final void run() {
               BlackJackCanvas.this.running = true;
               while (true) {
                  if (!BlackJackCanvas.this.running) {
                     System.out.println("Hook exit");
                     return;
                  }

                  Thread.yield();
                  try {
                     byte message;
                     // Ping answered at once; a pong only sets ackReceived.
                     if ((message = BlackJackCanvas.this.btConn.readByte()) == 15) {
                        BlackJackCanvas.this.btConn.writeByte(16);
                        BlackJackCanvas.this.btConn.flush();
                        continue;
                     }

                     if (message == 16) {
                        BlackJackCanvas.this.ackReceived = true;
                        continue;
                     }

                     // Opponent's hit card, animated into the next top-row slot.
                     if (message == 1) {
                        if (BlackJackCanvas.this.netPhase == 2) {
                           System.out.println("dealer: receive MS_01 successfully");
                           byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                           if (!BlackJackCanvas.isValidCards(cards, 1)) {
                              continue;
                           }

                           QueueNode.enqueue(new QueueNode(30 + 13 * BlackJackCanvas.this.topHand.size, 26, cards[0], cards[1], false));
                           BlackJackCanvas.this.anim.reset();
                           BlackJackCanvas.this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                           BlackJackCanvas.this.anim.finished = false;
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 5;
                           System.out.println("innerState = IS_N_05");
                           continue;
                        }

                        System.out.println("player: receive MS_01 successfully");
                        byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                        if (!BlackJackCanvas.isValidCards(cards, 1)) {
                           continue;
                        }

                        QueueNode.enqueue(new QueueNode(30 + 13 * BlackJackCanvas.this.topHand.size, 26, cards[0], cards[1], false));
                        BlackJackCanvas.this.anim.reset();
                        BlackJackCanvas.this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        BlackJackCanvas.this.anim.finished = false;
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 5;
                        System.out.println("innerState = IS_N_05");
                        continue;
                     }

                     // Opponent stands: the dealer moves on to its own actions, the player
                     // settles.
                     if (message == 2) {
                        if (BlackJackCanvas.this.netPhase == 2) {
                           System.out.println("dealer: receive MS_02 successfully");
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 4;
                           System.out.println("innerState = IS_N_04");
                           continue;
                        }

                        System.out.println("player: receive MS_02 successfully");
                        BlackJackCanvas.this.topValue = BlackJackCanvas.this.handValue(BlackJackCanvas.this.topHand, true);
                        // With bet 10 and starting credits of 100 for the dealer and 90 for the
                        // player: a player blackjack leaves 80 and 120, a plain win 90 and 110, a
                        // tie 100 and 100, a dealer blackjack 120 and 80, a dealer win 110 and 90.
                        if (BlackJackCanvas.this.topValue < BlackJackCanvas.this.bottomValue) {
                           if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.bottomHand)) {
                              BlackJackCanvas.this.topOutcome = 0;
                              BlackJackCanvas.this.bottomOutcome = 5;
                              BlackJackCanvas.this.topCredits = BlackJackCanvas.this.topCredits - BlackJackCanvas.this.bet - BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                              if (BlackJackCanvas.this.topCredits < 0) {
                                 BlackJackCanvas.this.topCredits = 0;
                              }
                           } else {
                              BlackJackCanvas.this.topOutcome = 4;
                              BlackJackCanvas.this.bottomOutcome = 3;
                              BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                              if (BlackJackCanvas.this.topCredits < 0) {
                                 BlackJackCanvas.this.topCredits = 0;
                              }
                           }
                        } else if (BlackJackCanvas.this.topValue == BlackJackCanvas.this.bottomValue) {
                           BlackJackCanvas.this.topOutcome = 2;
                           BlackJackCanvas.this.bottomOutcome = 2;
                           BlackJackCanvas.this.bottomCredits += BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bet = 0;
                        } else if (BlackJackCanvas.this.topValue > BlackJackCanvas.this.bottomValue) {
                           if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.topHand)) {
                              BlackJackCanvas.this.topOutcome = 5;
                              BlackJackCanvas.this.bottomOutcome = 0;
                              BlackJackCanvas.this.topCredits = BlackJackCanvas.this.topCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bottomCredits -= BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                              if (BlackJackCanvas.this.bottomCredits < 0) {
                                 BlackJackCanvas.this.bottomCredits = 0;
                              }
                           } else {
                              BlackJackCanvas.this.topOutcome = 3;
                              BlackJackCanvas.this.bottomOutcome = 4;
                              BlackJackCanvas.this.topCredits += BlackJackCanvas.this.bet;
                              BlackJackCanvas.this.bet = 0;
                           }
                        }

                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 9;
                        System.out.println("innerState = IS_N_09");
                        continue;
                     }

                     // Player doubled: second stake taken from topCredits, topBet doubled,
                     // extraTurn set.
                     if (message == 3) {
                        System.out.println("dealer: receive MS_03 successfully");
                        byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                        if (!BlackJackCanvas.isValidCards(cards, 1)) {
                           continue;
                        }

                        BlackJackCanvas.this.bgSound.restart();
                        BlackJackCanvas.this.bgSound.play();
                        BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.topBet;
                        BlackJackCanvas.this.topBet += BlackJackCanvas.this.topBet;
                        BlackJackCanvas.this.extraTurn = true;
                        QueueNode.enqueue(new QueueNode(30 + 13 * BlackJackCanvas.this.topHand.size, 26, cards[0], cards[1], false));
                        BlackJackCanvas.this.anim.reset();
                        BlackJackCanvas.this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                        BlackJackCanvas.this.anim.finished = false;
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 5;
                        System.out.println("innerState = IS_N_05");
                        continue;
                     }

                     // Bust from the opponent, handled after the current card animation has
                     // finished.
                     if (message == 4) {
                        while (BlackJackCanvas.this.innerState == 5) {
                           Thread.sleep(100L);
                        }

                        if (BlackJackCanvas.this.netPhase == 2) {
                           System.out.println("dealer: receive MS_04 successfully");
                           BlackJackCanvas.this.topValue = BlackJackCanvas.this.handValue(BlackJackCanvas.this.topHand, true);
                           BlackJackCanvas.this.topOutcome = 1;
                           BlackJackCanvas.this.bottomOutcome = 0;
                           BlackJackCanvas.this.bottomCredits += BlackJackCanvas.this.topBet;
                           BlackJackCanvas.this.topBet = 0;
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 7;
                           System.out.println("innerState = IS_N_07");
                           continue;
                        }

                        System.out.println("player: receive MS_04 successfully");
                        if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.bottomHand)) {
                           BlackJackCanvas.this.topOutcome = 1;
                           BlackJackCanvas.this.bottomOutcome = 5;
                           BlackJackCanvas.this.topCredits = BlackJackCanvas.this.topCredits - BlackJackCanvas.this.bet - BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bet = 0;
                        } else {
                           BlackJackCanvas.this.topOutcome = 1;
                           BlackJackCanvas.this.bottomOutcome = 0;
                           BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bottomCredits = BlackJackCanvas.this.bottomCredits + BlackJackCanvas.this.bet + BlackJackCanvas.this.bet;
                           BlackJackCanvas.this.bet = 0;
                        }

                        if (BlackJackCanvas.this.topCredits < 0) {
                           BlackJackCanvas.this.topCredits = 0;
                        }

                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 7;
                        System.out.println("innerState = IS_N_07");
                        continue;
                     }

                     // Roles swap: this side bets next.
                     if (message == 6) {
                        System.out.println("receive MS_06");
                        BlackJackCanvas.this.topHand.clear();
                        BlackJackCanvas.this.bottomHand.clear();
                        QueueNode.initQueue();
                        BlackJackCanvas.this.isPlayer = true;
                        BlackJackCanvas.this.startNextRound();
                        continue;
                     }

                     // Opening deal from the betting side, checked and then queued with the rows
                     // swapped.
                     if (message == 7) {
                        System.out.println("receive MS_07");
                        byte receivedBet = BlackJackCanvas.this.btConn.readByte();
                        byte[] cards = BlackJackCanvas.this.btConn.readBytes();
                        if (!BlackJackCanvas.this.isValidBet(receivedBet) || !BlackJackCanvas.isValidCards(cards, 4)) {
                           continue;
                        }

                        BlackJackCanvas.this.topBet = receivedBet;
                        BlackJackCanvas.this.topCredits -= BlackJackCanvas.this.topBet;
                        QueueNode.initQueue();
                        QueueNode.enqueue(new QueueNode(30, 26, cards[0], cards[1], true));
                        QueueNode.enqueue(new QueueNode(30, 80, cards[2], cards[3], true));
                        QueueNode.enqueue(new QueueNode(43, 26, cards[4], cards[5], false));
                        QueueNode.enqueue(new QueueNode(43, 80, cards[6], cards[7], false));
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 3;
                        System.out.println("innerState = IS_N_03");
                        continue;
                     }

                     // Player took insurance choice 0: settle now and lock the player's side.
                     if (message == 8) {
                        System.out.println("receive MS_08");
                        BlackJackCanvas.this.topLocked = true;
                        BlackJackCanvas.this.topValue = BlackJackCanvas.this.handValue(BlackJackCanvas.this.topHand, true);
                        if (BlackJackCanvas.this.isBlackjack(BlackJackCanvas.this.bottomHand)) {
                           BlackJackCanvas.this.topOutcome = 0;
                           BlackJackCanvas.this.bottomOutcome = 5;
                           BlackJackCanvas.this.topCredits += BlackJackCanvas.this.topBet;
                           BlackJackCanvas.this.topBet = 0;
                        } else {
                           BlackJackCanvas.this.topOutcome = 4;
                           BlackJackCanvas.this.bottomOutcome = 3;
                           BlackJackCanvas.this.bottomCredits += BlackJackCanvas.this.topBet;
                           BlackJackCanvas.this.topBet = 0;
                        }

                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 9;
                        System.out.println("innerState = IS_N_09");
                        continue;
                     }

                     // Player took choice 1: the dealer phase begins.
                     if (message == 9) {
                        System.out.println("receive MS_09");
                        BlackJackCanvas.this.netPhase = 2;
                        continue;
                     }

                     // Restart after game over.
                     if (message == 10) {
                        System.out.println("receive MS_10");
                        BlackJackCanvas.this.resetRound();
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 0;
                        System.out.println("innerState = IS_N_00");
                        continue;
                     }

                     // Quit request: acknowledge and show the opponent-quit screen.
                     if (message == 11) {
                        System.out.println("receive MS_11");
                        if (BlackJackCanvas.this.netPhase == 4) {
                           BlackJackCanvas.this.timeoutTicks = 0;
                           BlackJackCanvas.this.btConn.writeByte(12);
                           BlackJackCanvas.this.btConn.flush();
                           BlackJackCanvas.this.delayTime = 2000;
                           BlackJackCanvas.this.state = 11;
                           System.out.println("state = STATE_11");
                           BlackJackCanvas.this.innerState = 15;
                           System.out.println("innerState = IS_N_15");
                           continue;
                        }

                        BlackJackCanvas.this.timeoutTicks = 0;
                        BlackJackCanvas.this.btConn.writeByte(12);
                        BlackJackCanvas.this.btConn.flush();
                        BlackJackCanvas.this.delayTime = 2000;
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 15;
                        System.out.println("innerState = IS_N_15");
                        continue;
                     }

                     // Quit confirmed: close the link and return to the role menu.
                     if (message == 12) {
                        System.out.println("receive MS_12");
                        BlackJackCanvas.this.timeoutTicks = 0;
                        BlackJackCanvas.this.running = false;
                        BlackJackCanvas.this.btConn.close();
                        BlackJackCanvas.this.btConn = null;
                        BlackJackCanvas.this.setTitle(BlackJackCanvas.this.bluetoothMenu[0][0], 0);
                        BlackJackCanvas.this.state = 5;
                        System.out.println("state = 5");
                        continue;
                     }

                     // Game over reported by the peer.
                     if (message == 13) {
                        System.out.println("receive MS_13");
                        BlackJackCanvas.this.topHand.clear();
                        BlackJackCanvas.this.bottomHand.clear();
                        BlackJackCanvas.this.delayTime = 2000;
                        BlackJackCanvas.this.overSound.play();
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 14;
                        System.out.println("innerState = IS_N_14");
                        continue;
                     }

                     // Opponent disconnected: drop the link and stop.
                     if (message == 14) {
                        System.out.println("receive MS_DISCONNECT");
                        BlackJackCanvas.this.onConnectionLost();
                        return;
                     }

                     // Unknown code: print it with the block that follows.
                     System.out.println("Receive other data:" + message);
                     byte[] data = BlackJackCanvas.this.btConn.readBytes();
                     System.out.println(data.length);
                     for (int index = 0; index < data.length; ++index) {
                        System.out.println(data[index]);
                     }
                  } catch (Exception e) {
                  }
               }
            }
         }).start();
      }

      // Shared tail for every mode: empty the queue and hands and start the shuffle slide.
      QueueNode.initQueue();
      this.bottomHand = new ObjectList();
      this.topHand = new ObjectList();
      this.dealtCount = 0;
      this.anim.reset();
      this.anim.start(256, 47, 5, 47, -90);
      this.anim.finished = false;
   }

   // checks that the bytes hold the given number of suit/rank pairs
   private static boolean isValidCards(byte[] cards, int count) {
      // Fails on null or too few bytes. Each pair needs a suit from 1 to 4 and a rank from 1 to
      // 13, the ranges drawCard and handValue expect. Bytes after the first count pairs are not
      // checked.
      if (cards == null || cards.length < count * 2) {
         return false;
      }

      for (int index = 0; index < count * 2; index += 2) {
         if (cards[index] < 1 || cards[index] > 4 || cards[index + 1] < 1 || cards[index + 1] > 13) {
            return false;
         }
      }

      return true;
   }

   /**
    * True only if value equals one of betValues, so a peer's stake of 5, 10, 25, 50 or 100 passes
    * and anything else is dropped.
    */
   private boolean isValidBet(int value) {
      for (int index = 0; index < this.betValues.length; ++index) {
         if (this.betValues[index] == value) {
            return true;
         }
      }

      return false;
   }

   /**
    * Moves to the start of the next round. Single play goes to the out-of-credits screen at 0
    * credits, otherwise to the bet choice with the double flags reset. In network play the player
    * side does the same reset and opens the bet choice, while the dealer side waits at innerState
    * 12 for message 7. Both network sides clear the lock icons and move a double selection back to
    * hit.
    */
   public final void startNextRound() {
      if (this.gameMode == 0) {
         // A non-positive balance ends the single game; overSound marks it.
         if (this.bottomCredits <= 0) {
            this.overSound.play();
            this.state = 0;
            System.out.println("state = 0");
            this.innerState = 12;
            System.out.println("innerState = IS_S_12");
            return;
         }

         // If the chosen stake is more than the remaining credits, fall back to the smallest: 30
         // credits with 50 selected reset to index 0.
         if (this.bottomCredits < this.betValues[this.betIndex]) {
            this.betIndex = 0;
            this.doubled = false;
            this.canDouble = true;
            this.state = 0;
            System.out.println("state = 0");
            this.innerState = 1;
            System.out.println("innerState = IS_S_01");
            return;
         }

         this.doubled = false;
         this.canDouble = true;
         this.state = 0;
         System.out.println("state = 0");
         this.innerState = 1;
         System.out.println("innerState = IS_S_01");
         return;
      }

      // In network play the side that was just dealt to as player has already set isPlayer for
      // this round.
      if (this.gameMode == 1 || this.gameMode == 2) {
         // The betting side.
         if (this.isPlayer) {
            // The same fallback to the smallest stake as in single play.
            if (this.bottomCredits < this.betValues[this.betIndex]) {
               this.betIndex = 0;
               this.extraTurn = false;
               this.doubled = false;
               this.canDouble = true;
               // A double selection could point at a button that is hidden next round, so it moves
               // back to hit.
               if (this.actionIndex == 2) {
                  this.actionIndex = 0;
               }

               this.topLocked = false;
               this.bottomLocked = false;
               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 1;
               System.out.println("innerState = IS_N_01");
               return;
            }

            this.extraTurn = false;
            this.doubled = false;
            this.canDouble = true;
            if (this.actionIndex == 2) {
               this.actionIndex = 0;
            }

            this.topLocked = false;
            this.bottomLocked = false;
            this.state = 11;
            System.out.println("state = STATE_11");
            this.innerState = 1;
            System.out.println("innerState = IS_N_01");
            return;
         }

         // The dealing side: reset its flags and wait for the player's bet.
         this.doubled = false;
         this.canDouble = true;
         if (this.actionIndex == 2) {
            this.actionIndex = 0;
         }

         this.topLocked = false;
         this.bottomLocked = false;
         this.state = 11;
         System.out.println("state = STATE_11");
         this.innerState = 12;
         System.out.println("innerState = IS_N_12");
      }
   }

   /**
    * Fills every on-screen text table for localeIndex. All three cases must keep the same array
    * shapes and order, because render and the key handlers index them by position; for example,
    * menuItems[0] must have six rows for the six cases of onMenuSelect, and helpTexts holds the
    * title, back label and body in that order.
    */
   public final void loadStrings() {
      switch (this.localeIndex) {
         case 0:
            // zh-CN tables as escaped Unicode; same layout as the English case below.
            this.menuItems = new String[][]{{"\u65b0\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u5f97\u5206\u699c",
                  "\u84dd\u7259", "\u5e2e\u52a9", "\u9000\u51fa"}, {"\u83dc\u5355", "\u9009\u62e9"}};
            this.soundOptions = new String[][]{{"\u58f0\u97f3 \u5173", "\u58f0\u97f3 \u5f00"},
                  {"\u6e38\u620f\u8bbe\u7f6e", "\u9009\u62e9", "\u8fd4\u56de"}};
            this.scoreHeaders = new String[]{"\u5f97\u5206\u699c", "\u540d\u6b21", "\u5206\u6570", "\u8fd4\u56de"};
            this.helpTexts = new String[]{"\u5e2e\u52a9", "\u8fd4\u56de",
                  "\u89c4\u5219\uff1a\n\n\u5355\u673a\u6e38\u620f\u624b\u673a\u4e3a\u5e84\u5bb6\uff0c\u8054\u673a\u6e38\u620f\u53cc\u65b9\u8f6e\u6d41\u5750\u5e84\uff0c\u53e6\u4e00\u65b9\u4e3a\u95f2\u65b9\uff1b\u53cc\u65b9\u5404\u81ea\u62bd\u724c\uff0c\u724c\u7684\u70b9\u6570\u76f8\u52a0\u6700\u4e3a\u63a5\u8fd121\u7684\u4e00\u65b9\u8d62\uff0c\u800c\u4e0d\u80fd\u8d85\u8fc721\u70b9\uff08\u7206\u6389\uff09\uff1bA\u53ef\u4f5c\u4e3a1\u70b9\u6216\u800511\u70b9\uff0cJQK\u90fd\u4f5c10\u70b9\uff0c\u5176\u4ed6\u724c\u6570\u6309\u724c\u9762\u6570\u5b57\u8ba1\u7b97\uff1bA\u52a0J\uff08Q\u6216K\uff09\u4e3ablackjack\uff0c\u6700\u5927\uff1b\u62bd\u724c\u524d\uff0c\u95f2\u65b9\u5c06\u4e0b\u6ce8\uff0c\u8d62\u7684\u8bdd\u5c06\u8d62\u5f97\u53cc\u500d\u6ce8\u7801\uff0c\u5426\u5219\u5c06\u5931\u53bb\u6ce8\u7801\uff1b\n\u5355\u4eba\u6a21\u5f0f\u4e2d\uff0c\u53ef\u6309*\u952e\u5f39\u51fa\u83dc\u5355\uff0c\u63d0\u793a\u9000\u51fa\u6e38\u620f\u8fd8\u662f\u91cd\u65b0\u6e38\u620f\uff1b\u84dd\u7259\u6a21\u5f0f\u4e2d\uff0c\u6309\u4e0b\u53f3\u8f6f\u952e\u76f4\u63a5\u9000\u51fa\u8fde\u673a\uff1b\n\u5728\u5408\u9002\u7684\u65f6\u673a\u9000\u51fa\u6e38\u620f\uff0c\u6765\u4fdd\u8bc1\u4f60\u7684\u9ad8\u5206\u53ef\u4ee5\u88ab\u8bb0\u5f55\uff0c\u4e0d\u8981\u592a\u8d2a\u5fc3\u54e6\uff01\n\n\u8054\u673a\u6e38\u620f\u65b9\u6cd5\uff1a\n\n1. \u8054\u673a\u6e38\u620f\u65f6\uff0c\u624b\u673a\u5e76\u4e0d\u9700\u8981\u4e8b\u5148\u5f00\u542f\u84dd\u7259\uff0c\u6e38\u620f\u4f1a\u81ea\u52a8\u5efa\u7acb\u84dd\u7259\u8fde\u63a5\u3002\n2. \u8054\u673a\u6e38\u620f\u4e2d\uff0c\u4e00\u5b9a\u9700\u8981\u4e00\u4e2a\u670d\u52a1\u7aef\u548c\u4e00\u4e2a\u5ba2\u6237\u7aef\uff0c\u5e76\u4e14\u670d\u52a1\u7aef\u5fc5\u987b\u5148\u542f\u52a8\u3002\n3. \u5982\u679c\u6e38\u620f\u65e0\u6cd5\u6210\u529f\u8054\u673a\uff0c\u53ef\u80fd\u624b\u673a\u5468\u56f4\u5b58\u5728\u592a\u591a\u7684\u84dd\u7259\u8bbe\u5907\u3002\u8bf7\u91cd\u65b0\u5c1d\u8bd5\u8fde\u63a5\u6216\u8005\u7a0d\u540e\u518d\u8bd5\u3002\n\n\u64cd\u4f5c\uff1a\n\n\u6570\u5b57\u952e\uff084/6\uff09\u6216\u65b9\u5411\u952e\u5de6\u53f3\u63a7\u5236\u83dc\u5355\u9009\u62e9\u9879\u7684\u5de6\u53f3\u79fb\u52a8\uff1b\n\u6570\u5b57\u952e5\u6216ok\u952e\u786e\u8ba4\u9009\u9879\uff1b\n*\u51fa\u73b0\u63d0\u793a\u83dc\u5355\u3002"};
            this.bluetoothMenu = new String[][]{{"\u84dd\u7259", "\u9009\u62e9", "\u8fd4\u56de"},
                  {"\u521b\u5efa\u670d\u52a1\u7aef", "\u521b\u5efa\u5ba2\u6237\u7aef"}};
            this.serverLabels = new String[]{"\u670d\u52a1\u7aef", "\u8fd4\u56de", "\u8fde\u63a5..."};
            this.clientLabels = new String[]{"\u5ba2\u6237\u7aef", "\u8fd4\u56de", "\u641c\u7d22\u670d\u52a1",
                  "\u4e2d\u65ad\u641c\u7d22"};
            this.clientSearchLabels = new String[]{"\u5ba2\u6237\u7aef", "\u8fd4\u56de"};
            this.clientSelectLabels = new String[]{"\u5ba2\u6237\u7aef", "\u9009\u62e9", "\u8fd4\u56de"};
            this.serverWaitLabels = new String[]{"\u670d\u52a1\u7aef", "\u8fd4\u56de", "\u63a5\u53d7\u8fde\u63a5..."};
            this.alertTitle = "\u8b66\u544a";
            this.noCreditText = "\u7b79\u7801\u7528\u5c3d!";
            this.winText = "\u4f60\u8d62\u4e86!";
            this.loseText = "\u4f60\u8f93\u4e86!";
            this.opponentQuitText = "\u5bf9\u5bb6\u9000\u51fa!";
            this.restartHint = "Ok\u952e\u91cd\u65b0\u5f00\u59cb";
            return;
         case 1:
            // zh-TW tables, same layout again.
            this.menuItems = new String[][]{{"\u65b0\u904a\u6232", "\u904a\u6232\u8a2d\u5b9a", "\u6392\u884c\u699c",
                  "\u85cd\u82bd", "\u8aaa\u660e", "\u96e2\u958b"}, {"\u9078\u55ae", "\u9078\u64c7"}};
            this.soundOptions = new String[][]{{"\u8072\u97f3 \u95dc", "\u8072\u97f3 \u958b"},
                  {"\u904a\u6232\u8a2d\u7f6e", "\u9078\u64c7", "\u8fd4\u56de"}};
            this.scoreHeaders = new String[]{"\u6392\u884c\u699c", "\u540d\u6b21", "\u5206\u6578", "\u8fd4\u56de"};
            this.helpTexts = new String[]{"\u8aaa\u660e", "\u8fd4\u56de",
                  "\u898f\u5247\uff1a\n\n\u55ae\u6a5f\u904a\u6232\u624b\u6a5f\u70ba\u838a\u5bb6\uff0c\u9023\u7dda\u904a\u6232\u5169\u65b9\u8f2a\u6d41\u5750\u838a\uff0c\u53e6\u4e00\u65b9\u70ba\u9592\u5bb6\uff1b\u96d9\u65b9\u5404\u81ea\u62bd\u724c\uff0c\u724c\u7684\u9ede\u6578\u76f8\u52a0\u6700\u63a5\u8fd121\u7684\u4e00\u65b9\u8d0f\uff0c\u800c\u4e0d\u80fd\u8d85\u904e21\u9ede\uff08\u7206\u6389\uff09\uff1bA\u53ef\u7576\u4f5c1\u9ede\u6216\u800511\u9ede\uff0cJQK\u90fd\u7576\u4f5c10\u9ede\uff0c\u5176\u4ed6\u724c\u5247\u6309\u724c\u9762\u6578\u5b57\u8a08\u7b97\uff1bA\u52a0J\uff08Q\u6216K\uff09\u70bablackjack\uff0c\u70ba\u6700\u5927\u9ede\u6578\uff1b\u62bd\u724c\u524d\uff0c\u9592\u5bb6\u5148\u4e0b\u6ce8\uff0c\u8d0f\u7684\u8a71\u53ef\u5f97\u96d9\u500d\u7c4c\u78bc\uff0c\u5426\u5247\u5c07\u5931\u53bb\u7c4c\u78bc\uff1b\n\u55ae\u4eba\u6a21\u5f0f\u4e2d\uff0c\u6309*\u9375\u5f48\u51fa\u63d0\u793a\u529f\u80fd\u8868\uff0c\u53ef\u9078\u64c7\u9000\u51fa\u904a\u6232\u6216\u8005\u91cd\u65b0\u904a\u6232\uff1b\u85cd\u82bd\u6a21\u5f0f\u4e2d\uff0c\u6309\u4e0b\u53f3\u4e0a\u9375\u53ef\u9000\u51fa\u9023\u7dda\uff1b\n\u5728\u9069\u7576\u7684\u6642\u6a5f\u9000\u51fa\u904a\u6232\uff0c\u4f86\u4fdd\u8b49\u4f60\u7684\u9ad8\u5206\u53ef\u4ee5\u88ab\u8a18\u9304\uff0c\u4e0d\u8981\u592a\u8caa\u5fc3\u54e6\uff01\n\n\u7db2\u8def\u904a\u6232\u65b9\u6cd5\uff1a\n\n1. BlackJack\u9023\u7dda\u904a\u6232\uff0c\u624b\u6a5f\u4e26\u4e0d\u9808\u8981\u4e8b\u5148\u958b\u555f\u85cd\u82bd\uff0c\u904a\u6232\u6703\u81ea\u52d5\u5efa\u7acb\u9023\u7dda\u3002\n2. \u9023\u7dda\u904a\u6232\uff0c\u4f3a\u670d\u548c\u5ba2\u6236\u89d2\u8272\u90fd\u662f\u9808\u8981\u7684\uff0c\u4e26\u4e14\u4f3a\u670d\u89d2\u8272\u5fc5\u9808\u5728\u8a2d\u5b9a\u5ba2\u6236\u89d2\u8272\u524d\u5148\u555f\u52d5\u3002\n3. \u5982\u679c\u904a\u6232\u7121\u6cd5\u6210\u529f\u5efa\u7acb\u9023\u7dda\uff0c\u53ef\u80fd\u662f\u76ee\u524d\u85cd\u82bd\u88dd\u7f6e\u904e\u591a\uff0c\u8acb\u91cd\u65b0\u6216\u7a0d\u5f8c\u518d\u8a66\u3002\n\n\u64cd\u4f5c\uff1a\n\n\u6578\u5b57\u9375\uff084/6\uff09\u6216\u65b9\u5411\u9375\u5de6\u53f3\u63a7\u5236\u529f\u80fd\u8868\u9078\u9805\u7684\u5de6\u53f3\u79fb\u52d5\uff1b\n\u6578\u5b57\u93755\u6216ok\u9375\u78ba\u8a8d\u9078\u9805\uff1b\n*\u5f48\u51fa\u63d0\u793a\u529f\u80fd\u8868\u3002"};
            this.bluetoothMenu = new String[][]{{"\u85cd\u82bd", "\u9078\u64c7", "\u8fd4\u56de"},
                  {"\u5efa\u7acb\u4f3a\u670d\u7aef", "\u5efa\u7acb\u7528\u6236\u7aef"}};
            this.serverLabels = new String[]{"\u4f3a\u670d\u7aef", "\u8fd4\u56de", "\u9023\u7dda..."};
            this.clientLabels = new String[]{"\u7528\u6236\u7aef", "\u8fd4\u56de", "\u641c\u5c0b\u4f3a\u670d\u7aef",
                  "\u4e2d\u65b7\u641c\u5c0b"};
            this.clientSearchLabels = new String[]{"\u7528\u6236\u7aef", "\u8fd4\u56de"};
            this.clientSelectLabels = new String[]{"\u7528\u6236\u7aef", "\u9078\u64c7", "\u8fd4\u56de"};
            this.serverWaitLabels = new String[]{"\u4f3a\u670d\u7aef", "\u8fd4\u56de", "\u7b49\u5f85\u9023\u7dda..."};
            this.alertTitle = "\u6ce8\u610f";
            this.noCreditText = "\u7c4c\u78bc\u7528\u76e1!";
            this.winText = "\u4f60\u8d0f\u4e86!";
            this.loseText = "\u4f60\u8f38\u4e86!";
            this.opponentQuitText = "\u5c0d\u65b9\u9000\u51fa!";
            this.restartHint = "Ok\u9375\u91cd\u65b0\u958b\u59cb";
            return;
         case 2:
            // English tables; this case also covers every locale not matched exactly.
            this.menuItems = new String[][]{{"New game", "Game set", "Winner list", "Bluetooth", "Help", "Exit"},
                  {"Menu", "Select"}};
            this.soundOptions = new String[][]{{"Sound Off", "Sound On"}, {"Game set", "Select", "Back"}};
            this.scoreHeaders = new String[]{"Winner list", "No.", "Credits", "Back"};
            this.helpTexts = new String[]{"Help", "Back",
                  "Rule:\n\nThe goal of blackjack is to beat the opponent's hand without going over 21.\nFace cards are worth 10. Aces are worth 1 or 11.\nEach player starts with two cards, one of the dealer's cards is hidden until the end.\nTo 'Hit' is to ask for another card. To 'Stand' is to hold your total and end your turn.\nIf you go over 21 you burst, and the dealer wins regardless of the dealer's hand.\nIf you are dealt 21 from the start (Ace & 10), you got a blackjack.\nBlackjack usually means you win 1.5 the amount of your bet. Depends on the casino.\nPress * to show the menu to restart or exit in single mode, Press right softkey to quit in bluetooth mode.\nRecord and exit at the right time to make sure your high bet be recorded . Don\u2019t be too greedy~\n\nNetwork Game Manual:\n\n1.Play Blackjack network game with others, it's no need to turn on handset Bluetooth at first, game will establish connection automatically.\n2.Both server role and client role are required, and need to create server before client.\n3.If game unable to connect successfully, it might caused by too much bluetooth devices exist, please try again or later.\n\nOperation:\n\npress 4,6 or direction key left/right to select the option\npress 5 or ok to confirm the option\npress * to show sub-menu."};
            this.bluetoothMenu = new String[][]{{"BlueTooth", "Select", "Back"}, {"Create a server", "Create a client"}};
            this.serverLabels = new String[]{"Server", "Back", "Connecting..."};
            this.clientLabels = new String[]{"Client", "Back", "Search server", "Cancel"};
            this.clientSearchLabels = new String[]{"Client", "Back"};
            this.clientSelectLabels = new String[]{"Client", "Select", "Exit"};
            this.serverWaitLabels = new String[]{"Server", "Back", "Accepting..."};
            this.alertTitle = "Alert";
            this.noCreditText = "No credit!";
            this.winText = "You win!";
            this.loseText = "You lose!";
            this.opponentQuitText = "Opponent quit!";
            this.restartHint = "Ok to restart";
            break;
         default:
            break;
      }
   }

   /**
    * Derives the menu layout from fonts and must run before setTitle. With a default font 12 px
    * high and large bold rows 16 px high, bottomY is 144 and maxRows is (160 - 12) / 16 - 1 = 8.
    */
   public final void computeFontMetrics() {
      Font menuFont = Font.getDefaultFont();
      // Width of one digit in the default font, later used by setTitle.
      this.digitWidth = menuFont.charWidth('0');
      this.lineHeight = menuFont.getHeight();
      this.margin = 3;
      // Rows use the height of the large bold font even though the text is drawn in the default
      // font, which leaves spacing between rows.
      this.menuRowHeight = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE).getHeight();
      this.bottomY = 160 - this.menuRowHeight;
      // One row is subtracted for the soft-key bar.
      this.maxRows = (160 - this.lineHeight) / this.menuRowHeight - 1;
   }

   /**
    * Centres a screen title and sets how many list rows show.
    */
   public final void setTitle(String titleText, int itemCount) {
      this.titleWidth = Font.getDefaultFont().stringWidth(titleText);
      // Subtraction binds before >>, so this is (128 - width) / 2: a 40-px title starts at x 44.
      this.titleX = 128 - this.titleWidth >> 1;
      int subTitleWidth = this.digitWidth << 1;
      // Same centring for a title followed by two digit widths and a 10-px gap.
      this.subTitleX = 128 - subTitleWidth - 10 - this.titleWidth >> 1;
      // The smaller of itemCount and maxRows; screens without a list pass 0.
      this.visibleRows = itemCount < this.maxRows ? itemCount : this.maxRows;
   }

   // ============
   // INPUT HANDLING
   // ============

   public final void keyPressed(int keyCode) {
      // Handles key presses by state and innerState. Most table actions only mark the key as held
      // here and act on release in keyReleased. List movement, stake arrows, the pause menu, back
      // keys and the Bluetooth role choice act at once. The code treats -6 like FIRE and -7 as
      // back, matching the select and back labels drawn at the bottom left and right.
      // getGameAction maps the key code to LEFT, RIGHT, UP, DOWN or FIRE.
      int ga = this.getGameAction(keyCode);
      // Single-player table.
      if (this.state == 0) {
         // Bet choice.
         if (this.innerState == 1) {
            // LEFT lowers the stake down to the first entry and shows the pressed left arrow.
            if (ga == Canvas.LEFT) {
               this.arrowHeld = true;
               this.arrowDir = 3;
               if (this.betIndex > 0) {
                  --this.betIndex;
               }

               this.arrowSound.stop();
               this.arrowSound.play();
               return;
            }

            // RIGHT raises the stake by one step if the credits allow.
            if (ga == Canvas.RIGHT) {
               this.arrowHeld = true;
               this.arrowDir = 1;
               // Because betIndex < 4, (betIndex + 1) % 5 is simply the next index. The step is
               // refused when that stake is more than the credits: with 30 credits the stake stops
               // at 25.
               if (this.betIndex < 4 && this.betValues[(this.betIndex + 1) % 5] <= this.bottomCredits) {
                  ++this.betIndex;
               }

               this.arrowSound.stop();
               this.arrowSound.play();
               return;
            }

            // FIRE is only armed here; the bet is placed on release.
            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }

            // Star or back opens the pause menu from the bet choice and remembers the current
            // step.
            if (keyCode == Canvas.KEY_STAR || keyCode == -7) {
               this.state = 0;
               System.out.println("state = 0");
               this.savedInnerState = this.innerState;
               this.innerState = 11;
               System.out.println("innerState = IS_S_11");
               return;
            }
         } else if (this.innerState == 4) {
            // LEFT and RIGHT move across the action buttons. The right limit is 2 when doubling is
            // offered and 1 otherwise.
            if (ga == Canvas.LEFT) {
               if (this.actionIndex > 0) {
                  --this.actionIndex;
                  return;
               }
            } else if (ga == Canvas.RIGHT) {
               // Same test as the one that shows the double button in render.
               if (this.canDouble && this.bottomCredits >= this.bet) {
                  if (this.actionIndex < 2) {
                     ++this.actionIndex;
                     return;
                  }
               } else if (this.actionIndex < 1) {
                  ++this.actionIndex;
                  return;
               }
            }
         } else if (this.innerState == 7) {
            // Result screens only arm FIRE; keyReleased starts the next round.
            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 8) {
            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 9) {
            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 10) {
            // LEFT and RIGHT pick the insurance button directly rather than stepping.
            if (ga == Canvas.LEFT) {
               this.insuranceChoice = 0;
               return;
            }

            if (ga == Canvas.RIGHT) {
               this.insuranceChoice = 1;
               return;
            }

            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 11) {
            // Pause menu: UP and DOWN choose between the two restart-box options.
            if (ga == Canvas.UP) {
               this.restartIndex = 0;
               return;
            }

            if (ga == Canvas.DOWN) {
               this.restartIndex = 1;
               return;
            }

            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }

            // Star or back closes the pause menu and returns to the saved step.
            if (keyCode == Canvas.KEY_STAR || keyCode == -7) {
               this.innerState = this.savedInnerState;
               return;
            }
         } else if (this.innerState == 12) {
            // Out-of-credits screen: the same two choices.
            if (ga == Canvas.UP) {
               this.restartIndex = 0;
               return;
            }

            if (ga == Canvas.DOWN) {
               this.restartIndex = 1;
               return;
            }

            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         }
      } else if (this.state == 11) {
         // Back anywhere on the network table starts the quit countdown in innerState 16, handled
         // by run after 500 ms.
         if (keyCode == -7) {
            this.innerState = 16;
            this.delayTime = 500;
            return;
         }

         // Network bet choice: the same arrow rules as single play.
         if (this.innerState == 1) {
            if (ga == Canvas.LEFT) {
               this.arrowHeld = true;
               this.arrowDir = 3;
               if (this.betIndex > 0) {
                  --this.betIndex;
               }

               this.arrowSound.stop();
               this.arrowSound.play();
               return;
            }

            if (ga == Canvas.RIGHT) {
               this.arrowHeld = true;
               this.arrowDir = 1;
               if (this.betIndex < 4 && this.betValues[(this.betIndex + 1) % 5] <= this.bottomCredits) {
                  ++this.betIndex;
               }

               this.arrowSound.stop();
               this.arrowSound.play();
               return;
            }

            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 4) {
            // Network action choice: the double button counts only on the betting side.
            if (ga == Canvas.LEFT) {
               if (this.actionIndex > 0) {
                  --this.actionIndex;
                  return;
               }
            } else if (ga == Canvas.RIGHT) {
               if (this.isPlayer && this.canDouble && this.bottomCredits >= this.bet) {
                  if (this.actionIndex < 2) {
                     ++this.actionIndex;
                     return;
                  }
               } else if (this.actionIndex < 1) {
                  ++this.actionIndex;
                  return;
               }
            }
         } else if (this.innerState == 7) {
            // Only the betting side can continue from a result screen.
            if (this.isPlayer && ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 9) {
            if (this.isPlayer && ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 10) {
            if (ga == Canvas.LEFT) {
               this.insuranceChoice = 0;
               return;
            }

            if (ga == Canvas.RIGHT) {
               this.insuranceChoice = 1;
               return;
            }

            if (ga == Canvas.FIRE) {
               this.fireHeld = true;
               return;
            }
         } else if (this.innerState == 11) {
            // LEFT and RIGHT do nothing on the network restart prompt.
            if (ga == Canvas.LEFT) {
               return;
            }

            if (ga == Canvas.RIGHT) {
               return;
            }

            // FIRE tells the peer to restart (message 10), then resets locally. If the send fails,
            // the link is dropped and nothing is reset.
            if (ga == Canvas.FIRE) {
               try {
                  this.btConn.writeByte(10);
                  this.btConn.flush();
               } catch (Exception e) {
                  System.out.println("L 3914, exit2Bluetooth");
                  this.onConnectionLost();
                  return;
               }

               this.resetRound();
               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 0;
               return;
            }
         }
      } else {
         // Any key ends the title blink; render switches to character select on the next frame.
         if (this.state == 1) {
            this.delayTime = -1000;
            return;
         }

         // Character select.
         if (this.state == 13) {
            if (ga == Canvas.LEFT) {
               // (slot + 3) % 4 steps left with wraparound: 0 becomes 3.
               this.selectedSlot = (this.selectedSlot + 3) % 4;
               return;
            }

            if (ga == Canvas.RIGHT) {
               this.selectedSlot = (this.selectedSlot + 1) % 4;
               return;
            }

            // Confirm the character: 1000 ms of blinking in state 14, then the table assets load
            // and the menu opens.
            if (ga == Canvas.FIRE) {
               this.delayTime = 1000;
               this.state = 14;
               System.out.println("state = 14");
               return;
            }
         } else if (this.state == 2) {
            // Main menu.
            if (ga == Canvas.UP) {
               // UP wraps from the first row to the last.
               this.menuIndex = (this.menuIndex + this.menuItems[0].length - 1) % this.menuItems[0].length;
               // The highlight moved just above the window: scroll up one row.
               if (this.menuIndex == this.scrollTop - 1) {
                  --this.scrollTop;
                  return;
               }

               // Wrapped to the last row: show the last visibleRows rows. With 6 rows and 4
               // visible, scrollTop becomes 2.
               if (this.menuIndex == this.menuItems[0].length - 1) {
                  this.scrollTop = this.menuItems[0].length - this.visibleRows;
                  return;
               }
            } else if (ga == Canvas.DOWN) {
               // DOWN wraps from the last row to the first.
               this.menuIndex = (this.menuIndex + 1) % this.menuItems[0].length;
               // The highlight moved just below the window: scroll down one. With 4 visible, going
               // from row 3 to row 4 moves scrollTop from 0 to 1.
               if (this.menuIndex == this.scrollTop + this.visibleRows) {
                  ++this.scrollTop;
                  return;
               }

               // Wrapped to row 0: back to the top of the list.
               if (this.menuIndex == 0) {
                  this.scrollTop = 0;
                  return;
               }
            } else if (ga == Canvas.FIRE || keyCode == -6) {
               // FIRE or the left soft key opens the highlighted entry.
               this.onMenuSelect();
               return;
            }
         } else if (this.state == 3) {
            // Sound setting: FIRE or the left soft key toggles BlackJack.soundOn and starts or
            // stops the MIDlet's music to match.
            if (ga == Canvas.FIRE || keyCode == -6) {
               if (BlackJack.soundOn == 1) {
                  BlackJack.soundOn = 0;
                  this.midlet.music.stop();
                  return;
               }

               BlackJack.soundOn = 1;
               this.midlet.music.play();
               System.out.println("[Main.java, L 4123] Invoke method midlet.bkSound.start()!");
               return;
            }

            // Back returns to the main menu with its title and row count.
            if (keyCode == -7) {
               this.setTitle(this.menuItems[1][0], this.menuItems[0].length);
               this.state = 2;
               System.out.println("L 3903, state = 2");
               return;
            }
         } else if (this.state == 4) {
            if (keyCode == -7) {
               this.setTitle(this.menuItems[1][0], this.menuItems[0].length);
               this.state = 2;
               System.out.println("L 3912, state = 2");
               return;
            }
         } else if (this.state == 5) {
            // Bluetooth role menu: UP and DOWN choose server or client.
            if (ga == Canvas.UP) {
               this.btModeIndex = 0;
               return;
            }

            if (ga == Canvas.DOWN) {
               this.btModeIndex = 1;
               return;
            }

            // Any key other than FIRE, the left soft key or back does nothing here.
            if (ga != Canvas.FIRE && keyCode != -6) {
               if (keyCode == -7) {
                  // Back leaves Bluetooth and forgets the local device.
                  this.localDevice = null;
                  this.localName = null;
                  this.setTitle(this.menuItems[1][0], this.menuItems[0].length);
                  this.state = 2;
                  System.out.println("L 3942, state = 2");
                  return;
               }
            } else {
               // Server setup runs on its own thread because acceptAndOpen blocks until a client
               // connects.
               if (this.btModeIndex == 0) {
                  // server: publish the service and wait for a client
                  (new Thread() {
                     // Discoverable mode before this thread changed it, or -1 if it could not be
                     // read, in which case it is not restored.
                     public int savedDiscoverable;

                     // Publishes the service, waits for one client, swaps character slots, then
                     // starts a network game as server (gameMode 1). Every failure restores the
                     // discoverable mode and stops the thread; a failed accept also returns to the
                     // role menu.
                     public final void run() {
                        this.savedDiscoverable = -1;

                        try {
                           // Read first so restoreDiscoverable can put it back later.
                           this.savedDiscoverable = LocalDevice.getLocalDevice().getDiscoverable();
                        } catch (Exception e) {
                        }

                        try {
                           // localDevice is set by initBluetooth, the only way into state 5.
                           BlackJackCanvas.this.localDevice.setDiscoverable(10390323);
                           // Opens a btspp (RFCOMM) server for the service UUID in the URL, with
                           // authorization, authentication and encryption turned off.
                           BlackJackCanvas.setNotifier(BlackJackCanvas.this, (StreamConnectionNotifier) Connector.open("btspp://localhost:E1DE6329BCD04BF2A4C2EC37C205A8B5;name=Acme-BlackJack;authorize=false;authenticate=false;encrypt=false"));
                           // Record attribute 256 is set to the same service name string that
                           // appears in the URL.
                           BlackJackCanvas.this.localDevice.getRecord(BlackJackCanvas.getNotifier(BlackJackCanvas.this)).setAttributeValue(256, new DataElement(DataElement.STRING, "Acme-BlackJack"));
                           BlackJackCanvas.this.setTitle(BlackJackCanvas.this.serverLabels[0], 0);
                           // State 6 shows the publishing screen; back there closes the notifier.
                           BlackJackCanvas.this.state = 6;
                           System.out.println("state = 6");
                        } catch (Exception e) {
                           this.restoreDiscoverable();
                           return;
                        }

                        StreamConnection connection;
                        try {
                           // Blocks until a client connects. Closing the notifier with back in
                           // state 6 makes it throw, which lands in the catch below and returns to
                           // the role menu.
                           connection = BlackJackCanvas.getNotifier(BlackJackCanvas.this).acceptAndOpen();
                           BlackJackCanvas.this.state = 12;
                           System.out.println("state = 12");
                           BlackJackCanvas.this.setTitle(BlackJackCanvas.this.serverWaitLabels[0], 0);
                        } catch (Exception e) {
                           System.out.println(e.toString());
                           BlackJackCanvas.setNotifier(BlackJackCanvas.this, null);
                           this.restoreDiscoverable();
                           BlackJackCanvas.this.setTitle(BlackJackCanvas.this.bluetoothMenu[0][0], 0);
                           BlackJackCanvas.this.state = 5;
                           System.out.println("state = 5");
                           return;
                        }

                        try {
                           // The old stream reference is dropped and collected before the new one
                           // is built.
                           BlackJackCanvas.this.btConn = null;
                           System.gc();
                           BlackJackCanvas.this.btConn = new BtStream(connection, BlackJackCanvas.this.localName, null);
                           // Handshake: send this slot, read and discard the client's name, then
                           // read the client's slot. The client writes its name and slot first and
                           // reads the slot last.
                           BlackJackCanvas.this.btConn.writeByte(BlackJackCanvas.this.selectedSlot);
                           BlackJackCanvas.this.btConn.readString();
                           BlackJackCanvas.this.remoteId = BlackJackCanvas.this.btConn.readByte();
                        } catch (Exception e) {
                           System.out.println(e.toString());
                           // A failed handshake closes both the notifier and any half-open stream.
                           BlackJackCanvas.closeNotifierOf(BlackJackCanvas.this);
                           BlackJackCanvas.setNotifier(BlackJackCanvas.this, null);
                           if (BlackJackCanvas.this.btConn != null) {
                              BlackJackCanvas.this.btConn.close();
                              BlackJackCanvas.this.btConn = null;
                           }

                           this.restoreDiscoverable();
                           return;
                        }

                        // Success: the discoverable mode goes back to its earlier value before
                        // play starts.
                        this.restoreDiscoverable();
                        // The keep-alive starts at 1000 ms, and resetGame then starts the receive
                        // thread.
                        BlackJackCanvas.this.gameMode = 1;
                        BlackJackCanvas.this.timeoutTicks = 1000;
                        BlackJackCanvas.this.resetGame();
                        BlackJackCanvas.this.state = 11;
                        BlackJackCanvas.this.innerState = 0;
                        System.out.println("innerState = IS_N_00");
                     }

                     // Puts back the saved discoverable mode if one was read; a failure here is
                     // ignored.
                     public final void restoreDiscoverable() {
                        if (this.savedDiscoverable != -1) {
                           try {
                              BlackJackCanvas.this.localDevice.setDiscoverable(this.savedDiscoverable);
                              return;
                           } catch (Exception e) {
                           }
                        }
                     }
                  }).start();
                  return;
               }

               // Client setup also runs on its own thread.
               if (this.btModeIndex == 1) {
                  // client: start searching for nearby devices
                  (new Thread() {
                     // Makes this device not discoverable (0 is DiscoveryAgent.NOT_DISCOVERABLE),
                     // creates empty result lists and a BtDiscoveryListener, shows the search
                     // screen and starts a device inquiry. Results arrive through the listener. A
                     // BluetoothStateException leaves the search screen showing.
                     public final void run() {
                        try {
                           BlackJackCanvas.this.localDevice.setDiscoverable(0);
                        } catch (Exception e) {
                           e.printStackTrace();
                        }

                        BlackJackCanvas.this.discoveryAgent = BlackJackCanvas.this.localDevice.getDiscoveryAgent();
                        BlackJackCanvas.this.inquiryListener = new BtDiscoveryListener(BlackJackCanvas.this);
                        // The three lists start empty for every new search.
                        BlackJackCanvas.setServiceRecords(BlackJackCanvas.this, new Vector());
                        BlackJackCanvas.setServiceNames(BlackJackCanvas.this, new Vector());
                        BlackJackCanvas.setDeviceNames(BlackJackCanvas.this, new Vector());
                        BlackJackCanvas.this.setTitle(BlackJackCanvas.this.clientLabels[0], 0);
                        BlackJackCanvas.this.state = 7;
                        // animTick 2 starts the dots at step 0 (2 / 5 = 0).
                        BlackJackCanvas.this.animTick = 2L;
                        BlackJackCanvas.this.inquiryCancelled = false;
                        System.out.println("state = 7");
                        // -1 means no service search is running, so back only cancels a search
                        // that exists.
                        BlackJackCanvas.setServiceSearchId(BlackJackCanvas.this, -1);

                        try {
                           System.out.println("L 5377, start Inquiry!!!");
                           BlackJackCanvas.this.discoveryAgent.startInquiry(10390323, BlackJackCanvas.this.inquiryListener);
                           return;
                        } catch (BluetoothStateException e) {
                           return;
                        }
                     }
                  }).start();
                  return;
               }
            }
         } else if (this.state == 6) {
            // Back on the publishing screen closes the notifier, which makes the blocked accept
            // throw.
            if (keyCode == -7) {
               this.closeNotifier();
               return;
            }
         } else if (this.state == 7) {
            if (keyCode == -7) {
               // Back on the search screen cancels the inquiry and any service search, once only;
               // animTick 0 restarts the dots for the cancelled label.
               if (this.inquiryCancelled) {
                  return;
               }

               if (this.inquiryListener != null) {
                  this.discoveryAgent.cancelInquiry(this.inquiryListener);
                  this.inquiryCancelled = true;
                  this.animTick = 0L;
               }

               if (this.serviceSearchId != -1) {
                  this.discoveryAgent.cancelServiceSearch(this.serviceSearchId);
                  this.inquiryCancelled = true;
                  this.animTick = 0L;
                  return;
               }
            }
         } else if (this.state == 8) {
            // Back on the device list cancels a running service search.
            if (keyCode == -7 && this.serviceSearchId != -1) {
               this.discoveryAgent.cancelServiceSearch(this.serviceSearchId);
               return;
            }
         } else if (this.state == 9) {
            // Server pick list: the same wraparound and scroll rules as the main menu, sized by
            // serviceNames.
            if (ga == Canvas.UP) {
               this.clientIndex = (this.clientIndex + this.serviceNames.size() - 1) % this.serviceNames.size();
               if (this.clientIndex == this.clientScroll - 1) {
                  --this.clientScroll;
                  return;
               }

               // Wrapped to the last entry: show the last visibleRows entries.
               if (this.clientIndex == this.serviceNames.size() - 1) {
                  this.clientScroll = this.serviceNames.size() - this.visibleRows;
                  return;
               }
            } else if (ga == Canvas.DOWN) {
               this.clientIndex = (this.clientIndex + 1) % this.serviceNames.size();
               if (this.clientIndex == this.clientScroll + this.visibleRows) {
                  ++this.clientScroll;
                  return;
               }

               if (this.clientIndex == 0) {
                  this.clientScroll = 0;
                  return;
               }
            } else {
               // Connect on a new thread because Connector.open blocks.
               if (ga == Canvas.FIRE || keyCode == -6) {
                  // client: connect to the chosen server
                  (new Thread() {
                     // Opens the chosen service's URL, does the client half of the handshake
                     // (name, slot, then read the server's slot) and starts a network game as
                     // client (gameMode 2). An IOException goes to onConnectionLost and the alert.
                     public final void run() {
                        // State 99 has no branch in render or keyPressed, so while connecting the
                        // screen keeps its last frame and keys do nothing.
                        BlackJackCanvas.this.state = 99;
                        ServiceRecord record;
                        // getConnectionURL(0, false): 0 is ServiceRecord.NOAUTHENTICATE_NOENCRYPT,
                        // and false means this side need not be master.
                        String connectionURL = (record = (ServiceRecord) BlackJackCanvas.getServiceRecords(BlackJackCanvas.this).elementAt(BlackJackCanvas.this.clientIndex))
                              .getConnectionURL(0, false);

                        try {
                           StreamConnection connection = (StreamConnection) Connector.open(connectionURL);
                           BlackJackCanvas.this.btConn = null;
                           System.gc();
                           BlackJackCanvas.this.btConn = new BtStream(connection, BlackJackCanvas.this.localName, (String) BlackJackCanvas.getServiceNames(BlackJackCanvas.this).elementAt(BlackJackCanvas.this.clientIndex));
                           BlackJackCanvas.this.btConn.writeString(BlackJackCanvas.this.localName);
                           BlackJackCanvas.this.btConn.writeByte(BlackJackCanvas.this.selectedSlot);
                           BlackJackCanvas.this.btConn.flush();
                           // The server's slot arrives after the client has flushed its own data.
                           BlackJackCanvas.this.remoteId = BlackJackCanvas.this.btConn.readByte();
                        } catch (IOException e) {
                           System.out.println("L 4261, Client connect exception catched!");
                           BlackJackCanvas.this.onConnectionLost();
                           return;
                        }

                        // Search helpers are released only after a successful connect.
                        BlackJackCanvas.this.discoveryAgent = null;
                        BlackJackCanvas.this.inquiryListener = null;
                        BlackJackCanvas.this.gameMode = 2;
                        BlackJackCanvas.this.timeoutTicks = 1000;
                        BlackJackCanvas.this.resetGame();
                        BlackJackCanvas.this.state = 11;
                        System.out.println("state = STATE_11");
                        BlackJackCanvas.this.innerState = 0;
                        System.out.println("innerState = IS_N_00");
                        // The result lists are dropped once the game starts.
                        BlackJackCanvas.setServiceRecords(BlackJackCanvas.this, null);
                        BlackJackCanvas.setServiceNames(BlackJackCanvas.this, null);
                     }
                  }).start();
                  return;
               }

               // Back leaves the pick list for the role menu and drops the search results.
               if (keyCode == -7) {
                  this.discoveryAgent = null;
                  this.inquiryListener = null;
                  this.serviceRecords = null;
                  this.serviceNames = null;
                  this.setTitle(this.bluetoothMenu[0][0], 0);
                  this.state = 5;
                  System.out.println("state = 5");
               }
            }
         }
      }
   }

   /**
    * Completes the actions keyPressed armed: placing a bet, hit, stand, double, leaving a result
    * screen, answering the insurance prompt and the pause choices. In network play each move is
    * sent to the peer first, and local state changes only after the send succeeds; a failed send
    * drops the link.
    */
   public final void keyReleased(int keyCode) {
      // Maps the released key to a game action, as keyPressed does.
      int ga = this.getGameAction(keyCode);
      if (this.state == 0) {
         // Single-player bet choice.
         if (this.innerState == 1) {
            // Releasing an arrow shows it unpressed again.
            if (ga == Canvas.LEFT) {
               this.arrowHeld = false;
               return;
            }

            if (ga == Canvas.RIGHT) {
               this.arrowHeld = false;
               return;
            }

            // Place the stake: take it from the credits and queue four random cards.
            if (ga == Canvas.FIRE) {
               this.bet = this.betValues[this.betIndex];
               this.fireHeld = false;
               // 240 ms pause in innerState 2 before dealing.
               this.delayTime = 240;
               this.bottomCredits -= this.bet;
               // Queue order is bottom, top, bottom, top. The first pair is marked, so the
               // dealer's hole card is not flipped.
               QueueNode.initQueue();
               this.topHand.clear();
               this.bottomHand.clear();
               QueueNode.enqueue(new QueueNode(30, 80, this.randomBelow(4) + 1, this.randomBelow(13) + 1, true));
               QueueNode.enqueue(new QueueNode(30, 26, this.randomBelow(4) + 1, this.randomBelow(13) + 1, true));
               QueueNode.enqueue(new QueueNode(43, 80, this.randomBelow(4) + 1, this.randomBelow(13) + 1, false));
               QueueNode.enqueue(new QueueNode(43, 26, this.randomBelow(4) + 1, this.randomBelow(13) + 1, false));
               // If a double will not be affordable, move the selection off the double button.
               if (this.bottomCredits < this.bet && this.actionIndex == 2) {
                  this.actionIndex = 0;
               }

               this.state = 0;
               System.out.println("state = 0");
               this.innerState = 2;
               System.out.println("innerState = IS_S_02");
               return;
            }
         } else if (this.innerState == 4) {
            // Action choice.
            if (ga == Canvas.FIRE) {
               // Hit: queue one random card for the next bottom slot, 30 + 13 × cards held, and
               // forbid doubling for the rest of the round.
               if (this.actionIndex == 0) {
                  this.dealSound.play();
                  QueueNode.enqueue(new QueueNode(30 + 13 * this.bottomHand.size, 80, this.randomBelow(4) + 1, this.randomBelow(13) + 1, false));
                  this.anim.reset();
                  this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                  this.anim.finished = false;
                  this.canDouble = false;
                  this.state = 0;
                  System.out.println("state = 0");
                  this.innerState = 5;
                  System.out.println("innerState = IS_S_05");
                  return;
               }

               // Stand: the dealer plays out its hand.
               if (this.actionIndex == 1) {
                  this.dealerPlay();
                  return;
               }

               // Double: take a second stake, double the bet and draw exactly one card; innerState
               // 5 sees doubled and calls dealerPlay once it lands. With 90 credits and a 10 stake
               // this leaves 80 credits and a bet of 20.
               if (this.actionIndex == 2) {
                  this.bottomCredits -= this.bet;
                  this.bet += this.bet;
                  this.doubled = true;
                  QueueNode.enqueue(new QueueNode(30 + 13 * this.bottomHand.size, 80, this.randomBelow(4) + 1, this.randomBelow(13) + 1, false));
                  this.anim.reset();
                  this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                  this.anim.finished = false;
                  this.state = 0;
                  System.out.println("state = 0");
                  this.innerState = 5;
                  System.out.println("innerState = IS_S_05");
                  return;
               }
            }
         } else if (this.innerState == 7) {
            // Leaving a result clears both hands and starts the next round.
            if (ga == Canvas.FIRE) {
               this.fireHeld = false;
               this.topHand.clear();
               this.bottomHand.clear();
               this.startNextRound();
               return;
            }
         } else if (this.innerState == 8) {
            if (ga == Canvas.FIRE) {
               this.fireHeld = false;
               this.topHand.clear();
               this.bottomHand.clear();
               this.startNextRound();
               return;
            }
         } else if (this.innerState == 9) {
            if (ga == Canvas.FIRE) {
               this.fireHeld = false;
               this.topHand.clear();
               this.bottomHand.clear();
               this.startNextRound();
               return;
            }
         } else if (this.innerState == 10) {
            // Single-player insurance answer.
            if (ga == Canvas.FIRE) {
               this.fireHeld = false;
               // Choice 0 reveals the dealer's hand and ends the round now. A dealer blackjack
               // returns the stake; otherwise the stake stays lost.
               if (this.insuranceChoice == 0) {
                  this.topValue = this.handValue(this.topHand, true);
                  if (this.isBlackjack(this.topHand)) {
                     this.topOutcome = 5;
                     this.bottomOutcome = 0;
                     this.bottomCredits += this.bet;
                  } else {
                     this.topOutcome = 3;
                     this.bottomOutcome = 4;
                  }

                  this.state = 0;
                  System.out.println("state = 0");
                  this.innerState = 9;
                  System.out.println("innerState = IS_S_09");
                  return;
               }

               // Choice 1 with a dealer blackjack ends the round.
               if (this.insuranceChoice == 1) {
                  if (this.isBlackjack(this.topHand)) {
                     this.topValue = this.handValue(this.topHand, true);
                     // Both hands are blackjacks: a tie, and the stake comes back.
                     if (this.isBlackjack(this.bottomHand)) {
                        this.topOutcome = 2;
                        this.bottomOutcome = 2;
                        this.bottomCredits += this.bet;
                        this.state = 0;
                        System.out.println("state = 0");
                        this.innerState = 9;
                        System.out.println("innerState = IS_S_09");
                        return;
                     }

                     // Dealer blackjack only: one more stake is taken on top of the one already
                     // lost.
                     this.topOutcome = 5;
                     this.bottomOutcome = 0;
                     this.bottomCredits -= this.bet;
                     this.state = 0;
                     System.out.println("state = 0");
                     this.innerState = 9;
                     System.out.println("innerState = IS_S_09");
                     return;
                  }

                  // Without a dealer blackjack, play goes on to the action choice.
                  this.state = 0;
                  System.out.println("state = 0");
                  this.innerState = 4;
                  System.out.println("innerState = IS_S_04");
                  return;
               }
            }
         } else if (this.innerState == 11) {
            // Pause menu. Restart (0) records the score and starts a new single game with the
            // shuffle; the other option records it and returns to the menu.
            if (ga == Canvas.FIRE) {
               this.fireHeld = false;
               if (this.restartIndex == 0) {
                  this.saveScores();
                  this.resetGame();
                  this.state = 0;
                  System.out.println("state = 0");
                  this.innerState = 0;
                  System.out.println("innerState = IS_S_00");
                  return;
               }

               if (this.restartIndex == 1) {
                  this.saveScores();
                  this.state = 2;
                  System.out.println("L 4271, state = 2");
                  this.setTitle(this.menuItems[1][0], this.menuItems[0].length);
                  return;
               }
            }
         } else if (this.innerState == 12 && ga == Canvas.FIRE) {
            // Out of credits: the same choices without recording a score.
            this.fireHeld = false;
            if (this.restartIndex == 0) {
               this.resetGame();
               this.state = 0;
               System.out.println("state = 0");
               this.innerState = 0;
               System.out.println("innerState = IS_S_00");
               return;
            }

            if (this.restartIndex == 1) {
               this.state = 2;
               System.out.println("L 4292, state = 2");
               this.setTitle(this.menuItems[1][0], this.menuItems[0].length);
               return;
            }
         }
      } else if (this.state == 11) {
         // Network bet choice.
         if (this.innerState == 1) {
            if (ga == Canvas.LEFT) {
               this.arrowHeld = false;
               return;
            }

            if (ga == Canvas.RIGHT) {
               this.arrowHeld = false;
               return;
            }

            // Network bet: roll the four opening cards here, send message 7 with the stake and the
            // eight bytes, and only then update local state.
            if (ga == Canvas.FIRE) {
               this.bet = this.betValues[this.betIndex];
               // Cards are stored as suit and rank byte pairs, the format isValidCards checks on
               // the other side.
               byte[] cards = new byte[8];
               for (int index = 0; index < 8; index += 2) {
                  cards[index] = (byte) (this.randomBelow(4) + 1);
                  cards[index + 1] = (byte) (this.randomBelow(13) + 1);
               }

               try {
                  this.btConn.writeByte(7);
                  this.btConn.writeByte(this.bet);
                  this.btConn.writeBytes(cards);
                  this.btConn.flush();
               } catch (Exception e) {
                  System.out.println("L 4442, exit2Bluetooth");
                  this.onConnectionLost();
                  return;
               }

               // The keep-alive timer restarts from 1000 ms.
               this.timeoutTicks = 1000;
               this.fireHeld = false;
               this.delayTime = 240;
               this.bottomCredits -= this.bet;
               // Queued locally with this device's cards (pairs 0 and 2) in the bottom row; the
               // peer queues the same bytes with the rows swapped.
               QueueNode.enqueue(new QueueNode(30, 80, cards[0], cards[1], true));
               QueueNode.enqueue(new QueueNode(30, 26, cards[2], cards[3], true));
               QueueNode.enqueue(new QueueNode(43, 80, cards[4], cards[5], false));
               QueueNode.enqueue(new QueueNode(43, 26, cards[6], cards[7], false));
               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 2;
               System.out.println("innerState = IS_N_02");
               return;
            }
         } else if (this.innerState == 4) {
            // Network action choice.
            if (ga == Canvas.FIRE) {
               if (this.isPlayer) {
                  // Player hit: send message 1 with the card, then animate it into the bottom row.
                  if (this.actionIndex == 0) {
                     byte[] card;
                     (card = new byte[2])[0] = (byte) (this.randomBelow(4) + 1);
                     card[1] = (byte) (this.randomBelow(13) + 1);

                     try {
                        this.btConn.writeByte(1);
                        this.btConn.writeBytes(card);
                        this.btConn.flush();
                        System.out.println("player: send MS_01 successfully");
                     } catch (Exception e) {
                        System.out.println("player: send MS_01 unsuccessfully");
                        this.onConnectionLost();
                        return;
                     }

                     this.dealSound.play();
                     QueueNode.enqueue(new QueueNode(30 + 13 * this.bottomHand.size, 80, card[0], card[1], false));
                     this.anim.reset();
                     this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     this.anim.finished = false;
                     // Doubling is only possible before the first hit.
                     this.canDouble = false;
                     this.state = 11;
                     System.out.println("state = STATE_11");
                     this.innerState = 5;
                     System.out.println("innerState = IS_N_05");
                     return;
                  }

                  // Player stand: send message 2 and wait in innerState 13 with netPhase 1 while
                  // the dealer plays.
                  if (this.actionIndex == 1) {
                     try {
                        this.btConn.writeByte(2);
                        this.btConn.flush();
                        System.out.println("player: send MS_02 successfully");
                     } catch (Exception e) {
                        System.out.println("player: send MS_02 unsuccessfully");
                        this.onConnectionLost();
                        return;
                     }

                     this.state = 11;
                     System.out.println("state = STATE_11");
                     this.innerState = 13;
                     System.out.println("L 4597, innerState = IS_N_13");
                     this.netPhase = 1;
                     return;
                  }

                  // Player double: send message 3 with the card.
                  if (this.actionIndex == 2) {
                     byte[] card;
                     (card = new byte[2])[0] = (byte) (this.randomBelow(4) + 1);
                     card[1] = (byte) (this.randomBelow(13) + 1);

                     try {
                        this.btConn.writeByte(3);
                        this.btConn.writeBytes(card);
                        this.btConn.flush();
                        System.out.println("player: send MS_03 successfully");
                     } catch (Exception e) {
                        System.out.println("player: send MS_03 unsuccessfully");
                        this.onConnectionLost();
                        return;
                     }

                     this.bgSound.restart();
                     this.bgSound.play();
                     // A second stake, as in single play: 90 credits and a bet of 10 become 80 and
                     // 20.
                     this.bottomCredits -= this.bet;
                     this.bet += this.bet;
                     this.doubled = true;
                     QueueNode.enqueue(new QueueNode(30 + 13 * this.bottomHand.size, 80, card[0], card[1], false));
                     this.anim.reset();
                     this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     this.anim.finished = false;
                     this.state = 11;
                     System.out.println("state = STATE_11");
                     this.innerState = 5;
                     System.out.println("innerState = IS_N_05");
                     return;
                  }
               } else {
                  // Dealer hit: send message 1, then animate the card into this side's bottom row.
                  if (this.actionIndex == 0) {
                     byte[] card;
                     (card = new byte[2])[0] = (byte) (this.randomBelow(4) + 1);
                     card[1] = (byte) (this.randomBelow(13) + 1);

                     try {
                        this.btConn.writeByte(1);
                        this.btConn.writeBytes(card);
                        this.btConn.flush();
                        System.out.println("dealer: send MS_01 successfully");
                     } catch (Exception e) {
                        System.out.println("dealer: send MS_01 unsuccessfully");
                        this.onConnectionLost();
                        return;
                     }

                     this.dealSound.play();
                     QueueNode.enqueue(new QueueNode(30 + 13 * this.bottomHand.size, 80, card[0], card[1], false));
                     this.anim.reset();
                     this.anim.start(5, 47, QueueNode.head.next.posX, QueueNode.head.next.posY, 35);
                     this.anim.finished = false;
                     this.canDouble = false;
                     this.state = 11;
                     System.out.println("state = STATE_11");
                     this.innerState = 5;
                     System.out.println("innerState = IS_N_05");
                     return;
                  }

                  // Dealer stand: send message 2 and settle the round here from the dealer's side,
                  // with topBet as the player's stake. The player's device settles the same hand
                  // when message 2 arrives.
                  if (this.actionIndex == 1) {
                     try {
                        this.btConn.writeByte(2);
                        this.btConn.flush();
                        System.out.println("dealer: send MS_02 successfully");
                     } catch (Exception e) {
                        System.out.println("dealer: send MS_02 unsuccessfully");
                        this.onConnectionLost();
                        return;
                     }

                     this.topValue = this.handValue(this.topHand, true);
                     // Dealer total higher: the dealer gets the player's stake; with a dealer
                     // blackjack the player also loses one more stake, with a floor of 0.
                     if (this.topValue < this.bottomValue) {
                        if (this.isBlackjack(this.bottomHand)) {
                           this.topOutcome = 0;
                           this.bottomOutcome = 5;
                           this.topCredits -= this.topBet;
                           this.bottomCredits = this.bottomCredits + this.topBet + this.topBet;
                           this.topBet = 0;
                           if (this.topCredits < 0) {
                              this.topCredits = 0;
                           }
                        } else {
                           this.topOutcome = 4;
                           this.bottomOutcome = 3;
                           this.bottomCredits += this.topBet;
                           this.topBet = 0;
                        }
                     } else if (this.topValue == this.bottomValue) {
                        // Tie: the player's stake goes back to the player.
                        this.topOutcome = 2;
                        this.bottomOutcome = 2;
                        this.topCredits += this.topBet;
                        this.topBet = 0;
                     } else if (this.topValue > this.bottomValue) {
                        // Player total higher: the player gets 2 × topBet, or 3 × topBet for a
                        // blackjack, and the dealer pays topBet, or 2 × topBet, with a floor of 0.
                        if (this.isBlackjack(this.topHand)) {
                           this.topOutcome = 5;
                           this.bottomOutcome = 0;
                           this.topCredits = this.topCredits + this.topBet + this.topBet + this.topBet;
                           this.bottomCredits = this.bottomCredits - this.topBet - this.topBet;
                           this.topBet = 0;
                           if (this.bottomCredits < 0) {
                              this.bottomCredits = 0;
                           }
                        } else {
                           this.topOutcome = 3;
                           this.bottomOutcome = 4;
                           this.topCredits = this.topCredits + this.topBet + this.topBet;
                           this.bottomCredits -= this.topBet;
                           this.topBet = 0;
                           if (this.bottomCredits < 0) {
                              this.bottomCredits = 0;
                           }
                        }
                     }

                     this.state = 11;
                     System.out.println("state = STATE_11");
                     this.innerState = 9;
                     System.out.println("innerState = IS_N_09");
                     return;
                  }
               }
            }
         } else if (this.innerState == 7) {
            // Continue from a result. While both sides have credits, send 6 and become the dealer
            // for the next round. Otherwise send 13 and show the game-over screen on both devices.
            if (ga == Canvas.FIRE && this.isPlayer) {
               // Roles swap: the peer, on receiving 6, becomes the player.
               if (this.topCredits > 0 && this.bottomCredits > 0) {
                  try {
                     this.btConn.writeByte(6);
                     this.btConn.flush();
                     System.out.println("player: send MS_06 successfully in IS_07");
                  } catch (Exception e) {
                     System.out.println("player: send MS_06 unsuccessfully in IS_07");
                     this.onConnectionLost();
                     return;
                  }

                  this.fireHeld = false;
                  this.topHand.clear();
                  this.bottomHand.clear();
                  this.isPlayer = false;
                  this.startNextRound();
                  return;
               }

               // One side is out of credits: end the game on both devices.
               try {
                  this.btConn.writeByte(13);
                  this.btConn.flush();
               } catch (Exception e) {
                  System.out.println("L 4734, exit2Bluetooth");
                  this.onConnectionLost();
                  return;
               }

               this.fireHeld = false;
               this.topHand.clear();
               this.bottomHand.clear();
               this.delayTime = 2000;
               this.overSound.play();
               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 14;
               System.out.println("innerState = IS_N_14");
               return;
            }
         } else if (this.innerState == 9) {
            // Same continue logic from the showdown screen.
            if (ga == Canvas.FIRE && this.isPlayer) {
               if (this.topCredits > 0 && this.bottomCredits > 0) {
                  try {
                     this.btConn.writeByte(6);
                     this.btConn.flush();
                     System.out.println("player: send MS_06 successfully in IS_09");
                  } catch (Exception e) {
                     System.out.println("player: send MS_06 unsuccessfully in IS_09");
                     this.onConnectionLost();
                     return;
                  }

                  this.fireHeld = false;
                  this.topHand.clear();
                  this.bottomHand.clear();
                  this.isPlayer = false;
                  this.startNextRound();
                  return;
               }

               try {
                  this.btConn.writeByte(13);
                  this.btConn.flush();
               } catch (Exception e) {
                  System.out.println("L 4787, exit2Bluetooth");
                  this.onConnectionLost();
                  return;
               }

               this.fireHeld = false;
               this.topHand.clear();
               this.bottomHand.clear();
               this.delayTime = 2000;
               this.overSound.play();
               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 14;
               System.out.println("innerState = IS_N_14");
               return;
            }
         } else if (this.innerState == 10 && ga == Canvas.FIRE) {
            // Network insurance answer on the player side.
            this.fireHeld = false;
            // Choice 0 sends 8 and settles at once: a dealer blackjack returns the stake to
            // bottomCredits, otherwise the dealer's topCredits takes it.
            if (this.insuranceChoice == 0) {
               try {
                  this.btConn.writeByte(8);
                  this.btConn.flush();
               } catch (Exception e) {
                  System.out.println("L 4840, exit2Bluetooth");
                  this.onConnectionLost();
                  return;
               }

               // Lock icon on this side on the result screen.
               this.bottomLocked = true;
               this.topValue = this.handValue(this.topHand, true);
               if (this.isBlackjack(this.topHand)) {
                  this.topOutcome = 5;
                  this.bottomOutcome = 0;
                  this.bottomCredits += this.bet;
                  this.bet = 0;
               } else {
                  this.topOutcome = 3;
                  this.bottomOutcome = 4;
                  this.topCredits += this.bet;
                  this.bet = 0;
               }

               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 9;
               System.out.println("innerState = IS_N_09");
               return;
            }

            // Choice 1 sends 9 and moves on to the action choice.
            if (this.insuranceChoice == 1) {
               try {
                  this.btConn.writeByte(9);
                  this.btConn.flush();
               } catch (Exception e) {
                  System.out.println("L 4876, exit2Bluetooth");
                  this.onConnectionLost();
                  return;
               }

               this.state = 11;
               System.out.println("state = STATE_11");
               this.innerState = 4;
               System.out.println("innerState = IS_N_04");
            }
         }
      }
   }

   // ============
   // MENU LOGIC
   // ============

   public final void onMenuSelect() {
      // Acts on the highlighted main menu row: 0 starts a single game, 1 the sound setting, 2 the
      // score table, 3 Bluetooth, 4 the help text on a separate TextCanvas, 5 exits. The order
      // must match menuItems[0] in every locale.
      switch (this.menuIndex) {
         case 0:
            this.gameMode = 0;
            this.resetGame();
            this.state = 0;
            System.out.println("state = 0");
            this.innerState = 0;
            System.out.println("innerState = IS_S_00");
            return;
         case 1:
            this.setTitle(this.soundOptions[1][0], 0);
            this.state = 3;
            System.out.println("state = 3");
            return;
         case 2:
            this.setTitle(this.scoreHeaders[0], 0);
            this.state = 4;
            System.out.println("state = 4");
            return;
         case 3:
            this.initBluetooth();
            return;
         case 4: {
            // The help canvas gets the screen size, the title, the body text and the back label
            // from helpTexts.
            TextCanvas helpCanvas = new TextCanvas(this, (short) 128, (short) 160, this.helpTexts[0], this.helpTexts[2], this.helpTexts[1], 1);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            helpCanvas.setup(font, font, font, true);
            this.display.setCurrent(helpCanvas);
            return;
         }
         case 5:
            // destroyApp and then notifyDestroyed, the order the MIDlet lifecycle expects for a
            // self-initiated exit.
            this.midlet.destroyApp(true);
            this.midlet.notifyDestroyed();
            break;
         default:
            break;
      }
   }

   // ============
   // SCORE
   // ============

   // inserts the current credits into the sorted high score table
   public final void saveScores() {
      // Carries the displaced score down the table, keeping it in descending order. With scores
      // 50, 40, 30, 20, 10 and 35 credits, the table becomes 50, 40, 35, 30, 20, and 10 drops off.
      // bottomCredits is the carry, so afterwards it holds the value that was pushed out, or the
      // original credits if they made no entry.
      for (int index = 0; index < 5; ++index) {
         if (this.bottomCredits > BlackJack.scores[index]) {
            short replaced = BlackJack.scores[index];
            BlackJack.scores[index] = (short) this.bottomCredits;
            this.bottomCredits = replaced;
         }
      }
   }

   /**
    * Makes this canvas the current screen again.
    */
   public final void showGame() {
      this.display.setCurrent(this);
   }

   // ============
   // BLUETOOTH
   // ============

   public final void initBluetooth() {
      // Gets the local Bluetooth device and its friendly name, then opens the role menu. If the
      // stack throws BluetoothStateException, the main menu stays on screen.
      try {
         this.localDevice = LocalDevice.getLocalDevice();
         this.localName = this.localDevice.getFriendlyName();
         this.setTitle(this.bluetoothMenu[0][0], 0);
         this.state = 5;
         System.out.println("state = 5");
         return;
      } catch (BluetoothStateException e) {
         return;
      }
   }

   /**
    * Closes the server notifier if there is one; a failing close is only printed. The field itself
    * is left set.
    */
   private void closeNotifier() {
      if (this.notifier != null) {
         try {
            this.notifier.close();
            return;
         } catch (Exception e) {
            System.out.println("close notifier error");
            System.out.println(e.toString());
         }
      }
   }

   /**
    * Common exit for a failed send, a missed keep-alive, a failed client connect or message 14. It
    * closes the server notifier in server mode, sets a language-specific error text, shows the
    * alert (state 10) for 2000 ms, stops the receive thread through running, then closes and
    * clears the stream. The game loop returns to the role menu when the alert delay ends.
    */
   public final void onConnectionLost() {
      if (this.gameMode == 1) {
         this.closeNotifier();
         this.notifier = null;
      }

      // 2000 ms is the time run waits in state 10 before returning to the role menu.
      this.delayTime = 2000;
      if (this.localeIndex == 2) {
         this.errorText = "lose connection";
      } else if (this.localeIndex == 1) {
         this.errorText = "\u9023\u63a5\u4e2d\u65b7";
      } else {
         this.errorText = "\u8fde\u63a5\u4e2d\u65ad...";
      }

      this.setTitle(this.alertTitle, 0);
      this.state = 10;
      // The receive thread stops at its next check of running.
      this.running = false;
      System.out.println("L 5120, state = 10");

      try {
         Thread.sleep(100L);
      } catch (Exception e) {
      }

      // The stream may already be null if another path closed it first.
      if (this.btConn != null) {
         this.btConn.close();
         this.btConn = null;
      }
   }

   /**
    * Static access to the private notifier, used by the server thread in keyPressed.
    */
   public static final void setNotifier(BlackJackCanvas canvas, StreamConnectionNotifier notifier) {
      canvas.notifier = notifier;
   }

   /**
    * Returns the notifier that the server thread waits on.
    */
   public static final StreamConnectionNotifier getNotifier(BlackJackCanvas canvas) {
      return canvas.notifier;
   }

   /**
    * Lets the server thread's failure path close the notifier.
    */
   public static final void closeNotifierOf(BlackJackCanvas canvas) {
      canvas.closeNotifier();
   }

   /**
    * Replaces the list of found service records; the client threads pass new lists or null.
    */
   public static final void setServiceRecords(BlackJackCanvas canvas, Vector serviceRecords) {
      canvas.serviceRecords = serviceRecords;
   }

   /**
    * Replaces the list of found service names, kept in the same order as the records.
    */
   public static final void setServiceNames(BlackJackCanvas canvas, Vector serviceNames) {
      canvas.serviceNames = serviceNames;
   }

   /**
    * Replaces the list of device names that render shows in states 8 and 9.
    */
   public static final void setDeviceNames(BlackJackCanvas canvas, Vector deviceNames) {
      canvas.deviceNames = deviceNames;
   }

   /**
    * Sets the running service search id, with -1 for none.
    */
   public static final void setServiceSearchId(BlackJackCanvas canvas, int serviceSearchId) {
      canvas.serviceSearchId = serviceSearchId;
   }

   /**
    * Returns the found service records, which the connect thread indexes with clientIndex.
    */
   public static final Vector getServiceRecords(BlackJackCanvas canvas) {
      return canvas.serviceRecords;
   }

   /**
    * Returns the device name list.
    */
   public static final Vector getDeviceNames(BlackJackCanvas canvas) {
      return canvas.deviceNames;
   }

   /**
    * Returns the service name list that the connect thread passes to BtStream.
    */
   public static final Vector getServiceNames(BlackJackCanvas canvas) {
      return canvas.serviceNames;
   }
}
