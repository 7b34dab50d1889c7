/*
 * Turns name fragments into resource IDs by building a resource name and calling getIdentifier in
 * the app's package. A failed lookup returns 0 and logs the name it tried.
 */
package com.pelrivo.android.paloma.library.util;

import android.content.Context;
import android.util.Log;

public class ResourceIdentifire {
	
	private static String TAG = "ResourceIdentifire";
	
	/**
	 * The name is "icon_stream_" plus icon. The lookup runs twice, once for the log check and once
	 * for the result, and 0 means no drawable exists.
	 */
	public static int getDrawableForStreamIcon(Context context, String icon){
		String resourceName = "icon_stream_" + icon;
		String packageName = context.getPackageName();
		if (context.getResources().getIdentifier(resourceName, "drawable", packageName) == 0) {
			Log.e(TAG, resourceName);
		}
		return context.getResources().getIdentifier(resourceName, "drawable", packageName);
	}


    private static int getDrawableForWeatherIcon(Context context, String iconName, boolean bg){
        String sizePref = "s";
        // bg selects the "b" variant, otherwise "s". For iconName "rain" with bg true, the name is
        // "weather_b_rain".
        if(bg)sizePref = "b";
        String resourceName = "weather"  + "_" + sizePref + "_" + iconName;
        String packageName = context.getPackageName();
        if (context.getResources().getIdentifier(resourceName, "drawable", packageName) == 0) {
            Log.e(TAG, resourceName);
        }
        return context.getResources().getIdentifier(resourceName, "drawable", packageName);
    }

    public static int getDrawableForWeatherIconBig(Context context, String iconName){
        return getDrawableForWeatherIcon(context, iconName,true);
    }
    public static int getDrawableForWeatherIconSmall(Context context, String iconName){
        return getDrawableForWeatherIcon(context, iconName,false);
    }
    public static int getStringForWeatherWind(Context context, String iconName){
        // The direction is lowercased, so "NW" looks up the string resource
        // "weather_wind_direction_nw". A null iconName throws before any lookup.
        String resourceName = "weather_wind_direction"  + "_" + iconName.toLowerCase();
        String packageName = context.getPackageName();
        if (context.getResources().getIdentifier(resourceName, "string", packageName) == 0) {
            Log.e(TAG, resourceName);
        }
        return context.getResources().getIdentifier(resourceName, "string", packageName);
    }


}
