/*
 * Robolectric tests for the in-game floating ball and its settings menu. They cover area and time
 * display, the picture and mouse dialogs, the key-handle popup, the auxiliary dialog, restart,
 * exit, hang-up, recharge, casting and visibility rules. The test registers itself on the default
 * EventBus around each test and records every RouteRequest and ScreenCastingEvent it receives as a
 * string in posted. That lets a test assert what the screen sent and in what order. The helpers
 * view, click and sure find views by id in the activity, and sure confirms the most recent dialog.
 */
package com.calnelor.cloudgame.gameplay;

import static com.calnelor.cloudgame.gameplay.GameScreenTest.idle;
import static com.calnelor.cloudgame.gameplay.GameScreenTest.start;
import static com.calnelor.cloudgame.gameplay.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;
import app.kad.sdk.AuxiliarySettingDialog;
import app.kad.sdk.PrefsUtil;
import app.kad.sdk.RouteRequest;
import app.kad.sdk.ScreenCastingEvent;
import com.calnelor.cloudgame.widget.DigitalAdjustmentView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class SettingsPanelTest extends ApiServerTest {
    /**
     * Entries are kept in arrival order, so tests can check them by index: posted.get(1) is the
     * second event received.
     */
    final List<String> posted = new ArrayList<>();

    @Before
    public void register() {
        // Registering before each test body means events sent while the activity starts are
        // recorded as well.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // Unregistering keeps the default bus from holding this test instance and passing it
        // events from a later test.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onRoute(RouteRequest request) {
        // A request for "/buy" that finishes the current screen is recorded as "/buy". One that
        // keeps the screen is recorded as "/buy stay".
        posted.add(request.getPath() + (request.isFinishCurrent() ? "" : " stay"));
    }

    @Subscribe
    public void onCasting(ScreenCastingEvent event) {
        posted.add("casting " + event.isCasting());
    }

    static View view(GamePlayActivity a, int id) {
        return a.findViewById(id);
    }

    static void click(GamePlayActivity a, int id) {
        a.findViewById(id).performClick();
    }

    static void sure() {
        // This assumes the latest shown dialog contains tv_sure; otherwise findViewById returns
        // null and the click throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void ballShowsTheAreaTogglesAndHidesItselfAfterTwoSeconds() throws Exception {
        GamePlayActivity a = start(c -> c.connectTime = "00:01:00");
        // The dialog shown on start is dismissed first so it does not hide the menu views checked
        // next.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("East-1", ((TextView) view(a, R.id.tv_area_name)).getText().toString());
        // The connected label ends with the connectTime value set in the start lambda.
        assertEquals("已连接 00:01:00", ((TextView) view(a, R.id.tv_connect_time)).getText().toString());
        assertEquals(View.VISIBLE, view(a, R.id.layout_setting).getVisibility());
        click(a, R.id.id_play_logo);
        assertEquals(View.GONE, view(a, R.id.layout_setting).getVisibility());
        // At 1900 ms the logo is still showing; by 2000 ms in total the ball has collapsed to the
        // shrink icon.
        idle(1900);
        assertEquals(View.VISIBLE, view(a, R.id.id_play_logo).getVisibility());
        idle(200);
        assertEquals(View.GONE, view(a, R.id.layout_ball_expand).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.iv_ball_shrink).getVisibility());
        click(a, R.id.iv_ball_shrink);
        assertEquals(View.VISIBLE, view(a, R.id.id_play_logo).getVisibility());
        // When the menu is open from the logo, 3000 ms pass without it hiding, so the two-second
        // timer applies only after the menu is closed.
        click(a, R.id.id_play_logo);
        idle(3000);
        assertEquals(View.VISIBLE, view(a, R.id.layout_setting).getVisibility());
        // a menu entry closes the ball; the next tap on the logo opens it again
        click(a, R.id.layout_keyboard);
        assertEquals(View.GONE, view(a, R.id.layout_setting).getVisibility());
        click(a, R.id.id_play_logo);
        assertEquals(View.VISIBLE, view(a, R.id.layout_setting).getVisibility());
    }

    @Test
    public void pictureDialogChangesTheStreamSettings() throws Exception {
        GamePlayActivity a = start(c -> { });
        click(a, R.id.layout_picture);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Options are found by their visible text anywhere in the dialog's decor view.
        SettingsPanelTestViews.find(dialog.getWindow().getDecorView(), "超清").performClick();
        SettingsPanelTestViews.find(dialog.getWindow().getDecorView(), "30 fps").performClick();
        SettingsPanelTestViews.find(dialog.getWindow().getDecorView(), "720P").performClick();
        // Quality, fps and resolution choices together produce one recorded videoProp call with
        // all three values.
        assertTrue(a.player.calls.contains("[videoProp, 12.0, 1280, 720, 30]"));
        SettingsPanelTestViews.find(dialog.getWindow().getDecorView(), "拉伸").performClick();
        assertEquals(android.widget.ImageView.ScaleType.FIT_XY, a.surfaceView.scaleType);
        // The stream URL is rebuilt on replay. The 500 ms idle lets that happen, after which the
        // query must end with the chosen size, q and fps.
        a.replay();
        idle(500);
        assertTrue(a.player.url, a.player.url.endsWith("&s=1280x720&q=12&fps=30"));
        SettingsPanelTestViews.find(dialog.getWindow().getDecorView(), a.getString(R.string.adjust_screen)).performClick();
        assertEquals(View.VISIBLE, a.adjustLayout.getVisibility());
    }

    @Test
    public void mouseModeKeepsTheFpsBitApartFromTheType() throws Exception {
        GamePlayActivity a = start(c -> { });
        click(a, R.id.layout_mouse);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Switch) dialog.findViewById(R.id.switch_fps)).setChecked(true);
        // Turning the fps switch on stores 9 under mouse_mode_new, and choosing touch stores 12.
        // Turning the switch off later stores 4, so the switch accounts for 8 of the value and the
        // mode choice keeps its own part.
        assertEquals(9, PrefsUtil.getInt(a, "mouse_mode_new", 0));
        dialog.findViewById(R.id.id_mouse_mode_touch).performClick();
        assertEquals(12, PrefsUtil.getInt(a, "mouse_mode_new", 0));
        // The same combined value reaches both gameSession and surfaceView, not only the prefs.
        assertEquals(12, a.gameSession.getMouseMode());
        assertEquals(12, a.surfaceView.mouseMode);
        click(a, R.id.layout_mouse);
        Dialog again = ShadowDialog.getLatestDialog();
        // The dialog opened again reads the switch state back from the stored value.
        assertTrue(((Switch) again.findViewById(R.id.switch_fps)).isChecked());
        again.findViewById(R.id.id_mouse_touch_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // The help dialog hides the mouse dialog while it is shown, and closing help shows the
        // mouse dialog again.
        assertFalse(again.isShowing());
        help.findViewById(R.id.id_close_dialog).performClick();
        assertTrue(again.isShowing());
        ((Switch) again.findViewById(R.id.switch_fps)).setChecked(false);
        assertEquals(4, PrefsUtil.getInt(a, "mouse_mode_new", 0));
    }

    static PopupWindow menu(GamePlayActivity a) {
        click(a, R.id.layout_key_handle);
        // Every call clicks the key handle again and returns the newest popup, so each menu action
        // below works on a freshly opened popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void keyHandleMenuOpensTheLibraryEditorsSettingsAndMouseKeys() throws Exception {
        GamePlayActivity a = start(c -> { });
        menu(a).getContentView().findViewById(R.id.id_config_keyboard_text).performClick();
        assertNotNull(a.configPanel.rootView.getParent());
        // resetState is called before the next menu entry is used.
        a.configPanel.resetState();
        menu(a).getContentView().findViewById(R.id.tv_create_key).performClick();
        // Create key enters edit mode, shows keyboardEditPanel and adds the id_close_config view.
        assertTrue(GameplayState.editMode);
        assertEquals(View.VISIBLE, a.keyboardEditPanel.panelView.getVisibility());
        assertNotNull(a.findViewById(R.id.id_close_config));
        menu(a).getContentView().findViewById(R.id.tv_auxiliary_settings).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AuxiliarySettingDialog);
        PopupWindow pw = menu(a);
        assertEquals(View.VISIBLE, pw.getContentView().findViewById(R.id.tv_edit_key).getVisibility());
        pw.getContentView().findViewById(R.id.tv_edit_mouse).performClick();
        assertNotNull(a.mouseKeys);
        View wheelUp = SettingsPanelTestViews.find(a.mouseKeys, "上滚");
        // A down and an up on the wheel-up key must produce exactly one mouseScroll call with 1.
        ControllersTest.touch(wheelUp, MotionEvent.ACTION_DOWN);
        ControllersTest.touch(wheelUp, MotionEvent.ACTION_UP);
        assertEquals(1, ControllersTest.count(a, "[mouseScroll, 1]"));
        // Once mouseKeys is showing, the mouse entry in a new popup reads close_mouse.
        assertEquals(a.getString(R.string.close_mouse),
                ((TextView) menu(a).getContentView().findViewById(R.id.tv_edit_mouse)).getText().toString());
    }

    @Test
    public void auxiliaryDialogStoresItsSettingsAndTellsTheScreen() throws Exception {
        GamePlayActivity a = start(c -> { });
        PopupWindow pw = menu(a);
        pw.getContentView().findViewById(R.id.tv_auxiliary_settings).performClick();
        AuxiliarySettingDialog dialog = (AuxiliarySettingDialog) ShadowDialog.getLatestDialog();
        dialog.keyboardSwitch.setChecked(false);
        // Turning keyboardSwitch off hides fl_keyboard at once.
        assertEquals(View.GONE, view(a, R.id.fl_keyboard).getVisibility());
        View root = dialog.getWindow().getDecorView();
        SettingsPanelTestViews.find(root, "右摇杆").performClick();
        // The option found by its label stores 2 under somatosensory_assistance.
        assertEquals(2, PrefsUtil.getInt(a, "somatosensory_assistance", 0));
        // get(1) relies on the depth-first order returned by all, which picks the second
        // DigitalAdjustmentView in the tree. Its add button brings mouseSensitivity to 1.2,
        // checked with a 0.001 tolerance.
        SettingsPanelTestViews.all(root, DigitalAdjustmentView.class).get(1).findViewById(R.id.iv_add).performClick();
        assertEquals(1.2f, a.surfaceView.mouseSensitivity, 0.001);
    }

    @Test
    public void restartExitHangUpRechargeAndCastingActThroughTheScreen() throws Exception {
        GamePlayActivity a = start(c -> { });
        click(a, R.id.layout_restart);
        sure();
        idle(500);
        // The confirmed restart starts the game a second time after 500 ms, and by then the only
        // recorded event is a route that keeps the screen.
        assertEquals(2, GameScreenTest.starts(a));
        assertEquals(List.of("/buy stay"), posted);
        click(a, R.id.tv_recharge);
        // Recharge sends the same path but finishes the current screen, so the entry has no stay
        // suffix.
        assertEquals("/buy", posted.get(1));
        // Casting has to be marked on before the stop action posts casting false and shows the
        // continue entry.
        a.ballPanel.setScreenCastingState(true);
        click(a, R.id.ll_stop_projection_screen);
        assertEquals("casting false", posted.get(2));
        assertEquals(View.VISIBLE, view(a, R.id.ll_continue_screen_casting).getVisibility());
        click(a, R.id.ll_hang_up);
        sure();
        // A manually confirmed hang-up makes hangUpState non-null and not automatic, and the label
        // switches to on_hang_up.
        waitFor(() -> a.hangUpState != null && !a.hangUpState.isAuto());
        assertEquals(a.getString(R.string.on_hang_up), ((TextView) view(a, R.id.tv_hang_up)).getText().toString());
        // the window holds off the idle prompt until it ends with its hint
        int shown = ShadowDialog.getShownDialogs().size();
        a.player.userOperationListener.onIdleTick(60);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // HANG_UP_WINDOW is in seconds, so it is multiplied by 1000 for the milliseconds idle.
        // Once the window ends, a prompt dialog appears and the label returns to hang_up.
        idle(ApiServer.HANG_UP_WINDOW * 1000);
        assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(a.getString(R.string.hang_up), ((TextView) view(a, R.id.tv_hang_up)).getText().toString());
        click(a, R.id.layout_sys);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        // The system info text must include both the area name and the game name.
        assertTrue(info, info.contains("East-1") && info.contains("Star Racer"));
        click(a, R.id.layout_exit);
        sure();
        assertTrue(a.isFinishing());
        // A second activity checks the return entry, because the first one is already finishing.
        GamePlayActivity b = start(c -> { });
        click(b, R.id.layout_return);
        assertTrue(b.isFinishing());
    }

    @Test
    public void hangUpIsHiddenForConfigThreeOrTheFgFlavour() throws Exception {
        assertEquals(View.VISIBLE, view(start(c -> { }), R.id.ll_hang_up).getVisibility());
        // The prefs are written before each start so that the new activity reads them. config_id
        // is put back to 0 so that only the flavour value hides the entry in the last case.
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "config_id", 3);
        assertEquals(View.GONE, view(start(c -> { }), R.id.ll_hang_up).getVisibility());
        PrefsUtil.putInt(RuntimeEnvironment.getApplication(), "config_id", 0);
        PrefsUtil.putString(RuntimeEnvironment.getApplication(), "FLAVOR_platform", "fg");
        assertEquals(View.GONE, view(start(c -> { }), R.id.ll_hang_up).getVisibility());
    }

    @Test
    public void visitorViewAndTheScreenCallsReachThePanelViews() throws Exception {
        GamePlayActivity a = start(c -> { c.togetherPlayMode = 6; c.is_free = true; });
        // Together-play mode 6 with is_free hides the landlord entry and shows voice,
        // together-play and free-time entries.
        assertEquals(View.GONE, view(a, R.id.ll_landlord).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.tv_voice).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.tv_together_play).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.tv_free_time).getVisibility());
        click(a, R.id.tv_voice);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // A voice tap without the permission requests RECORD_AUDIO with request code 145.
        assertEquals(145, asked.requestCode);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        a.ballPanel.setVoiceEnabled(true);
        assertEquals(a.getString(R.string.voice_on), ((TextView) view(a, R.id.tv_voice)).getText().toString());
        click(a, R.id.tv_voice);
        // Once voice is enabled, a second tap does not request again, so the last request is still
        // the same object.
        assertSame(asked, shadowOf(a).getLastRequestedPermission());
        boolean[] gaveControl = {false};
        // The callback passed to showVisitorOverlay must run when give-control is clicked.
        a.showVisitorOverlay(v -> gaveControl[0] = true, false);
        click(a, R.id.ll_give_control);
        assertTrue(gaveControl[0]);
        a.hideControls();
        // hideControls marks the key handle as selected, and showControls clears that mark.
        assertTrue(view(a, R.id.layout_key_handle).isSelected());
        a.showControls();
        assertFalse(view(a, R.id.layout_key_handle).isSelected());
        GamePlayActivity b = start(c -> c.togetherPlayMode = 3);
        // Together-play mode 3 shows the back-to-app entry, and clicking it finishes the activity.
        assertEquals(View.VISIBLE, view(b, R.id.ll_back_app).getVisibility());
        click(b, R.id.ll_back_app);
        assertTrue(b.isFinishing());
    }
}
