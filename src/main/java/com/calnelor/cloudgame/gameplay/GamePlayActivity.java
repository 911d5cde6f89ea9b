/*
 * Game screen activity that parses the Intent's JSON config into a GamePlayConfigBean, hands it to
 * the base class to set up play, and forwards resume, pause, key events and destruction to the
 * base class's gameplay hooks.
 */
package com.calnelor.cloudgame.gameplay;

import android.os.Bundle;
import android.view.KeyEvent;

import com.calnelor.cloudgame.bean.GamePlayConfigBean;
import com.google.gson.Gson;

/**
 * The game screen's start: shows the game layout and starts the session that the Intent's config (JSON) describes.
 */
public class GamePlayActivity extends BaseGamePlayActivity {
    public static final String EXTRA_CONFIG = "game_config";

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_game_play);
        initGamePlayView(new Gson().fromJson(getIntent().getStringExtra(EXTRA_CONFIG), GamePlayConfigBean.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeForGamePlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseForGamePlay();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the base class decides whether a key is consumed; the activity's default dispatch
        // is not called here.
        return dispatchKeyEventForGamePlay(event);
    }

    @Override
    public void onDestroy() {
        // Releases the player before the activity's own teardown runs.
        releasePlayer();
        super.onDestroy();
    }
}
