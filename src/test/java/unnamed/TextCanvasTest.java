/*
 * Checks TextCanvas word wrap by building one through reflection in a started Phone, then reading
 * its private lines array, lineCount and each line's start, end and hardBreak fields. Lines are
 * walked in order and rebuilt into the text, so gaps, overlaps, overwide lines and stray splits
 * all fail.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** TextCanvas's word wrap, as the Help window lays out its text, in the phone. */
public class TextCanvasTest {

    @Test
    public void wrapsAtSpacesKeepsBlankLinesAndSplitsOnlyAWordWiderThanALine() throws Exception {
        Phone phone = Phone.start();
        String longWord = "abcdefghijklmnopqrstuvwxyzabcdefghij";
        String text = "alpha beta gamma delta\n\n" + longWord + " epsilon";
        Object help = layOut(phone, text);
        Font font = Font.getFont(0, 0, 0);

        Object[] lines = (Object[]) Phone.privateField(help, "lines");
        int count = Phone.privateInt(help, "lineCount");
        StringBuilder joined = new StringBuilder();
        boolean blankLine = false;
        boolean splitWord = false;
        for (int i = 0; i < count; i++) {
            int start = Phone.privateInt(lines[i], "start");
            int end = Phone.privateInt(lines[i], "end");
            // Lines must tile the text: each start equals the characters already joined, so none
            // are skipped or repeated.
            assertEquals("line " + i + " goes on where the last one ended", joined.length(), start);
            // end is inclusive, hence the +1.
            String line = text.substring(start, end + 1);
            joined.append(line);
            // Trailing space or newline is trimmed before measuring against 62 pixels.
            assertTrue("line " + i + " '" + line + "' fits", font.stringWidth(line.trim()) <= 62);
            if ((Boolean) Phone.privateField(lines[i], "hardBreak")) {
                blankLine |= line.equals("\n");
            } else if (end + 1 < text.length() && " \n".indexOf(text.charAt(end)) < 0) {
                splitWord = true;
                assertTrue("only the long word is split: '" + line + "'", longWord.contains(line));
            }
        }
        // The joined lines must rebuild the text exactly, blank line included.
        assertEquals(text, joined.toString());
        assertTrue(blankLine);
        assertTrue(splitWord);

        String trailingSpace = "alpha beta gamma delta ";
        Object ending = layOut(phone, trailingSpace);
        // lineCount, not the array length, gives the used entries, so the last line is at
        // lineCount - 1.
        Object lastLine = ((Object[]) Phone.privateField(ending, "lines"))[Phone.privateInt(ending, "lineCount") - 1];
        assertTrue("a text that ends with a space keeps its last line", trailingSpace
                .substring(Phone.privateInt(lastLine, "start"), Phone.privateInt(lastLine, "end") + 1).endsWith("delta"));
    }

    /** A TextCanvas 64 pixels wide, laid out as the Help window lays out its text. */
    private static Object layOut(Phone phone, String text) throws Exception {
        // The class is loaded through the canvas's own class loader and built with its first
        // public constructor, 64 wide and 160 high.
        Object help = phone.canvas.getClass().getClassLoader().loadClass("unnamed.TextCanvas").getConstructors()[0]
                .newInstance(phone.canvas, (short) 64, (short) 160, "Help", text, "Back", 1);
        Font font = Font.getFont(0, 0, 0);
        // The same default font fills all three font slots.
        help.getClass().getMethod("setup", Font.class, Font.class, Font.class, boolean.class).invoke(help, font, font, font, true);
        return help;
    }
}
