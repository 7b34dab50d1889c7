package com.pelrivo.android.paloma.library.contact.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;

import java.util.HashMap;

/**
 * Static helpers for the contact form. They keep field text in Bundles across recreation, in
 * ZPreferences across sessions, and run the one-time question about saving personal data.
 */
public class ContactText
{
	private static final String		TAG					= "ContactText";

	public static final String		REMEMBERED_NAME		= ContactText.class.getSimpleName() + "_REMEMBERED_NAME";
	public static final String		REMEMBERED_CITY		= ContactText.class.getSimpleName() + "_REMEMBERED_CITY";
	public static final String		REMEMBERED_EMAIL	= ContactText.class.getSimpleName() + "_REMEMBERED_EMAIL";
	public static final String		REMEMBERED_PHONE	= ContactText.class.getSimpleName() + "_REMEMBERED_PHONE";
	/**
	 * SAVED_* keys have no underscore after the class name, unlike REMEMBERED_*. Changing either
	 * spelling changes the keys under which values are stored.
	 */
	public static final String		SAVED_NAME			= ContactText.class.getSimpleName() + "SAVED_NAME";
	public static final String		SAVED_CITY			= ContactText.class.getSimpleName() + "SAVED_CITY";
	public static final String		SAVED_EMAIL			= ContactText.class.getSimpleName() + "SAVED_EMAIL";
	public static final String		SAVED_PHONE			= ContactText.class.getSimpleName() + "SAVED_PHONE";
	public static final String		SAVED_MESSAGE		= ContactText.class.getSimpleName() + "SAVED_MESSAGE";
	/**
	 * Created when the class loads, so Application.getInstance() must already be available on
	 * first use.
	 */
	private static Context			context				= Application.getInstance();
	private static ZPreferences	preferences			= new ZPreferences(context);

	/**
	 * Fires DataSavingAnswer when getDecision finishes.
	 */
	public interface SaveData
	{
		void DataSavingAnswer(boolean getDecision);
	}

	/**
	 * Displays Dialog to ask the user if his input should be saved for the next time, but only,
	 * when the user has not answered the question before.
	 * @param context Context of the app.
	 * @param saveData saveData function to be fired as soon as an answer ist given.
	 */
	public static void askUserToSaveData(final Context context, final SaveData saveData)
	{
		// The dialog is shown at most once. The learned flag is written right after
		// showDecisionDialog returns, not in the click handler. Later calls answer at once from
		// the stored savePersonalData setting, which defaults to false.
		if (!preferences.getBoolean(context.getString(R.string.setting_key_userLearnedSaveData), false))
		{
			String dialogTitle = context.getString(R.string.setting_key_userLearnedSaveData_dialog_title);
			String dialogMessage = context.getString(R.string.setting_key_userLearnedSaveData_dialog_message);
			String btn1Text = context.getString(android.R.string.yes);
			String btn2Text = context.getString(android.R.string.no);
			DialogHelper.showDecisionDialog(context, R.style.AlertDialogCustom, dialogTitle, dialogMessage, btn1Text, btn2Text, SaveInputOnClick(saveData));
			preferences.putBoolean(context.getString(R.string.setting_key_userLearnedSaveData), true);
		}
		else
			saveData.DataSavingAnswer(preferences.getBoolean(context.getString(R.string.setting_key_savePersonalData), false));
	}

	/**
	 * Recovers data from a Bundle.
	 * @param savedInstanceState Bundle holding the data.
	 * @param key Key of the data.
	 * @param editText Edit text to set the data too.
	 */
	public static void getData(Bundle savedInstanceState, String key, EditText editText)
	{
		// A null Bundle leaves the field untouched. A missing key sets empty text.
		if (savedInstanceState != null)
			editText.setText(savedInstanceState.getString(key, ""));
	}

	/**
	 * Recovers data from ZPreferences.
	 * @param key key to be recovered.
	 * @param editText EditText to be set data, may be null.
	 * @return String saved under key.
	 */
	public static String getDataFor(String key, EditText editText)
	{
		String data = preferences.getString(key);
		if (editText != null)
			editText.setText(data);
		return data;
	}

	/**
	 * Gives a SaveData interface to process the users decision.
	 * @param saveData SaveData to process the users decision.
	 * @return OnClickListener to process the user clicks.
	 */
	public static DialogInterface.OnClickListener SaveInputOnClick(final SaveData saveData)
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int button)
			{
				// Only the positive button writes to preferences, and it writes true. Any other
				// button reports false but leaves an earlier true stored.
				if (button == DialogInterface.BUTTON_POSITIVE)
				{
					saveData.DataSavingAnswer(true);
					preferences.putBoolean(context.getString(R.string.setting_key_savePersonalData), true);
				}
				else
					saveData.DataSavingAnswer(false);
			}
		};
	}

	/**
	 * Puts the user given data into a HashMap.
	 * @param nameEditText Field with a users name input.
	 * @param emailEditText Field with a users email input.
	 * @param phoneEditText Field with a users phone number input.
	 * @param messageEditText Field with a users message input.
	 * @return HashMap with given data.
	 */
	public static HashMap<String, String> params(final EditText nameEditText, final EditText emailEditText
		, final EditText phoneEditText, final EditText messageEditText)
	{
		HashMap<String, String> params = new HashMap<>();
		// All four fields must be non-null. Values are trimmed, unlike putData.
		params.put("name", nameEditText.getText().toString().trim());
		params.put("email", emailEditText.getText().toString().trim());
		params.put("phone", phoneEditText.getText().toString().trim());
		params.put("message", messageEditText.getText().toString().trim());
		return params;
	}

	/**
	 * Puts EditText Data to Bundle data.
	 * @param savedInstanceState Bundle to be filled with data.
	 * @param key key for the text data.
	 * @param editText Edit text to get the data from
	 * @return Bundle savedInstanceState with EditText data added.
	 */
	public static Bundle putData(Bundle savedInstanceState, String key, EditText editText)
	{
		savedInstanceState.putString(key, editText.getText().toString());
		return savedInstanceState;
	}

	/**
	 * Saves the text when saving personal data is enabled.
	 * Stores an empty string when zPreferences.getBoolean(context.getString(R.string.setting_key_savePersonalData), false) is false.
	 * @param key key for the text data.
	 * @param editText Edit text to get the data from
	 */
	public static void putDataFor(String key, EditText editText)
	{
		Context context = Application.getInstance();
		// When saving is off, the key is overwritten with an empty string, so earlier remembered
		// input is erased.
		if (preferences.getBoolean(context.getString(R.string.setting_key_savePersonalData), false))
			preferences.putString(key, editText.getText().toString().trim());
		else
			preferences.putString(key, "");
	}
}
