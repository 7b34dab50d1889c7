/*
 * Carries out native ad commands: turning a parameter map into a calendar-insert intent, saving an
 * image to the picture gallery, and opening a video player activity. Calendar parameters pass
 * through buildCalendarEventParams, which checks and converts the dates, the availability and a
 * recurrence rule built from frequency, interval and day lists. createCalendarEvent rethrows any
 * IllegalArgumentException from that step, including number-parse errors, as a plain Exception.
 * Image downloads ask for confirmation when the context is an Activity and then run
 * MNGDownloadImageTask. Its result reaches the listener stored by the latest downloadImage call,
 * and clearListener and the download callbacks lock on the handler, so clearing stops later
 * results.
 */
package com.soltebex.sdk.mraid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.widget.Toast;

import com.soltebex.sdk.MNGVideoPlayerActivity;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MNGMraidNativeHandler {

    private static final String TAG = "MNGMraidNativeHandler";

    public interface MraidCommandListener {
        void onSuccess();
        void onFailure(Exception ex);
    }

    /**
     * A single field shared by every pending download; each downloadImage call replaces it and
     * clearListener sets it to null.
     */
    private MraidCommandListener commandListener;

    public MNGMraidNativeHandler() {}

    /**
     * Returns an empty string when no frequency is given, which makes the caller leave out the
     * rule; otherwise each part ends with a semicolon. Example: weekly, interval 2 and daysInWeek
     * "1,3" give FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;.
     */
    private String buildRecurrenceRule(Map<String, String> params) throws IllegalArgumentException {
        StringBuilder rrule = new StringBuilder();
        if (!params.containsKey("frequency")) {
            return rrule.toString();
        }

        String frequency = params.get("frequency");
        // -1 means there is no INTERVAL part, so an explicit interval of -1 is dropped too. A
        // non-numeric interval throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        int interval = -1;
        if (params.containsKey("interval")) {
            interval = Integer.parseInt(params.get("interval"));
        }

        if ("daily".equals(frequency)) {
            rrule.append("FREQ=DAILY;");
            if (interval != -1) {
                rrule.append("INTERVAL=").append(interval).append(";");
            }
        } else if ("weekly".equals(frequency)) {
            rrule.append("FREQ=WEEKLY;");
            if (interval != -1) {
                rrule.append("INTERVAL=").append(interval).append(";");
            }
            if (params.containsKey("daysInWeek")) {
                String daysInWeek = formatWeekDays(params.get("daysInWeek"));
                if (daysInWeek == null) {
                    throw new IllegalArgumentException("invalid ");
                }
                rrule.append("BYDAY=").append(daysInWeek).append(";");
            }
        } else if ("monthly".equals(frequency)) {
            rrule.append("FREQ=MONTHLY;");
            if (interval != -1) {
                rrule.append("INTERVAL=").append(interval).append(";");
            }
            if (params.containsKey("daysInMonth")) {
                String daysInMonth = formatMonthDays(params.get("daysInMonth"));
                if (daysInMonth == null) {
                    throw new IllegalArgumentException();
                }
                rrule.append("BYMONTHDAY=").append(daysInMonth).append(";");
            }
        } else {
            throw new IllegalArgumentException("frequency is only supported for daily, weekly, and monthly.");
        }

        return rrule.toString();
    }

    /**
     * Maps ad fields to calendar intent extras. description becomes the title and summary the
     * event description, start and end become epoch milliseconds, and transparency selects free or
     * busy. Both description and start must be present, and an unparsable start or end throws
     * IllegalArgumentException.
     */
    @TargetApi(14)
    @SuppressWarnings("deprecation")
    private Map<String, Object> buildCalendarEventParams(Map<String, String> params) {
        Map<String, Object> eventParamsMap = new HashMap<String, Object>();

        if (!params.containsKey("description") || !params.containsKey("start")) {
            throw new IllegalArgumentException("Missing start and description fields");
        }

        eventParamsMap.put(Events.TITLE, params.get("description"));


        if (!params.containsKey("start") || params.get("start") == null) {
            throw new IllegalArgumentException("Invalid calendar event: start is null.");
        }
        Date startDate = parseDate(params.get("start"));
        if (startDate == null) {
            throw new IllegalArgumentException("Invalid calendar event: start time is malformed. Date format expecting (yyyy-MM-DDTHH:MM:SS-xx:xx) or (yyyy-MM-DDTHH:MM-xx:xx) i.e. 2013-08-14T09:00:01-08:00");
        }
        // beginTime and endTime are the extra names calendar apps read from an insert intent; the
        // values are stored as Long so they reach the intent as longs.
        eventParamsMap.put("beginTime", startDate.getTime());

        if (params.containsKey("end") && params.get("end") != null) {
            Date endDate = parseDate(params.get("end"));
            if (endDate == null) {
                throw new IllegalArgumentException("Invalid calendar event: end time is malformed. Date format expecting (yyyy-MM-DDTHH:MM:SS-xx:xx) or (yyyy-MM-DDTHH:MM-xx:xx) i.e. 2013-08-14T09:00:01-08:00");
            }
            eventParamsMap.put("endTime", endDate.getTime());
        }

        if (params.containsKey("location")) {
            String location = params.get("location");
            eventParamsMap.put(Events.EVENT_LOCATION, location);
        }

        if (params.containsKey("summary")) {
            String description = params.get("summary");
            eventParamsMap.put(Events.DESCRIPTION, description);
        }

        if (params.containsKey("transparency")) {
            String transparency = params.get("transparency");
            // Only the exact value "transparent" maps to free; any other string maps to busy, and
            // a null value throws NullPointerException, which the caller logs and rethrows.
            eventParamsMap.put(Events.AVAILABILITY, transparency.equals("transparent") ? Events.AVAILABILITY_FREE : Events.AVAILABILITY_BUSY);
        }

        String rrule = buildRecurrenceRule(params);
        if (!TextUtils.isEmpty(rrule)) {
            eventParamsMap.put(Events.RRULE, rrule);
        }

        return eventParamsMap;
    }


    /**
     * Throws a plain Exception for an unsupported device, a missing calendar app or bad
     * parameters, with the cause's toString as the message. Any other exception is logged and
     * rethrown unchanged.
     */
    public void createCalendarEvent(Context context, Map<String, String> params) throws Exception {
        if (!DeviceUtils.canInsertCalendarEvent(context)) {
            SdkLogger.debug(TAG, "unsupported action createCalendarEvent for devices pre-ICS");
            throw new Exception("Action is unsupported on this device (need Android version Ice Cream Sandwich or above)");
        }

        try {
            Map<String, Object> eventParamsMap = buildCalendarEventParams(params);
            Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
            // Times arrive as Long and availability as Integer; every other value, including null,
            // is passed as a String.
            for (String key : eventParamsMap.keySet()) {
                Object value = eventParamsMap.get(key);
                if (value instanceof Long) {
                    intent.putExtra(key, ((Long) value).longValue());

                } else if (value instanceof Integer) {
                    intent.putExtra(key, ((Integer) value).intValue());

                } else {
                    intent.putExtra(key, (String) value);
                }
            }
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {
            SdkLogger.error(TAG, "no calendar app installed");
            throw new Exception(e.toString());

        } catch (IllegalArgumentException e) {
            SdkLogger.error(TAG, "create calendar: invalid parameters " + e.getMessage());
            throw new Exception(e.toString());

        } catch (Exception e) {
            SdkLogger.error(TAG, "could not create calendar event");
            throw e;
        }
    }

    /**
     * The download starts only on Okay; Cancel or dismissing the dialog leaves the command
     * listener without any callback.
     */
    private void showSaveImageDialog(final Context context, final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Save Image")
                .setMessage("Download image to Picture gallery?")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startImageDownload(context, url);
                    }
                })
                .setCancelable(true);
        builder.show();
    }

    /**
     * The listener is stored before the storage check, so it is replaced even when this method
     * throws. An Activity context gets a confirmation dialog; any other context shows a toast and
     * downloads at once.
     */
    public void downloadImage(final Context context, final String url, MraidCommandListener listener) throws Exception {
        commandListener = listener;
        if (!DeviceUtils.isExternalStorageWritable(context)) {
            SdkLogger.debug(TAG,
                    "Error downloading file - the device does not have an SD card mounted, " +
                            "or the Android permission is not granted.");
            throw new Exception("Error downloading file  - the device does not have an SD card mounted, " +
                            "or the Android permission is not granted.");

        } else if (context instanceof Activity) {
            showSaveImageDialog(context, url);
        } else {
            Toast.makeText(context, "Downloading image to Picture gallery...", Toast.LENGTH_SHORT).show();
            startImageDownload(context, url);
        }
    }

    /**
     * Results arrive on the download thread; each callback locks on the handler, so clearListener
     * cannot null the listener between the check and the call.
     */
    public void startImageDownload(
            final Context context,
            final String url
    ) {
        new MNGDownloadImageTask(
                context,
                new MNGDownloadImageTask.DownloadImageAsyncTaskListener() {
                    @Override
                    public void onSuccess() {
                        SdkLogger.debug(TAG, "Image successfully saved.");
                        synchronized (MNGMraidNativeHandler.this) {
                            if (commandListener != null) {
                                commandListener.onSuccess();
                            }
                        }

                    }

                    @Override
                    public void onFailure() {
                        SdkLogger.debug(TAG, "Error downloading and saving image file.");
                        synchronized (MNGMraidNativeHandler.this) {
                            if (commandListener != null) {
                                commandListener.onFailure(new Exception("Error downloading and saving image file."));
                            }
                        }

                    }
                },
                url
        ).start();
    }

    public void clearListener() {
        synchronized (this) {
            commandListener = null;
        }
    }

    /**
     * Maps 0 (Sunday) through 6 (Saturday) to two-letter codes; any other number throws.
     */
    private String dayOfWeekCode(int dayOfWeek) throws IllegalArgumentException {
        switch (dayOfWeek) {
            case 0:
                return "SU";

            case 1:
                return "MO";

            case 2:
                return "TU";

            case 3:
                return "WE";

            case 4:
                return "TH";

            case 5:
                return "FR";

            case 6:
                return "SA";

            default:
                throw new IllegalArgumentException("invalid day of week " + dayOfWeek);
        }
    }

    /**
     * Parses a comma list of day numbers in which both 0 and 7 mean Sunday, drops repeats and
     * joins the codes. Example: "7,1,0" gives SU,MO, because 7 becomes 0 and the later 0 is a
     * repeat.
     */
    private String formatWeekDays(String days) throws IllegalArgumentException {
        StringBuilder montageCalendarString = new StringBuilder();
        boolean[] added = new boolean[7];

        String[] split = days.split(",");
        for (String day : split) {
            int day_i = Integer.parseInt(day);
            if (day_i == 7) day_i = 0;
            // dayOfWeekCode throws for numbers outside 0..6 before added is indexed, which keeps
            // the array access in range.
            String dayCode = dayOfWeekCode(day_i);
            if (!added[day_i]) {
                montageCalendarString.append(dayCode).append(",");
                added[day_i] = true;
            }
        }
        if (split.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the week if specifying repeating weekly");
        }

        // Removes the trailing comma left by the loop.
        montageCalendarString.deleteCharAt(montageCalendarString.length() - 1);
        return montageCalendarString.toString();
    }

    /**
     * Accepts -31 to 31 except 0; a negative value counts back from the end of the month in the
     * recurrence rule.
     */
    private String formatMonthDay(int month_i) throws IllegalArgumentException {
        if (month_i == 0 || month_i < -31 || month_i > 31) {
            throw new IllegalArgumentException("invalid day of month " + month_i);
        }
        return "" + month_i;
    }

    private String formatMonthDays(String days) throws IllegalArgumentException {
        StringBuilder montageCalendarString = new StringBuilder();
        // days range from -31 to 31, shifted by 31 to index the array
        boolean[] added = new boolean[63];

        String[] split = days.split(",");
        for (String month : split) {
            int month_i = Integer.parseInt(month);
            String monthDay = formatMonthDay(month_i);
            // Example: -1 lands at index 30 and 31 at index 62, the last slot.
            int olc = month_i + 31;
            if (!added[olc]) {
                montageCalendarString.append(monthDay).append(",");
                added[olc] = true;
            }
        }
        if (split.length == 0) {
            throw new IllegalArgumentException("must have at least 1 day of the month if specifying repeating weekly");
        }

        montageCalendarString.deleteCharAt(montageCalendarString.length() - 1);
        return montageCalendarString.toString();
    }

    /**
     * The URL reaches the player activity in the video_url extra; NEW_TASK allows a context that
     * is not an Activity.
     */
    public void openVideoPlayer(Context context, String url) {
        Intent intent = new Intent(context, MNGVideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("video_url", url);
        DeviceUtils.startActivitySafely(intent, context);
    }

    /**
     * Tries each pattern in order with a fresh formatter, returning the first successful parse, or
     * null when none matches; parse errors are swallowed.
     */
    private Date parseDate(String dateString) {
        Date date = null;
        for (String dateFormat : DATE_FORMATS) {
            try {
                date = new SimpleDateFormat(dateFormat, Locale.US).parse(dateString);
                if (date != null) {
                    return date;
                }
            } catch (ParseException e) {}
        }
        return date;
    }

    /**
     * Read only by parseDate, in array order, with the pattern that has seconds tried first.
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
            "yyyy-MM-dd'T'HH:mmZZZZZ"
    };
}
