/*
 * Plays a reward video ad on a simulated phone screen and reports what happens each second. main
 * hands the arguments to the JUnit test run through a system property. run reads them back and
 * calls setUpAd to fill the player screen's static fields. It then builds and resumes the screen,
 * hands it a surface through surfaceReady, and advances the main looper one second at a time. At
 * the end, Start.show prints the final view tree and saves a screenshot.
 */
package com.calnelor.cloudgame.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;

import com.bririvan.sdk.ads.ui.RewardVideoPlayActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adsdk.core.lib.api.ad.reward.RewardVideoAd;
import adsdk.core.lib.api.request.AdSlot;
import adsdk.core.lib.module.response.AdResponse;
import adsdk.core.lib.module.reward.RewardInfo;

/**
 * The ad SDK's host part of the reward video screen: sets the ad, its video source, reward information,
 * slot and listener, launches the screen, hands it its video surface and lets the video play.
 * Arguments: VIDEO_URL VIDEO_SECONDS REWARD_SECOND SECONDS_TO_WATCH.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-port")
public class RewardVideoStart {
    public static void main(String[] args) {
        // The arguments are joined with newlines and run splits them on "\n", so an argument that
        // itself contains a newline would shift every later argument.
        System.setProperty("start.args", String.join("\n", args));
        // This is set before runClasses, so the Robolectric runner sees it when it starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The process exit code is 0 only when every test passed; failure traces are printed
        // first.
        Result r = JUnitCore.runClasses(RewardVideoStart.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Sets the ad as the SDK does before it starts the screen; the listener's calls land in events. */
    public static void setUpAd(String videoUrl, int videoMillis, int rewardSecond, List<String> events) {
        // These are static fields of the screen, so run must call this before buildActivity.
        AdResponse.SeatBid.Bid bid = new AdResponse.SeatBid.Bid();
        bid.title = "Star Racer";
        bid.landingPageUrl = "https://127.0.0.1/landing";
        bid.material = new AdResponse.SeatBid.Bid.Material();
        bid.material.description = "Race to the stars";
        bid.material.buttonText = "Play now";
        RewardVideoPlayActivity.adInfo = bid;
        RewardVideoPlayActivity.videoUrl = videoUrl;
        RewardVideoPlayActivity.localVideoFile = null;
        RewardVideoPlayActivity.rewardInfo = new RewardInfo();
        RewardVideoPlayActivity.rewardInfo.slotId = "slot1";
        // rewardTime stays in seconds while the video length is in milliseconds: the arguments "30
        // 15" give a 30000 ms video and a rewardTime of 15.
        RewardVideoPlayActivity.rewardInfo.rewardTime = rewardSecond;
        RewardVideoPlayActivity.adSlot = new AdSlot("slot1");
        // The shadow player reports videoMillis as the duration for exactly this URL, after a 100
        // ms preparation delay; the key must match the videoUrl set above.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(videoMillis, 100));
        // Each callback appends one tag, so the list keeps the order of the calls; onRewardArrived
        // records only the flag and ignores the Bundle.
        RewardVideoPlayActivity.adListener = new RewardVideoAd.RewardVideoAdListener() {
            public void onAdShow() { events.add("show"); }
            public void onAdClick() { events.add("click"); }
            public void onAdClose() { events.add("close"); }
            public void onVideoComplete() { events.add("complete"); }
            public void onVideoError() { events.add("error"); }
            public void onSkipVideo() { events.add("skip"); }
            public void onRewardArrived(boolean rewarded, Bundle extra) { events.add("reward " + rewarded); }
        };
    }

    /** The window hands the screen its video surface, as a hardware-drawn TextureView would. */
    public static void surfaceReady(RewardVideoPlayActivity a) {
        // videoView must already exist, so this runs only after setup() has created and resumed
        // the screen.
        TextureView view = a.videoView;
        view.setSurfaceTexture(new SurfaceTexture(0));
        // The listener method is called directly with a 720x1280 portrait size, since nothing in
        // the test draws the view to trigger it.
        a.onSurfaceTextureAvailable(view.getSurfaceTexture(), 720, 1280);
    }

    @Test
    public void run() throws Exception {
        // The property is set only by main, so running this test any other way makes getProperty
        // return null and the split fails.
        String[] args = System.getProperty("start.args").split("\n");
        List<String> events = new ArrayList<>();
        // VIDEO_SECONDS is converted to milliseconds here, for example "30" becomes 30000, while
        // REWARD_SECOND is passed on unchanged.
        setUpAd(args[0], Integer.parseInt(args[1]) * 1000, Integer.parseInt(args[2]), events);
        RewardVideoPlayActivity a = Robolectric.buildActivity(RewardVideoPlayActivity.class).setup().get();
        surfaceReady(a);
        // The loop stops early once the screen is finishing, for example after it closes itself.
        // With SECONDS_TO_WATCH 5 it prints at most seconds 1 to 5.
        for (int s = 0; s < Integer.parseInt(args[3]) && !a.isFinishing(); s++) {
            // Advances the paused main looper clock by one second, running every message that
            // falls due in it, so the screen's timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("second " + (s + 1) + ": skip text \"" + a.skipText.getText() + "\", listener heard " + events);
        }
        // show idles the looper once more before it prints, so messages still queued at the end
        // run first.
        Start.show(a);
    }
}
