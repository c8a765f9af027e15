package de.pridatec.sdk;

// Actual image size (ROI and binning applied) and the sensor's full size.
public class GetSizesReturn {
    private final int x;
    private final int y;
    private final int xMax;
    private final int yMax;

    public GetSizesReturn(int x, int y, int xMax, int yMax) {
        this.x = x;
        this.y = y;
        this.xMax = xMax;
        this.yMax = yMax;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getxMax() {
        return xMax;
    }

    public int getyMax() {
        return yMax;
    }
}
