package com.soltebex.util;

import java.util.Comparator;

/**
 * Orders beacons by priority, the lowest number first.
 */
public class BeaconComparator implements Comparator<Beacon> {

    @Override
    public int compare(Beacon first, Beacon second) {
        return Integer.compare(first.getPriority(), second.getPriority());
    }
}
