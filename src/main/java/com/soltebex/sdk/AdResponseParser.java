/*
 * Turns the ad server's JSON body into an MNGAdResponse and serves as the parser for
 * HttpRequestTask. performGet hands a freshly downloaded body to parseBody, and a call made after
 * a body is already held goes to parseCached. Both paths reach parseAdResponse, which rejects a
 * null body, or one carrying an error key, as no fill. Otherwise it copies each field into a new
 * response tied to the request builder. Missing optional keys fall back to null, zero, false or
 * empty strings through the JSONObject opt methods, and any JSONException is rethrown as an
 * internal-error RequestException.
 */
package com.soltebex.sdk;

import com.soltebex.sdk.util.AdPlacementType;
import com.soltebex.sdk.util.AdPosition;
import com.soltebex.sdk.util.AdType;
import com.soltebex.sdk.util.ClickType;
import com.soltebex.sdk.util.SdkLogger;
import com.soltebex.sdk.video.MNGVideoSettings;

import org.json.JSONException;
import org.json.JSONObject;

public class AdResponseParser extends HttpRequestTask<MNGAdResponse> {

	/**
	 * Log tag passed to every SdkLogger call in this class.
	 */
	private static final String TAG2 = "e";

	@Override
	public MNGAdResponse parseCached() throws RequestException {
		return parseEmptyResponse();
	}

	@Override
	public MNGAdResponse parseBody(String result, MNGRequestBuilder builder) throws RequestException {
		return parseAdResponse(result, builder);
	}

	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_CATEGORY = "category";
	private static final String KEY_PRICE = "price";
	private static final String KEY_CALL_TO_ACTION = "cta";
	private static final String KEY_ICON_URL = "iconurl";
	private static final String KEY_TITLE = "title";
	private static final String KEY_SCREENSHOT_URLS = "screenshotUrls";
	private static final String KEY_VIDEO_URLS = "videoUrls";
	private static final String KEY_RATING_COUNT = "userRatingCount";
	private static final String KEY_AVERAGE_USER_RATING = "averageUserRating";
	/**
	 * Constants are tied to response fields by the setter calls below, not by their names; for
	 * example, KEY_DOWNLOADS reads the "autoplay" key into setDownloads.
	 */
	private static final String KEY_DOWNLOADS = "autoplay";
	private static final String KEY_VIDEO_SETTINGS = "videosettings";
	private static final String KEY_IMAGE_TYPE = "format";
	private static final String KEY_CLICK_TYPE = "clicktype";
	private static final String KEY_AD_TYPE = "type";
	private static final String KEY_AD_ID = "adid";
	private static final String KEY_SESSION_ID = "publisherid";
	private static final String KEY_CLICK_URL = "clickurl";
	private static final String KEY_CONTENT_URL = "contentUrl";
	private static final String KEY_CONTENT = "content";
	private static final String KEY_IMPRESSIONS_URL = "impurl";
	private static final String KEY_IMPRESSIONS_SCRIPT = "impscript";
	private static final String KEY_BACKGROUND = "background";
	private static final String KEY_MRAID = "mraid";
	private static final String KEY_AUTOCLOSE = "autoclose";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_THRESHOLD = "minram";
	private static final String KEY_CLOSE_POSITION = "closePosition";
	private static final String KEY_CLOSE_APPEARANCE_DELAY = "closeAppearanceDelay";
	private static final String KEY_REFRESH = "refresh";
	private static final String KEY_FACE_DETECTION_URL = "facedetectionurl";
	private static final String KEY_UMOOVE = "umoove";
	private static final String KEY_AD_CHOICE_IMAGE_URL = "adchoiceimg";
	private static final String KEY_AD_CHOICE_URL = "adchoiceurl";
	private static final String KEY_AD_CHOICE_POSITION = "adchoiceposition";

	private static final String KEY_ERROR = "error";

	private static final String KEY_PREFERRED_HEIGHT = "adspaceHeight";
	private static final String KEY_PREFERRED_WIDTH = "adspaceWidth";

	private static final String KEY_BASE_URL = "baseUrl";

	private static final String KEY_TRACKING_URL = "closeimg";

	private static final String KEY_PRIVACY_URL = "omscript";

	private static final String KEY_LANDING_PAGE_URL = "omverificationparameters";

