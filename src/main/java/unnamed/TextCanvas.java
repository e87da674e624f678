/*
 * Full-screen text viewer that splits a body string into at most 100 line ranges and paints a
 * title bar, one page of lines and a right-aligned footer. Optional arrows show when more text
 * lies above or below. setup must run after construction, because it measures the fonts, sizes the
 * page and lays out the text; paint draws nothing until then. UP and DOWN game actions move the
 * first visible line by one and update the arrow flags, and raw key code -7 returns control
 * through the owner's showGame.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextCanvas extends Canvas {
	// Vars & Objects
        private LineRange[] lines;
	/**
	 * Index of the top visible line; scrolling keeps it between 0 and lineCount - linesPerPage.
	 */
	private int firstLine;
        private int lineCount;
        private int maxLineWidth;
        private int linesPerPage;
        private int textAreaHeight;
        private String body;
        private String title;
        private String footer;
        private Font titleFont;
	private Font bodyFont;
        private Font footerFont;
        /**
         * A value of 1 selects word wrapping; any other value wraps by character.
         */
        private int wrapMode;
        private boolean showArrows;
        private boolean laidOut;
        private short width;
        private short height;
	private short titleHeight;
        private short titleWidth;
        private short lineHeight;
        private short footerHeight;
        private short footerWidth;
        private boolean canScrollUp;
        private boolean canScrollDown;
        private BlackJackCanvas game;

	// Constructor
	public TextCanvas(BlackJackCanvas parent, short w, short h, String tit,
		String text, String foot, int type) {
		setFullScreenMode(true);

		width = w;
		height = h;
                title = tit;
                body = text;
                footer = foot;
                wrapMode = type;
                game = parent;
                canScrollUp = false;
                canScrollDown = false;
	}

	public final void setup(Font titFont, Font lineFont, Font sideLabelFont,
		boolean arrows) {
		laidOut = false;
		lines = null;
		lines = new LineRange[100];
		titleFont = titFont;
		bodyFont = lineFont;
		footerFont = sideLabelFont;
		showArrows = arrows;

		titleHeight = (short) titleFont.getHeight();
		titleWidth = (short) titleFont.stringWidth(title);
		footerHeight = (short) footerFont.getHeight();
        footerWidth = (short) footerFont.stringWidth(footer);
		lineHeight = (short) (bodyFont.getHeight());

		maxLineWidth = width - 2;
		// The text area is the height left after the title and footer, each with one separating
		// pixel and 7 pixels of padding. For example, a height of 208, a title of 16 and a footer
		// of 14 leave 208-17-7-15-7 = 162, which at a line height of 15 gives 10 lines per page.
		textAreaHeight = height - (titleHeight + 1) - 0x7
				- (footerHeight + 1) - 0x7;
		linesPerPage = textAreaHeight / lineHeight;

		lineCount = 0;
		firstLine = 0;

		// Layout runs only if the character 'a' is narrower than a line; otherwise laidOut stays
		// false and paint leaves the screen untouched.
		if (bodyFont.charWidth('a') < maxLineWidth) {
			layoutText();
			laidOut = true;
			
		}
	}

	private void layoutText() {
		char[] buf = body.toCharArray();
		int bufLen = buf.length;
		// Empty text leaves lineCount at 0, but setup still sets laidOut, so only the background,
		// title and footer are painted.
		if (bufLen == 0)
			return;
		if (wrapMode == 1)
			wrapByWord(buf, bufLen);
		else
			wrapByChar(buf, bufLen);

		canScrollDown = lineCount > linesPerPage; // enable down scroll
	}

	private void wrapByChar(char[] buf, int bufLen) {
                int i,j,k;
                int lineWidth;
                char c;
		i = 0;
		lineCount = 0;
		// Each pass measures characters from j until it reaches a newline, the end of the text, or
		// a width of at least maxLineWidth, then records the line starting at j.
		while (i < bufLen && lineCount < 100) {
			j = i;
			lineWidth = 0;
			c = buf[i];
			while (c != '\n' && lineWidth < maxLineWidth && i < bufLen) {
				lineWidth += bodyFont.charWidth(c);
				i++;
				if (i != bufLen)
					c = buf[i];
			}

			// find a line
			lines[lineCount] = new LineRange();
			lines[lineCount].start = j;
			// If the last character pushed the width past the limit, it is left out (end = i - 2)
			// and i steps back so it starts the next line; a width exactly at the limit keeps
			// every measured character.
			if (lineWidth > maxLineWidth) {
				lines[lineCount].end = i - 2;
				lines[lineCount].hardBreak = false;
				i--;
			} else { // lineWidth <= maxLineWidth
				// A newline after some text closes the line without being included, and i++ skips
				// it; a newline at the start of a pass becomes a hardBreak line, which drawLines
				// leaves blank.
				if (c == '\n') {
					if (j == i) {
						lines[lineCount].end = i;
						lines[lineCount].hardBreak = true;
					} else {
						lines[lineCount].end = i - 1;
						lines[lineCount].hardBreak = false;
					}
					i++;
				} else {
					lines[lineCount].end = i - 1;
					lines[lineCount].hardBreak = false;
				}
			}
			lineCount++;
		}

	}

	private void wrapByWord(char[] buf, int bufLen) {
		int i;
                int j;
                int k = 0;
		int wordStart;
                int lineStart = 0;
                int wordWidth;
		int lineWidth;
		int lastBreak;
                char c;

		i = 0;
		lineWidth = 0;
		lastBreak = 0;
		wordStart = 0;
		lineCount = 0;

		// Each pass measures one word from i up to a space or newline, including the width of that
		// delimiter; lineWidth holds what is already on the line, and lastBreak holds the index of
		// its last space.
		while (i < bufLen && lineCount < 100) {
			c = buf[i];
			wordWidth = bodyFont.charWidth(c);
			while (c != ' ' && c != '\n' && wordWidth <= maxLineWidth
					&& i < bufLen) {
				i++;
				if (i < bufLen)
					c = buf[i];
				wordWidth += bodyFont.charWidth(c);
			}
			if (wordWidth > maxLineWidth) { // does not fit into one line?
				// The word alone overflows a line, so characters from wordStart are taken while
				// they still fit after lineWidth. The line is cut just before the first character
				// that does not fit, and scanning resumes there.
				j = wordStart;
				c = buf[j];
				wordWidth = bodyFont.charWidth(c);
				while (lineWidth + wordWidth <= maxLineWidth) {
					j++;
					if (j < bufLen)
						c = buf[j];
					wordWidth += bodyFont.charWidth(c);
				}
				lines[lineCount] = new LineRange();
				lines[lineCount].start = lineStart;
				lines[lineCount].end = j - 1;
				lines[lineCount].hardBreak = false;
				lineCount++;
				i = j;
				wordStart = j;
				lastBreak = j;
				lineStart = lastBreak;
				lineWidth = 0;
				continue;
			}

			if (!(c == '\n' && wordStart < i) && c != ' ' && i < bufLen) {
				if (c == '\n') {
					lines[lineCount] = new LineRange();
					lines[lineCount].start = lineStart;
					lines[lineCount].end = i;
					lines[lineCount].hardBreak = true;
					lineCount++;
					i++;
					wordStart = i;
					lastBreak = i;
					lineStart = lastBreak;
				}
				continue; // line break with no word before it
			}

			// word ends at a space, a line break or the end of the text
			if (lineWidth + wordWidth > maxLineWidth) { // can new word be scored in?
				lines[lineCount] = new LineRange();
				lines[lineCount].start = lineStart;
				lines[lineCount].end = lastBreak;
				lines[lineCount].hardBreak = false;
				lineCount++;
				i = lastBreak + 1;
				wordStart = i;
				lastBreak = i;
				lineStart = lastBreak;
				lineWidth = 0;
				continue; // break the line at the last space
			}

			// hit a line break
			if (c == '\n') {
				lines[lineCount] = new LineRange();
				lines[lineCount].start = lineStart;
				// The newline index is included in the range, and hardBreak stays false, so this
				// line is still drawn.
				lines[lineCount].end = i;
				lines[lineCount].hardBreak = false;
				lineCount++;
				lineWidth = 0;
				i++;
				wordStart = i;
				lastBreak = i;
				lineStart = lastBreak;
				continue;
			}

			// hit an end of text string, or a space that ends it
			if (i >= bufLen - 1) {
				lines[lineCount] = new LineRange();
				lines[lineCount].start = lineStart;
				// end = i - 1 drops a trailing space at the last index, or ends on the last
				// character when i has reached bufLen.
				lines[lineCount].end = i - 1;
				lines[lineCount].hardBreak = false;
				lineCount++;
				break;
			}

			// word fits, continue after the space
			lastBreak = i;
			lineWidth += wordWidth;
			i++;
			wordStart = i;
		}
	}

	private void drawTitle(Graphics g) {
		g.setColor(27, 61, 74);
		g.fillRect(0, 0, width, titleHeight);
		g.setColor(255, 255, 255);
		g.setFont(titleFont);
		g.setColor(255, 255, 255);
		// The title is centred by halving the width left over beside it and is drawn one pixel
		// below the top.
		g.drawString(title, (width - titleWidth) >> 1, 0x1, (Graphics.TOP | Graphics.LEFT));
	}

	private void drawUpArrow(Graphics g) {
		g.setColor(176, 3, 40);
                int midx, y1;
		midx = width >> 1;
		y1 = 1 + titleHeight + 2;
		// Upward arrow with its tip 3 pixels below the title bar and its base 4 pixels lower.
		g.fillTriangle(midx, y1, midx - 0x5, y1 + 0x4, midx + 0x6, y1 + 0x4);
	}

	private void drawLines(Graphics g) {
                int i, x, y, lineWidth;
		g.setColor(0, 0, 0);
		lineWidth = 0;
		// The first line starts at the same offset that setup subtracted above the text area: the
		// title, 1 pixel and 7 pixels of padding.
		y = titleHeight + 1 + 0x7;
		x = 0;

		for (i = 0; i < linesPerPage && firstLine + i < lineCount; i++) {
                        int lin = firstLine + i;
			// hardBreak lines are not drawn but still take a line's height, giving blank lines;
			// end is inclusive, hence end + 1 in substring.
			if (!lines[firstLine + i].hardBreak) {
                        g.drawString(body.substring(lines[lin].start,
                                        lines[lin].end + 1), 1, y, (Graphics.TOP | Graphics.LEFT));
			}
			y += lineHeight;
		}

	}

	public final void keyPressed(int key) {
		boolean needRepaint;
                int gameCode;

                needRepaint = false;
                // Keys are mapped through getGameAction, so scrolling follows the device's own
                // arrow key layout.
                gameCode=getGameAction(key);

		if (gameCode == Canvas.UP) {
			if (firstLine > 0) {
				firstLine--;
				if (firstLine == 0)
					canScrollUp = false;
				if (firstLine + linesPerPage < lineCount) {
					canScrollDown = true;
				}

				needRepaint = true;
			}
		} else if (gameCode == Canvas.DOWN) {
			// DOWN works only while a line lies below the page; for example, 14 lines at 10 per
			// page allow four steps down.
			if (firstLine + linesPerPage < lineCount) {
				firstLine++;
				if (firstLine + linesPerPage == lineCount) {
					canScrollDown = false;
				}
				if (firstLine > 0) {
					canScrollUp = true;
				}

				needRepaint = true;
			}
        } else if (key == -7) {
            game.showGame();
        }

		if (needRepaint) {
			repaint();
		}
        }

	private void drawDownArrow(Graphics g) {
        int midx,y1;
		g.setColor(176, 3, 40);
		midx = width >> 1;
		y1 = height - footerHeight - 3;
		// Downward arrow with its tip 3 pixels above the footer and its base 4 pixels higher.
		g.fillTriangle(midx, y1, midx - 0x6, y1 - 0x4, midx + 0x5, y1 - 0x4);
	}

	private void drawFooter(Graphics g) {
		g.setColor(255, 255, 255);
		g.setFont(footerFont);
		// The footer is right-aligned, one pixel in from the right and bottom edges.
		g.drawString(footer, width - footerWidth - 0x1, height - footerHeight
				- 0x1, (Graphics.TOP | Graphics.LEFT));
	}

	public final void paint(Graphics g) {
		if (!laidOut) {
			return;
		}

		g.setColor(23, 126, 123);
		g.fillRect(0, 0, width, height);
		drawTitle(g);
		if (showArrows && canScrollUp) {
			drawUpArrow(g);
		}
		drawLines(g);
		if (showArrows && canScrollDown) {
			drawDownArrow(g);
		}
		drawFooter(g);
	}

	/**
	 * One wrapped line: start and end are inclusive indexes into body, and hardBreak marks a line
	 * that is drawn blank.
	 */
	private static final class LineRange {
                public int start;
                public int end;
                public boolean hardBreak;
	}

}
