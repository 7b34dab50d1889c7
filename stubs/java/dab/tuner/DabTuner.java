// Stand-in for a DAB+ broadcast tuner, a device: its antenna is the wired headset's cable; it receives whatever service it is tuned to while that is plugged in, and plays no sound.
package dab.tuner;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;

public class DabTuner {
	/** The data that the playing service broadcasts. */
	public interface Listener {
		void onText(String text);

		void onImage(Bitmap image);
	}

	private final AudioManager audioManager;

	private DabTuner(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** The device's tuner, or null if it has none. */
	public static DabTuner open(Context context) {
		return new DabTuner(context);
	}

	/** Whether the service is received on the frequency block. */
	@SuppressWarnings("deprecation")
	public boolean tune(int frequencyBlock, int serviceId) {
		return audioManager.isWiredHeadsetOn();
	}

	/** Plays the service; its broadcast data goes to the listener. */
	public void play(int frequencyBlock, int serviceId, Listener listener) {
	}

	public void stop() {
	}
}
