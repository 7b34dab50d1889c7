/*
 * Runs an HTTP GET and hands the body to a subclass parser. execute takes the URL from the
 * builder, performGet downloads and keeps the body, and parseBody or parseCached turns it into T.
 * Once responseBody holds a body, later calls on the same instance go straight to parseCached
 * without any network access.
 */
package com.soltebex.sdk;

import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.HttpUtils;
import com.soltebex.sdk.util.SdkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class HttpRequestTask<T> {
	private static final String TAG = "d";
	protected String responseBody = null;

	public T execute(MNGRequestBuilder builder) throws RequestException {
		return performGet(builder.getRequestUrl(), builder);
	}

	public T performGet(String url, MNGRequestBuilder builder) throws RequestException {
		SdkLogger.debug(TAG, "mResponseBody : " + responseBody);
		if (responseBody == null) {
			SdkLogger.debug(TAG, "ad request perform HTTP Get Url: " + url);
			HttpURLConnection connection = null;
			try {

				connection = HttpUtils.openConnection(url);
				InputStream in = connection.getInputStream();
				// The body is stored before the status is checked, so even a non-200 reply sends
				// later calls down the cached path.
				responseBody = DeviceUtils.readStreamToString(in);
				int responseCode = connection.getResponseCode();
				SdkLogger.debug(TAG, "responseCode : " + responseCode);
				// getResponseCode gives -1 when the reply is not valid HTTP; both that and any
				// code other than 200 end as "Server error".
				if (responseCode != -1) {
					if (responseCode == HttpURLConnection.HTTP_OK) {
						return parseBody(responseBody, builder);
					} else {
						throw new RequestException("Server error");
					}
				}
				throw new RequestException("Server error");
			} catch (RequestException e) {
				// RequestExceptions, including those thrown by parseBody, are rethrown unchanged;
				// IOExceptions and any other failure are wrapped as "Network error".
				SdkLogger.error(TAG, "RequestException " + e.toString());
				throw e;
			} catch (IOException e) {
				SdkLogger.error(TAG, "IOException " + e.toString());
				throw new RequestException("Network error", e);
			} catch (Exception e) {
				SdkLogger.error(TAG, "Exception " + e.toString());
				throw new RequestException("Network error", e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		} else {
			return parseCached();
		}
	}

	public abstract T parseCached() throws RequestException;

	public abstract T parseBody(String result, MNGRequestBuilder builder) throws RequestException;

}
