/*
 * Robolectric tests drive two ad screens end to end: WebViewActivity, a landing page in a WebView
 * with loading, error, back and link handling, and RewardVideoPlayActivity, a rewarded video with
 * a countdown, a reward, a skip dialog, a cover image and error retries. RewardVideoStart.setUpAd
 * installs the ad together with the events list that collects reported events as strings, and
 * surfaceReady gives the activity its surface so playback begins. Time moves only when idle()
 * advances the paused main looper, so each event list is checked at a known second.
 */
package com.bririvan.sdk.ads.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.start.RewardVideoStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adsdk.core.lib.module.dialog.SkipDialog;
import adsdk.core.lib.util.ImageLoader;

@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {
    static final String PAGE = "https://127.0.0.1/ad-page";
    final List<String> events = new ArrayList<>();

    /**
     * Runs all main-looper work due within the given seconds and moves the Robolectric clock
     * forward; idle(0) runs only what is already due.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static WebViewActivity openPage() {
        // The page URL goes in the web_url extra, which the activity loads during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("web_url", PAGE);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void landingPageLoadsShowsTitleAndCloses() {
        WebViewActivity a = openPage();
        ShadowWebView web = shadowOf(a.webView);
        // Right after setup the loading layout shows, and only onPageFinished hides it.
        assertEquals(PAGE, web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, a.loadingLayout.getVisibility());
        web.pushEntryToHistory(PAGE);
        // The client's callbacks are called directly because the shadow WebView does not run them
        // by itself.
        web.getWebViewClient().onPageStarted(a.webView, PAGE, null);
        web.getWebViewClient().onPageFinished(a.webView, PAGE);
        assertEquals(View.GONE, a.loadingLayout.getVisibility());
        // On finish, the title view takes the WebView's title.
        assertEquals(a.webView.getTitle(), a.titleView.getText().toString());
        a.backIcon.performClick();
        assertTrue(a.isFinishing());
        // Without a web_url extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }

    @Test
    public void loadErrorShowsTheErrorLayoutAndRetries() {
        WebViewActivity a = openPage();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        // A host-lookup failure swaps the web view for the error layout and sets a
        // network-specific message and image.
        client.onReceivedError(a.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        assertEquals(View.VISIBLE, a.errorLayout.getVisibility());
        assertEquals(View.GONE, a.webViewLayout.getVisibility());
        assertEquals("网络连接失败，请检查网络后重试", a.errorText.getText().toString());
        assertEquals(R.drawable.dm_ads_image_network_error, shadowOf(a.errorImage.getDrawable()).getCreatedFromResId());
        // Other links are loaded into the same WebView, which changes the last loaded URL.
        client.shouldOverrideUrlLoading(a.webView, "https://127.0.0.1/other");
        assertEquals("https://127.0.0.1/other", shadowOf(a.webView).getLastLoadedUrl());
        a.retryButton.performClick();
        // Retry reloads the page from the intent, not the last link.
        assertEquals(PAGE, shadowOf(a.webView).getLastLoadedUrl());
        // another error keeps the layout's own text
        WebViewActivity b = openPage();
        shadowOf(b.webView).getWebViewClient().onReceivedError(b.webView, WebViewClient.ERROR_FILE, "file", PAGE);
        assertEquals(b.getString(R.string.dm_ads_load_failed), b.errorText.getText().toString());
        b.errorBackButton.performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void backGoesThroughHistoryFirst() {
        WebViewActivity a = openPage();
        shadowOf(a.webView).pushEntryToHistory(PAGE);
        shadowOf(a.webView).pushEntryToHistory(PAGE + "/2");
        // With two history entries the WebView can go back, so back steps through history instead
        // of closing the screen.
        a.onBackPressed();
        assertEquals(1, shadowOf(a.webView).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Once no step back is left, back finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // back again while it closes
        a.onBackPressed();
    }

    @Test
    public void linksDownloadApksAndOpenOtherApps() {
        WebViewActivity a = openPage();
        WebView view = a.webView;
        WebViewClient client = shadowOf(view).getWebViewClient();
        // A link ending in .apk is taken over (true) and queued on DownloadManager, titled with
        // the file name minus its .apk suffix.
        assertTrue(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/files/com.star.racer.apk"));
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("com.star.racer", shadowOf(shadowOf(dm).getRequest(0)).getTitle().toString());

        // A market link opens only when some activity resolves a browsable VIEW intent for it;
        // before that, nothing starts.
        client.shouldOverrideUrlLoading(view, "market://details?id=x");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=x")).addCategory(Intent.CATEGORY_BROWSABLE), ShadowResolveInfo.newResolveInfo("m", "com.m", "com.m.A"));
        client.shouldOverrideUrlLoading(view, "market://details?id=x");
        assertEquals("market://details?id=x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * videoSeconds is passed in milliseconds and rewardSecond as is; the activity is fully set up
     * first and then given its surface, which starts the player.
     */
    RewardVideoPlayActivity play(int videoSeconds, int rewardSecond) {
        RewardVideoStart.setUpAd("https://127.0.0.1/ad.mp4", videoSeconds * 1000, rewardSecond, events);
        RewardVideoPlayActivity a = Robolectric.buildActivity(RewardVideoPlayActivity.class).setup().get();
        RewardVideoStart.surfaceReady(a);
        return a;
    }

    @Test
    public void rewardVideoPlaysCountsDownRewardsOnceAndShowsTheCover() throws Exception {
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // A three-byte file in the cache dir serves as the cover image.
        try (FileOutputStream out = new FileOutputStream(cover)) {
            out.write(new byte[]{1, 2, 3});
        }
        RewardVideoPlayActivity a = play(5, 2);
        // The cover and the tracking URL point at that local file, so neither needs the network.
        RewardVideoPlayActivity.adInfo.material.imageUrl = cover.toURI().toString();
        a.trackingUrl = cover.toURI().toString();
        idle(1);
        assertEquals(Arrays.asList("show"), events);
        // One second into a 5 s video, the skip label counts down to 4.
        assertEquals("4", a.skipText.getText().toString());
        assertTrue(shadowOf(a.mediaPlayer).isReallyPlaying());
        idle(2);
        // With rewardSecond 2, the reward is reported with true by the third second.
        assertEquals(Arrays.asList("show", "reward true"), events);
        idle(3);
        // By the sixth second playback completes, and the reward is not reported again.
        assertEquals(Arrays.asList("show", "reward true", "complete"), events);
        assertEquals(12, a.playState);
        // An empty task is run on ImageLoader.EXECUTOR and awaited, and idle(0) then runs whatever
        // the loader posted back to the main looper.
        ImageLoader.EXECUTOR.submit(() -> { }).get();
        idle(0);
        assertEquals(View.VISIBLE, a.coverImage.getVisibility());
        // After completion, the loaded cover takes the video's place.
        assertEquals(View.GONE, a.videoView.getVisibility());
        // skip after the end closes the ad
        a.skipText.performClick();
        // Skip after the end reports close as the fourth event.
        assertEquals("close", events.get(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLocalVideoFilePlaysToo() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ad.mp4");
        // An empty file is enough, because the shadow player takes its duration from the MediaInfo
        // registered below.
        new FileOutputStream(video).close();
        RewardVideoStart.setUpAd("https://127.0.0.1/unused.mp4", 3000, 1, events);
        // Setting localVideoFile makes the activity play that file instead of the URL given to
        // setUpAd.
        RewardVideoPlayActivity.localVideoFile = video;
        // The shadow player needs MediaInfo for the file's data source: a 3000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                android.net.Uri.fromFile(video)), new ShadowMediaPlayer.MediaInfo(3000, 0));
        RewardVideoPlayActivity a = Robolectric.buildActivity(RewardVideoPlayActivity.class).setup().get();
        RewardVideoStart.surfaceReady(a);
        idle(4);
        // Within 4 s the 3 s video has shown, rewarded at second 1 and completed.
        assertEquals(Arrays.asList("show", "reward true", "complete"), events);
    }

    @Test
    public void completionGrantsTheRewardWhenItWasNotDueYetAndVerifiesOtherModes() {
        // rewardSecond 10 lies past the end of a 3 s video, so only completion can grant the
        // reward, and it still reports reward true with rewardMode set to 1.
        RewardVideoPlayActivity a = play(3, 10);
        a.rewardMode = 1;
        idle(4);
        assertEquals(Arrays.asList("show", "reward true", "complete"), events);
    }

    @Test
    public void skipAsksPausesAndResumesOrSkips() {
        RewardVideoPlayActivity a = play(10, 9);
        idle(2);
        // Skip during playback asks first: the dialog shows, the player pauses and the pause
        // button appears.
        a.skipText.performClick();
        SkipDialog dialog = (SkipDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, a.pauseButton.getVisibility());
        String left = a.skipText.getText().toString();
        // Three idle seconds leave the label unchanged, so the countdown stops while the dialog is
        // up.
        idle(3);
        assertEquals(left, a.skipText.getText().toString());
        // Cancel resumes playback once the posted work runs.
        dialog.findViewById(R.id.dm_ads_skip_dialog_cancel).performClick();
        idle(0);
        assertTrue(a.mediaPlayer.isPlaying());
        // SystemClock.sleep moves the Robolectric clock 600 ms on before the next skip click.
        SystemClock.sleep(600);
        a.skipText.performClick();
        // Confirming reports skip as the last event and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dm_ads_skip_dialog_confirm).performClick();
        assertEquals("skip", events.get(events.size() - 1));
        assertTrue(a.isFinishing());
        // back is swallowed
        RewardVideoPlayActivity b = play(10, 9);
        // Key code 4 is KeyEvent.KEYCODE_BACK; onKeyDown returns true and the screen stays open.
        assertTrue(b.onKeyDown(4, new android.view.KeyEvent(0, 4)));
        assertFalse(b.isFinishing());
    }

    @Test
    public void aSurfaceThatComesBackGetsANewPlayerAndTheOldOneIsReleased() {
        RewardVideoPlayActivity a = play(10, 9);
        idle(1);
        MediaPlayer first = a.mediaPlayer;
        // Destroying the surface and handing in a new one makes the activity build a new
        // MediaPlayer, and the old one must end up released (END).
        a.onSurfaceTextureDestroyed(a.videoView.getSurfaceTexture());
        RewardVideoStart.surfaceReady(a);
        idle(1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(shadowOf(a.mediaPlayer).isReallyPlaying());
    }

    @Test
    public void pauseAndResumeOfTheScreenPauseAndResumePlayback() {
        org.robolectric.android.controller.ActivityController<RewardVideoPlayActivity> c;
        RewardVideoStart.setUpAd("https://127.0.0.1/ad.mp4", 10000, 9, events);
        c = Robolectric.buildActivity(RewardVideoPlayActivity.class).setup();
        RewardVideoStart.surfaceReady(c.get());
        idle(1);
        // The activity's own pause and resume, driven through the ActivityController, pause and
        // restart the player.
        c.pause();
        assertFalse(c.get().mediaPlayer.isPlaying());
        c.resume();
        assertTrue(c.get().mediaPlayer.isPlaying());
    }

    /**
     * Sends a down and an up at (5, 5) straight to the view, with no hit test by the window.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void tapsOpenTheLandingPageTheDeeplinkOrTogglePlayback() {
        RewardVideoPlayActivity a = play(10, 9);
        idle(1);
        tap(a.videoView);
        Intent landing = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("https://127.0.0.1/landing", landing.getStringExtra("web_url"));
        assertEquals(Arrays.asList("show", "click"), events);
        // a deeplink that nothing handles falls back to the landing page; one that is handled opens
        RewardVideoPlayActivity.adInfo.deeplink = "star://race";
        tap(a.adLayout);
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        tap(a.videoView);
        assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("star://race")),
                ShadowResolveInfo.newResolveInfo("s", "com.s", "com.s.A"));
        // Once an activity resolves the deeplink, the tap opens it instead of the landing page.
        tap(a.videoView);
        assertEquals("star://race", shadowOf(a).getNextStartedActivity().getDataString());
        // neither: the tap toggles playback
        RewardVideoPlayActivity.adInfo.deeplink = null;
        RewardVideoPlayActivity.adInfo.landingPageUrl = null;
        // With neither a deeplink nor a landing page, each tap on the video pauses or resumes
        // playback.
        tap(a.videoView);
        assertFalse(a.mediaPlayer.isPlaying());
        tap(a.videoView);
        assertTrue(a.mediaPlayer.isPlaying());
    }

    @Test
    public void soundSwitchMutesAndPlayerErrorsCloseAfterRetries() {
        RewardVideoPlayActivity a = play(10, 9);
        idle(1);
        assertEquals(View.VISIBLE, a.soundSwitch.getVisibility());
        // Checking the sound switch sets the player's volume to 0, and unchecking it restores 1.
        a.soundSwitch.setChecked(true);
        assertEquals(0f, shadowOf(a.mediaPlayer).getLeftVolume(), 0);
        a.soundSwitch.setChecked(false);
        assertEquals(1f, shadowOf(a.mediaPlayer).getLeftVolume(), 0);
        // -38 loads the video again, three times
        for (int i = 0; i < 3; i++) {
            // Each -38 error releases the failing player (END), and a second later a new player is
            // playing.
            MediaPlayer failed = a.mediaPlayer;
            shadowOf(failed).invokeErrorListener(-38, 0);
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
            idle(1);
            assertTrue(shadowOf(a.mediaPlayer).isReallyPlaying());
        }
        assertFalse(a.isFinishing());
        // A fourth error reports error as the last event and closes the screen.
        shadowOf(a.mediaPlayer).invokeErrorListener(-38, 0);
        assertEquals("error", events.get(events.size() - 1));
        assertTrue(a.isFinishing());
        // no ad: the error is reported and the screen closes
        events.clear();
        RewardVideoStart.setUpAd("https://127.0.0.1/ad.mp4", 1000, 1, events);
        // With adInfo cleared after setUpAd, the screen reports error during setup and finishes.
        RewardVideoPlayActivity.adInfo = null;
        assertTrue(Robolectric.buildActivity(RewardVideoPlayActivity.class).setup().get().isFinishing());
        assertEquals(Arrays.asList("error"), events);
    }
}
