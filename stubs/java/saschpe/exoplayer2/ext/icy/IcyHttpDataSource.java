// Stand-in for saschpe's ExoPlayer ICY extension IcyHttpDataSource: follows the stream over HTTP with "Icy-MetaData: 1" and hands its ICY headers and titles to the listeners.
package saschpe.exoplayer2.ext.icy;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * android.media.MediaPlayer plays the stream without ICY metadata. Beside it this source reads the
 * same stream with "Icy-MetaData: 1": it reports the icy-* response headers, then skips each block
 * of icy-metaint audio bytes and parses the metadata block after it (StreamTitle='…';StreamUrl='…';).
 * Listeners are called on the main looper; close ends the reading.
 */
public class IcyHttpDataSource implements HttpDataSource {
	private static final String TAG = "IcyHttpDataSource";
	/** key='value'; where the value ends at the quote before the next key or the end. */
	private static final Pattern FIELD = Pattern.compile("(\\w+)='(.*?)';?(?=\\w+='|$)", Pattern.DOTALL);

	public interface IcyHeadersListener {
		void onIcyHeaders(IcyHeaders icyHeaders);
	}

	public interface IcyMetadataListener {
		void onIcyMetaData(IcyMetadata icyMetadata);
	}

	private final OkHttpClient client;
	private final String userAgent;
	private final IcyHeadersListener icyHeadersListener;
	private final IcyMetadataListener icyMetadataListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Call call;

	public IcyHttpDataSource(OkHttpClient client, String userAgent, IcyHeadersListener icyHeadersListener,
			IcyMetadataListener icyMetadataListener) {
		this.client = client;
		this.userAgent = userAgent;
		this.icyHeadersListener = icyHeadersListener;
		this.icyMetadataListener = icyMetadataListener;
	}

	@Override
	public Map<String, String> open(Uri uri) {
		Map<String, String> headers = new HashMap<>();
		if (userAgent != null) {
			headers.put("User-Agent", userAgent);
		}
		if (icyHeadersListener != null || icyMetadataListener != null) {
			Request.Builder request = new Request.Builder().url(uri.toString()).header("Icy-MetaData", "1");
			if (userAgent != null) {
				request.header("User-Agent", userAgent);
			}
			call = client.newCall(request.build());
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					Log.w(TAG, "ICY request failed: " + e);
				}

				@Override
				public void onResponse(Call call, Response response) {
					try (Response body = response) {
						if (body.isSuccessful()) {
							read(call, body);
						}
					} catch (IOException e) {
						// The stream ended, failed or was closed.
						Log.d(TAG, "ICY stream ended: " + e);
					}
				}
			});
		}
		return headers;
	}

	@Override
	public void close() {
		if (call != null) {
			call.cancel();
			call = null;
		}
	}

	private void read(Call call, Response response) throws IOException {
		final IcyHeaders icyHeaders = new IcyHeaders(response);
		if (icyHeadersListener != null) {
			mainHandler.post(() -> icyHeadersListener.onIcyHeaders(icyHeaders));
		}
		int metaInt = parseInt(response.header("icy-metaint"));
		if (metaInt <= 0 || icyMetadataListener == null) {
			return;
		}
		DataInputStream in = new DataInputStream(response.body().byteStream());
		byte[] audio = new byte[metaInt];
		byte[] block = new byte[255 * 16];
		while (!call.isCanceled()) {
			in.readFully(audio);
			int length = in.readUnsignedByte() * 16;
			in.readFully(block, 0, length);
			if (length > 0) {
				final IcyMetadata icyMetadata = new IcyMetadata(new String(block, 0, length, StandardCharsets.UTF_8));
				if (!icyMetadata.metadata.isEmpty()) {
					mainHandler.post(() -> icyMetadataListener.onIcyMetaData(icyMetadata));
				}
			}
		}
	}

	private static int parseInt(String value) {
		if (value == null) {
			return 0;
		}
		// Some servers send a list, such as "128,128".
		Matcher digits = Pattern.compile("\\d+").matcher(value);
		return digits.find() ? Integer.parseInt(digits.group()) : 0;
	}

	/** The icy-* headers of the stream's response. */
	public static final class IcyHeaders {
		private final int bitRate;
		private final String genre;
		private final String name;
		private final String url;
		private final boolean isPublic;

		IcyHeaders(Response response) {
			bitRate = parseInt(response.header("icy-br"));
			genre = response.header("icy-genre");
			name = response.header("icy-name");
			url = response.header("icy-url");
			isPublic = "1".equals(response.header("icy-pub"));
		}

		public int getBitRate() {
			return bitRate;
		}

		public String getGenre() {
			return genre;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public boolean isPublic() {
			return isPublic;
		}

		@Override
		public String toString() {
			return "IcyHeaders{bitRate=" + bitRate + ", genre='" + genre + "', name='" + name + "', url='" + url
					+ "', isPublic=" + isPublic + "}";
		}
	}

	/** One metadata block of the stream, its fields by key. */
	public static final class IcyMetadata {
		private final HashMap<String, String> metadata = new HashMap<>();

		IcyMetadata(String block) {
			Matcher field = FIELD.matcher(block.replace("\0", "").trim());
			while (field.find()) {
				metadata.put(field.group(1), field.group(2));
			}
		}

		public String getStreamTitle() {
			return metadata.get("StreamTitle");
		}

		public String getStreamUrl() {
			return metadata.get("StreamUrl");
		}

		public HashMap<String, String> getMetadata() {
			return metadata;
		}

		@Override
		public String toString() {
			return "IcyMetadata{" + metadata + "}";
		}
	}
}
