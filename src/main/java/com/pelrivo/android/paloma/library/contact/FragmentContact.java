/*
 * Runs a contact form that collects name, email, phone and message, lets the user attach one
 * photo, video or recorded audio clip, and sends it all through a ContactRequest. The attachment
 * lives in selectedFilePath and selectedFileType: the picker callbacks and previewAudio set them,
 * and resetAttachment and uploadSuccessful clear the path. Sending goes through validation, then a
 * terms step (the Konsole dialog when isPaloma, otherwise a decision dialog or nothing), then the
 * save-data question, and only then the request. The fragment is registered on ContactRequest for
 * progress and results only between onResume and onPause. Pickers that must first ask for storage
 * permission are started again from onRequestPermissionsResult, and their picked files come back
 * through onActivityResult.
 */
package com.pelrivo.android.paloma.library.contact;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.MediaPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.MediaPickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.task.UploadTask;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.library.util.PermissionHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.paloma.library.Application;
import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.android.paloma.library.activity.MainActivity;
import com.pelrivo.android.paloma.library.contact.helper.ContactRequest;
import com.pelrivo.android.paloma.library.contact.helper.ContactText;
import com.pelrivo.android.paloma.library.contact.type.SelectedFileType;
import com.pelrivo.android.paloma.library.data.ConfigData;
import com.pelrivo.android.paloma.library.data.TextsDataObject;
import com.pelrivo.android.paloma.library.podcast.ZPreferences;
import com.pelrivo.android.paloma.library.protocal.OnActivityResultListener;
import com.pelrivo.android.paloma.library.util.AudioRecordHelper;
import com.pelrivo.android.paloma.library.util.AudioRecordListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Serves as recorder and player listener, upload result and progress receiver, activity-result
 * target and ContactRequest completion target. All these callbacks read the view fields assigned
 * in onViewCreated.
 */
public class FragmentContact extends Fragment implements AudioRecordListener, UploadTask.IUploadResult, UploadTask.IUploadProgress, OnActivityResultListener, ContactRequest.DoneListener {
    private static String TAG = FragmentContact.class.getSimpleName();

    /**
     * Preference key set by both terms paths; this class only ever writes it and never reads it
     * back.
     */
    private static final String SETTING_UPLOAD_TERMS_ACCEPTED = "SETTING_UPLOAD_TERMS_ACCEPTED";

    /**
     * Lets anonymous listeners pass the fragment itself, not the inner class, to PermissionHelper
     * and ContactRequest.
     */
    private final FragmentContact contactFragment = this;

    /**
     * Request codes given to the permission requests; onRequestPermissionsResult branches on them
     * to resume the action that asked for permission.
     */
    private static final int REQUEST_STORAGE_CODE_FOR_PHOTO = 200;
    private static final int REQUEST_STORAGE_CODE_FOR_VIDEO = 201;
    /**
     * A grant for this code only logs, so the user has to press the record button again after
     * granting.
     */
    private static final int REQUEST_STORAGE_CODE_FOR_ADUIO = 202;
    private static final int REQUEST_STORAGE_CODE_FOR_GALLERY = 203;

    /**
     * Folder name handed to AudioRecordHelper.createAudioFileName for every new recording.
     */
    final String AUDIO_FOLDER = "station/audio";

    /**
     * The pickers are fields so that onActivityResult can submit the returned intent to the
     * instance that started the pick. When a field is null there, a new picker is built with the
     * same callback.
     */
    private MediaPicker mediaPicker;

    private CameraImagePicker cameraImagePicker;
    private CameraVideoPicker cameraVideoPicker;
    EditText inputName, inputEmail, inputPhone, inputMessage;

    RelativeLayout sendButton;
    ProgressBar progressBar;
    LinearLayout attachButtonContainer;
    RelativeLayout selectedFileContainer;
    RelativeLayout recordingBox;
    TextView recordingTime;
    ImageView selectedFilePreview;
    ImageView selectedFilePreviewBtn;
    ImageView deleteFileBtn;
    TextView selectedFileText1;
    TextView selectedFileText2;
    /**
     * A non-empty path means an attachment exists. The preview listener and uploadSuccessful both
     * test it, and a null path sends the message without a file.
     */
    String selectedFilePath;
    /**
     * Chooses what the preview button does: full-screen image, external video viewer or audio
     * playback toggle.
     */
    SelectedFileType selectedFileType = SelectedFileType.None;

    /**
     * One request object serves every send path, and the lifecycle methods register this fragment
     * on it.
     */
    private ContactRequest contactRequest = new ContactRequest();

