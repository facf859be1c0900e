// Stand-in for RingtonePicker's dialog (com.kevalpatel.ringtonepicker): a single-choice list of
// the device's tones of the asked types (from RingtoneManager), optionally playing each one as it
// is picked, that hands the confirmed tone's title and Uri to a RingtonePickerListener.
package com.kevalpatel.ringtonepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builder.show() makes the dialog, gives it the builder and shows it. onCreateDialog lists each
 * asked type's default tone first and then the tones RingtoneManager lists for that type. Entries
 * are kept in that order, each Uri once, and the current Uri is preselected when it is among them.
 * Picking an entry records its index and may play it. OK stops playback and, if an entry is
 * picked, passes its title and Uri to the listener. Cancel and onStop only stop playback. The
 * builder lives only in a field, so a fragment the system recreates has none and dismisses itself
 * in onCreate.
 */
public class RingtonePickerDialog extends DialogFragment {

    public static final class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private String title = "Select ringtone";
        private String positiveText = "OK";
        private String cancelText = "Cancel";
        private Uri currentUri;
        private boolean playSample;
        private RingtonePickerListener listener;
        private final List<Integer> types = new ArrayList<>();

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCurrentRingtoneUri(Uri uri) {
            this.currentUri = uri;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder setCancelButtonText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setPlaySampleWhileSelection(boolean play) {
            this.playSample = play;
            return this;
        }

        public Builder setListener(RingtonePickerListener listener) {
            this.listener = listener;
            return this;
        }

        /** A RingtoneManager.TYPE_* whose tones are listed; none added lists ringtones. */
        public Builder addRingtoneType(int type) {
            if (!types.contains(type)) types.add(type);
            return this;
        }

        public RingtonePickerDialog show() {
            RingtonePickerDialog dialog = new RingtonePickerDialog();
            dialog.builder = this;
            dialog.show(fragmentManager, "RingtonePickerDialog");
            return dialog;
        }
    }

    private Builder builder;
    private final List<String> titles = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();
    private int checked = -1;
    private Ringtone playing;

    public RingtonePickerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // Recreated by the system without its builder: nothing to report to.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        loadTones(context);
        checked = builder.currentUri == null ? -1 : uris.indexOf(builder.currentUri);
        return new AlertDialog.Builder(context)
                .setTitle(builder.title)
                .setSingleChoiceItems(titles.toArray(new String[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked = which;
                        if (builder.playSample) play(context, uris.get(which));
                    }
                })
                .setPositiveButton(builder.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopPlaying();
                        if (checked >= 0 && builder.listener != null) {
                            builder.listener.OnRingtoneSelected(titles.get(checked), uris.get(checked));
                        }
                    }
                })
                .setNegativeButton(builder.cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopPlaying();
                    }
                })
                .create();
    }

    private void loadTones(Context context) {
        List<Integer> types = new ArrayList<>(builder.types);
        if (types.isEmpty()) types.add(RingtoneManager.TYPE_RINGTONE);
        Map<Uri, String> tones = new LinkedHashMap<>();
        for (int type : types) {
            Uri def = RingtoneManager.getDefaultUri(type);
            if (def != null && !tones.containsKey(def)) tones.put(def, defaultLabel(type));
        }
        for (int type : types) {
            try {
                RingtoneManager manager = new RingtoneManager(context);
                manager.setType(type);
                Cursor cursor = manager.getCursor();
                if (cursor == null) continue;
                try {
                    while (cursor.moveToNext()) {
                        Uri uri = manager.getRingtoneUri(cursor.getPosition());
                        String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                        if (uri != null && !tones.containsKey(uri)) tones.put(uri, title);
                    }
                } finally {
                    cursor.close();
                }
            } catch (RuntimeException e) {
                // No media provider for this type: only the default entry is offered.
            }
        }
        titles.clear();
        uris.clear();
        for (Map.Entry<Uri, String> e : tones.entrySet()) {
            uris.add(e.getKey());
            titles.add(e.getValue());
        }
    }

    private static String defaultLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION: return "Default notification sound";
            case RingtoneManager.TYPE_ALARM: return "Default alarm sound";
            default: return "Default ringtone";
        }
    }

    private void play(Context context, Uri uri) {
        stopPlaying();
        try {
            playing = RingtoneManager.getRingtone(context, uri);
            if (playing != null) playing.play();
        } catch (RuntimeException e) {
            playing = null;
        }
    }

    private void stopPlaying() {
        if (playing != null) {
            try {
                playing.stop();
            } catch (RuntimeException ignored) {
            }
            playing = null;
        }
    }

    @Override
    public void onStop() {
        stopPlaying();
        super.onStop();
    }
}
