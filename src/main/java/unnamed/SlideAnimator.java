/*
 * Holds the start, end, current coordinates, span and step counter for a slide, all as public
 * fields. start fills them in and sets step to 0, while reset clears only the current deltas.
 */
package unnamed;

public final class SlideAnimator extends Position {
    public int curX;
    public int curY;
    public int curDeltaX;
    public int curDeltaY;
    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int speed;
    public int spanX;
    public int spanY;
    public int steps;
    public int step;
    public boolean finished;

    public SlideAnimator() {
        super();
        reset();
    }

    public final void start(int sx, int sy, int ex, int ey, int sp) {
        endX = ex;
        endY = ey;

        startX = sx;
        startY = sy;
        curX = sx;
        curY = sy;

        speed = sp;
        spanX = ex - sx;
        spanY = ey - sy;

        // The step count depends on the horizontal span only: a start of 0, an end of 20 and a
        // speed of 8 give 19 / 8 + 2 = 4. A speed of 0 throws ArithmeticException.
        steps = (spanX - 1) / sp + 2;
        step = 0;
    }

    public final void reset() {
        curDeltaX = 0;
        curDeltaY = 0;
    }

}
