/*
 * Runs the reporter tab of MainActivity against a ContentServer that serves config records and a
 * terms text; the config names the upload URL and which contact fields are required. Tests fill
 * the fields and press send. They answer the terms dialog and the one-time save-data dialog
 * through acceptDialogs, then read the request from server.next() and the outcome dialog through
 * result(). dialog() idles the main looper before looking. result() and attachPicture poll,
 * because the upload and the picked attachment complete asynchronously.
 */
package com.pelrivo.android.paloma.library.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrivo.android.paloma.library.ContentServer;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.android.paloma.library.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * The reporter form: the mandatory fields the config names, the send as a form POST or, with an
 * attached file, as a multipart upload, and the sender's data remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class ReporterFormTest {

	private ContentServer server;
	private MainActivity activity;

	/**
	 * One config record keyed by k1 with its value in k2; "1" and "0" for the contact_need_ keys
	 * make name, email and message required and phone optional, as the hints "Name*" and "Phone"
	 * show.
	 */
	private static String config(String key, String value) {
		return "{\"i\":\"" + key + "\",\"v\":1,\"k1\":\"" + key + "\",\"k2\":\"" + value + "\"}";
	}

	@Before
	public void setUp() throws Exception {
		server = new ContentServer();
		// The upload URL points at the server's /upload, where the posts are asserted to arrive.
		server.records("config", "[" + config("config_uploadUrl", server.url("/upload")) + "," + config("contact_need_name", "1") + ","
				+ config("contact_need_email", "1") + "," + config("contact_need_phone", "0") + "," + config("contact_need_message", "1") + "]");
		// Its "s" text is what the terms dialog shows.
		server.records("texts", "[{\"i\":\"403\",\"v\":1,\"k1\":\"texts_upload_term\",\"d\":{\"t\":\"Terms\",\"s\":\"Allow us to play it.\"}}]");
		server.load("config", "texts");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity = ContentServer.start("reporter");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	private void fill(String name, String email, String message) {
		((EditText) activity.findViewById(R.id.reporter_name)).setText(name);
		((EditText) activity.findViewById(R.id.reporter_email)).setText(email);
		((EditText) activity.findViewById(R.id.reporter_message)).setText(message);
	}

	private static AlertDialog dialog() {
		ContentServer.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Null when no dialog exists or the latest one is already dismissed, which lets a test
		// assert that nothing is showing.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Accepts the terms and, the first time it is asked, keeping the sender's data. */
	private void acceptDialogs() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog saveData = dialog();
		// The save-data question comes only the first time, so it is recognised by its message and
		// a result dialog is never clicked by mistake.
		if (saveData != null && message(saveData).equals(activity.getString(R.string.setting_key_userLearnedSaveData_dialog_message)))
			saveData.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ContentServer.idle();
	}

	/** Waits on the main thread for the dialog that tells how the send went. */
	private static String result() throws InterruptedException {
		// Up to 200 × 100 ms (20 s), since the result dialog appears only after the upload
		// answers.
		for (int i = 0; i < 200; i++) {
			AlertDialog dialog = dialog();
			if (dialog != null)
				return message(dialog);
			Thread.sleep(100);
		}
		throw new AssertionError("no result dialog");
	}

	private void attachPicture() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		activity.findViewById(R.id.reporter_library_box).performClick();
		// The library box starts a GET_CONTENT picker for a result; receiveResult answers it with
		// the file's URI as the chosen item.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// Polls up to 200 × 50 ms (10 s) for the attached-file box, since the picked file is
		// handled asynchronously.
		for (int i = 0; i < 200 && activity.findViewById(R.id.reporter_attached_file_box).getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(50);
			ContentServer.idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reporter_attached_file_box).getVisibility());
	}

	@Test
	public void refusesAnEmptyMandatoryFieldAndTakesAnEmptyOptionalOne() throws Exception {
		fill("", "ann@example.org", "Hello");
		assertEquals("Name*", ((EditText) activity.findViewById(R.id.reporter_name)).getHint().toString());
		assertEquals("Phone", ((EditText) activity.findViewById(R.id.reporter_phone)).getHint().toString());
		activity.findViewById(R.id.reporter_send_btn).performClick();
		// The message is the missing-name text followed by a newline; server.next(500) returning
		// null shows that no request was made.
		assertEquals(activity.getString(R.string.conatct_name_missing) + "\n", message(dialog()));
		assertNull(server.next(500));
	}

	@Test
	public void sendsTheMessageAsAFormPostAndRemembersTheSender() throws Exception {
		fill("Ann", "ann@example.org", "Hello & welcome");
		activity.findViewById(R.id.reporter_send_btn).performClick();
		assertEquals("Allow us to play it.", message(dialog()));
		acceptDialogs();

		RecordedRequest post = server.next();
		assertEquals("/upload", post.getPath());
		String body = post.getBody().readUtf8();
		// Form encoding turns "@" into %40, spaces into "+" and "&" into %26, so "Hello & welcome"
		// arrives as Hello+%26+welcome; the empty optional phone is still sent as "phone=".
		assertTrue(body, body.contains("name=Ann") && body.contains("email=ann%40example.org") && body.contains("phone=")
				&& body.contains("message=Hello+%26+welcome"));
		assertEquals(activity.getString(R.string.upload_message_only_successful_message), result());
		// A successful send clears the message, while reopening the tab shows the name kept after
		// the save-data dialog.
		assertEquals("", ((EditText) activity.findViewById(R.id.reporter_message)).getText().toString());

		activity.selectTab("reporter");
		ContentServer.idle();
		assertEquals("Ann", ((EditText) activity.findViewById(R.id.reporter_name)).getText().toString());
	}

	@Test
	public void sendsTheAttachedPictureAsAMultipartUploadAndPreviewsIt() throws Exception {
		attachPicture();
		activity.findViewById(R.id.reporter_preview_btn).performClick();
		Intent preview = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullscreenImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertTrue(preview.getStringExtra(FullscreenImagePreviewActivity.IMAGE_PATH_KEY).startsWith("file:"));

		fill("Ann", "ann@example.org", "A picture");
		activity.findViewById(R.id.reporter_send_btn).performClick();
		acceptDialogs();

		RecordedRequest upload = server.next();
		assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
		String body = upload.getBody().readUtf8();
		// The picture travels as the multipart part named "file", together with the text fields.
		assertTrue(body, body.contains("name=\"file\"") && body.contains("A picture"));
		assertEquals(activity.getString(R.string.upload_successful_message), result());
	}

	@Test
	public void anAttachmentGoneBeforeSendingGivesTheSendButtonBack() throws Exception {
		attachPicture();
		// The attachment is read from the cache's multipicker folder, so emptying it makes the
		// file vanish before sending; the send button must then be visible again.
		for (File file : new File(RuntimeEnvironment.getApplication().getCacheDir(), "multipicker").listFiles())
			file.delete();
		fill("Ann", "ann@example.org", "A picture");
		activity.findViewById(R.id.reporter_send_btn).performClick();
		acceptDialogs();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reporter_send_btn).getVisibility());
	}

	@Test
	public void aDeletedAttachmentIsNotSentAndDeclinedTermsSendNothing() throws Exception {
		attachPicture();
		activity.findViewById(R.id.reporter_delete_btn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.reporter_attack_buttons).getVisibility());

		fill("Ann", "ann@example.org", "No picture");
		activity.findViewById(R.id.reporter_send_btn).performClick();
		// Declining the terms closes the dialog and sends nothing; the second send below is
		// accepted and goes out as a plain url-encoded form, because the picture was removed.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(dialog());
		assertNull(server.next(500));

		activity.findViewById(R.id.reporter_send_btn).performClick();
		acceptDialogs();
		RecordedRequest post = server.next();
		assertEquals("application/x-www-form-urlencoded", post.getHeader("Content-Type"));
		assertEquals(activity.getString(R.string.upload_message_only_successful_message), result());
	}
}
