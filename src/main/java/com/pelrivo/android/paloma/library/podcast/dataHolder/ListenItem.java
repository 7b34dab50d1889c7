package com.pelrivo.android.paloma.library.podcast.dataHolder;

/**
 * The listening state of one podcast episode, kept by ListeningPreferences: the episode id, the
 * played flag, and the position and duration in seconds. Two items are equal when all four fields
 * are, so ListeningPreferences.remove finds a stored item.
 */
public class ListenItem {

    private int id;
    private boolean played;
    private int position;
    private int duration;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ListenItem)) {
            return false;
        }
        ListenItem other = (ListenItem) o;
        return id == other.id && played == other.played && position == other.position && duration == other.duration;
    }

    @Override
    public int hashCode() {
        return ((id * 31 + (played ? 1 : 0)) * 31 + position) * 31 + duration;
    }
}
