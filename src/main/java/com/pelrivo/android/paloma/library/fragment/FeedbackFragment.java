/*
 * Collects an email address, a star rating and a message, posts them through a ContactRequest to a
 * configured URL, and reports the outcome by asking the hosting MainActivityBase to show details
 * screen 3. onCreateView binds the views and listeners and stores the context that the upload
 * callbacks later use. The send listener builds the request map and registers ratingUploadlistener
 * before sending. On success a preference flag is set and the rating is passed along, while
 * failure or cancel pass null. Back presses and the header bar both switch to the player tab.
 */
package com.pelrivo.android.paloma.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.task.UploadTask;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.activity.MainActivityBase;
import com.pelrivo.android.paloma.library.contact.helper.ContactRequest;
import com.pelrivo.android.paloma.library.data.ConfigData;
import com.pelrivo.android.paloma.library.fragment.interfaces.BackHandler;

import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.apache.commons.lang.StringUtils;

/**
 * Fragment displaying a small feedback form which sends a Request to a feedback listener
 */
public class FeedbackFragment extends Fragment implements BackHandler {

    private Context mContext;

    private MaterialRatingBar ratingBar;
    private EditText mail_et;
    private EditText message_et;

    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            backToHome();
        }
    };

    public void backToHome() {
        // The activity is cast to MainActivity only when the fragment is attached and one of the
        // two Application checks passes; otherwise back does nothing here.
        if (getActivity() != null && (Application.getInstance().isDiggaFM() || Application.getInstance().isPaloma())) {
            MainActivity activity = (MainActivity) getActivity();
            // switch to player tab
            activity.selectTab("player");
        }
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    View.OnClickListener onSendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ContactRequest contactRequest = new ContactRequest();
            HashMap<String, String> contactData = new HashMap<>();
            // A blank field still produces the key with an empty value, so the request always
            // carries "email". A non-empty field is trimmed, so input made only of spaces is also
            // sent as "".
            if(mail_et!= null && mail_et.getText()!= null && StringUtils.isNotEmpty(mail_et.getText().toString())){
                contactData.put("email", mail_et.getText().toString().trim());
            }else{
                contactData.put("email", "");
            }
            // Stars are floored to a whole number; for example, a rating of 3.5 is sent as "3".
            contactData.put("stars", String.valueOf((int)Math.floor(ratingBar.getRating())));
            // Unlike email, "msg" is left out of the map entirely when the field or its text is
            // missing.
            if(message_et!= null && message_et.getText()!= null){
                contactData.put("msg", message_et.getText().toString().trim());
            }

            // The listener is registered before sendRequest so that it is in place when a result
            // callback fires.
            contactRequest.registerResultListener(FeedbackFragment.this.ratingUploadlistener);
            // Looks up the target URL under "config_ratingMsgUrl", passing the fallback_rating_url
            // string resource as the alternative.
            String url = ConfigData.getConfigDataFor("config_ratingMsgUrl", R.string.fallback_rating_url);
            contactRequest.sendRequest(
                    mContext,
                    contactData,
                    null,
                    null,
                    null,
                    url
            );
        }
    };

    private UploadTask.IUploadResult ratingUploadlistener = new UploadTask.IUploadResult() {

        @Override
        public void onUploadSuccess(String roomId, String responseData) {
            // Success is acted on only when the stored context is a MainActivityBase. In that case
            // the sent flag is saved and the unfloored rating is handed on; for example, 3.5 is
            // passed as "3.5", not the "3" that was uploaded.
            if(FeedbackFragment.this.mContext != null && FeedbackFragment.this.mContext instanceof MainActivityBase) {
                SettingsHelper.set(FeedbackFragment.this.mContext, "PREF_KEY_FEEDBACK_SEND", true);
                BaseDataObject data = new BaseDataObject();
                data.addValue("rating", String.valueOf(FeedbackFragment.this.ratingBar.getRating()));
                ((MainActivityBase) FeedbackFragment.this.mContext).showDetails(3, data);
            }
        }

        // Failure and cancel both show screen 3 with null data, so no rating is handed on.
        @Override
        public void onUploadFailure(String roomId, String responseData) {
            ((MainActivityBase) FeedbackFragment.this.mContext).showDetails(3, null);
        }

        @Override
        public void onUploadCanceled(String roomId) {
            ((MainActivityBase) FeedbackFragment.this.mContext).showDetails(3, null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Kept for the upload callbacks, which use it to save the preference and to reach the
        // activity's showDetails.
        mContext = inflater.getContext();
        mail_et = view.findViewById(R.id.feedback_email_eingabe);
        message_et = view.findViewById(R.id.feedback_message_eingabe);
        ratingBar= view.findViewById(R.id.ratingBar);

        ImageButton send = view.findViewById(R.id.feedback_send_btn);
        send.setOnClickListener(onSendClickListener);

        View headerBar = view.findViewById(R.id.feedback_header_back);
        headerBar.setOnClickListener(onBackClickListener);
        return view;
    }


}
