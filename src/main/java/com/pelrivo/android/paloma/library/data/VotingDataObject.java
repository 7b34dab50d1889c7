/*
 * Wraps a generic data record holding one poll. The constructor copies the record's i1 value to
 * votingID, copies question, flags and post URL from the JSON payload into values, and builds
 * VotingAnswer objects from the answer array. selectAnswer and setSent edit the payload JSON to
 * match the in-memory state, store it back under the data key, and pass the whole object to the
 * data manager's insertData. Flags count as set only when their value is exactly 1.
 */
package com.pelrivo.android.paloma.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.paloma.library.Application;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VotingDataObject extends BaseDataObject {
    private static final String TAG = VotingDataObject.class.getSimpleName();
    /**
     * Built only when the payload has an answer array, otherwise it stays null. Its order matches
     * that array, which selectAnswer relies on.
     */
    List<VotingAnswer> answers;

    public VotingDataObject(BaseDataObject data) {
        super(data.getId(), data.getParent(), data.getChildren(), data.getValues());
        if (getValues().containsKey("i1"))
            addValue("votingID", getValue("i1"));

        String payload = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);

                // check fields
                if (jsonObject.has("txt"))
                    addValue("text", jsonObject.getString("txt"));
                if (jsonObject.has("headline"))
                    addValue("headline", jsonObject.getString("headline"));
                if (jsonObject.has("active"))
                    addValue("active", jsonObject.getString("active"));
                if (jsonObject.has("multi_vote"))
                    addValue("multi_vote", jsonObject.getString("multi_vote"));
                if (jsonObject.has("post_url"))
                    addValue("post_url", jsonObject.getString("post_url"));
                if (jsonObject.has("show_result"))
                    addValue("show_result", jsonObject.getString("show_result"));

                if (jsonObject.has("answer")) {
                    JSONArray gsson = jsonObject.getJSONArray("answer");

                    answers = new ArrayList<VotingAnswer>();
                    for (int i = 0; i < gsson.length(); i++) {
                        JSONObject rec = gsson.getJSONObject(i);
                        VotingAnswer answer = new VotingAnswer();

                        // A missing nr leaves id at 0 and a missing selected leaves it false, and
                        // selected is true only for the string 1.
                        if (rec.has("nr")) {
                            answer.id = Integer.parseInt(rec.getString("nr"));
                        }
                        if (rec.has("txt")) {
                            answer.text = rec.getString("txt");
                        }
                        if (rec.has("selected")) {
                            answer.selected = rec.getString("selected").equals("1");
                        }
                        answers.add(answer);
                    }
                }

                // This is read after the answers, so a JSON error inside the array leaves sent
                // unset while the fields above are already stored.
                if (jsonObject.has("sent"))
                    addValue("sent", jsonObject.getString("sent"));

            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + payload + "\n error: " + e.getMessage());
            }
        }
    }

    public String getVotingID() {
        return getValue("votingID");
    }

    public String getQuestion() {
        return getValue("text");
    }

    public String getHeadline() {
        return getValue("headline");
    }

    public String getDescription() {
        return getValue("description");
    }

    public String getPostURL() {
        return getValue("post_url");
    }

    public boolean isActive() {
        return StringUtils.isNotEmpty(getValue("active")) && getValue("active").equals("1");
    }

    public boolean isSent() {
        return StringUtils.isNotEmpty(getValue("sent")) && getValue("sent").equals("1");
    }

    public void setSent() {
        // Marks the poll as sent both as a value and inside the payload copy, so an object rebuilt
        // from that payload also reports isSent. The insert runs even when there is no payload.
        String payload = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);

                jsonObject.put("sent", "1");

                addValue("sent", "1");
                addValue("data", jsonObject.toString());

            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + payload + "\n error: " + e.getMessage());
            }
        }
        Application.getDataManager().insertData(DataConstants.DATAKEY_GENERAL, this);
    }

    public boolean showResult() {
        return StringUtils.isNotEmpty(getValue("show_result")) && getValue("show_result").equals("1");
    }

    public boolean canSelectMultiple() {
        return StringUtils.isNotEmpty(getValue("multi_vote")) && getValue("multi_vote").equals("1");
    }

    public List<VotingAnswer> getAnswers() {
        return answers;
    }

    public void selectAnswer(List<VotingAnswer> selectedAnswers) {
        String payload = getValue(DataConstants.DATAKEY_GENERAL);
        if (StringUtils.isNotEmpty(payload)) {
            try {
                JSONObject jsonObject = new JSONObject(payload);

                if (jsonObject.has("answer")) {
                    JSONArray answersJSON = jsonObject.getJSONArray("answer");
                    // Answers and JSON entries are paired by index, which works because the
                    // constructor filled answers from this array in order. contains uses
                    // VotingAnswer.equals, so any answer with a matching id is selected, even a
                    // separate instance.
                    for (int i = 0; i < answers.size(); i++) {
                        JSONObject a = answersJSON.getJSONObject(i);
                        if (selectedAnswers.contains(answers.get(i))) {
                            a.put("selected", "1");
                            answers.get(i).selected = true;
                        } else {
                            // Deselection removes the key rather than writing 0, and the
                            // constructor reads a missing key as false.
                            a.remove("selected");
                            answers.get(i).selected = false;
                        }
                    }
                }

                // The rewritten payload replaces the stored one before the object goes to
                // insertData.
                addValue("data", jsonObject.toString());

            } catch (JSONException e) {
                Log.w(TAG, "can't convert: " + payload + "\n error: " + e.getMessage());
            }
        }
        Application.getDataManager().insertData(DataConstants.DATAKEY_GENERAL, this);
    }

    @Override
    public String toString() {
        return getQuestion() + ": " + getDescription();
    }

    /**
     * Inner class, so each answer holds a reference to its enclosing VotingDataObject.
     */
    public class VotingAnswer {
        public int id;
        public String text;
        public boolean selected;

        /**
         * Equality rests on id alone, with text and selected state playing no part, which is what
         * lets selectAnswer match answers by id.
         */
        public boolean equals(Object obj) {
            boolean result = false;

            if (obj != null && obj instanceof VotingAnswer) {
                VotingAnswer o = (VotingAnswer) obj;

                result = this.id == o.id;
            }

            return result;
        }
    }
}
