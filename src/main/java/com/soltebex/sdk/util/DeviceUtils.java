/*
 * Gathers device, network and app facts used to build ad requests, and offers helpers for
 * launching activities, converting screen units and placing views. Every method is static. The
 * only shared mutable state is the cached advertising ID and its limit-ad-tracking flag:
 * getAdvertisingId fills both on its first successful lookup, and isLimitAdTrackingEnabled only
 * reads the flag, so the flag stays false until that lookup has succeeded. The capability probes
 * all route through canResolveIntent, and openUrl launches through startActivitySafely.
 * replaceMacros fills URL placeholders from a request builder and from device values.
 */
package com.soltebex.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.soltebex.sdk.MNGInAppWebView;
import com.soltebex.sdk.MNGRequestBuilder;
import com.soltebex.sdk.MNGVideoPlayerActivity;
import com.soltebex.sdk.image.DebugSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

@SuppressWarnings("WeakerAccess") // Public API.
public class DeviceUtils {

    private final static String TAG = "o";

    /**
     * Cached after the first successful lookup. Once it is non-null, later calls return it without
     * asking the advertising ID client again, so it is not refreshed for the rest of the process
     * lifetime.
     */
    private static String advertisingId;
    /**
     * Set in the same step as advertisingId and never written anywhere else, so it reads false
     * until a lookup has succeeded.
     */
    private static boolean limitAdTracking;
    /**
     * Used with matches(), so the whole string must fit: one or two digits or exactly 100, then
     * '%'. '7%', '42%' and '100%' match; '101%' and '007%' do not.
     */
    private static Pattern percentPattern = Pattern.compile("((\\d{1,2})|(100))%");
    /**
     * Whole-string hh:mm:ss with an optional three-digit fraction. The separator before the
     * fraction is a regex '.', so any single character is accepted there: '00:01:30.500' and
     * '00:01:30,500' both match.
     */
    private static Pattern timePattern    = Pattern.compile("\\d{2}:\\d{2}:\\d{2}(.\\d{3})?");

    /**
     * When ACCESS_NETWORK_STATE is not granted this returns true without checking. Otherwise it
     * returns true only if an active network exists and reports itself connected.
     */
    public static boolean isNetworkAvailable(@NonNull final Context context) {
        int result = context.checkCallingOrSelfPermission(ACCESS_NETWORK_STATE);

        if (result == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm == null) {
                SdkLogger.debug(TAG, "Network availability reading error: System did not provide connectivity service.");
                return false;
            }

            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo == null) {
                return false;
            }