	private static final String KEY_IMPRESSION_URL = "omvendorkey";

	private static final String KEY_VIEWABILITY_SCRIPT = "omverificationscript";

	private static final String KEY_VAST_URLS= "vastUrls";

	/**
	 * Builds the response in one pass. The builder is stored in the response, handed to the URL
	 * and content setters, and read for isUmooveEnabled, so it must be non-null whenever result is
	 * non-null.
	 */
	public MNGAdResponse parseAdResponse(String result, MNGRequestBuilder builder) throws RequestException {
		// A null body, including the one parseEmptyResponse supplies, counts as no fill.
		if (result == null) {
			throw new RequestException("No fill");
		}
		SdkLogger.debug(TAG2, "response body is : " + result);
		try {
			// Malformed JSON throws JSONException here and ends up as the "Internal error"
			// RequestException below.
			JSONObject json = new JSONObject(result);
			// The mere presence of an error key, whatever its value, means no fill, and no other
			// field is read.
			if (json.has(KEY_ERROR)) {
				SdkLogger.debug(TAG2, "json response has json error");
				throw new RequestException("No fill");
			}
			MNGAdResponse response = new MNGAdResponse(builder);					
			// optString with a null fallback leaves these fields null when the key is absent,
			// whereas the later optString calls without a fallback yield an empty string.
			response.setTitle(json.optString(KEY_TITLE, null));
			response.setDescription(json.optString(KEY_DESCRIPTION, null));
			response.setCategory(json.optString(KEY_CATEGORY, null));
			response.setPrice(json.optString(KEY_PRICE, null));
			response.setCtaText(json.optString(KEY_CALL_TO_ACTION, null));
			response.setIconUrl(json.optString(KEY_ICON_URL, null));
			response.setScreenshotUrls(json.optJSONArray(KEY_SCREENSHOT_URLS));
			response.setVideoUrls(json.optJSONArray(KEY_VIDEO_URLS));
			response.setRatingCount(json.optInt(KEY_RATING_COUNT,0));
			response.setAverageUserRating(json.optDouble(KEY_AVERAGE_USER_RATING,0));
			response.setDownloads(json.optInt(KEY_DOWNLOADS));
			
			// Video settings are always set, so a response without a videosettings object still
			// carries a default-constructed MNGVideoSettings.
			MNGVideoSettings videoSettings = new MNGVideoSettings();
			if (json.has(KEY_VIDEO_SETTINGS)) {
				// getJSONObject is strict: a videosettings value that is not an object throws and
				// fails the whole parse.
				JSONObject videosettingsJsonObject = json.getJSONObject(KEY_VIDEO_SETTINGS);
				videoSettings.setAudio(videosettingsJsonObject.optString("audio"));
				videoSettings.setAutoplay(videosettingsJsonObject.optInt("autoplay"));
				videoSettings.setRadius(videosettingsJsonObject.optString("radius"));
				videoSettings.setOpacity(videosettingsJsonObject.optString("opacity"));
				videoSettings.setBlur(videosettingsJsonObject.optInt("blur"));
			}
			response.setVideoSettings(videoSettings);


			// Only this first test defaults a missing format to "image", so an absent key selects
			// IMAGE. The VAST branch marks the content as raw without calling setFormat, and an
			// unmatched format leaves the format as MNGAdResponse initialises it.
			if (AdType.IMAGE.getValue().equals(json.optString(KEY_IMAGE_TYPE, "image"))) {
				response.setFormat(AdType.IMAGE);
			} else if(AdType.VAST.getValue().equals(json.optString(KEY_IMAGE_TYPE))){
				response.setRawContent(true);
			} else if (AdType.HTML.getValue().equals(json.optString(KEY_IMAGE_TYPE))) {
				response.setFormat(AdType.HTML);
			} else if (AdType.VIDEO.getValue().equals(json.optString(KEY_IMAGE_TYPE))) {
				response.setFormat(AdType.VIDEO);
			}			
			// Any click type other than the external value, including a missing one, falls back to
			// INAPP.
			if (ClickType.EXTERNAL.getValue().equals(json.optString(KEY_CLICK_TYPE))) {
				response.setClickType(ClickType.EXTERNAL);
			} else {
				response.setClickType(ClickType.INAPP);
			}
			// The placement type falls back to NATIVE for anything that matches neither banner nor
			// interstitial, including a missing key.
			if (AdPlacementType.BANNER.getValue().equals(json.optString(KEY_AD_TYPE))) {
				response.setType(AdPlacementType.BANNER);
			} else if (AdPlacementType.INTERSTITIAL.getValue().equals(json.optString(KEY_AD_TYPE))) {
				response.setType(AdPlacementType.INTERSTITIAL);
			} else {
				response.setType(AdPlacementType.NATIVE);
			}

			response.setAdId(json.optInt(KEY_AD_ID));
			response.setSessionId(json.optString(KEY_SESSION_ID));
			response.setUrlClick(json.optString(KEY_CLICK_URL), builder);
			response.setContentUrl(json.optString(KEY_CONTENT_URL), builder);
			response.setContent(json.optString(KEY_CONTENT), builder);
			response.setUrlImpressions(json.optJSONArray(KEY_IMPRESSIONS_URL), builder);
			response.setScriptImpressions(json.optJSONArray(KEY_IMPRESSIONS_SCRIPT));
			response.setBackground(json.optString(KEY_BACKGROUND));
			response.setMraid(json.optBoolean(KEY_MRAID));
			response.setAutoclose(json.optInt(KEY_AUTOCLOSE));
			response.setClosePosition(AdPosition.fromString(json.optString(KEY_CLOSE_POSITION)));
			response.setCloseAppearanceDelay(json.optInt(KEY_CLOSE_APPEARANCE_DELAY));
			response.setDuration(json.optInt(KEY_DURATION));
			response.setRefresh(json.optInt(KEY_REFRESH));
			response.setAdChoiceImageUrl(json.optString(KEY_AD_CHOICE_IMAGE_URL,null));
			response.setAdChoiceUrl(json.optString(KEY_AD_CHOICE_URL,null));
			response.setAdChoicePosition(AdPosition.fromString(json.optString(KEY_AD_CHOICE_POSITION)));
			// The flag is on only when the builder allows it and the response sends exactly 1; for
			// example, an enabled builder with umoove 2 gives false.
			response.setEnabled(builder.isUmooveEnabled() && json.optInt(KEY_UMOOVE, 0) == 1);
			response.setFaceDetectionPeriod(json.optDouble(KEY_THRESHOLD, 0));
			response.setFaceDetectionUrl(json.optString(KEY_FACE_DETECTION_URL));
			// umoove_key and the keys below are read with has plus getString, so an absent key
			// leaves the field as MNGAdResponse initialises it instead of overwriting it with a
			// fallback.
			if (json.has("umoove_key"))
				response.setDurationText(json.getString("umoove_key"));
			response.setPreferredHeight(json.optInt(KEY_PREFERRED_HEIGHT));
			response.setPreferredWidth(json.optInt(KEY_PREFERRED_WIDTH));
			
			//omsdk
			if(json.has(KEY_BASE_URL))
				response.setBaseUrl(json.getString(KEY_BASE_URL));
			if(json.has(KEY_TRACKING_URL))
				response.setTrackingUrl(json.getString(KEY_TRACKING_URL));
			if(json.has(KEY_PRIVACY_URL))
				response.setLandingPageUrl(json.getString(KEY_PRIVACY_URL));
			if(json.has(KEY_VIEWABILITY_SCRIPT))
				response.setViewabilityScript(json.getString(KEY_VIEWABILITY_SCRIPT));
			if(json.has(KEY_IMPRESSION_URL))
				response.setImpressionUrl(json.getString(KEY_IMPRESSION_URL));
			if(json.has(KEY_LANDING_PAGE_URL))
				response.setDeepLinkUrl(json.getString(KEY_LANDING_PAGE_URL));
			
			// VAST urls
			response.setVastUrls(json.optJSONArray(KEY_VAST_URLS));
			
			return response;
		} catch (JSONException e) {
			// Only JSONException is caught here; the "No fill" RequestExceptions thrown above pass
			// straight through to the caller.
			SdkLogger.error(TAG2, "internal error " + e.toString());
			throw new RequestException("Internal error", e);
		}

	}

	/**
	 * Always throws the "No fill" RequestException, since parseAdResponse rejects a null body
	 * before it touches the builder.
	 */
	public MNGAdResponse parseEmptyResponse() throws RequestException{
		return parseAdResponse(null, null);
	}

}
