/*
 * Builds a picture-settings dialog in code: a vertical list of rows, each a label followed by
 * tappable choices, plus an entry that opens screen adjustment. Picked values are written to the
 * GameSession, and then the hosting Context, acting as ScreenSettingListener, is told to apply
 * them. Visitors see only the scale row and the adjustment entry, without quality, resolution or
 * frame rate.
 */
package com.calnelor.cloudgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.kad.sdk.GameSession;
import app.kad.sdk.PlaySettingsStore;
import app.kad.sdk.ScreenSettingListener;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.bean.RefreshRateBean;
import java.util.Arrays;
import java.util.function.IntConsumer;

/**
 * The picture settings of the stream.
 */
public class PictureQualityDialog extends Dialog {
    /**
     * Fragments stored on the session as they are; their order must match the picture_quality and
     * picture_resolution string arrays, because a choice's index picks both its label and its
     * value.
     */
    public static final String[] QUALITIES = {"&q=4", "&q=8", "&q=12"};
    public static final String[] RESOLUTIONS = {"&s=1280x720", "&s=1920x1080"};
    public static final int[] FPS = {30, 60};
    private final GameSession session;
    private final ScreenSettingListener listener;
    private final LinearLayout content;

    /** Quality, resolution and frame rate (not for visitors), scale mode and screen adjustment. */
    public PictureQualityDialog(Context context, GameSession session, boolean visitorMode) {
        super(context);
        this.session = session;
        // The context doubles as the listener, so building this dialog from a Context that is not
        // a ScreenSettingListener throws ClassCastException.
        this.listener = (ScreenSettingListener) context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xEE1B2430);
        content.setPadding(24, 24, 24, 24);
        setContentView(content);
        String[] qualityNames = context.getResources().getStringArray(R.array.picture_quality);
        String[] resolutionNames = context.getResources().getStringArray(R.array.picture_resolution);
        if (!visitorMode) {
            row(R.string.picture_quality, qualityNames, indexOf(QUALITIES, session.getQualityParam()), i -> {
                session.setQualityParam(QUALITIES[i]);
                listener.adjustQualityFps();
            });
            row(R.string.picture_resolution, resolutionNames, indexOf(RESOLUTIONS, session.getResolutionParam()), i -> {
                session.setResolutionParam(RESOLUTIONS[i]);
                // Only resolution is also written to PlaySettingsStore; quality and frame rate
                // change only the session.
                PlaySettingsStore.getInstance().setResolution(RESOLUTIONS[i]);
                listener.adjustQualityFps();
            });
            String[] fps = {FPS[0] + " fps", FPS[1] + " fps"};
            // Only an exact 30 selects the first choice; any other current rate highlights 60.
            row(R.string.picture_fps, fps, session.getFrameRate().getFps().getValue() == FPS[0] ? 0 : 1, i -> {
                session.setFrameRate(new RefreshRateBean(FPS[i]));
                listener.adjustQualityFps();
            });
        }
        // The session's scale mode is used directly as the highlighted index, so it must count
        // from 0 in the order of the picture_scale array.
        row(R.string.picture_scale, context.getResources().getStringArray(R.array.picture_scale), session.getScaleMode(),
                listener::changeScaleMode);
        TextView adjust = option(context.getString(R.string.adjust_screen), false);
        adjust.setOnClickListener(v -> {
            dismiss();
            listener.showAdjustScreen();
        });
        content.addView(adjust);
    }

    private static int indexOf(String[] values, String value) {
        // A value not in the list gives -1, which is clamped to 0, so an unknown parameter
        // highlights the first choice.
        return Math.max(0, Arrays.asList(values).indexOf(value));
    }

    private TextView option(String text, boolean selected) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setPadding(20, 12, 20, 12);
        view.setTextColor(selected ? 0xFF14D6FF : Color.WHITE);
        return view;
    }

    /** A labelled row of choices; the chosen one is highlighted and handed to the action. */
    private void row(int label, String[] names, int selected, IntConsumer action) {
        LinearLayout row = new LinearLayout(getContext());
        row.addView(option(getContext().getString(label), false));
        for (int i = 0; i < names.length; i++) {
            int index = i;
            TextView view = option(names[i], i == selected);
            view.setOnClickListener(v -> {
                // Child 0 is the label, so choice i sits at child i+1; tapping choice 1 recolours
                // child 2 and resets the others before the action runs.
                for (int c = 1; c < row.getChildCount(); c++) {
                    ((TextView) row.getChildAt(c)).setTextColor(c - 1 == index ? 0xFF14D6FF : Color.WHITE);
                }
                action.accept(index);
            });
            row.addView(view);
        }
        content.addView(row);
    }
}
