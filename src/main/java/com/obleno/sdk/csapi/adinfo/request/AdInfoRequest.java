package com.obleno.sdk.csapi.adinfo.request;

import com.obleno.sdk.AdData;
import com.obleno.sdk.csapi.ProxySettings;
import com.obleno.sdk.csapi.adinfo.AdInfoListener;
import com.obleno.sdk.csapi.adinfo.AdInfoNode;
import com.obleno.sdk.csapi.adinfo.CompositeAdInfo;
import com.obleno.sdk.csapi.adinfo.cache.BundleCache;
import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Fetches and parses an ad response. request and parse read a whole response, load its wrappers and
 * then call onComplete; execute loads the response behind one wrapper, which is the listener, and
 * calls onAdRequestCompleted. Every call blocks until it is done.
 */
public class AdInfoRequest {
	private static final String LOG_TAG = "AdInfoRequest";

	/**
	 * Responses fetched since the last reset.
	 */
	public static int requestCount;
	/**
	 * Read timeout in milliseconds; 0 waits without end.
	 */
	public static int timeout;

	public AdInfoListener listener;
	public AdData.TrackingMode trackingMode;
	public BundleCache bundleCache;
	/**
	 * Bytes of the last response, and milliseconds it took with its wrappers.
	 */
	public int dataLength;
	public long adDuration;
	private boolean executed = false;

	public void request(String url, AdData.DataType dataType) {
		long start = System.currentTimeMillis();
		try {
			byte[] data = fetch(url);
			dataLength = data.length;
			parse(new ByteArrayInputStream(data), dataType);
		} catch (IOException e) {
			listener.onError(e.getClass().getSimpleName() + ": " + e.getMessage());
		}
		adDuration = System.currentTimeMillis() - start;
	}

	public void parse(InputStream inputStream, AdData.DataType dataType) {
		trackingMode = dataType == AdData.DataType.SERVER_SIDE ? AdData.TrackingMode.SERVER_SIDE : AdData.TrackingMode.CLIENT_SIDE;
		final boolean[] loaded = {true};
		final String[] error = {null};
		AdInfoNode root = null;
		try {
			root = AdInfoNode.parseAd(readXml(inputStream), trackingMode);
			if (root instanceof CompositeAdInfo) {
				loaded[0] = false;
				((CompositeAdInfo) root).listener = new AdInfoListener() {
					@Override
					public void onAdRequestCompleted() {
						loaded[0] = true;
					}

					@Override
					public void onError(String message) {
						error[0] = message;
					}
				};
				((CompositeAdInfo) root).load(trackingMode);
			}
		} catch (Exception e) {
			error[0] = e.getClass().getSimpleName() + ": " + e.getMessage();
		}
		if (error[0] == null && (root == null || !loaded[0])) {
			error[0] = "no ad in the response";
		}
		if (error[0] != null) {
			Logger.log(LoggingBehavior.ERRORS, LOG_TAG, error[0]);
			listener.onError(error[0]);
			return;
		}
		bundleCache = new BundleCache(root);
		listener.onComplete();
	}

	/**
	 * Loads the response behind a wrapper into it. The wrapper calls this again when it completes;
	 * that second call does nothing.
	 */
	public void execute(String url, AdData.TrackingMode mode) {
		if (executed) {
			return;
		}
		executed = true;
		trackingMode = mode;
		AdInfoNode node;
		try {
			node = AdInfoNode.parseAd(readXml(new ByteArrayInputStream(fetch(url))), mode);
		} catch (Exception e) {
			listener.onError(e.getClass().getSimpleName() + ": " + e.getMessage());
			return;
		}
		if (node == null) {
			listener.onError("no ad behind the wrapper " + url);
			return;
		}
		((CompositeAdInfo) listener).addChild(node);
		if (node instanceof CompositeAdInfo) {
			((CompositeAdInfo) node).listener = listener;
			((CompositeAdInfo) node).load(mode);
		} else {
			listener.onAdRequestCompleted();
		}
	}

	private static Element readXml(InputStream inputStream) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// Android's own parser knows none of these features and loads no external entities.
		}
		return factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
	}

	/**
	 * GETs the URL, through the proxy when one is set, and returns the body of a 200 answer.
	 */
	private static byte[] fetch(String url) throws IOException {
		requestCount++;
		Logger.log(LoggingBehavior.NETWORK_REQUESTS, LOG_TAG, "request " + requestCount + ": " + url);
		URL target = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) (ProxySettings.host == null ? target.openConnection()
				: target.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ProxySettings.host, ProxySettings.port))));
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("response code " + connection.getResponseCode() + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
