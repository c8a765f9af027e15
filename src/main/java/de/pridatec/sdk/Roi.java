/*
 * Stores four final int coordinates, set once by the constructor and only read back through the
 * getters.
 */
package de.pridatec.sdk;

// Region of interest, corners 1-based and inclusive.
public class Roi {
    private final int x0;
    private final int y0;
    private final int x1;
    private final int y1;

    /**
     * Takes the values as given, with no check on range or order.
     */
    public Roi(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public int getX0() {
        return x0;
    }

    public int getY0() {
        return y0;
    }

    public int getX1() {
        return x1;
    }

    public int getY1() {
        return y1;
    }
}
