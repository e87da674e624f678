/*
 * Mutable holder for a position and a per-step delta; the no-argument constructor leaves all four
 * values at zero.
 */
package unnamed;

public class Position {

    public int posX;
    public int posY;
    public int deltaX;
    public int deltaY;

    public Position(int posX, int posY, int deltaX, int deltaY) {
        this.posX = posX;
        this.posY = posY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }

    public Position() {
    }

}
