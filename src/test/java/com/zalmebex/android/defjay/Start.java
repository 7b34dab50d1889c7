package com.zalmebex.android.defjay;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrivo.android.library.util.ImageLoader;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.data.TabConfigDataObject;
import com.pelrivo.android.paloma.library.mediaplayer.Player;
import com.pelrivo.media.library.service.ExoPlayerService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

/**
 * The app's start on this machine (see README): starts the replacement server, then the real
 * Application (as the manifest names it) and MainActivity under Robolectric, prints what the screen
 * shows and draws it into target/screen.png. Robolectric is the host: this class does the host's
 * part (the player service hands over its binder) and no more. It is no test: run it with
 * {@code mvn -B -q test -Dtest=Start}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	private static final int PORT = 8089;
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("soltebex.dispatcher.url", "http://localhost:" + PORT + "/v2.13/");
		if (!listening()) {
			server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java")
					.redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
			for (int i = 0; i < 300 && !listening(); i++) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	public void start() throws Exception {
		Application app = Application.getInstance();
		hostPlayer(app);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		waitForTabs(activity);

		TabHost tabHost = activity.findViewById(android.R.id.tabhost);
		TabWidget tabs = tabHost.getTabWidget();
		System.out.println("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			TextView label = tabs.getChildTabViewAt(i).findViewById(R.id.tabbar_label);
			boolean current = i == tabHost.getCurrentTab();
			System.out.println((current ? "  [" : "   ") + label.getText() + (current ? "]" : ""));
		}
		System.out.println("Current tab '" + tabHost.getCurrentTabTag() + "':");
		printTexts(activity.findViewById(R.id.realtabcontent), "  ");
		printTexts(activity.findViewById(R.id.mini_player), "  Mini player: ");
		if (activity.findViewById(R.id.konsole_dialog).isShown()) {
			printTexts(activity.findViewById(R.id.konsole_dialog), "  Dialog: ");
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen drawn into " + png.getAbsolutePath());
	}

	private static boolean listening() {
		try (Socket socket = new Socket("localhost", PORT)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The host's part: the player service hands over its binder, as a device's system does.
	 */
	public static ExoPlayerService hostPlayer(Application app) {
		ExoPlayerService service = Robolectric.buildService(ExoPlayerService.class).create().get();
		Intent bind = new Intent(app, ExoPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, ExoPlayerService.class), service.onBind(bind));
		Player.unbind(app);
		Player.bind(app);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	/** Waits until the activity shows its tabs with their loaded icons. */
	static void waitForTabs(MainActivity activity) throws InterruptedException {
		TabWidget tabs = ((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget();
		for (int i = 0; i < 300 && (tabs.getTabCount() == 0 || !iconsLoaded(activity)); i++) {
			run(100);
		}
		run(1000);
	}

	/** Lets the app's threads work for a while and runs what they hand to the main thread. */
	static void run(long millis) throws InterruptedException {
		Thread.sleep(millis / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 2));
	}

	private static boolean iconsLoaded(Context context) {
		List<TabConfigDataObject> tabs = Application.getDataManager().getData("tabconfig", "tabconfig", null, TabConfigDataObject.class);
		for (TabConfigDataObject tab : tabs) {
			if (tab.hasTabIcon() && !ImageLoader.getFile(context, tab.getTabIconSelected()).exists()) {
				return false;
			}
		}
		return true;
	}

	private static void printTexts(View view, String prefix) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(prefix + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), prefix);
			}
		}
	}
}
