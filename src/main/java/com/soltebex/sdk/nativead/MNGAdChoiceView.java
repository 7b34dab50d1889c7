package com.soltebex.sdk.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.soltebex.sdk.image.SafeImageView;
import com.soltebex.sdk.util.ClickType;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.HttpUtils;
import com.soltebex.sdk.util.SdkLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The ad-choice badge: its image is downloaded in the background and a tap opens the ad-choice
 * page in the browser.
 */
public class MNGAdChoiceView extends SafeImageView {

    private static final String TAG = MNGAdChoiceView.class.getSimpleName();

    public MNGAdChoiceView(Context context, final String imageUrl, final String clickUrl) {
        super(context);
        if (clickUrl != null && !clickUrl.isEmpty()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtils.openUrl(clickUrl, ClickType.EXTERNAL, getContext());
                }
            });
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = HttpUtils.openConnection(imageUrl);
                    InputStream in = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    SdkLogger.error(TAG, "ad choice image failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
