/*
 * Holds the sizing and targeting state shared by the ad views. Each constructor fixes the view's
 * layout size in pixels from a size given in dp. The targeting getters and setters keep optional
 * values that stay null until a caller sets them. Subclasses also get a main-thread Handler and
 * protected fields for the request task and the screen-state receiver.
 */
package com.soltebex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.widget.FrameLayout;

import com.soltebex.sdk.util.AdTargeting;
import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.MNGAdSize;

public abstract class BaseAdView extends FrameLayout {

	protected String placementId;
	protected String age = null;
	protected int width;
	protected int height;
	protected Location location = null;
	protected String zip = null;
	protected AdTargeting gender = null;
	protected String keyWords = null;
	protected MNGAdSize adSize;
	protected BroadcastReceiver screenStateReceiver;
	protected Handler handler;
	protected MNGRequestAdTask requestTask;
	
	public BaseAdView(Context context, String placementId, MNGAdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        // A width of -1 means full screen width. The MNGAdSize passed in is itself changed, so the
        // caller sees the new width.
        if (adSize.getWidth() == -1) {
        	adSize.setWidth(DeviceUtils.getScreenWidth(context));
        }
        // The Handler is bound to the main looper, so work posted through it runs on the UI thread
        // whichever thread builds the view.
        handler = new Handler(context.getMainLooper());

        int desiredWidth = (int) DeviceUtils.dpToPx(adSize.getWidth(), context);
        int desiredHeight = (int) DeviceUtils.dpToPx(adSize.getHeight(), context);
        LayoutParams params = new LayoutParams(desiredWidth, desiredHeight);
        setLayoutParams(params);
	}

	/**
	 * This size variant stores width and height in fields and leaves adSize null; -1 for width
	 * again means screen width.
	 */
	public BaseAdView(Context context, String placementId, int width, int height) {
		super(context);
		this.placementId = placementId;
		if (width == -1) {
			width = DeviceUtils.getScreenWidth(context);
		}
		this.width = width;
		this.height = height;
		handler = new Handler(context.getMainLooper());
		
		int desiredWidth = (int) DeviceUtils.dpToPx(width, context);
		int desiredHeight = (int) DeviceUtils.dpToPx(height, context);
		LayoutParams params = new LayoutParams(desiredWidth, desiredHeight);
		setLayoutParams(params);
	}

	public String getAge() {
		return age;
	}

	public AdTargeting getGender() {
		return gender;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public Location getLocation() {
		return location;
	}

	public String getZip() {
		return zip;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setGender(AdTargeting gender) {
		this.gender = gender;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
