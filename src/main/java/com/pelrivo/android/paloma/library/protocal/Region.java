/*
 * Describes a region setting: a map of available regions, a current region and a temporary one,
 * and whether a region check is needed.
 */
package com.pelrivo.android.paloma.library.protocal;

import java.util.HashMap;

public interface Region {

    /**
     * Preference key names; what is stored under them is left to implementers.
     */
    public static final String REGION_PREFERENCE_KEY = "REGION_PREFERENCE_KEY";
    public static final String REGION_TEMP_PREFERENCE_KEY = "REGION_TEMP_PREFERENCE_KEY";
    public final static String REGION_CHECK_NEEDED = "REGION_CHECK_NEEDED";

    public boolean shouldCheck();

    public HashMap<String, String> getRegions();

    public void setRegions(HashMap<String, String> regions);

    public String getCurrentRegion();

    public String getTempRegion();

    public String getCurrentRegionKey();

    public void setTempRegionKey(String region);

    public void setCurrentRegionKey(String region);
}
