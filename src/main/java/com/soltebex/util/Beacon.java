/*
 * Holds a beacon's priority, adapter, id and params exactly as given to the constructor;
 * BeaconComparator orders beacons by the priority. The params map is kept by reference, so changes
 * made through its getter show in the beacon.
 */
package com.soltebex.util;

import java.util.HashMap;

/**
 * One beacon entry of the dispatcher configuration.
 */
public class Beacon {

    private final int priority;
    private final String adapter;
    private final String id;
    private final HashMap<String, String> params;

    public Beacon(int priority, String adapter, String id, HashMap<String, String> params) {
        this.priority = priority;
        this.adapter = adapter;
        this.id = id;
        this.params = params;
    }

    public int getPriority() {
        return priority;
    }

    public String getAdapter() {
        return adapter;
    }

    public String getId() {
        return id;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
