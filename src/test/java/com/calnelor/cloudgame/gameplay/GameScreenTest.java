/*
 * Robolectric tests that drive the game streaming screen, GamePlayActivity, against a local
 * ApiServer and a recording player whose calls, URL and flags the tests read directly. Each test
 * builds the screen from a fixed config via launch or start. A lambda can change that config
 * before it is serialised into the launch intent. The tests then feed player callbacks, EventBus
 * events, clicks and looper time, and assert on views, dialogs, toasts and the player's call log.
 * The server is started and the test is subscribed to EventBus before every test, and both are
 * torn down afterwards. Stored preferences set earlier in a test carry over to later start calls
 * in the same test.
 */
package com.calnelor.cloudgame.gameplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calnelor.cloudgame.bean.GamePlayConfigBean;
import com.calnelor.cloudgame.event.PlayStateChangeEvent;
import com.calnelor.cloudgame.socket.response.SocketRechargerRemindModel;
import com.calnelor.cloudgame.socket.response.SocketStartGameResponse;
import com.calnelor.yokaplayer.PlayerUserInfo;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;
import app.kad.sdk.ArchiveLoadEvent;
import app.kad.sdk.ClientSwitchEvent;
import app.kad.sdk.PlayerStatus;
import app.kad.sdk.PrefsUtil;
import app.kad.sdk.ProjectionScreenEvent;
import app.kad.sdk.RemainTimeEvent;
import app.kad.sdk.StatisticsType;
import app.kad.sdk.SteamLoginEvent;

