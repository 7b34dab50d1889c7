package com.pelrivo.android.library.play_services.fcm;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pelrivo.android.library.play_services.PlayServicesHelper;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.SettingsHelper;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class for Firebase Cloud Messages
 */
public class FCMHelper {
  private static final String TAG = "FCMHelper";
  private static final String SETTINGS_KEY_REGISTRATION_ID = "REGISTRATION_ID";

  /**
   * implement this in order to send FCM registrationId upwards to server
   */
  public interface IFCMRegistrationIdSender {
    void sendRegistrationId(Context context);
  }

  public FCMHelper() {
  }

  /**
   * check for FCM registration
   * 
   * @param context the context
   */
  public static void checkFCMRegistration(final Context context, final IFCMRegistrationIdSender fcmRegistrationIdSender) {
    // Without usable Play Services, nothing is stored and the sender is never called.
    if (PlayServicesHelper.checkPlayServices(context, null)) {
      registerInBackground(context, fcmRegistrationIdSender);
    } else {
      Log.i(TAG, "No valid Google Play Services APK found.");
    }
  }

  /**
   * Gets the current FCM registration id
   * 
   * @param context the context
   * @return registration ID from settings storage, or empty string if there is no existing registration ID.
   */
  public static String getRegistrationId(final Context context) {
    String registrationId = SettingsHelper.getString(context, SETTINGS_KEY_REGISTRATION_ID);
    if (StringUtils.isEmpty(registrationId)) {
      Log.i(TAG, "Registration not found.");
      // A missing id and an empty one both give "", so callers never receive null.
      return "";
    }
    return registrationId;
  }

  /**
   * Registers the application with FCM servers asynchronously.
   * <p>
   * Stores the registration ID in the settings storage.
   *
   * @param context the context
   * @param fcmRegistrationIdSender sends registrationId to BE
   */
  @SuppressWarnings("unchecked")
  private static void registerInBackground(final Context context, final IFCMRegistrationIdSender fcmRegistrationIdSender) {
    // This is asynchronous, so checkFCMRegistration returns before any token is stored or sent.
    FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
              @Override
              public void onComplete(@NonNull Task<InstanceIdResult> task) {
                // On failure, the stored id stays unchanged, no sender is called and nothing
                // retries here.
                if (!task.isSuccessful()) {
                  android.util.Log.w(TAG, "getInstanceId failed", task.getException());
                  return;
                }
                if (task.getResult() != null) {
                  // The token is stored before the sender runs because sendRegistrationId gets
                  // only the context. A sender reading getRegistrationId then sees the new token.
                  storeRegistrationId(context, task.getResult().getToken());
                  sendRegistrationIdToBackend(context, fcmRegistrationIdSender, task.getResult().getToken());
                }  else {
                  Log.e(TAG, "FCM REGISTRATION TOKEN NULL");
                }


              }

            });
  }

  /**
   * Hands the registration over to the given sender.
   */
  protected static void sendRegistrationIdToBackend(final Context context, final IFCMRegistrationIdSender fcmRegistrationIdSender, String regId) {
    // A null sender is allowed. The token has already been stored by then.
    if (fcmRegistrationIdSender == null) {
      Log.w(TAG, "no registrationId sender defined");
    } else {
      fcmRegistrationIdSender.sendRegistrationId(context);
    }
  }

  /**
   * Stores the registration ID in the settings storage.
   */
  protected static void storeRegistrationId(final Context context, final String regId) {
    SettingsHelper.set(context, SETTINGS_KEY_REGISTRATION_ID, regId);
  }
}
