package com.pelrivo.android.paloma.library.mediaplayer.DAB.type;

/**
 * A DAB service: its id and the frequency block that carries it.
 */
public class DABChannel {

    private final int frequencyBlock;
    private final int id;

    public DABChannel(int frequencyBlock, int id) {
        this.frequencyBlock = frequencyBlock;
        this.id = id;
    }

    public int getFrequencyBlock() {
        return frequencyBlock;
    }

    public int getId() {
        return id;
    }
}
