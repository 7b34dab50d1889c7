// Stand-in for the madvertise location library: takes its configuration and collects no location.
package com.madvertiselocation;

public class MadvertiseLocation {

    public static void with(MadvertiseLocationBuilder configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A configuration is required");
        }
    }
}