            return netInfo.isConnected();
        }

        // Be optimistic if we can't check the permission ...
        return true;

    }

    /**
     * Returns one of 'WIFI', '4G', '3G', '2G', 'UNKNOWN' or '-'. 'UNKNOWN' comes back when the
     * permission is missing, when a connected network is neither Wi-Fi nor mobile, or when the
     * mobile subtype is not listed. '-' means there is no connectivity service or no connected
     * network.
     */
    public static String getConnectionType(@NonNull final Context context) {

        String connType = "UNKNOWN";
        int    result   = context.checkCallingOrSelfPermission(ACCESS_NETWORK_STATE);

        if (result == PackageManager.PERMISSION_GRANTED) {

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                SdkLogger.warn(TAG, "Connection type reading error: System did not provide connectivity service.");
                return "-";
            }

            NetworkInfo active = cm.getActiveNetworkInfo();

            //internet is connected
            if (active != null && active.isConnected()) {
                if (active.getType() == ConnectivityManager.TYPE_WIFI) {
                    connType = "WIFI";
                } else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {

                    // Radio subtypes are grouped by generation: LTE gives 4G; 1xRTT, CDMA, EDGE,
                    // iDEN and GPRS give 2G; the EVDO, HSPA and UMTS families give 3G. Any other
                    // subtype falls through to the default.
                    switch (active.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            connType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            connType = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            connType = "3G";
                            break;
                        default:
                            connType = "UNKNOWN";
                            break;

                    }
                }
            } else {
                connType = "-";
            }
        }
        return connType;
    }

    /**
     * On first use this makes a blocking lookup through the advertising ID client. Any Throwable
     * is logged and an empty string is returned. A null info also yields an empty string without
     * caching anything, so a later call tries again.
     */
    public static String getAdvertisingId(Context context) {
        try {
            if (advertisingId != null) {
                return advertisingId;
            }
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (info != null) {
                advertisingId = info.getId();
                limitAdTracking = info.isLimitAdTrackingEnabled();
                return advertisingId;
            }
        } catch (Throwable e) {
            SdkLogger.error(TAG, "error geting AdvertisingId");
        }
        return "";
    }

    /**
     * Reads only the cached flag, so the result reflects the last successful getAdvertisingId
     * call, or false if none has succeeded.
     */
    public static boolean isLimitAdTrackingEnabled(Context context) {
        return limitAdTracking;
    }

    /**
     * Looks up this app's own package. If its ApplicationInfo can't be found, the name falls back
     * to 'unknown'.
     */
    public static String getAppName(@NonNull Context mContext) {
        String appName;
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(mContext.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            SdkLogger.error(TAG, "NameNotFoundException " + e.toString());
        }
        appName = (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");
        return appName;
    }


    /**
     * Checks whether any dialer handles an empty 'tel:' URI; nothing is dialed.
     */
    public static boolean canDial(@NonNull final Context context) {
        return canResolveIntent(context,
                new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:")));
    }

    /**
     * Checks whether an activity can view a bare 'sms:' URI; no message is composed.
     */
    public static boolean canSendSms(@NonNull final Context context) {
        final Uri smsUri = Uri.parse("sms:");

        return canResolveIntent(context,
                new Intent(Intent.ACTION_VIEW).setData(smsUri));
    }

    /**
     * Both conditions must hold: the storage must be mounted and the write permission granted. If
     * either is missing the result is false.
     */
    public static boolean isExternalStorageWritable(@NonNull final Context context) {
        final String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state)
                && context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("NewApi")
    public static boolean canInsertCalendarEvent(@NonNull final Context context) {
        // Asks whether any activity accepts an insert of the calendar event item MIME type.
        final Intent calendarIntent = new Intent(Intent.ACTION_INSERT)
                .setType("vnd.android.cursor.item/event");

        return canResolveIntent(context, calendarIntent);
    }

    /**
     * Returns the width in dp, truncated to an int. For example, 1080 px at densityDpi 480 is 1080
     * / (480 / 160) = 360.
     */
    public static int getScreenWidth(@NonNull final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) pxToDp(displayMetrics.widthPixels, context);
    }

    public static int getScreenHeight(@NonNull final Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) pxToDp(displayMetrics.heightPixels, context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getTotalMemory(Context context) {
        // Returns 0 when the activity service is unavailable. MemoryInfo.totalMem only exists from
        // Jelly Bean on, hence the TargetApi annotation.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            SdkLogger.error(TAG, "Total memory reading error: System did not provide activity service.");
            return 0;
        }

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        //totalMem  单位是 byte
        long memsize = memoryInfo.totalMem;

        SdkLogger.debug(TAG, " total memory : " + memsize);

        return memsize;
    }

    @SuppressLint("MissingPermission")
    public static Location getBestLocation(@NonNull Context context) {

        boolean hasfine = false;
        boolean hasIsAccessCoarseLocationvalid = false;

        // Fine location permission also allows the network provider.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            hasfine = true;
            hasIsAccessCoarseLocationvalid = true;
        } else if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            hasIsAccessCoarseLocationvalid = true;
        }

        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }

        // 1000 * 60 * 20 = 1,200,000 ms.
        final int MaxTime = 1000 * 60 * 20;  // 20 min max age
        final float MaxAccuracy = 1000;   // 1 km Accuracy

        // use GPS network
        Location locationGPS = null;
        Location locationNetwork = null;

        if (hasfine && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (locationGPS != null) {
                // abs() lets a fix time-stamped slightly ahead of the device clock still count as
                // fresh.
                long timeDelta = Math.abs(System.currentTimeMillis() - locationGPS.getTime());

                if (locationGPS.hasAccuracy() && locationGPS.getAccuracy() < MaxAccuracy
                        && timeDelta < MaxTime) {
                    return locationGPS;
                }
            }
        }

        if (hasIsAccessCoarseLocationvalid
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

            locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (locationNetwork == null) {
                return null;
            }

            long timeDelta = Math.abs(System.currentTimeMillis() - locationNetwork.getTime());
            if (locationNetwork.hasAccuracy() && locationNetwork.getAccuracy() < MaxAccuracy
                    && timeDelta < MaxTime) {
                return locationNetwork;
            }
        }
        return null;
    }


    /**
     * A bitwise test of any shared bit. hasFlag(0x30, 0x10) is true; hasFlag(0x30, 0x40) is false.
     */
    public static boolean hasFlag(int configChanges, int flag) {
        return (configChanges & flag) != 0;
    }

    /**
     * A threshold of -1 disables the check. Otherwise total RAM in GB, read from /proc/meminfo,
     * must be strictly greater than the threshold, so a device reporting exactly the threshold
     * fails. A failed read yields 0, which fails any positive threshold.
     */
    public static boolean hasEnoughMemory(@NonNull Context context, double MinMemorySize) {
        if (MinMemorySize == -1) {
            return true;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

            return (getTotalMemoryGb() > MinMemorySize);
        } else {
            return (getTotalMemoryGb() > MinMemorySize);
        }
    }

    /**
     * Returns null for null input or for anything without exactly three colon-separated parts, and
     * non-numeric parts throw NumberFormatException. Example: '01:02:03.5' gives 3,600,000 +
     * 120,000 + 3,500 = 3,723,500 ms. Seconds pass through a float and are truncated to whole
     * milliseconds, and 597 hours or more overflow the int.
     */
    public static Integer parseTimeToMillis(String time) {
        if (time == null) return null;
        String[] values = time.split(":");
        if (values.length != 3) return null;
        return Integer.parseInt(values[0]) * 60 * 60 * 1000 + Integer.parseInt(values[1]) * 60 * 1000 + (int)(Float.parseFloat(values[2]) * 1000);
    }

    /**
     * Builds a fixed WebKit-style string from the OS release, the default locale, the device model
     * and the build ID. The locale part is language-country in lower case, for example French in
     * Canada gives 'fr-ca'.
     */
    public static String getUserAgent() {
        String sysVersion = Build.VERSION.RELEASE, model = Build.MODEL, id = Build.ID;
        String locale = "en";

        Locale defaultLocale = Locale.getDefault();
        String language = defaultLocale.getLanguage();

        if (language != null) {
            // HTML-style of language code.
            locale = language.toLowerCase(Locale.getDefault());

            String country = defaultLocale.getCountry();

            if (country != null) {
                locale += "-" + country.toLowerCase(Locale.getDefault());
            }
        }

        // Use string format to generate WebView User Agent value.
        String userAgentFormat =
                "Mozilla/5.0 (Linux; U; Android %1$s; %2$s; %3$s Build/%4$s) AppleWebKit/533.1" +
                        " (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
        // Generate User Agent.
        return String.format(userAgentFormat, sysVersion, locale, model, id);
    }

    /**
     * Null or empty input is rejected before the pattern is tried.
     */
    public static boolean isValidTime(String time) {
        return !TextUtils.isEmpty(time) && timePattern.matcher(time).matches();
    }

    /**
     * Scales by densityDpi / 160 and returns 0 for a null context. For example, 10 dp at 320 dpi
     * gives 20 px.
     */
    public static float dpToPx(float dp, Context context){
        if(context == null) return 0.0f;

        return dp * (((float)context.getResources().getDisplayMetrics().densityDpi) / 160f);

    }

    /***
     * send HTTP call in background at best effort
     *
     * @param strUrl : http url to call
     */
    public static void callUrlInBackground(@NonNull final String strUrl) {

        // Starts a new thread for every call. Failures are only logged, and the caller gets no
        // result or completion signal.
        new Thread() {
            @Override
            public void run() {

                HttpURLConnection Hconnection = null;
                try {
                    URL url = new URL(strUrl);
                    Hconnection = (HttpURLConnection) url.openConnection();
                    // Opening the input stream is the step that sends the request and waits for
                    // the response. The body is not read before disconnect.
                    Hconnection.getInputStream();

                } catch (final Exception e) {
                    SdkLogger.error(TAG, "call Http URL background Exception " + e.toString());
                } finally {
                    if (Hconnection != null) {
                        Hconnection.disconnect();
                    }

                }
            }
        }.start();
    }

    public static boolean isPercentage(String percent) {
        // Null or empty input is rejected before the pattern is tried.
        return !TextUtils.isEmpty(percent) && percentPattern.matcher(percent).matches();
    }


    /**
     * Reads only the first line of /proc/meminfo and takes its last run of digits as a kB count.
     * Dividing by 1,048,576 (1024 * 1024) gives GB, so 'MemTotal: 3882560 kB' gives about 3.70. An
     * IOException returns 0.
     */
    public static double getTotalMemoryGb() {
        RandomAccessFile reader = null;
        String load = "";
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            load = reader.readLine();

            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(load);
            String value = "";
            // The loop keeps overwriting value, so the last number on the line wins.
            while (m.find()) {
                value = m.group(1);
            }

            reader.close();

            double totRam = Double.parseDouble(value);
            //Kb to Gb
            totRam = totRam / 1048576;
            SdkLogger.debug(TAG, " total memory : " + totRam);
            return totRam;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return 0.0;
    }

    /**
     * The inverse of dpToPx: 720 px at 320 dpi gives 720 / 2 = 360 dp. Returns 0 for a null
     * context.
     */
    public static float pxToDp(float px, Context context){

        if(context == null) return 0.0f;

        return px / (((float)context.getResources().getDisplayMetrics().densityDpi) / 160f);
    }


    /***
     * just to check if the app includes modules .... for example if the app include SOMA libs or not ...
     * @return true if class is available
     */
    public static boolean isClassAvailable(@NonNull String className) {

        // Class.forName also runs the static initializers of the class when it is found.
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            SdkLogger.warn(TAG, e.toString());
            return false;
        }

    }

    /**
     * Modifies the caller's intent: a context that is not an activity must start activities in a
     * new task, so the flag is added. Only ActivityNotFoundException is caught; other exceptions
     * from startActivity propagate.
     */
    public static boolean startActivitySafely(@NonNull Intent intent,
                                              @NonNull final Context context) {
        if (!(context instanceof Activity)) {
            // If it's not an activity context, we need to explicitly state this to open
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
            return true;

        } catch (final ActivityNotFoundException e) {
            SdkLogger.error(TAG, "make sure Activity was declared in manifest " + e.toString());
            return false;
        }
    }

    public static void setDebugMode(final boolean isDebugMode) {
        // Sets a process-wide static flag that every later reader of DebugSettings sees.
        DebugSettings.debugMode = isDebugMode;
    }

    public static boolean canResolveIntent(@NonNull Context context, @NonNull Intent intent) {
        // True when at least one activity matches. Flags of 0 mean matches are not limited to
        // activities with the default category.
        return context.getPackageManager()
                .queryIntentActivities(intent, 0).size() > 0;
    }

    /**
     * Decodes with the platform default charset and normalizes line endings. Every line, including
     * the last, ends with '\n', so 'a\r\nb' becomes 'a\nb\n'. Closing the reader also closes the
     * passed stream.
     */
    public static String readStreamToString(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        for (String line; (line = r.readLine()) != null; ) {
            sb.append(line).append("\n");
        }
        r.close();
        return sb.toString();
    }

    public static boolean canLaunchVideoPlayer(@NonNull Context context, @NonNull View view) {
        // Checks that the SDK's own video player activity is declared and can be resolved.
        Intent intent = new Intent(context, MNGVideoPlayerActivity.class);
        return canResolveIntent(context, intent);
    }

    /**
     * Throws for opaque URIs such as 'mailto:x'. Pairs are split on '&' and then on '='. A pair
     * that doesn't split into exactly two parts is dropped: 'flag', 'a=' (split discards the
     * trailing empty string) and 'a=b=c' all go. A repeated key keeps its last value, so
     * '?a=1&a=2' yields a=2. Decoding happens after splitting, so an encoded '&' or '=' survives
     * inside a key or value.
     */
    public static Map<String, String> parseQueryParams(Uri uri) {

        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        Map<String, String> queryParams = new HashMap<String, String>();

        String query = uri.getEncodedQuery();
        if (query != null) {
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] parts = pair.split("=");
                if (parts.length == 2) {
                    queryParams.put(Uri.decode(parts[0]), Uri.decode(parts[1]));
                }
            }
        }
        return queryParams;
    }

    /**
     * Opens {@code url} in the in-app web view, or in an external web browser or the appropriate
     * application for the specified {@code url} type.
     *
     * @return {@code true} if the client was able to launch an application to {@code url},
     * {@code false} otherwise.
     */
    public static boolean openUrl(@NonNull String url, @NonNull ClickType clickType, @NonNull Context context) {
        SdkLogger.debug(TAG, "do open Url :" + url);
        Intent i;
        // INAPP opens the SDK's web view activity with the URL in 'extra_url'. Every other click
        // type hands the URL to whatever activity handles ACTION_VIEW for its scheme.
        switch (clickType) {
            case INAPP:

                i = new Intent(context, MNGInAppWebView.class);
                i.putExtra("extra_url", url);
                break;
            default:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
        }
        return startActivitySafely(i, context);
    }


    /**
     * Combines the configuration orientation with the display rotation to produce an ActivityInfo
     * constant that can be used to lock the orientation.
     */
    public static int getScreenOrientation(@NonNull Activity activity) {
        final int rotation =
                activity.getWindowManager().getDefaultDisplay().getRotation();
        final int orientation = activity.getResources().getConfiguration().orientation;
        return mapOrientation(rotation, orientation);
    }

    @VisibleForTesting
    static int mapOrientation(int rotation, int orientation) {
        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270) {
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        SdkLogger.debug(TAG, "Unknown screen orientation. Defaulting to portrait.");
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Replaces a URL's macros according to a {@link MNGRequestBuilder}. Null {@code url} values
     * yield a null return value.
     */
    public static String replaceMacros(@Nullable String url, int adid,
                                       @Nullable String clickUrl,
                                       @NonNull MNGRequestBuilder adData,
                                       String sourceid) {

        // Substitution is literal String.replace in a fixed order, and values are inserted without
        // URL encoding. A value inserted earlier is rewritten by a later step if it contains that
        // later macro's text.
        if (null == url) {
            return null;
        }

        String replacedUrl = url;
        // Runs before the macro substitutions, so macros containing "soltebex:" would no longer
        // match.
        replacedUrl = replacedUrl.replace("soltebex:", "mngperf:");
        replacedUrl = replacedUrl.replace(UrlMacro.ADID.getMacro(), "" + adid);
        // A null sourceid makes replace throw NullPointerException. The same holds for any null
        // builder value used in the unconditional replacements further down.
        replacedUrl = replacedUrl.replace(UrlMacro.PUBLISHER_ID.getMacro(), sourceid);

        // The nanosecond clock divided to microseconds, so two calls within the same microsecond
        // get the same value.
        String rubiconRandomTmp = "" + System.nanoTime() / 1000;
        replacedUrl = replacedUrl.replace(UrlMacro.RANDOM_ID.getMacro(), rubiconRandomTmp);

        if (clickUrl != null) {
            replacedUrl = replacedUrl.replace(UrlMacro.CLICK.getMacro(), clickUrl);
        }
        String gender = ""; // unknown
        if (adData.getGender() != null) {
            gender = adData.getGender().getCode(); // m f
        }
        replacedUrl = replacedUrl.replace(UrlMacro.GENDER.getMacro(), gender);

        String age = ""; // Unknown
        if (adData.getAge() != null) {
            age = adData.getAge();
        }
        replacedUrl = replacedUrl.replace(UrlMacro.AGE.getMacro(), age);

        String Zip = "";//Unknown
        if (adData.getZip() != null)
            Zip = adData.getZip();
        replacedUrl = replacedUrl.replace(UrlMacro.ZIP.getMacro(), Zip);

        String Lat = ""; // unknown
        // A latitude or longitude of exactly 0 counts as unknown and leaves its macro empty.
        if (adData.getLat() != 0) {
            Lat = Double.toString(adData.getLat());
        }
        replacedUrl = replacedUrl.replace(UrlMacro.LAT.getMacro(), Lat);

        String Lan = ""; // unknown
        if (adData.getLon() != 0) {
            Lan = Double.toString(adData.getLon());
        }

        replacedUrl = replacedUrl.replace(UrlMacro.LAN.getMacro(), Lan);


        // From here on, every macro is replaced unconditionally, without the null checks used
        // above.
        replacedUrl = replacedUrl.replace(UrlMacro.DEVICEID.getMacro(), adData.getDeviceId());
        replacedUrl = replacedUrl.replace(UrlMacro.LOCAL.getMacro(), adData.getLocale());
        replacedUrl = replacedUrl.replace(UrlMacro.OSVERSION.getMacro(), Build.VERSION.RELEASE);
        replacedUrl = replacedUrl.replace(UrlMacro.OS.getMacro(), "Android");
        replacedUrl = replacedUrl.replace(UrlMacro.PACKAGE_NAME.getMacro(), adData.getPackageName());
        replacedUrl = replacedUrl.replace(UrlMacro.PLACEMENT_ID.getMacro(), adData.getPlacementId());
        replacedUrl = replacedUrl.replace(UrlMacro.CONNEXION.getMacro(), adData.getConnectionType());
        replacedUrl = replacedUrl.replace(UrlMacro.CARRIER.getMacro(), adData.getCarrier());

        return replacedUrl;
    }

    public static boolean hasEnoughMemory(Context context, double MinMemorySize, boolean unused) {
        return hasEnoughMemory(context, MinMemorySize);
    }

    /**
     * Both dimensions wrap content, and the view is pinned to one corner of a RelativeLayout
     * parent. Any position other than the three named cases goes to the top right, and a null
     * position throws NullPointerException from the switch.
     */
    public static RelativeLayout.LayoutParams createLayoutParams(AdPosition position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case BOTTOMLEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case BOTTOMRIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case TOPLEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                // Top right
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
        }
        return params;
    }


}
