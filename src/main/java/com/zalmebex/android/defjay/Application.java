/*
 * Subclasses the shared library's application class and fills in its hooks for this module: the
 * upload namespace, the resource helper, the module name, the FCM registration check and Firebase
 * setup.
 */
package com.zalmebex.android.defjay;

import com.google.firebase.FirebaseApp;
import com.zalmebex.android.defjay.util.ResourceHelper;
import com.pelrivo.android.library.play_services.fcm.FCMHelper;
import com.pelrivo.android.paloma.library.fcm.FCMRegistrationIdSender;

import net.gotev.uploadservice.UploadService;

public class Application extends com.pelrivo.android.paloma.library.Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void setNameSpaceForUploadService() {
        // Sets the upload service's static namespace to the application ID from the generated
        // build config.
        UploadService.NAMESPACE = BuildConfig.APPLICATION_ID;
    }

    @Override
    protected ResourceHelper getResourceHelperInternal() {
        // Returns a new helper on each call rather than a shared instance.
        return new com.zalmebex.android.defjay.util.ResourceHelper();
    }

    @Override
    protected String getModuleName() {
        return "defjay";
    }

    @Override
    protected void checkFCMRegistration() {
        // Passes a new registration ID sender on each call.
        FCMHelper.checkFCMRegistration(this, new FCMRegistrationIdSender());
    }

    @Override
    protected void initFirebase() {
        FirebaseApp.initializeApp(this);
    }
}
