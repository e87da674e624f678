/*
 * Plays the two-phone game end to end and checks the link underneath it. The first test starts
 * BlueCove's RMI emulator server in this JVM, launches two child JVMs running Phone.main, and
 * drives each child through text commands on its standard input, reading one "PHONE" answer per
 * command. The other tests run in this JVM. One reads BtStream's framing back through a stream
 * that yields a single byte per read. Two others join a phone's canvas to pipes and write raw
 * message bytes into it. The last offers the phone a ServiceRecord whose URL cannot be reached.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Phone.DOWN;
import static unnamed.Phone.FIRE;
import static unnamed.Phone.RIGHT;
import static unnamed.Phone.RIGHT_SOFT;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;

import javax.bluetooth.ServiceRecord;

import javax.microedition.io.StreamConnection;

import org.junit.Test;

import com.intel.bluetooth.rmi.Server;

/**
 * The two-phone game: two MicroEmulator phones, each in a JVM of its own, meet in BlueCove's emulated device
 * manager; then the link's framing and the messages the receiving thread takes.
 */
public class BluetoothTest {

    @Test
    public void twoPhonesFindEachOtherPlayARoundAndQuit() throws Exception {
        // The emulator's configuration path is set before Server.main starts the RMI server on
        // port 18090. Each RemotePhone passes that same port as bluecove.emu.rmiRegistryPort, so
        // both children meet in one emulated device manager.
        System.setProperty("bluecove.emulator.properties", "stubs/bluecove.emulator.properties");
        Server.main(new String[] {"--port", "18090"});
        RemotePhone a = new RemotePhone("a");
        RemotePhone b = new RemotePhone("b");
        try {
            // Each phone starts at the menu, moves three items down from index 0 to select item 3,
            // and waits for state 5.
            for (RemotePhone phone : new RemotePhone[] {a, b}) {
                phone.send("menu");
                phone.keys(DOWN, DOWN, DOWN, FIRE);
                phone.send("await state 5");
            }
            // Phone a enters state 6, backs out to 5 with RIGHT_SOFT and enters 6 again, so
            // leaving that screen and coming back is covered before b looks for it.
            a.keys(FIRE);
            a.send("await state 6");
            a.keys(RIGHT_SOFT);
            a.send("await state 5");
            a.keys(FIRE);
            a.send("await state 6");

            // Phone b takes the item below, state 7. After its cancel it tries again, reaching
            // state 9 and then 11, where a must arrive too.
            b.keys(DOWN, FIRE);
            b.send("await state 7");
            // a player cancels while "Search server" shows: the search is only cancellable once BlueCove has started it
            Thread.sleep(2000);
            b.keys(RIGHT_SOFT);
            b.send("await state 5");
            b.keys(FIRE);
            b.send("await state 9");
            b.keys(FIRE);
            b.send("await state 11");
            a.send("await state 11");

            // the client bets first: you 10 and 8, the other phone 9 hidden and 7 open
            b.send("await innerState 1");
            a.send("await innerState 12");
            // Three seconds pass with no moves before the states are read, so the link has to stay
            // up on its keep-alive messages alone.
            Thread.sleep(3000);
            assertEquals("the keep-alive keeps a live link", "11 11", a.send("get state") + " " + b.send("get state"));
            // Only b gets the fixed deck. Its FIRE stakes 5, the bet at index 0, after which b
            // plays (innerState 4) and a waits in 13.
            b.send("deck 10 9 8 7");
            b.keys(FIRE);
            b.send("await innerState 4");
            a.send("await innerState 13");
            // RIGHT then FIRE picks b's second action and ends its turn, which hands innerState 4
            // to a. Phone a does the same, and both phones reach the result window, innerState 9.
            b.keys(RIGHT, FIRE);
            a.send("await innerState 4");
            a.keys(RIGHT, FIRE);
            a.send("await innerState 9");
            b.send("await innerState 9");
            // Each phone shows its own credits at the bottom. Phone b staked 5 of 100, its 18 beat
            // a's 16, and the stake came back doubled: 95 + 10 = 105. Phone a shows the mirror, 95
            // and 105.
            assertEquals("105 95", b.send("get bottomCredits") + " " + b.send("get topCredits"));
            assertEquals("95 105", a.send("get bottomCredits") + " " + a.send("get topCredits"));

            // Leaving the result window starts the next round with the roles turned: a gets the
            // bet window and b waits in innerState 12.
            b.keys(FIRE);
            a.send("await innerState 1");
            assertEquals("the dealer swaps", "12", b.send("get innerState"));

            // Phone a's quit appears on b as the error screen, state 10 with the text "lose
            // connection", and then both phones return to state 5.
            a.keys(RIGHT_SOFT);
            b.send("await state 10");
            assertEquals("lose connection", b.send("get errorText"));
            b.send("await state 5");
            a.send("await state 5");
        } finally {
            // The child JVMs are destroyed even when an assertion fails, so no phone outlives the
            // test.
            a.process.destroy();
            b.process.destroy();
        }
    }

