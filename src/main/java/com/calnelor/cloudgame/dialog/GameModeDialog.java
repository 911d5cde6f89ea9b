/*
 * Untitled dialog built on the shared hint layout. It sets the game-mode title and text, relabels
 * the confirm button, hides the cancel button and dismisses itself on confirm.
 */
package com.calnelor.cloudgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import com.calnelor.cloudgame.R;

/**
 * Tells what the game mode is.
 */
public class GameModeDialog extends Dialog {
    public GameModeDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.game_mode);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.game_mode_tip);
        ((TextView) findViewById(R.id.tv_sure)).setText(R.string.know);
        findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        findViewById(R.id.tv_sure).setOnClickListener(v -> dismiss());
    }
}
