package com.soltebex.sdk.util;

import com.soltebex.util.MNGFrame;

/**
 * The size of an ad view in dp. Unlike {@link MNGFrame} it is owned by one view, which writes the
 * real screen width into it when the width is -1.
 */
public class MNGAdSize extends MNGFrame {

    public MNGAdSize(int width, int height) {
        super(width, height);
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