    @Test
    public void btStreamFramesStringsAndBytesOverAStreamThatDeliversInPieces() throws Exception {
        // The three messages are framed into one byte array. flush comes before toByteArray so
        // nothing written is left out of it.
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        BtStream out = new BtStream(connection(new ByteArrayInputStream(new byte[0]), sent), "a", null);
        out.writeString("Phone A");
        out.writeBytes(new byte[] {1, 13, 4, 1});
        out.writeByte(7);
        out.flush();
        byte[] frames = sent.toByteArray();

        // This reader's read returns at most one byte per call, so each BtStream read method must
        // keep reading until its frame is whole.
        BtStream in = new BtStream(connection(new FilterInputStream(new ByteArrayInputStream(frames)) {
            public int read(byte[] buffer, int offset, int length) throws IOException {
                return super.read(buffer, offset, Math.min(length, 1));
            }
        }, null), "b", null);
        assertEquals("Phone A", in.readString());
        assertEquals("[1, 13, 4, 1]", Arrays.toString(in.readBytes()));
        assertEquals(7, in.readByte());
        // Once the three messages are consumed the stream is at its end. Both readByte and
        // readString must then throw IOException rather than return a value.
        try {
            in.readByte();
            fail("end of stream is no message");
        } catch (IOException expected) {
        }
        try {
            in.readString();
            fail("end of stream");
        } catch (IOException expected) {
        }
        try {
            // Three bytes that end before readBytes has a whole frame must throw IOException as
            // well.
            new BtStream(connection(new ByteArrayInputStream(new byte[] {4, 1, 13}), null), "b", null).readBytes();
            fail("a frame cut short");
        } catch (IOException expected) {
        }
    }

    @Test
    public void badMessagesAreIgnoredPingsAnsweredAndADeadLinkDropped() throws Exception {
        Phone phone = Phone.atMenu();
        PipedOutputStream toPhone = new PipedOutputStream();
        PipedInputStream fromPhone = new PipedInputStream();
        link(phone, toPhone, fromPhone);

        // Each of these four messages either differs in one byte from the message accepted later
        // or stops early. None of them may start a game, and the ping byte 15 written after them
        // must still get its reply, 16.
        toPhone.write(new byte[] {7, 3, 8, 1, 10, 2, 9, 3, 8, 4, 7});
        toPhone.write(new byte[] {7, 10, 8, 1, 10, 5, 9, 3, 8, 4, 7});
        toPhone.write(new byte[] {7, 10, 8, 1, 10, 2, 14, 3, 8, 4, 7});
        toPhone.write(new byte[] {7, 10, 2, 1, 10});
        toPhone.write(15);
        assertEquals("a ping is answered", 16, fromPhone.read());
        assertEquals("a bet not on the table and bad cards are ignored", "2 100", phone.get("state") + " " + phone.get("topCredits"));

        // The accepted message moves the game to state 11 and takes the other phone's topCredits
        // from 100 to 90.
        toPhone.write(new byte[] {7, 10, 8, 1, 10, 2, 9, 3, 8, 4, 7});
        phone.await("state", 11);
        assertEquals(90, phone.get("topCredits"));

        // Nothing on the pipe answers the phone's pings. With timeoutTicks raised to 1000, the
        // phone must end in state 10 with the error text.
        phone.set("timeoutTicks", 1000);
        phone.await("state", 10);
        assertEquals("an unanswered ping drops the link", "lose connection", Phone.field(phone.canvas, "errorText"));
    }

    @Test
    public void aQuitFromEitherPhoneClosesTheLinkAndEndsTheReceivingThread() throws Exception {
        Phone phone = Phone.atMenu();
        PipedOutputStream toPhone = new PipedOutputStream();
        PipedInputStream fromPhone = new PipedInputStream();
        link(phone, toPhone, fromPhone);
        // Byte 12 alone returns the phone to state 5, and its link stops running.
        toPhone.write(12);
        phone.await("state", 5);
        assertFalse("the other phone acknowledged our quit", (Boolean) Phone.field(phone.canvas, "running"));

        // The first link is finished, so fresh pipes are made and resetGame starts a second game
        // on them.
        toPhone = new PipedOutputStream();
        fromPhone = new PipedInputStream();
        link(phone, toPhone, fromPhone);
        // Byte 11 from the other side is answered at once with 12. The phone then shows innerState
        // 15, falls back to state 5 and stops the link after its delay.
        toPhone.write(11);
        assertEquals("the other phone's quit is acknowledged", 12, fromPhone.read());
        phone.await("innerState", 15);
        phone.await("state", 5);
        assertFalse("the link closed after the quit delay", (Boolean) Phone.field(phone.canvas, "running"));
        toPhone.close();
    }

