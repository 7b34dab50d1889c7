/*
 * Runs the front camera and the Umoove engine as one shared instance, sends each preview frame to
 * the engine and passes the engine's updates to an outside listener on the UI thread. getInstance
 * checks the camera permission and builds the instance. Construction probes the front camera's
 * preview sizes, creates the engine and attaches a TextureView to the activity. startSensors opens
 * the camera once the texture surface exists, or defers the open through cameraRequest until the
 * surface arrives. Each preview frame reuses one buffer. An optional Timer blends cursor or
 * direction values with a 0.7 exponential filter, and terminate clears the shared instance.
 */
package com.soltebex.sdk.umoove;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.soltebex.sdk.util.SdkLogger;
import com.umoove.all.UmooveEngine;
import com.umoove.all.UmooveListener;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UmooveManager implements PreviewCallback, SurfaceTextureListener, UmooveListener {

	private static final String TAG = "FaceDetectionTAG";

	/**
	 * Sets the timer period by integer division: 1000 / 60 gives a tick every 16 ms.
	 */
	private static final int SMOOTHING_FPS = 60;
	/**
	 * Weight kept from the previous smoothed value: new = 0.7 * old + 0.3 * latest, so an old 100
	 * and a latest 200 give 130.
	 */
	private static final float smoothing_filter_coef = 0.7F;

	/**
	 * Stays set from the first successful getInstance until terminate nulls it.
	 */
	private static UmooveManager umooveManagerInstance;
	private Activity thisActivity;
	
	private UmooveEngine umooveEngine;
	private UmooveListener externalUmooveListener;

	private Camera mCamera;
	private TextureView mTextureView;
	/**
	 * surfaceReady follows the texture callbacks, cameraInUse stops a second open, and
	 * cameraRequest remembers a start asked for before the surface existed so
	 * onSurfaceTextureAvailable can replay it.
	 */
	private boolean surfaceReady = false;
	private boolean cameraInUse = false;
	private boolean cameraRequest = false;

	private boolean umooveEngineAvailable = false;
	/**
	 * Set when the front camera lists an exact 30000..30000 range; preview fps ranges are scaled
	 * by 1000.
	 */
	private boolean force_30fps = false;

	/**
	 * Width over height of the chosen preview size: 320x240 gives 1.333. Used to size the texture
	 * view and the engine display window.
	 */
	private static float frameRatio;

	private float FOV_H;
	private float FOV_V;

	/**
	 * Last display rotation seen; -1 marks a fresh start so the first frame does not trigger an
	 * engine restart.
	 */
	private int rotation;

	/**
	 * Single preview buffer, re-queued after every frame.
	 */
	private byte[] mBuffer;

	private int cameraWidth;
	private int cameraHeight;
	private DisplayMetrics displayMetrics;
	private Display display;
	private Point size = new Point();

	private static List<Size> previewSizes;

	private int smoothDirectionX;
	private int smoothDirectionY;
	private float smoothCursorX;
	private float smoothCursorY;

	private Timer cursorSmoothingTimer;
	private boolean useSmoothingTimer = false;
	private boolean isTracking = false;
	private boolean auto_start;
	private boolean displayFrames;
	private boolean isDirectionEnable = false;
	private boolean isCursorEnable = false;

	private int directionX;
	private int directionY;
	private float cursorX;
	private float cursorY;

	/**
	 * Counts engine updates since the last pause or timer start; the timer only begins filtering
	 * after two have arrived.
	 */
	private int cursorInfoCounter = 0;
	private int directionInfoCounter = 0;

	// For listener update
    private int stateUpdate;
    private int absolutePosX;
    private int absolutePosY;

	// test to display supported resolutions in a string
	private String previewSizesString = "";

	private UmooveManager(Activity thisActivity, UmooveListener externalUmooveListener, int size, boolean displayFrames) throws NullPointerException, IllegalArgumentException {
		this.thisActivity = thisActivity;
		this.externalUmooveListener = externalUmooveListener;
		this.displayFrames = displayFrames;
		displayMetrics = thisActivity.getResources().getDisplayMetrics();
		display = thisActivity.getWindowManager().getDefaultDisplay();
		
		mTextureView = new TextureView(thisActivity);
		mTextureView.setSurfaceTextureListener(this);

		// Asks for 320x240. As side effects this fills cameraWidth, cameraHeight, FOV_H, FOV_V,
		// previewSizes and frameRatio, which the engine creation below reads, so it must run
		// first.
		if(getCameraSupportedResolution(320, 240)) {
			try {
				umooveEngine = UmooveEngine.getInstance(thisActivity, thisActivity.getWindowManager().getDefaultDisplay(), 
					previewSizes, FOV_H, FOV_V, cameraWidth, cameraHeight, (UmooveListener) this, size);

				// A visible view spans the full width with height width * frameRatio, e.g. 1080 *
				// 1.333 = 1440. Otherwise a 1x1 transparent view is still added because the camera
				// preview needs its SurfaceTexture.
				if(this.displayFrames) {
					thisActivity.addContentView(mTextureView, new LayoutParams(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * frameRatio), Gravity.TOP));
				}
				else {
					thisActivity.addContentView(mTextureView, new LayoutParams(1, 1));
					mTextureView.setAlpha(0);
				}

				umooveEngineAvailable = true;
			} catch (Exception e) {
				SdkLogger.error(TAG, "Umoove engine failed: "+e);
				umooveEngineAvailable = false;
			}
		}
		else {
			umooveEngineAvailable = false;
		}
	}

	/**
	 * A targetWidth of 0 picks the largest size, -1 the smallest, and any other value an exact
	 * match or the smallest size at least that large in both dimensions. It briefly opens the
	 * first front camera to read parameters. With no front camera, or a failed open, it returns
	 * false and leaves cameraWidth and cameraHeight at -1.
	 */
	private boolean getCameraSupportedResolution(int targetWidth, int targetHeight) {
		// check if user defined maximum or minimum support resolution
		boolean resolutionMax = false;
		if (targetWidth == 0) {
			resolutionMax = true;
		}

		boolean resolutionMin = false;
		if (targetWidth == -1) {
			resolutionMin = true;
		}

		Camera.Parameters parameters = null;
		int minx = 9999;
		int miny = 9999;
		int maxx = -1;
		int maxy = -1;
		cameraWidth = -1;
		cameraHeight = -1;
		boolean resolutionFound = false;
		Camera.CameraInfo info = new Camera.CameraInfo();
		int frontFacingCameraIndex = 0;
		int numOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numOfCameras; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				frontFacingCameraIndex = i;
				try {
					Camera camera = Camera.open(frontFacingCameraIndex);
					parameters = camera.getParameters();
					camera.release();
					FOV_H = parameters.getHorizontalViewAngle();
					FOV_V = parameters.getVerticalViewAngle();
				} catch (RuntimeException e) {
					parameters = null;
				}
				break;
			}
		}
		if (parameters != null) {
			int cursorDiffx = 9999;
			int cursorDiffy = 9999;
			previewSizes = parameters.getSupportedPreviewSizes();
			previewSizesString = "";
			for (int j = 0; j < previewSizes.size(); j++) {
				if (resolutionMax || resolutionMin) {
					if (resolutionMax) {
						// A size replaces the best so far when either dimension is larger:
						// (640,480) then (320,720) ends on (320,720) because its height is bigger.
						if (maxx < previewSizes.get(j).width || maxy < previewSizes.get(j).height) {
							maxx = previewSizes.get(j).width;
							maxy = previewSizes.get(j).height;
							cameraWidth = maxx;
							cameraHeight = maxy;
							resolutionFound = true;
						}
					}
					if (resolutionMin) {
						if (minx > previewSizes.get(j).width || miny > previewSizes.get(j).height) {
							minx = previewSizes.get(j).width;
							miny = previewSizes.get(j).height;
							cameraWidth = minx;
							cameraHeight = miny;
							resolutionFound = true;
						}
					}
				} else {
					// An exact match sets both diffs to 0, which blocks the near-match branch for
					// the rest of the loop.
					if (previewSizes.get(j).width == targetWidth &&
							previewSizes.get(j).height == targetHeight) {
						cameraWidth = previewSizes.get(j).width;
						cameraHeight = previewSizes.get(j).height;
						resolutionFound = true;
						cursorDiffx = 0;
						cursorDiffy = 0;
					} else if (cursorDiffx != 0 && cursorDiffy != 0 &&
							previewSizes.get(j).width >= targetWidth &&
							previewSizes.get(j).width < cursorDiffx &&
							previewSizes.get(j).height >= targetHeight &&
							previewSizes.get(j).height < cursorDiffy) {
						cameraWidth = previewSizes.get(j).width;
						cameraHeight = previewSizes.get(j).height;
						cursorDiffx = cameraWidth;
						cursorDiffy = cameraHeight;
						resolutionFound = true;
					}
				}
				previewSizesString = previewSizesString + ("(" +
						previewSizes.get(j).width + "," + previewSizes.get(j).height + ") ");
			}

			List<int[]> listOfFps = parameters.getSupportedPreviewFpsRange();
			for (int i=0; i < listOfFps.size(); i++) {
				if (listOfFps.get(i)[0] == 30000 && listOfFps.get(i)[1] == 30000) {
					force_30fps = true;
				}
			}

		}
		if (resolutionFound) {
			previewSizesString = "chose: " + cameraWidth + "," + cameraHeight + " out of: " + previewSizesString;
		}
		// When nothing was found, -1 / -1 gives 1.0.
		frameRatio = (float)(cameraWidth) / cameraHeight;
		return resolutionFound;
	}

	/**
	 * On API 23 and later this returns null without the CAMERA permission. Once an instance
	 * exists, later calls return it and ignore their arguments.
	 */
	public static UmooveManager getInstance(Activity activity, UmooveListener externalUmooveListener, boolean displayFrames, int size) throws NullPointerException, IllegalArgumentException {
		if(umooveManagerInstance == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!(activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
					SdkLogger.error(TAG, "missing permissions CAMERA");
					return null;
				}
			}
			
			umooveManagerInstance = new UmooveManager(activity, externalUmooveListener, size, displayFrames);
		}
		
		return umooveManagerInstance;
	}

	/**
	 * Creates a timer only when none exists. It resets the smoothed and raw values to the centre
	 * of size or to zero, then runs timerTask at once and every 16 ms on the timer's own thread.
	 */
	private void initSmoothingTimer() {
		if(cursorSmoothingTimer == null) {
			cursorSmoothingTimer = new Timer();
			smoothCursorX = size.x / 2;
			smoothCursorY = size.y / 2;
			cursorX = size.x / 2;
			cursorY = size.y / 2;
			cursorInfoCounter = 0;
			directionInfoCounter = 0;

			smoothDirectionX = 0;
			smoothDirectionY = 0;

			final int SMOOTHING_TIME_MILLIS = 1000 / SMOOTHING_FPS;

			cursorSmoothingTimer.schedule(new TimerTask() {
				@Override
				public void run() { timerTask();; }
			}, 0, SMOOTHING_TIME_MILLIS);
		}
	}

	/**
	 * Returns the first front camera found, or null if there is none or opening throws.
	 */
	private Camera openFrontFacingCameraGingerbread() {
	    int cameraCount = 0;
	    Camera cam = null;
	    
	    try {
		    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		    cameraCount = Camera.getNumberOfCameras();
		    for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
		        Camera.getCameraInfo(camIdx, cameraInfo);
		        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	                cam = Camera.open(camIdx);
	                break;
		        }
		    }
	    } catch (RuntimeException e) {
	    	SdkLogger.warn(TAG, "opening camera unsuccessful: "+e);
	    	return null;
	    }

	    return cam;
	}

	/**
	 * Runs on the preview-callback path. A rotation change, unless rotation is -1 after a reset,
	 * stops the engine, relayouts the view and restarts it with the last auto_start value. An
	 * engine exception is logged and that frame is dropped.
	 */
	private void setFrameForProcess(byte[] frame) {
		Log.i("UMOOVE", "New frame");
		if(umooveEngineAvailable) {
			int rot = display.getRotation();

			if(rot != rotation && rotation != -1) {
				umooveEngine.stop();
				updateViewRotation();
				umooveEngine.start(auto_start);
			}

			rotation = rot;

			try {
				umooveEngine.setFrameForProcess(frame, rot);
				Log.i("UMOOVE", "Sent new frame for process");
			}
			catch (Exception e) {
				Log.i("UMOOVE", "Exeption sending frame for process: "+e.getMessage());
			}
		}
	}
	
	private void startCamera(int startWidth, int startHeight) {
		// Without a surface this only records cameraRequest; the actual open happens in
		// onSurfaceTextureAvailable.
		if(surfaceReady) {
			if(!cameraInUse) {
				cameraInUse = true;
				mCamera = openFrontFacingCameraGingerbread();

				if (mCamera != null) {

					Camera.Parameters params = mCamera.getParameters();

					if (force_30fps) {
						params.setPreviewFpsRange(30000, 30000);
					}

					if(umooveEngine.getSetRecordingFlag()) {
						params.setRecordingHint(true);
					}

					params.setPreviewSize(cameraWidth, cameraHeight);
					mCamera.setParameters(params);

					// Buffer size is width * height * bits per pixel / 8, e.g. 320 * 240 * 12 / 8
					// = 115200 bytes for a 12-bit format such as NV21.
					mBuffer = new byte[(cameraWidth * cameraHeight * ImageFormat.getBitsPerPixel(mCamera.getParameters().getPreviewFormat())) / 8];
					mCamera.addCallbackBuffer(mBuffer);
					mCamera.setPreviewCallbackWithBuffer(this);
					// Portrait default; updateViewRotation corrects it after the preview starts,
					// which requires mCamera to be non-null.
					mCamera.setDisplayOrientation(90);

					try {
						mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
					} catch (IOException ioe) {
						Log.i("UMOOVE", "Exception attaching surface");
					}

					try {
						mCamera.startPreview();
						updateViewRotation();
					} catch (Exception e) {
						SdkLogger.warn(TAG, "Was not able to start preview: "+e);
					}

					SdkLogger.warn("UMOOVE", "Opened camera: " + cameraWidth + "," + cameraHeight);
					Log.i("UMOOVE", "Opened camera: " + cameraWidth + "," + cameraHeight);
				}
			}
		}
		else {
			cameraRequest = true;
		}
	}

	/**
	 * First reports state 2, which clears isTracking and tells the listener. The preview callback
	 * is removed before stopping so no frame arrives during release.
	 */
	private void stopCamera() {
		UMStateUpdate(2);
		if(mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}

		cameraInUse = false;
	}

	/**
	 * Runs on the timer thread. Directions take precedence over cursor when both are enabled.
	 * Before two engine updates the outputs hold zero or the centre. Once filtering starts, a
	 * direction of 10 from 0 gives int(3) = 3, then int(2.1 + 3) = 5.
	 */
	private void timerTask() {
		// Update cursor/ direction smoothed
		if(isTracking) {
			if(isDirectionEnable) {
				if(directionInfoCounter < 2) {
					smoothDirectionX = 0;
					smoothDirectionY = 0;
					directionX = 0;
					directionY = 0;
				}
				else {
					smoothDirectionX = (int)(smoothing_filter_coef * (float)(smoothDirectionX) + (1 - smoothing_filter_coef) * (float)(directionX));
					smoothDirectionY = (int)(smoothing_filter_coef * (float)(smoothDirectionY) + (1 - smoothing_filter_coef) * (float)(directionY));
				}

				thisActivity.runOnUiThread(new Runnable () { 
					@Override 
					public void run () {
						externalUmooveListener.UMDirectionUpdate(smoothDirectionX, smoothDirectionY); 
					} 
				});
			}
			else if(isCursorEnable) {
				if(cursorInfoCounter < 2) {
					smoothCursorX = size.x / 2;
					smoothCursorY = size.y / 2;
					cursorX = size.x / 2;
					cursorY = size.y / 2;
				}
				else {
					smoothCursorX = smoothing_filter_coef * smoothCursorX + (1 - smoothing_filter_coef) * cursorX;
					smoothCursorY = smoothing_filter_coef * smoothCursorY + (1 - smoothing_filter_coef) * cursorY;
				}

				thisActivity.runOnUiThread(new Runnable () { 
					@Override 
					public void run () {
						externalUmooveListener.UMCursorUpdate(smoothCursorX, smoothCursorY); 
					} 
				});
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] frame, Camera camera) {
		if(umooveEngineAvailable) {
			umooveManagerInstance.setFrameForProcess(frame);
		}
		
		camera.addCallbackBuffer(mBuffer);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		surfaceReady = true;
		if(cameraRequest) {
			startCamera(cameraWidth, cameraHeight);
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		stopCamera();
		surfaceReady = false;

		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * Only acts when frames are displayed. It adds the engine's rotation offset to the display
	 * rotation mod 4: rotation 3 plus offset 2 gives 1, so orientation 0 and a landscape view
	 * heightPixels * frameRatio wide. It also refreshes rotation.
	 */
	private void updateViewRotation() {
		if(displayFrames) {
			if(umooveEngineAvailable) {
				rotation = display.getRotation();
				int rotationForView = (rotation + umooveEngine.getDeviceRotationAdd()) % 4;
				if(rotationForView == 0){ // Rotation 0
					mCamera.setDisplayOrientation(90);
					mTextureView.setLayoutParams(new LayoutParams(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * frameRatio), Gravity.TOP));
					umooveEngine.SetDisplayWindow(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * frameRatio));
				}
				else if(rotationForView == 1){ // Rotation 90
					mCamera.setDisplayOrientation(0);
					mTextureView.setLayoutParams(new LayoutParams((int)(displayMetrics.heightPixels * frameRatio), displayMetrics.heightPixels, Gravity.TOP));
					umooveEngine.SetDisplayWindow((int)(displayMetrics.heightPixels * frameRatio), displayMetrics.heightPixels);
				}
				else if(rotationForView == 2){ // Rotation 180
					mCamera.setDisplayOrientation(270);
					mTextureView.setLayoutParams(new LayoutParams(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * frameRatio), Gravity.TOP));
					umooveEngine.SetDisplayWindow(displayMetrics.widthPixels, (int)(displayMetrics.widthPixels * frameRatio));
				}
				else if(rotationForView == 3){ // Rotation 270
					mCamera.setDisplayOrientation(180);
					mTextureView.setLayoutParams(new LayoutParams((int)(displayMetrics.heightPixels * frameRatio), displayMetrics.heightPixels, Gravity.TOP));
					umooveEngine.SetDisplayWindow((int)(displayMetrics.heightPixels * frameRatio), displayMetrics.heightPixels);
				}
			}
		}
	}

	/*************************** UmooveListener Override ******************************/

	@Override
	public void UMAbsolutePositionUpdate(int x, int y) {
		// Stored in fields the posted runnable reads when it runs, so the listener may get a later
		// value if updates arrive faster than the UI thread.
		this.absolutePosX = x;
		this.absolutePosY = y;

		thisActivity.runOnUiThread(new Runnable () { 
			@Override 
			public void run () {
				externalUmooveListener.UMAbsolutePositionUpdate(absolutePosX, absolutePosY);
			} 
		});
	}

	@Override
	public void UMCursorUpdate(float x, float y) {
		this.cursorX = x; 
		this.cursorY = y;
		// Feeds the two-update threshold in timerTask.
		cursorInfoCounter++;

		thisActivity.runOnUiThread(new Runnable () { 
			@Override 
			public void run () { 
				externalUmooveListener.UMCursorUpdate(cursorX, cursorY);
			} 
		});
	}

	@Override
	public void UMDirectionUpdate(int directionX, int directionY) {
		this.directionX = directionX; 
		this.directionY = directionY;

		Log.i("UMOOVE", "Direction Update:" + directionX + "," + directionY);

		directionInfoCounter++;

		thisActivity.runOnUiThread(new Runnable () { 
			@Override 
			public void run () { 
				externalUmooveListener.UMDirectionUpdate(UmooveManager.this.directionX, UmooveManager.this.directionY);
			} 
		});
	}

	@Override
	public void UMStateUpdate(int state) {
		// Only state 1 counts as tracking, and the timer publishes nothing while not tracking.
		if(state == 1) {
			isTracking = true;
		}
		else {
			isTracking = false;
		}

		this.stateUpdate = state;


		thisActivity.runOnUiThread(new Runnable () { 
			@Override 
			public void run () { 
				externalUmooveListener.UMStateUpdate(stateUpdate);
			} 
		});
	}

	/*********************************************************************************/

	/*************************** UmooveCall Functions ********************************/

	public boolean checkUmooveEngineAvailable() {
		return umooveEngineAvailable;
	}

	public void displayVideoOnActivity(final boolean bOnOff) {
		// Posted to the UI thread so callers on other threads can toggle visibility.
		thisActivity.runOnUiThread(new Runnable () { 
			@Override 
			public void run () {
				if(bOnOff) {
					mTextureView.setVisibility(View.VISIBLE);
				}
				else {
					mTextureView.setVisibility(View.INVISIBLE);
				}
			} 
		});
	}

	public void enableAbsolutePosition(boolean enableAbsolutePosition) {
		umooveEngine.enableAbsolutePosition(enableAbsolutePosition);
	}

	public void enableCursor(boolean enableCursor) {
		this.isCursorEnable = enableCursor;
		// The timer starts only when smoothing is switched on and this mode is enabled.
		if(useSmoothingTimer && isCursorEnable) {
			initSmoothingTimer();
		}

		umooveEngine.enableCursor(enableCursor);
	}

	public void enableDirections(boolean enableDirections) {
		this.isDirectionEnable = enableDirections;
		if(useSmoothingTimer && isDirectionEnable) {
			initSmoothingTimer();
		}

		umooveEngine.enableDirections(enableDirections);
	}

	public void enableStabilizer(boolean enableStabilizer) {
		umooveEngine.enableStabilizer(enableStabilizer);
	}

	public int getState() {
		return umooveEngine.getState();
	}

	/**
	 * After a successful probe this reads "chose: w,h out of: " followed by every listed size.
	 */
	String getSupportedResolutionsStr() {
		return previewSizesString;
	}

	public void pause() {
		if(umooveEngineAvailable) {
			umooveEngine.pause();
		}
		// Clearing the counters makes smoothing restart from centre or zero after the next
		// updates.
		isTracking = false;
		cursorInfoCounter = 0;
		directionInfoCounter = 0;
		if(useSmoothingTimer && cursorSmoothingTimer != null) {
			cursorSmoothingTimer.cancel();
			cursorSmoothingTimer.purge();
			cursorSmoothingTimer = null;
		}
	}

	public void reset() {
		if(umooveEngineAvailable) {
			umooveEngine.reset();
		}
	}

	public void setCursorParameters(float smoothing_factor, float x_sensitivity_factor, float y_sensitivity_factor) {
		umooveEngine.setCursorParameters(smoothing_factor, x_sensitivity_factor, y_sensitivity_factor);
	}

	public void setDirectionsParameters(float yaw_smoothing, int yaw_threshold, int pitch_threshold) {
		umooveEngine.setDirectionsParameters(yaw_smoothing, yaw_threshold, pitch_threshold);
	}

	public void start(boolean auto_start) {
		if(umooveEngineAvailable) {
			if( useSmoothingTimer &&
					(isCursorEnable || isDirectionEnable)) {
				initSmoothingTimer();
			}

			// Remembered so setFrameForProcess can restart the engine the same way after a
			// rotation change.
			this.auto_start = auto_start;
			umooveEngine.start(auto_start);
		}
	}
	
	public void startSensors() {
		SdkLogger.warn(TAG, "umoove engine available: "+umooveEngineAvailable);
		
		if(umooveEngineAvailable) {
			// The engine stabilizer is turned on with the sensors and off again in stopSensors.
			startCamera(cameraWidth, cameraHeight);
			umooveEngine.enableStabilizer(true);
			mTextureView.invalidate();
		}
	}

	public void stop() {
		if(umooveEngineAvailable) {
			umooveEngine.stop();
		}

		if(useSmoothingTimer && cursorSmoothingTimer != null) {
			cursorSmoothingTimer.cancel();
			cursorSmoothingTimer.purge();
			cursorSmoothingTimer = null;
		}
	}

	public void stopSensors() {
		if(umooveEngineAvailable) {
			umooveEngine.stop();
			umooveEngine.enableStabilizer(false);
			stopCamera();
			cameraRequest = false;

			// -1 keeps the first frame after a restart from being treated as a rotation change.
			rotation = -1;
		}
	}

	/**
	 * The singleton is always cleared; after that, getInstance builds a fresh
	 * instance.
	 */
	public synchronized void terminate() {
		// Stops the camera before the engine is terminated so no frame reaches a released engine.
		stopSensors();

		if(umooveEngineAvailable) {
			umooveEngineAvailable = false;
			umooveEngine.terminate();
			umooveEngine = null;
		}
		umooveManagerInstance = null;

		if(mTextureView != null) {
			mTextureView.setSurfaceTextureListener(null);
			mTextureView = null;
		}

		// After this the instance holds no activity, view or engine; callers must get a new one
		// through getInstance.
		thisActivity = null;
		rotation = -1;
	}

	/*********************************************************************************/
}
