/*
 * Shows the outcome of a feedback submission: a rating string delivered through setData picks the
 * title, the body text and what the rate button does. setData may run before or after the view
 * exists, so it either updates the views at once or sets dataLoaded so that onViewCreated applies
 * the layout later. A rating of 4 or more turns the button into a link to the app's store listing.
 * Any other result sends the user back to the player tab, as the back bar and back press do.
 */
package com.pelrivo.android.paloma.library.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.widget.util.TabsAndDetailsManager;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.fragment.interfaces.BackHandler;

import org.apache.commons.lang.StringUtils;

public class FeedbackSendFragment extends Fragment implements TabsAndDetailsManager.IFragmentData, BackHandler {

    /**
     * Holds the rating as text. It stays null when no non-empty rating was delivered, and null
     * selects the error title and text.
     */
    private String rating;

    private ImageButton rateBtn;
    private TextView title;
    private TextView text;

    @Override
    public void onBackPressed() {
        backToHome();
    }

    View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            backToHome();
        }
    };

    public void backToHome() {
        if (getActivity() != null && (Application.getInstance().isDiggaFM() || Application.getInstance().isPaloma())) {
            MainActivity activity = (MainActivity) getActivity();
            // switch to player tab
            activity.selectTab("player");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_feedback_send, container, false);

        rateBtn = rootView.findViewById(R.id.feedback_rate_btn);
        title = rootView.findViewById(R.id.feedback_send_maintext);
        text = rootView.findViewById(R.id.feedback_send_detailtext);
        View headerBar = rootView.findViewById(R.id.feedback_send_header_back);
        headerBar.setOnClickListener(onBackClickListener);

        return rootView;
    }

    /**
     * Worked values: null gives the error title and text with a home button. "3.5" gives the main
     * title, the good-rating text and a home button. "4.0" also selects the button and makes it
     * open the store. "2.0" gives the bad-rating text. A non-null rating must parse as a float, or
     * Float.valueOf throws.
     */
    private void setLayoutDependingOnRating(){
        if (title != null) {
            if (rating == null) {
                title.setText(R.string.feedback_send_errortitle);
            } else {
                title.setText(R.string.feedback_send_maintitle);
            }
        }
        if (text != null) {
            if (rating == null) {
                text.setText(R.string.feedback_send_errortext);
            } else {
                if(Float.valueOf(rating) >= 3){
                    text.setText(R.string.feedback_send_detailtext_good_rating);
                }else{
                    text.setText(R.string.feedback_send_detailtext_bad_rating);
                }
            }
        }
        if(rateBtn!= null){
            if ((rating != null) && (Float.valueOf(rating) >= 4)) {
                rateBtn.setSelected(true);
                // The selected state and the click action are switched together, so the button's
                // state always matches what it does.
                rateBtn.setOnClickListener(view -> openStoreListing(view));
            } else {
                rateBtn.setSelected(false);
                rateBtn.setOnClickListener(view -> returnHomeOnClick(view));
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applies data that arrived through setData before this view existed.
        if(dataLoaded){
            setLayoutDependingOnRating();
        }
    }

    private void openStoreListing(View view) {
        // Switches to the player tab first, so that tab is showing when the user comes back from
        // the store.
        backToHome();
        final String appPackageName = view.getContext().getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
    }

    private void returnHomeOnClick(View view) {
        backToHome();
    }

    private boolean dataLoaded;
    @Override
    public void setData(BaseDataObject data) {
        // Null data or an empty rating keeps the previous rating instead of clearing it.
        if(data!= null && StringUtils.isNotEmpty(data.getValue("rating"))){
            this.rating = data.getValue("rating");
        }

        // Without a view the update is deferred; dataLoaded, set below, tells onViewCreated to
        // apply it later.
        if(getView() != null){
            setLayoutDependingOnRating();
        }
        dataLoaded = true;
    }
}