    @Test
    public void aServerThatCannotBeReachedStartsNoGame() throws Exception {
        Phone phone = Phone.atMenu();
        // The proxy returns the same btspp URL from every ServiceRecord method, so the connection
        // attempt goes to a device that is not there.
        ServiceRecord gone = (ServiceRecord) Proxy.newProxyInstance(ServiceRecord.class.getClassLoader(),
                new Class<?>[] {ServiceRecord.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "btspp://000000000000:1";
                    }
                });
        phone.call("setServiceRecords", phone.canvas, new Vector<Object>(Arrays.asList(gone)));
        phone.call("setServiceNames", phone.canvas, new Vector<Object>(Arrays.asList("gone")));
        // State 9, with this one server listed, is set directly; FIRE then tries to connect to it.
        phone.set("state", 9);
        phone.key(FIRE);
        // Until the phone reaches state 10 it may only be in state 9 or 99. Any other state, such
        // as 11, would mean a game had started without a link.
        for (int state; (state = phone.get("state")) != 10; Thread.sleep(20)) {
            assertTrue("no game starts without a link, state " + state, state == 9 || state == 99);
        }
        assertEquals("lose connection", Phone.field(phone.canvas, "errorText"));
    }

    /** Joins the phone's canvas to a link of pipes and starts a two-phone game as the client. */
    private static void link(Phone phone, PipedOutputStream toPhone, PipedInputStream fromPhone) throws Exception {
        // BtStream is loaded through the canvas's class loader because the MIDlet's classes come
        // from the phone's own loader. A BtStream from the test's loader could not be stored in
        // btConn. The first public constructor is called with the same three arguments the framing
        // test passes directly.
        Object link = phone.canvas.getClass().getClassLoader().loadClass("unnamed.BtStream").getConstructors()[0]
                .newInstance(connection(new PipedInputStream(toPhone), new PipedOutputStream(fromPhone)), "a", null);
        phone.set("btConn", link);
        phone.set("gameMode", 2);
        phone.call("resetGame");
    }

    /**
     * Wraps two streams as a StreamConnection. The data variants wrap the same streams, and close
     * does nothing, so the streams stay under the test's control.
     */
    private static StreamConnection connection(final InputStream input, final OutputStream output) {
        return new StreamConnection() {
            public InputStream openInputStream() {
                return input;
            }

            public DataInputStream openDataInputStream() {
                return new DataInputStream(input);
            }

            public OutputStream openOutputStream() {
                return output;
            }

            public DataOutputStream openDataOutputStream() {
                return new DataOutputStream(output);
            }

            public void close() {
            }
        };
    }

    /** A phone in a JVM of its own, run by Phone.main with BlueCove's emulator stack. */
    private static final class RemotePhone {
        final Process process;
        final PrintStream commands;
        final BufferedReader answers;

        RemotePhone(String name) throws Exception {
            // The child runs this JVM's java with the same class path and the emulator stack on
            // the shared RMI port. Each child gets its own phone.home, so the two record stores
            // stay apart, and its error output goes to a log file under target.
            process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryPort=18090", "-Dphone.home=target/phone-" + name,
                    "-Dsun.reflect.inflationThreshold=2147483647", "-cp", System.getProperty("java.class.path"), "unnamed.Phone")
                    .redirectError(new File("target/phone-" + name + ".log")).start();
            // Autoflush sends each command line to the child at once. Without it, send could wait
            // forever for the answer to a command still sitting in the buffer.
            commands = new PrintStream(process.getOutputStream(), true);
            answers = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }

        /**
         * Returns the child's answer with the "PHONE " prefix cut off, so "PHONE 11" gives "11".
         * Other lines the child prints are skipped, an error answer fails the test, and an end of
         * output means the child has ended.
         */
        String send(String command) throws Exception {
            commands.println(command);
            for (String line; (line = answers.readLine()) != null;) {
                if (line.startsWith("PHONE ")) {
                    if (line.startsWith("PHONE error")) {
                        throw new AssertionError(command + ": " + line);
                    }
                    return line.substring(6);
                }
            }
            throw new AssertionError(command + ": the phone ended");
        }

        /**
         * Each key is its own command, so every press waits for the child's answer before the next
         * one is sent.
         */
        void keys(int... codes) throws Exception {
            for (int code : codes) {
                send("key " + code);
            }
        }
    }
}