    /**
     * Created in onRecorderStarted; it reposts AudioRecorderTimerRunnable once a second to update
     * the elapsed-time label.
     */
    private Handler AudioRecordingTimeHandler = null;
    /**
     * Set by the cancel button and cleared by showRecorder. While true, onRecorderStopped makes no
     * preview and hideRecorder clears the attachment.
     */
    boolean recordingCanceled;
    /**
     * One helper handles both recording and playback. A new instance replaces it for each
     * recording and each playback start.
     */
    AudioRecordHelper audioRecordHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; every view lookup and listener happens in onViewCreated.
        return inflater.inflate(R.layout.fragment_reporter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputName = ((EditText) view.findViewById(R.id.reporter_name));
        inputEmail = (EditText) view.findViewById(R.id.reporter_email);
        inputPhone = (EditText) view.findViewById(R.id.reporter_phone);
        inputMessage = (EditText) view.findViewById(R.id.reporter_message);
        // The same watcher on all four fields recomputes form validity after each edit to set the
        // send button's selected look.
        inputName.addTextChangedListener(inputTextWatcher);
        inputEmail.addTextChangedListener(inputTextWatcher);
        inputPhone.addTextChangedListener(inputTextWatcher);
        inputMessage.addTextChangedListener(inputTextWatcher);

        sendButton = ((RelativeLayout) view.findViewById(R.id.reporter_send_btn));
        // The selected state is only visual. Clicks always reach askToAcceptTermsOnCorrectInput,
        // which validates again before sending.
        sendButton.setSelected(false);
        sendButton.setOnClickListener(sendListener);

        // The progress bar is built in code and is not added to the layout in this class.
        // sendRequest receives it, and resetUpload and onUploadProgress drive its visibility and
        // value.
        progressBar = new ProgressBar(getActivity());

        attachButtonContainer = view.findViewById(R.id.reporter_attack_buttons);
        view.findViewById(R.id.reporter_library_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMediaPicker();
            }
        });
        view.findViewById(R.id.reporter_photo_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        view.findViewById(R.id.reporter_video_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPicker();
            }
        });
        view.findViewById(R.id.reporter_audio_box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecorder();
            }
        });

        recordingBox = view.findViewById(R.id.reporter_recording_box);
        recordingTime = view.findViewById(R.id.reporter_recording_time);
        // Setting any click listener, even null, makes the box clickable, so taps on the open
        // recorder do not fall through to the form below.
        recordingBox.setOnClickListener(null);
        // The record button uses a touch listener: pressing starts recording and releasing stops
        // it.
        view.findViewById(R.id.reporter_record_button).setOnTouchListener(recordButtonListener);
        view.findViewById(R.id.reporter_recording_use).setOnClickListener(recordingBottomButtonListener);
        view.findViewById(R.id.reporter_recording_cancel).setOnClickListener(recordingBottomButtonListener);

        // The play button in the recorded-audio box gets its own instance of the preview listener,
        // so it toggles playback the same way.
        view.findViewById(R.id.reporter_recorded_audio_play_btn).setOnClickListener(selectedFilePreviewListener());

        selectedFileContainer = view.findViewById(R.id.reporter_attached_file_box);
        selectedFilePreview = view.findViewById(R.id.reporter_attached_file_preview);
        selectedFilePreviewBtn = view.findViewById(R.id.reporter_preview_btn);
        selectedFilePreviewBtn.setOnClickListener(selectedFilePreviewListener());
        selectedFileText1 = view.findViewById(R.id.reporter_attached_file_text);
        selectedFileText2 = view.findViewById(R.id.reporter_attached_file_size);
        deleteFileBtn = view.findViewById(R.id.reporter_delete_btn);
        deleteFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAttachment();
            }
        });

        // Tapping any container around the inputs hides the soft keyboard.
        view.findViewById(R.id.reporter_name_box).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_email_box).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_phone_box).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_message_box).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_attack_buttons).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_scroll_container).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_main_container).setOnClickListener(hideKeyboardListener);
        view.findViewById(R.id.reporter_attached_file_box).setOnClickListener(hideKeyboardListener);

        // Hints come first. resetUpload then shows the attach buttons and hides the preview box
        // and the progress bar.
        setFormHint();
        resetUpload();

        // Defaults to true, so when nothing is stored the remembered name, email and phone are put
        // back; the message is never remembered.
        boolean savePersonalDataSetting = new ZPreferences(getActivity()).getBoolean(getString(R.string.setting_key_savePersonalData), true);
        // restore remembered form input
        if (savePersonalDataSetting) {
            restoreFormInput();
        }
    }

    /**
     * Takes the original path as the attachment and decodes the small thumbnail into the preview.
     * A missing thumbnail is only logged and the rest still runs. A null image shows a toast and
     * leaves the current attachment unchanged.
     */
    private void previewPhotoNEW(ChosenImage image) {
        if (image != null) {
            selectedFilePath = image.getOriginalPath();
            InputStream photoStream = null;
            try {
                photoStream = getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(image.getThumbnailSmallPath())));
                Bitmap photo = BitmapFactory.decodeStream(photoStream);
                selectedFilePreview.setImageBitmap(photo);
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } finally {
                closeQuietly(photoStream);
            }
            selectedFilePreviewBtn.setImageResource(R.drawable.preview_image);
            // handlePhotoAsSelectedFileType opens this URI, and only this method sets it.
            previewImageUri = Uri.fromFile(new File(image.getOriginalPath()));
            selectedFileType = SelectedFileType.Photo;
            // Converts bytes to megabytes, e.g. 3,145,728 / 1,048,576 = 3.0, shown as "3". Photo
            // and video sizes are not checked against upload_limit here.
            float length = (float) image.getSize() / (1024f * 1024f);
            selectedFileText1.setText(getString(R.string.contact_selected_photo));
            selectedFileText2.setText(getString(R.string.contact_selected_photo_data, getFormattedMB(length)));
            setVisibilityForSelectedFilePreview(true);
        } else {
            Toast.makeText(getContext(), "Da ist etwas schief gelaufen!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Works like previewPhotoNEW, but shows the play icon and adds the video's duration to the
     * info line.
     */
    private void previewVideoNEW(ChosenVideo video) {
        if (video != null) {
            selectedFilePath = video.getOriginalPath();
            selectedFileType = SelectedFileType.Video;
            InputStream videoStream = null;
            try {
                videoStream = getActivity().getContentResolver().openInputStream(Uri.fromFile(new File(video.getPreviewThumbnailSmall())));
                Bitmap bitmap = BitmapFactory.decodeStream(videoStream);
                selectedFilePreview.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                Log.w(TAG, e);
            } finally {
                closeQuietly(videoStream);
            }
            selectedFilePreviewBtn.setImageResource(R.drawable.preview_play);
            selectedFileText1.setText(getString(R.string.contact_selected_video));
            float length = (float) video.getSize() / (1024f * 1024f);

            // The duration from the picker is in milliseconds and getFileDuration(long) turns it
            // into minutes and seconds.
            selectedFileText2.setText(getString(R.string.contact_selected_file_data, getFileDuration(video.getDuration()), getFormattedMB(length)));
            setVisibilityForSelectedFilePreview(true);
        } else {
            Toast.makeText(getContext(), "Da ist etwas schief gelaufen!", Toast.LENGTH_SHORT).show();
        }
    }

    Uri previewImageUri;

    /**
     * Starts FullscreenImagePreviewActivity with previewImageUri as a string extra under
     * IMAGE_PATH_KEY. Only previewPhotoNEW sets the Photo type, and it sets the URI at the same
     * moment.
     */
    public void handlePhotoAsSelectedFileType(String filePath) {
        Intent i = new Intent(getActivity().getBaseContext(), FullscreenImagePreviewActivity.class);
        i.putExtra("IMAGE_PATH_KEY",previewImageUri.toString());
        startActivity(i);
    }

    /**
     * The picker opens here only when askAndRequestPermission returns true. Otherwise
     * onRequestPermissionsResult opens it for this request code once the permission is granted,
     * and that path also turns on metadata generation.
     */
    private void openImagePicker() {
        if (PermissionHelper.getInstance().askAndRequestPermission(contactFragment, REQUEST_STORAGE_CODE_FOR_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            cameraImagePicker = new CameraImagePicker(getActivity());
            cameraImagePicker.setImagePickerCallback(imagePickerCallback);
            cameraImagePicker.pickImage();
        }
    }

    private void openVideoPicker() {
        if (PermissionHelper.getInstance().askAndRequestPermission(contactFragment, REQUEST_STORAGE_CODE_FOR_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            cameraVideoPicker = new CameraVideoPicker(getActivity());
            cameraVideoPicker.setVideoPickerCallback(videoPickerCallback);
            cameraVideoPicker.pickVideo();
        }
    }

    private void openMediaPicker() {
        if (PermissionHelper.getInstance().askAndRequestPermission(contactFragment, REQUEST_STORAGE_CODE_FOR_GALLERY, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            mediaPicker = new MediaPicker(getActivity());
            mediaPicker.setMediaPickerCallback(mediaPickerCallback);
            mediaPicker.pickMedia();
        }
    }

    /**
     * Errors are logged only when a message is present; the image and video callbacks ignore
     * errors completely.
     */
    private MediaPickerCallback mediaPickerCallback = new MediaPickerCallback() {
        @Override
        public void onError(String message) {
            if (message != null) Log.e(TAG, message);
        }

        @Override
        public void onMediaChosen(List<ChosenImage> images, List<ChosenVideo> videos) {
            // A non-null image list wins even if videos were also returned, and only the first
            // item of either list is used.
            if (images != null) {
                ChosenImage selectedImage = images.get(0);
                previewPhotoNEW(selectedImage);
            } else if (videos != null) {
                ChosenVideo selectedVideo = videos.get(0);
                previewVideoNEW(selectedVideo);
            }
        }
    };

    /**
     * Only the first chosen image becomes the attachment.
     */
    private ImagePickerCallback imagePickerCallback = new ImagePickerCallback() {
        @Override
        public void onImagesChosen(List<ChosenImage> images) {
            if (images != null) {
                ChosenImage selectedImage = images.get(0);
                previewPhotoNEW(selectedImage);
            }
        }

        @Override
        public void onError(String message) {
        }
    };

    /**
     * Only the first chosen video becomes the attachment.
     */
    private VideoPickerCallback videoPickerCallback = new VideoPickerCallback() {
        @Override
        public void onVideosChosen(List<ChosenVideo> videos) {
            if (videos != null) {
                ChosenVideo selectedVideo = videos.get(0);
                previewVideoNEW(selectedVideo);
            }
        }

        @Override
        public void onError(String message) {
        }
    };

    /**
     * Shows the recording box in its idle state
     */
    public void showRecorder() {
        // Clears the cancel flag so that the new session's stop is not treated as a cancel.
        recordingCanceled = false;
        recordingBox.findViewById(R.id.reporter_recording_time_box).setVisibility(View.GONE);
        recordingBox.findViewById(R.id.reporter_record_button).setSelected(false);
        recordingBox.findViewById(R.id.reporter_recording_status).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recorded_audio_box).setVisibility(View.GONE);
        ((TextView) recordingBox.findViewById(R.id.reporter_recording_status)).setText(getString(R.string.reporter_audio_record_status_idle));
        ((TextView) recordingBox.findViewById(R.id.reporter_recording_info)).setText(getString(R.string.reporter_audio_record_info_idle));
        // Selected means the cancel button is active. onRecorderStarted deselects it, and the
        // bottom listener ignores taps on a deselected cancel, so cancel is dead while recording.
        recordingBox.findViewById(R.id.reporter_recording_cancel).setSelected(true);

        recordingBox.findViewById(R.id.reporter_recording_cancel).setBackground(getResources().getDrawable(R.drawable.grey_button));
        recordingBox.findViewById(R.id.reporter_recording_use).setVisibility(View.GONE);
        recordingBox.findViewById(R.id.reporter_recording_use).setSelected(true);
        recordingBox.setVisibility(View.VISIBLE);
    }

    /**
     * Cancelling clears whatever attachment is set, not only a recording.
     */
    public void hideRecorder() {
        recordingBox.setVisibility(View.GONE);
        if (recordingCanceled) {
            resetAttachment();
        }
    }

    /**
     * Stops any earlier helper before making a new file, so two recorders never share the field.
     * If createAudioFileName returns null, the helper stays null and nothing starts.
     */
    private void startRecording() {
        if (audioRecordHelper != null) {
            audioRecordHelper.stopRecording();
            audioRecordHelper = null;
        }

        File fileToWriteAudio = AudioRecordHelper.createAudioFileName(AUDIO_FOLDER, "paloma");
        if (fileToWriteAudio != null) {
            audioRecordHelper = new AudioRecordHelper(fileToWriteAudio.getAbsolutePath());
        }
        if (audioRecordHelper != null) {
            audioRecordHelper.addListener(this);
            audioRecordHelper.startRecording();
        }
    }

    /**
     * Keeps the helper so that onRecorderStopped and previewAudio can still read its duration and
     * file name.
     */
    private void stopRecording() {
        if (audioRecordHelper != null) {
            audioRecordHelper.stopRecording();
        }
    }

    /**
     * Returning true on ACTION_DOWN is what lets the view receive the matching ACTION_UP, which
     * stops the recording. Other actions return false.
     */
    private View.OnTouchListener recordButtonListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Below Android M permissions are granted at install time, so recording starts
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        startRecording();
                    } else
                        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                , REQUEST_STORAGE_CODE_FOR_ADUIO);
                    // If you do not have permission, request it
                } else {
                    startRecording();
                    // Lollipop or prior handle request at install time
                }
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                stopRecording();
                return true;
            }

            return false;
        }
    };

    /**
     * Both the use and cancel buttons hide the recorder. Cancel counts only while selected, i.e.
     * when no recording is running.
     */
    private View.OnClickListener recordingBottomButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reporter_recording_cancel) {
                if (!v.isSelected()) {
                    return;
                }
                recordingCanceled = true;
            }
            hideRecorder();
        }
    };

    /**
     * Shows the helper's elapsed time, formatted by AudioRecordHelper, and reposts itself every
     * 1000 ms. It ends once the helper is null or the time check stops the recording.
     */
    private Runnable AudioRecorderTimerRunnable = new Runnable() {
        public void run() {
            if (audioRecordHelper != null) {
                long timerIntervalInSeconds = audioRecordHelper.getRecordingTime();
                String timeString = AudioRecordHelper.getFormattedTime(timerIntervalInSeconds);

                recordingTime.setText(timeString);
                if (timerIntervalInSeconds > 60 * 1000) { // audio has to be shorter than 1min
                    stopRecording();
                } else {
                    AudioRecordingTimeHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps ContactRequest from calling a paused
        // fragment through these listeners.
        contactRequest.registerProgressListener(this);
        contactRequest.registerResultListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        contactRequest.unregisterResultListener(this);
        contactRequest.unregisterProgressListener(this);
        // Stops both recording and playback and removes the listener, but keeps the helper, so a
        // later preview tap can still check its state.
        if (audioRecordHelper != null) {
            audioRecordHelper.stopRecording();
            audioRecordHelper.stopPlaying();
            audioRecordHelper.removeListener(this);
        }
    }

    /**
     * Reads the size of the finished recording. getMegaBytes returns -1 when it reaches the
     * configured limit; then the limit dialog shows, the recorder box stays open and no attachment
     * is set.
     */
    private void previewAudio() {
        File audioFile = new File(audioRecordHelper.getFileName());
        float audioSize = getMegaBytes(audioFile.length());
        if (audioSize == -1) {
            showUploadSizeLimitDialog();
            return;
        }
        selectedFilePreview.setImageResource(R.drawable.audio_default);
        selectedFilePreviewBtn.setImageResource(R.drawable.preview_play);
        selectedFilePath = audioFile.getAbsolutePath();
        selectedFileType = SelectedFileType.Audio;
        selectedFileText1.setText(getString(R.string.contact_selected_audio));
        // The duration is read from the file itself with getFileDuration(String), not from the
        // recorder.
        selectedFileText2.setText(getString(R.string.contact_selected_file_data, getFileDuration(audioFile.getAbsolutePath()), getFormattedMB(audioSize)));

        recordingBox.setVisibility(View.GONE);
        setVisibilityForSelectedFilePreview(true);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds but passes only minutes and seconds to
     * the string. E.g. 125,000 ms → 125 s → 0 h, 2 min, 5 s → "2" and "05".
     */
    private String getFileDuration(long duration) {
        long seconds = duration / 1000;
        int SECONDS_PER_HOUR = 60 * 60;
        int SECONDS_PER_MINUTE = 60;
        long hours = seconds / SECONDS_PER_HOUR;
        seconds -= hours * SECONDS_PER_HOUR;
        long minutes = seconds / SECONDS_PER_MINUTE;
        seconds -= minutes * SECONDS_PER_MINUTE;

        return getString(R.string.contact_selected_video_length, String.valueOf(minutes), getFormattedSeconds(seconds));
    }

    /**
     * Reads METADATA_KEY_DURATION, a millisecond string, from the file, and the finally block
     * releases the retriever even if setDataSource throws. It then splits the seconds the same way
     * as the long overload.
     */
    private String getFileDuration(String uriOfFile) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String durationString;
        try {
            mediaMetadataRetriever.setDataSource(uriOfFile);
            durationString = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } finally {
            releaseRetriever(mediaMetadataRetriever);
        }
        long duration = Long.parseLong(durationString) / 1000;
        int SECONDS_PER_HOUR = 60 * 60;
        int SECONDS_PER_MINUTE = 60;
        long hours = duration / SECONDS_PER_HOUR;
        duration -= hours * SECONDS_PER_HOUR;
        long minutes = duration / SECONDS_PER_MINUTE;
        duration -= minutes * SECONDS_PER_MINUTE;

        return getString(R.string.contact_selected_video_length, String.valueOf(minutes), getFormattedSeconds(duration));
    }

    /**
     * Converts bytes to MB and returns -1 when the upload_limit config is set and is less than or
     * equal to the size. E.g. 2,621,440 bytes = 2.5 MB: a limit of "2" gives -1, "3" gives 2.5. An
     * empty config string means no limit is applied.
     */
    private float getMegaBytes(long length) {
        float mb = (float) length / (1024f * 1024f);
        String uploadLimitString = getConfigDataFor("upload_limit", R.string.fallback_empty);
        if (uploadLimitString.length() > 0 && Integer.parseInt(uploadLimitString) <= mb) return -1;
        return mb;
    }

    /**
     * Up to two decimals, trailing zeros dropped: 2.5 → "2.5", 3.0 → "3", 1.236 → "1.24".
     */
    private String getFormattedMB(float value) {
        return new DecimalFormat("#.##").format(value);
    }

    /**
     * Pads to two digits so a seconds value of 5 shows as "05".
     */
    private String getFormattedSeconds(float value) {
        return new DecimalFormat("00").format(value);
    }

    /**
     * Close failures are only logged so that the preview can go on.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
        }
    }

    /**
     * Release failures are only logged; getFileDuration calls this in a finally block.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    /**
     * Switches the box to its recording look and deselects cancel so that taps on it are ignored
     * while recording.
     */
    @Override
    public void onRecorderStarted() {
        recordingBox.findViewById(R.id.reporter_recording_time_box).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recording_status).setVisibility(View.VISIBLE);
        recordingBox.findViewById(R.id.reporter_recorded_audio_box).setVisibility(View.GONE);
        recordingBox.findViewById(R.id.reporter_record_button).setSelected(true);
        recordingBox.findViewById(R.id.reporter_recording_cancel).setSelected(false);
        ((TextView) recordingBox.findViewById(R.id.reporter_recording_status)).setText(getString(R.string.reporter_audio_record_status_recording));
        ((TextView) recordingBox.findViewById(R.id.reporter_recording_info)).setText(getString(R.string.reporter_audio_record_info_recording));

        // Each start makes a new Handler on the calling thread and posts the timer at once, so the
        // label updates right away.
        AudioRecordingTimeHandler = new Handler();
        AudioRecordingTimeHandler.post(AudioRecorderTimerRunnable);
    }

    /**
     * A cancelled recording produces nothing. Otherwise a recording of at least 2000 ms becomes
     * the attachment, and a shorter one sends the box back to idle with a hint dialog.
     */
    @Override
    public void onRecorderStopped() {
        if (!recordingCanceled) {
            if (audioRecordHelper != null && audioRecordHelper.getAudioDuration() >= 2 * 1000) { // only accept audio recordings with a duration >= 2s
                previewAudio();
            } else
            if (audioRecordHelper != null) {
                showRecorder();
                DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.reporter_audio_record_hint_title), getString(R.string.reporter_audio_record_hint_message), null);
            }
        }
    }

    /**
     * Player callbacks switch the preview icon between stop and play.
     */
    @Override
    public void onPlayerStarted() {
        selectedFilePreviewBtn.setImageResource(R.drawable.preview_stop );
    }

    @Override
    public void onPlayerStopped() {
        selectedFilePreviewBtn.setImageResource(R.drawable.preview_play);
    }

    /**
     * Returns a new listener on each call. It does nothing while no attachment path is set.
     */
    private View.OnClickListener selectedFilePreviewListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isNotEmpty(selectedFilePath)) {
                    switch (selectedFileType) {
                        case Photo:
                            handlePhotoAsSelectedFileType(selectedFilePath);
                            break;
                        case Video:
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType( Uri.parse( selectedFilePath ), "video/*" );
                            startActivity(intent);
                            break;
                        case Audio:
                            // A second tap while playing stops playback. Otherwise a new helper
                            // for the attachment replaces the current one and starts playing.
                            if (audioRecordHelper!=null && audioRecordHelper.getAudioState()== AudioRecordHelper.AudioState.Playing) { // when playing -> stop it
                                audioRecordHelper.stopPlaying();
                            }
                            else {
                                audioRecordHelper = new AudioRecordHelper(selectedFilePath);
                                if (audioRecordHelper != null) {
                                    audioRecordHelper.addListener(FragmentContact.this);
                                    audioRecordHelper.startPlaying();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        };
    }

    /**
     * Clears the attachment. The path is null, as after uploadSuccessful, so that the next send
     * goes without a file.
     */
    private void resetAttachment() {
        // previewImageUri and the preview bitmap are kept; the next attachment overwrites them.
        selectedFilePath = null;
        selectedFileType = SelectedFileType.None;
        setVisibilityForSelectedFilePreview(false);
    }

    /**
     * Runs after success, failure, cancel and an unsuccessful done. It brings back the send
     * button, hides the progress bar and resets it to 0, and hides the attachment preview.
     */
    private void resetUpload() {
        setVisibilityForSelectedFilePreview(false);
        sendButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
    }

    private void setFormHint() {
        setHint(inputName, R.string.contact_name, "contact_need_name");
        setHint(inputEmail, R.string.contact_email, "contact_need_email");
        setHint(inputPhone, R.string.contact_phone, "contact_need_phone");
        setHint(inputMessage, R.string.contact_message, "contact_need_message");
    }

    /**
     * Adds "*" to a mandatory field's hint, e.g. "Name" becomes "Name*". The config keys are the
     * same ones validate uses, so the marked fields match the checked ones.
     */
    private void setHint(EditText editField, @StringRes int stringId, String fieldConfigKey) {
        String hint = getString(stringId);
        // add asterisk * for mandatory fields
        if (ConfigData.isMandatory(fieldConfigKey)) {
            hint = hint + "*";
        }
        editField.setHint(hint);
    }

    /**
     * The preview box and the attach buttons are never shown together.
     */
    private void setVisibilityForSelectedFilePreview(boolean isSelected) {
        if (isSelected) {
            selectedFileContainer.setVisibility(View.VISIBLE);
            attachButtonContainer.setVisibility(View.GONE);
        } else {
            attachButtonContainer.setVisibility(View.VISIBLE);
            selectedFileContainer.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener sendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's selected state does not gate this call; validation happens inside.
            askToAcceptTermsOnCorrectInput();
        }
    };

    private void showUploadSizeLimitDialog() {
        String uploadLimitString = getConfigDataFor("upload_limit", R.string.fallback_empty);
        // The dialog message includes the configured limit string.
        DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.contact_upload_limit_title), getString(R.string.contact_upload_limit_message, uploadLimitString), null);
    }

    /**
     * Collects one line per failing field, in the order name, email, phone, message. An empty
     * result moves on to the terms step, anything else shows the list. The email is always checked
     * against the pattern, whatever its mandatory setting, so an empty email always blocks
     * sending.
     */
    private void askToAcceptTermsOnCorrectInput() {
        String invalidFields = "";
        if (!validate(inputName, "contact_need_name"))
            invalidFields += getString(R.string.conatct_name_missing) + "\n";
        if (!validateEmail())
            invalidFields += getString(R.string.conatct_email_missing) + "\n";
        if (!validate(inputPhone, "contact_need_phone"))
            invalidFields += getString(R.string.conatct_phone_missing) + "\n";
        if (!validate(inputMessage, "contact_need_message"))
            invalidFields += getString(R.string.conatct_message_missing) + "\n";

        if (StringUtils.isEmpty(invalidFields)) {
            // When the fragment is detached nothing happens, not even a dialog.
            if (getActivity() != null) {
                // This path casts the host to MainActivity. The main button records acceptance,
                // moves to the save-data step and hides the dialog; the other listener opens the
                // agreement URL in the detail overlay.
                if (Application.getInstance().isPaloma()) {
                    Bundle dialogData = new Bundle();
                    dialogData.putString("title", getString(R.string.konsole_dialog_user_agreement_title));
                    dialogData.putString("text", getString(R.string.konsole_dialog_user_agreement_text));
                    dialogData.putString("link", getString(R.string.konsole_dialog_user_agreement_link));
                    dialogData.putString("button", getString(R.string.konsole_dialog_user_agreement_main_btn));
                    ((MainActivity) getActivity()).showKonsoleDialog(dialogData, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SettingsHelper.set(getActivity(), SETTING_UPLOAD_TERMS_ACCEPTED, true);
                            checkSaveDataPreferences();
                            ((MainActivity) getActivity()).hideKonsoleDialog();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((MainActivity) getActivity()).showDetailOverlay(getString(R.string.konsole_dialog_user_agreement_link_url));
                        }
                    }, null);
                } else {

                    TextsDataObject termsOfUpload = getUploadTerm();
                    // When no texts_upload_term entry exists, the terms count as accepted and the
                    // send flow goes on without a dialog.
                    if (termsOfUpload == null) {
                        SettingsHelper.set(getActivity(), SETTING_UPLOAD_TERMS_ACCEPTED, true);
                        checkSaveDataPreferences();
                    } else {
                        DialogHelper.showDecisionDialog(getActivity(), R.style.AlertDialogCustom, termsOfUpload.getTitle(), termsOfUpload.getDescription(), getString(R.string.reporter_accept_upload_terms), getString(R.string.reporter_decline_upload_terms), acceptUploadTermsListener);
                    }
                }
            }
        } else {
            DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.conatct_missing_input), invalidFields, null);
        }
    }

    /**
     * Asks whether to keep personal data. A yes stores the setting as true and saves name, email
     * and phone, while a no leaves the stored setting unchanged. Either answer then shows the
     * progress bar and sends the current fields with selectedFilePath, where null means no file.
     */
    private void checkSaveDataPreferences() {
        ContactText.askUserToSaveData(getActivity(), new ContactText.SaveData() {
            @Override
            public void DataSavingAnswer(boolean saveData) {
                if (saveData) {
                    new ZPreferences(getActivity()).putBoolean(getString(R.string.setting_key_savePersonalData), true);
                    saveInput();
                }
                progressBar.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                contactRequest.sendRequest(getContext(), ContactText.params(inputName, inputEmail, inputPhone,inputMessage), selectedFilePath, contactFragment, progressBar);
            }
        });

    }

    private DialogInterface.OnClickListener acceptUploadTermsListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Stores whether the positive button was chosen under SETTING_UPLOAD_TERMS_ACCEPTED;
            // only then is the message sent.
            boolean accepted = which == DialogInterface.BUTTON_POSITIVE;
            SettingsHelper.set(getActivity(), SETTING_UPLOAD_TERMS_ACCEPTED, accepted);
            if (accepted)
                checkSaveDataPreferences();

            // The dialog is dismissed after either choice, after the send has already started when
            // the terms were accepted.
            dialog.dismiss();
        }
    };

    private TextsDataObject getUploadTerm() {
        // Looks up the upload-terms text, and the caller treats null as no terms.
        return Application.getDataManager().getSingleData("texts", "texts_upload_term", null, TextsDataObject.class);
    }

    private TextWatcher inputTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit of any of the four fields.
            boolean isSelected = validateFormInput();
            sendButton.setSelected(isSelected);
        }
    };

    /**
     * Applies the same rules as askToAcceptTermsOnCorrectInput but only returns a boolean. It runs
     * every check without stopping at the first failure.
     */
    private boolean validateFormInput() {
        boolean valid = true;
        if (!validate(inputName, "contact_need_name")) valid = false;
        if (!validateEmail()) valid = false;
        if (!validate(inputPhone, "contact_need_phone")) valid = false;
        if (!validate(inputMessage, "contact_need_message")) valid = false;
        return valid;
    }

    private boolean validate(EditText editField, String fieldConfigKey) {
        String editText = editField.getText().toString().trim();
        // Trimming makes whitespace-only input count as empty, and an optional field always
        // passes.
        return !ConfigData.isMandatory(fieldConfigKey) || editText.length() > 0;
    }

    private boolean validateEmail() {
        String email = inputEmail.getText().toString().trim();
        // The whole trimmed text must match Patterns.EMAIL_ADDRESS, so an empty field never
        // passes.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onUploadSuccess(String id, String serverResponse) {
        // Handled the same way as done(true).
        uploadSuccessful();
    }

    /**
     * ContactRequest's completion: true goes to uploadSuccessful, false only restores the form.
     */
    @Override
    public void done(boolean success){
        if (success) {
            uploadSuccessful();
        } else {
            resetUpload();
        }
    }
    /**
     * The message is picked from selectedFilePath before it is cleared, telling a file upload
     * apart from a text-only send. Afterwards the path and message are cleared, while name, email
     * and phone stay.
     */
    public void uploadSuccessful() {
        if (StringUtils.isNotEmpty(selectedFilePath)) {
            DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.upload_successful_title), getString(R.string.upload_successful_message), null);
        } else {
            DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.upload_successful_title), getString(R.string.upload_message_only_successful_message), null);
        }
        selectedFilePath = null;
        resetUpload();
        inputMessage.setText("");
    }

    @Override
    public void onUploadFailure(String uploadId, String error) {
        resetUpload();
        if (getActivity() != null) {
            // The form is reset first, and the failure dialog is posted to the UI thread only
            // while an activity is attached.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.upload_failed_title), getString(R.string.upload_retry_message), null);
                }
            });
        }
    }

    @Override
    public void onUploadCanceled(String uploadId) {
        resetUpload();
    }

    @Override
    public void onUploadProgress(int uploadProgress) {
        // Passes the upload percentage straight to the progress bar.
        progressBar.setProgress(uploadProgress);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are dropped without feedback.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // request codes used by the camera image, camera video and media pickers
        switch (requestCode) {
            case 4222:
                if (cameraImagePicker == null) {
                    cameraImagePicker = new CameraImagePicker(getActivity());
                    cameraImagePicker.setImagePickerCallback(imagePickerCallback);
                }
                cameraImagePicker.submit(data);
                break;
            case 6444:
                if (cameraVideoPicker == null) {
                    cameraVideoPicker = new CameraVideoPicker(getActivity());
                    cameraVideoPicker.setVideoPickerCallback(videoPickerCallback);
                }
                cameraVideoPicker.submit(data);
                break;
            case 10888:
                if (mediaPicker == null) {
                    mediaPicker = new MediaPicker(getActivity());
                    mediaPicker.setMediaPickerCallback(mediaPickerCallback);
                }
                mediaPicker.submit(data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode
            , @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied entry fails the whole request. With empty arrays the loop does not run and
        // the request counts as granted.
        boolean allAreGranted = true;
        int n = 0;
        while (n < permissions.length) {
            if (grantResults[n] != PackageManager.PERMISSION_GRANTED) {
                allAreGranted = false;
            }
            n++;
        }
        Log.d(TAG, "onRequestPermissionResult: requestCode - "
                + requestCode + " ; permissions - " + permissions
                + " ; grantResults - " + grantResults);
        // All requested permissions need to be granted.
        if (allAreGranted) {
            // Only one branch can match, because the four request codes are distinct even though
            // the gallery check is a separate if.
            if (requestCode == REQUEST_STORAGE_CODE_FOR_PHOTO) {
                cameraImagePicker = new CameraImagePicker(getActivity());
                cameraImagePicker.setImagePickerCallback(imagePickerCallback);
                cameraImagePicker.shouldGenerateMetadata(true);
                cameraImagePicker.setCacheLocation(200);
                cameraImagePicker.pickImage();
            }
            else if (requestCode == REQUEST_STORAGE_CODE_FOR_VIDEO) {
                cameraVideoPicker = new CameraVideoPicker(getActivity());
                cameraVideoPicker.setVideoPickerCallback(videoPickerCallback);
                cameraVideoPicker.pickVideo();
            }
            else if (requestCode == REQUEST_STORAGE_CODE_FOR_ADUIO) {
                Log.i(TAG, "onRequestPermissionsResult - audio");
            }
            if (requestCode == REQUEST_STORAGE_CODE_FOR_GALLERY) {
                mediaPicker = new MediaPicker(getActivity());
                mediaPicker.setMediaPickerCallback(mediaPickerCallback);
                mediaPicker.pickMedia();
            }
        } else {
            // Check if we should show an explanation
            if (!shouldShowRequestPermissionRationale(permissions[0])) {
                // User blocks/denies permission, so this method will always return false.
                DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.request_record_permissions_dialog_title_permanent), getString(R.string.request_record_permissions_dialog_text_permanent));
            } else {
                DialogHelper.showInfoDialog(getActivity(), R.style.AlertDialogCustom, getString(R.string.request_record_permissions_dialog_title), getString(R.string.request_record_permissions_dialog_text));
            }
            Log.d(TAG, "Permission Storage Failed");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Stores the four field texts through ContactText before super saves the rest.
        if (savedState != null) {
            if (inputName != null)
                savedState = ContactText.putData(savedState, ContactText.SAVED_NAME, inputName);
            if (inputEmail != null)
                savedState = ContactText.putData(savedState, ContactText.SAVED_EMAIL, inputEmail);
            if (inputPhone != null)
                savedState = ContactText.putData(savedState, ContactText.SAVED_PHONE, inputPhone);
            if (inputMessage != null)
                savedState = ContactText.putData(savedState, ContactText.SAVED_MESSAGE, inputMessage);
        }
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onViewStateRestored(Bundle savedState) {
        super.onViewStateRestored(savedState);
        // This runs after onViewCreated, so saved instance text replaces the remembered values
        // restored there.
        ContactText.getData(savedState, ContactText.SAVED_NAME, inputName);
        ContactText.getData(savedState, ContactText.SAVED_EMAIL, inputEmail);
        ContactText.getData(savedState, ContactText.SAVED_PHONE, inputPhone);
        ContactText.getData(savedState, ContactText.SAVED_MESSAGE, inputMessage);
    }


    /**
     * Builds a dialog listener that does the same as the save-data answer: a positive click stores
     * the setting and saves the input, then any click sends the request and switches to the
     * progress bar.
     */
    private DialogInterface.OnClickListener SaveInputOnClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which==DialogInterface.BUTTON_POSITIVE){
                    new ZPreferences(getActivity()).putBoolean(getString(R.string.setting_key_savePersonalData), true);
                    saveInput();
                }
                contactRequest.sendRequest(getContext(), ContactText.params(inputName, inputEmail, inputPhone,inputMessage), selectedFilePath, contactFragment, progressBar);
                progressBar.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Only name, email and phone are remembered; the message is not.
     */
    private void saveInput() {
        ContactText.putDataFor(ContactText.REMEMBERED_NAME, inputName);
        ContactText.putDataFor(ContactText.REMEMBERED_EMAIL, inputEmail);
        ContactText.putDataFor(ContactText.REMEMBERED_PHONE, inputPhone);
    }

    private void restoreFormInput() {
        ContactText.getDataFor(ContactText.REMEMBERED_NAME, inputName);
        ContactText.getDataFor(ContactText.REMEMBERED_EMAIL, inputEmail);
        ContactText.getDataFor(ContactText.REMEMBERED_PHONE, inputPhone);
    }



    /**
     * Hides the keyboard for the focused view and does nothing when no view has focus. Any
     * exception, such as a NullPointerException when no activity is attached, is logged instead of
     * thrown.
     */
    public void hideKeyboard() {
        // Check if no view has focus:
        try {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not hide keyboard");
            Log.e(TAG, e.getMessage());
        }
    }

    private String getConfigDataFor(String configKey, int fallbackStringId) {
        // Reads the config entry for the key, and DataHelper takes its "k2" value, using the given
        // string resource as fallback. Both upload-limit callers pass R.string.fallback_empty.
        ConfigDataObject data = Application.getDataManager().getSingleData("config", configKey, null, ConfigDataObject.class);
        return DataHelper.getDataValueWithFallbackFromResource(getActivity(), data, "k2", fallbackStringId);
    }

    /**
     * A single instance is shared by every container that should close the keyboard when tapped.
     */
    private View.OnClickListener hideKeyboardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
        }
    };
}