/**
 * Runs every test on a landscape 800x400dp device configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class GameScreenTest {
    /**
     * Fresh local API server per test; tests preload its hang-up, tip and controller answers and
     * read back the reports it received.
     */
    ApiServer server;
    /**
     * Collects each PlayStateChangeEvent as "status:value" strings in arrival order, so tests can
     * compare the tail of the list.
     */
    final List<Object> events = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        // Registering here lets onEvent receive the play-state events the screen posts during the
        // test.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServer() {
        // Unsubscribes before the server stops, so no event is recorded into a test that has
        // already finished.
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onEvent(PlayStateChangeEvent event) {
        events.add(event.getStatus() + ":" + event.getValue());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Baseline session config shared by all tests; the expected stream URLs use ports 9005 and
     * 9008, not the 9000 set here, and gameId 7 matches the key the hang-up test binds a
     * controller under.
     */
    static GamePlayConfigBean config() {
        GamePlayConfigBean c = new GamePlayConfigBean();
        c.areaName = "East-1";
        c.mId = "m-42";
        c.gameInfo = "Star Racer";
        c.gameAccount = "srv-7";
        c.lanIp = "10.0.0.8";
        c.gameId = 7;
        c.gameName = "Star Racer";
        c.transmitMode = "webrtc";
        c.playMode = 1;
        c.mouseMode = 1;
        c.keyboardType = 1;
        c.gameIpInfo = new SocketStartGameResponse.SocketStartGameIp();
        c.gameIpInfo.ip = "127.0.0.1";
        c.gameIpInfo.port = 9000;
        return c;
    }

    /** Idles the main looper until the condition holds (answers from the API server come on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 750 rounds of 20 ms give the 15 s budget; each round both sleeps in real time, for
        // server replies on other threads, and advances the main looper, for posted UI work.
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) { // up to 15 s: longer than OkHttp's 10 s read timeout
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails with "timed out" if the condition is still false after the last round.
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle(int millis) {
        // Advances the main looper's clock by the given time, running delayed tasks due within it;
        // 0 runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * buildActivity(...).setup() runs the activity through create, start, post-create, resume and
     * visible before returning the controller.
     */
    static ActivityController<GamePlayActivity> launch(Consumer<GamePlayConfigBean> change) {
        GameplayState.editMode = false; // the editing state is static: an earlier test may have left it on
        // Cleared for the same reason as editMode: it is static and would otherwise leak between
        // tests.
        GameController.enabled = false;
        GamePlayConfigBean c = config();
        change.accept(c);
        // The config reaches the activity only as a Gson JSON string under EXTRA_CONFIG, so any
        // field a test changes must survive serialisation.
        Intent intent = new Intent(app(), GamePlayActivity.class).putExtra(GamePlayActivity.EXTRA_CONFIG, new Gson().toJson(c));
        return Robolectric.buildActivity(GamePlayActivity.class, intent).setup();
    }

    static GamePlayActivity start(Consumer<GamePlayConfigBean> change) throws InterruptedException {
        GamePlayActivity a = launch(change).get();
        // A non-null hangUpState is taken as the sign that startup has progressed far enough for
        // the tests to inspect the player.
        waitFor(() -> a.hangUpState != null);
        return a;
    }

    @Test
    public void sessionStartsTheStreamWithTheUrlBuiltFromConfigAndSettings() throws Exception {
        // The stored token "tok" is expected to appear as token=tok in the URL; the other query
        // values (h264, 1920x1080, q=8, fps=60) come from defaults, since no settings are stored
        // here.
        PrefsUtil.putString(app(), "user_token", "tok");
        GamePlayActivity a = start(c -> { });
        assertEquals("ws://127.0.0.1:9005?c=h264&token=tok&pm=1&mic=0&visible=1&cursor=0&s=1920x1080&q=8&fps=60", a.player.url);
        assertEquals(a.player, a.surfaceView.player);
        assertEquals(View.VISIBLE, a.findViewById(R.id.id_mask).getVisibility());
    }

    @Test
    public void urlRulesForTransportFramesCursorAndMic() throws Exception {
        PrefsUtil.putInt(app(), "LAST_CONNECT_TYPE", 2);
        // Connect type 2 forces TCP on port 9008 even with the default config.
        assertTrue(start(c -> { }).player.url.startsWith("tcp://127.0.0.1:9008?"));
        PrefsUtil.putInt(app(), "LAST_CONNECT_TYPE", 1);
        // With connect type 1, togetherPlayMode 3 still yields TCP, with the picture hidden
        // (visible=0) and the cursor on.
        String hidden = start(c -> c.togetherPlayMode = 3).player.url;
        assertTrue(hidden, hidden.startsWith("tcp://127.0.0.1:9008?") && hidden.contains("&visible=0&cursor=1"));
        // Mode 2 while screening also ends up on TCP.
        assertTrue(start(c -> { c.togetherPlayMode = 2; c.screening = true; }).player.url.startsWith("tcp://"));
        // Mode 1 is the case that keeps WebSocket on port 9005, with visible=1 and cursor=1.
        String shown = start(c -> c.togetherPlayMode = 1).player.url;
        assertTrue(shown, shown.startsWith("ws://127.0.0.1:9005?") && shown.contains("&visible=1&cursor=1"));
        PrefsUtil.putBoolean(app(), "voice_on_black", true);
        // The stored microphone flag turns mic=1 on only for a reconnecting session; the next
        // start without reconnect still gets mic=0.
        assertTrue(start(c -> c.reconnect = true).player.url.contains("&mic=1&"));
        assertTrue(start(c -> { }).player.url.contains("&mic=0&"));
    }

    static long starts(GamePlayActivity a) {
        // Counts the entries in the player's call log that begin with "[start", i.e. how many
        // times the stream was started.
        return a.player.calls.stream().filter(c -> c.startsWith("[start")).count();
    }

    @Test
    public void errorsReplayTheStreamAndIceFailureSwitchesToTcp() throws Exception {
        GamePlayActivity a = start(c -> { });
        idle(1000);
        // A network error is expected to replay the stream, taking the start count from 1 to 2
        // after a second of looper time.
        a.onYokaPlayerStatusChanged(PlayerStatus.NETWORK_ERROR, new PlayerUserInfo("net"));
        idle(1000);
        assertEquals(2, starts(a));
        // Receiving the first keyframe must not trigger another start, so the count stays at 2.
        a.onYokaPlayerStatusChanged(PlayerStatus.RECV_FIRST_IDR, new PlayerUserInfo("idr"));
        idle(1000);
        assertEquals(2, starts(a));
        // ICE failure is the case that moves the stream from WebSocket to the TCP URL.
        a.onYokaPlayerStatusChanged(PlayerStatus.ICE_FAILURE, new PlayerUserInfo("ice"));
        idle(1000);
        assertTrue(a.player.url.startsWith("tcp://127.0.0.1:9008?"));
    }

    @Test
    public void latencyShowsOnTheBallAndPostsOnlyMeaningfulChanges() throws Exception {
        GamePlayActivity a = start(c -> { });
        // Of this sequence, 63 and 150 are expected not to be posted while 55 and 130 are, so a
        // small step from the last posted value is filtered out; the badge still shows the latest
        // value, 260.
        for (int latency : new int[]{40, 55, 63, 130, 150, 260}) {
            a.onLatencyChanged(latency);
        }
        idle(0);
        assertEquals("260ms", ((TextView) a.findViewById(R.id.id_play_logo)).getText().toString());
        // Only the last four collected events are compared, since startup may have posted earlier
        // ones; status 0 carries the latency value.
        assertEquals(List.of("0:40", "0:55", "0:130", "0:260"), events.subList(events.size() - 4, events.size()));
    }

    @Test
    public void idlePromptCountsDownAndStayRestartsTheIdleCheck() throws Exception {
        GamePlayActivity a = start(c -> { });
        // 59 idle ticks are below the prompt threshold; 60 is the first value that opens the
        // dialog.
        a.player.userOperationListener.onIdleTick(59);
        assertNull(ShadowDialog.getLatestDialog());
        a.player.userOperationListener.onIdleTick(60);
        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView confirm = prompt.findViewById(R.id.id_confirm);
        // The prompt starts its countdown at 360, and after 3000 ms of looper time it reads 357,
        // one step per second.
        assertEquals(a.getString(R.string.stop_game, 360), confirm.getText().toString());
        idle(3000);
        assertEquals(a.getString(R.string.stop_game, 357), confirm.getText().toString());
        // Choosing to stay must both close the prompt and ask the player to restart its idle
        // check.
        prompt.findViewById(R.id.id_cancel).performClick();
        assertTrue(a.player.calls.contains("[resetUserOperationCheck]"));
        assertFalse(prompt.isShowing());
        // left alone, the countdown ends the session
        a.player.userOperationListener.onIdleTick(60);
        // Running the looper past the full 360-second countdown with no answer is expected to
        // finish the activity.
        idle(360_000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void sessionEventsShowTheirPromptsOrEndTheScreen() throws Exception {
        // The task id "task1" stored here must match the reminder's tid for the reminder to be
        // acted on.
        PrefsUtil.putString(app(), "t_id", "task1");
        GamePlayActivity a = start(c -> { });
        // 3725 s is 1 h 2 min 5 s, shown as 01:02:05 after the fixed prefix.
        EventBus.getDefault().postSticky(new RemainTimeEvent(3725));
        idle(0);
        assertEquals("剩余 01:02:05", ((TextView) a.findViewById(R.id.tv_remain_time)).getText().toString());
        SocketRechargerRemindModel remind = new SocketRechargerRemindModel();
        remind.mData = new SocketRechargerRemindModel.Data();
        remind.mData.tid = "task1";
        // 119 s is expected to appear as 1 whole minute in the tip, so partial minutes are
        // dropped.
        remind.mData.remainTime = 119;
        // configId 3 gives a toast; the same reminder with configId 1 gives a recharge dialog
        // instead.
        remind.mData.configId = 3;
        EventBus.getDefault().postSticky(remind);
        idle(0);
        assertEquals(a.getString(R.string.remain_time_tip, 1L), ShadowToast.getTextOfLatestToast());
        remind.mData.configId = 1;
        EventBus.getDefault().postSticky(remind);
        idle(0);
        assertEquals(a.getString(R.string.remain_time_tip_recharge, 1L),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        // Archive load success shows a toast, while failure opens a dialog.
        EventBus.getDefault().post(new ArchiveLoadEvent(true));
        idle(0);
        assertEquals("下载存档成功!", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new ArchiveLoadEvent(false));
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Steam code 1002 leaves the screen open; 1003 finishes it, with no looper idling needed,
        // so it takes effect within the post call.
        EventBus.getDefault().post(new SteamLoginEvent(1002));
        assertFalse(a.isFinishing());
        EventBus.getDefault().post(new SteamLoginEvent(1003));
        assertTrue(a.isFinishing());
        // 0 s left ends the session
        GamePlayActivity b = start(c -> { });
        // The same sticky reminder object is reposted with 0 s left, which must mark a fresh
        // screen timeUp and finish it.
        remind.mData.remainTime = 0;
        EventBus.getDefault().postSticky(remind);
        idle(0);
        assertTrue(b.timeUp && b.isFinishing());
        GamePlayActivity d = start(c -> { });
        // Switching clients stops playback at once, and the session ends only after the confirm
        // button in the resulting dialog is pressed.
        EventBus.getDefault().post(new ClientSwitchEvent());
        idle(0);
        assertFalse(d.player.playing);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void projectionChangeReplaysWithThePictureSwitched() throws Exception {
        GamePlayActivity a = start(c -> c.togetherPlayMode = 1);
        assertTrue(a.player.url.contains("&visible=1&"));
        // Projection turning on must replay the stream with the picture hidden, flipping visible=1
        // to visible=0 in the URL.
        EventBus.getDefault().post(new ProjectionScreenEvent(true));
        idle(500);
        assertTrue(a.player.url.contains("&visible=0&"));
    }

    @Test
    public void hangUpTipBoundControllerAndMicPermissionComeFromTheServer() throws Exception {
        // A manual hang-up with 90 s remaining; after 90 000 ms of looper time a new dialog
        // appears and dismissHandler is cleared.
        server.hangUp.addProperty("auto", false);
        server.hangUp.addProperty("remaining_time", 90);
        server.setTip(3, "Notice", "Maintenance at 2:00");
        int bound = server.addController("Racer keys", 0, false, null);
        // Binds the new controller under key "7", the config's gameId, so the screen picks it up
        // as the pending controller.
        server.boundControllers.put("7", new int[]{bound, 0});
        GamePlayActivity a = start(c -> { });
        waitFor(() -> a.tipDialogHolder != null && a.pendingControllerSetFlag);
        assertEquals(bound, a.pendingControllerId);
        assertEquals("Notice", ((TextView) a.tipDialogHolder.dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(a.getString(R.string.on_hang_up), ((TextView) a.findViewById(R.id.tv_hang_up)).getText().toString());
        idle(90_000);
        assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertNull(a.dismissHandler);
        // Request code 145 with grant result 0, PackageManager.PERMISSION_GRANTED, for
        // RECORD_AUDIO is expected to store the microphone preference as on.
        a.onRequestPermissionsResult(145, new String[]{"android.permission.RECORD_AUDIO"}, new int[]{0});
        assertTrue(PrefsUtil.getBoolean(a, "voice_on_black", false));
        // Quitting goes through a confirm dialog; the activity finishes only once its confirm
        // button is clicked.
        a.requestQuit();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void clipboardGoesBothWaysWithoutLooping() throws Exception {
        GamePlayActivity a = start(c -> { });
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        a.onYokaClipCopyText("remote text");
        assertEquals("remote text", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // A 5001-character copy from the game is ignored, leaving the previous clip in place.
        a.onYokaClipCopyText("x".repeat(5001));
        assertEquals("remote text", cm.getPrimaryClip().getItemAt(0).getText().toString());
        a.enableColp = true;
        // Text equal to what just came from the game is not sent back, so of these two calls only
        // the local text produces a "[clip" entry.
        a.postPlayerCopy("remote text");
        a.postPlayerCopy("local text");
        assertEquals(1, a.player.calls.stream().filter(c -> c.startsWith("[clip")).count());
        assertTrue(a.player.calls.contains("[clip, local text]"));
    }

    @Test
    public void periodicStatisticsAreReportedWithTheTransport() throws Exception {
        GamePlayActivity a = start(c -> { });
        a.onLatencyChanged(30);
        // A CliPeriodReport is forwarded to the server with the current transport and its data
        // fields; Fps arrives there as the string "60".
        a.onYokaPlayerStatisticsMsg(StatisticsType.REPORT,
                new JSONObject("{\"ReportType\":\"CliPeriodReport\",\"ReportData\":{\"JitterAvg\":12.7,\"Fps\":60}}"));
        waitFor(() -> !server.reports.isEmpty());
        assertEquals("mobile_zlds", server.reports.get(0).get("event_key"));
        assertEquals("ws", server.reports.get(0).get("transmit_mode"));
        assertEquals("60", server.reports.get(0).get("Fps"));
        // Max jitter is stored as an int, so 12.7 becomes 12, truncated rather than rounded.
        assertEquals(12, a.streamStats.getMonitoringBean().maxJitter);
    }

    /** The words of a tip that its colour spans cover. */
    static List<String> colouredWords(TextView tip) {
        // The cast throws if the tip text was set without spans; words are returned in the order
        // getSpans yields them.
        android.text.Spanned text = (android.text.Spanned) tip.getText();
        List<String> words = new ArrayList<>();
        for (Object span : text.getSpans(0, text.length(), android.text.style.ForegroundColorSpan.class)) {
            words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return words;
    }

    @Test
    public void screenAdjustSavesResetsAndKeepsRenderData() throws Exception {
        GamePlayActivity a = start(c -> { });
        // The adjust tip is expected to colour exactly these two words.
        assertEquals(List.of("移动", "缩放"), colouredWords(a.adjustTipText));
        a.showAdjustScreen();
        assertEquals(View.VISIBLE, a.adjustLayout.getVisibility());
        // Render data holds four floats; index 2 is the value the tests follow, 1.5 before saving
        // and 1 after reset.
        a.player.renderData = new float[]{5, 6, 1.5f, 1.5f};
        // Confirming hides the adjust layout and saves the player's current render data into the
        // session.
        a.findViewById(R.id.id_adjust_screen_select).performClick();
        assertEquals(View.GONE, a.adjustLayout.getVisibility());
        assertEquals(1.5f, a.gameSession.getSavedRenderData()[2], 0);
        a.findViewById(R.id.id_adjust_screen_reset).performClick();
        assertEquals(1f, a.player.renderData[2], 0);
        a.adjustQualityFps();
        // The pushed video properties must match the URL defaults: quality 8, 1920x1080, 60 fps.
        assertTrue(a.player.calls.contains("[videoProp, 8.0, 1920, 1080, 60]"));
    }

    @Test
    public void useGuideOnFirstStartThenTheMouseGuideWithItsCountdown() throws Exception {
        GamePlayActivity a = start(c -> { });
        // All six guide pages must be clicked in order on a first start before the mask hides.
        for (int id : new int[]{R.id.id_use_guide_1, R.id.id_use_guide_2, R.id.id_use_guide_3, R.id.id_use_guide_4,
                R.id.id_use_guide_5, R.id.id_use_guide_6}) {
            a.findViewById(id).performClick();
        }
        assertEquals(View.GONE, a.findViewById(R.id.id_mask).getVisibility());
        GamePlayActivity b = start(c -> c.mouseMode = 2);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) guide.findViewById(R.id.dialog_mouse_title)).getText().toString().endsWith("触控模式"));
        // Config mouse mode 2 is expected to become surface mode 4 and to open the mouse guide
        // dialog.
        assertEquals(4, b.surfaceView.mouseMode);
        // 4100 ms of looper time is enough for the guide's countdown to dismiss it.
        idle(4100);
        assertFalse(guide.isShowing());
    }

    @Test
    public void rumbleBecomesPhoneVibrationAtTheStoredLevel() throws Exception {
        GamePlayActivity a = start(c -> { });
        // With no stored vibration level, rumble from the game creates no vibrator.
        a.onYokaPlayerRumbleEvent(0, 200, 200);
        assertNull(a.vibrator);
        // After storing level 4, the same rumble creates a vibrator and the phone's shadow
        // vibrator reports vibrating.
        PrefsUtil.putInt(a, "simulate_handle_vibrator", 4);
        a.onYokaPlayerRumbleEvent(0, 200, 200);
        assertNotNull(a.vibrator);
        assertTrue(shadowOf((android.os.Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
