package com.soltebex.util;

/**
 * A banner size in dp as the app asks for it. A width of -1 stands for the full screen width.
 */
public class MNGFrame {

    protected int width;
    protected int height;

    public MNGFrame(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
