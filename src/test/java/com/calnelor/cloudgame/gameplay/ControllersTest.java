package com.calnelor.cloudgame.gameplay;

import static com.calnelor.cloudgame.gameplay.GameScreenTest.idle;
import static com.calnelor.cloudgame.gameplay.GameScreenTest.start;
import static com.calnelor.cloudgame.gameplay.GameScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.widget.ControllerGameHandleTextView;
import com.calnelor.cloudgame.widget.handlerocker.RockerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import app.kad.sdk.KeyCodeMapper;
import app.kad.sdk.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public class ControllersTest extends ApiServerTest {


    static JsonObject keyboard(String text, int typePress, int... codes) {
        JsonArray scan = new JsonArray();
        for (int c : codes) {
            scan.add(c);
        }
        JsonObject key = JsonParser.parseString("{\"showX\":100,\"showY\":50,\"width\":60,\"height\":60}").getAsJsonObject();
        key.addProperty("text", text);
        key.addProperty("typePress", typePress);
        key.add("scanCodes", scan);
        JsonObject layout = new JsonObject();
        JsonArray keys = new JsonArray();
        keys.add(key);
        layout.add("keyList", keys);
        return layout;
    }

    static List<View> keys(GamePlayActivity a) {
        List<View> views = new java.util.ArrayList<>();
        for (int i = 1; i < a.keyboardRoot.getChildCount(); i++) {
            views.add(a.keyboardRoot.getChildAt(i));
        }
        return views;
    }

    static ControllerGameHandleTextView key(GamePlayActivity a, String text) {
        return (ControllerGameHandleTextView) keys(a).stream()
                .filter(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).findFirst().get();
    }

    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    static long count(GamePlayActivity a, String call) {
        return a.player.calls.stream().filter(call::equals).count();
    }

    GamePlayActivity withKeyboard(String text, int typePress, int... codes) throws Exception {
        int id = server.addController("Mine", 0, true, keyboard(text, typePress, codes));
        GamePlayActivity a = start(c -> { c.keyboard = id; c.keyboardType = 0; });
        waitFor(() -> keys(a).stream().anyMatch(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())));
        return a;
    }

    @Test
    public void appliedKeyboardShowsItsKeysAndSendsScanCodesWithRepeat() throws Exception {
        GamePlayActivity a = withKeyboard("Jump", 0, 30);
        View jump = key(a, "Jump");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) jump.getLayoutParams();
        float density = a.getResources().getDisplayMetrics().density;
        assertEquals((int) (100 * density + 0.5f), params.leftMargin);
        assertEquals((int) (60 * density + 0.5f), params.width);
        assertEquals(0.8f, jump.getAlpha(), 0.001);
        touch(jump, MotionEvent.ACTION_DOWN);
        assertEquals(1, count(a, "[key, 30, true]"));
        idle(1250);
        assertEquals(4, count(a, "[key, 30, true]"));
        touch(jump, MotionEvent.ACTION_UP);
        idle(500);
        assertEquals(1, count(a, "[key, 30, false]"));
        assertEquals(4, count(a, "[key, 30, true]"));
        assertEquals(1, server.usedControllerId == -1 ? 1 : 0);
    }

    @Test
    public void pressTypesLockAndReleaseAndMouseCodes() throws Exception {
        GamePlayActivity a = withKeyboard("Fire", 2, 10000);
        View fire = key(a, "Fire");
        touch(fire, MotionEvent.ACTION_DOWN);
        assertEquals(1, count(a, "[mouseButton, true, 1]"));
        idle(60);
        assertEquals(1, count(a, "[mouseButton, false, 1]"));
        touch(fire, MotionEvent.ACTION_UP);
        assertEquals(1, count(a, "[mouseButton, false, 1]"));
        a.inputKeyboard(true, 10002);
        a.inputKeyboard(true, 10003);
        assertTrue(a.player.calls.containsAll(List.of("[mouseScroll, 1]", "[mouseScroll, 65535]")));
        GamePlayActivity b = withKeyboard("Run", 1, 42);
        View run = key(b, "Run");
        run.performClick();
        idle(1000);
        assertEquals(1, count(b, "[key, 42, true]"));
        run.performClick();
        assertEquals(1, count(b, "[key, 42, false]"));
        android.os.Vibrator vibrator = (android.os.Vibrator) b.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        idle(50);
        run.performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
        idle(50);
        PrefsUtil.putBoolean(b, "keyboard_vibrator_switch", false);
        run.performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** A finger on the screen at the middle of the view: the window decides who gets it. */
    static void tap(GamePlayActivity a, View v, int action) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    @Test
    public void defaultGamepadKeysAreReachableBesideTheCollapsedBall() throws Exception {
        GamePlayActivity a = start(c -> { });
        a.ballPanel.setBallState(app.kad.sdk.GamePlaySettingPanel.BALL_STATE_COLLAPSE);
        String[] names = {"A", "B", "X", "Y", "LB", "RB", "Start", "Pause"};
        int[] flags = {0x1000, 0x2000, 0x4000, 0x8000, 0x100, 0x200, 0x10, 0x20};
        for (int i = 0; i < names.length; i++) {
            tap(a, key(a, names[i]), MotionEvent.ACTION_DOWN);
            assertEquals(names[i], (short) flags[i], a.gamepadState.buttonFlags);
            tap(a, key(a, names[i]), MotionEvent.ACTION_UP);
        }
        tap(a, key(a, "RT"), MotionEvent.ACTION_DOWN);
        assertEquals((byte) 255, a.gamepadState.rightTrigger);
        assertEquals(app.kad.sdk.GamePlaySettingPanel.BALL_STATE_COLLAPSE, a.ballPanel.ballState);
    }

    @Test
    public void defaultGamepadSendsButtonsTriggersSticksAndReleasesWhenHidden() throws Exception {
        GamePlayActivity a = start(c -> { });
        touch(key(a, "A"), MotionEvent.ACTION_DOWN);
        assertEquals(4096, a.gamepadState.buttonFlags);
        touch(key(a, "LT"), MotionEvent.ACTION_DOWN);
        assertEquals((byte) 255, a.gamepadState.leftTrigger);
        touch(key(a, "A"), MotionEvent.ACTION_UP);
        assertEquals(0, a.gamepadState.buttonFlags);
        RockerView left = (RockerView) keys(a).stream().filter(v -> v instanceof RockerView).findFirst().get();
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left.getWidth(), left.getHeight() / 2f, 0));
        assertEquals(32766, a.gamepadState.leftStickX);
        assertTrue(a.player.calls.get(a.player.calls.size() - 1).startsWith("[pad, true"));
        a.setControllerVisibility(View.GONE);
        assertTrue(a.player.calls.stream().anyMatch(c -> c.startsWith("[pad, false")));
        assertEquals(View.GONE, left.getVisibility());
    }

    @Test
    public void pcKeyboardShowsSendsAndHides() throws Exception {
        GamePlayActivity a = start(c -> { });
        a.findViewById(R.id.fl_keyboard).performClick();
        assertEquals(View.VISIBLE, a.keyboardToolbar.keyboardView.getVisibility());
        View q = SettingsPanelTestViews.find(a.keyboardToolbar.keyboardView, "Q");
        touch(q, MotionEvent.ACTION_DOWN);
        touch(q, MotionEvent.ACTION_UP);
        assertTrue(a.player.calls.containsAll(List.of("[key, 16, true]", "[key, 16, false]")));
        SettingsPanelTestViews.find(a.keyboardToolbar.keyboardView, a.getString(R.string.close)).performClick();
        assertFalse(a.keyboardToolbar.showing);
    }

    @Test
    public void physicalKeysMouseGamepadAndMotionReachTheStream() throws Exception {
        assertTrue(KeyCodeMapper.isReservedKey(KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(30, KeyCodeMapper.toYokaKeyCode(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(0, KeyCodeMapper.toYokaKeyCode(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        assertEquals(30, KeyCodeMapper.toYokaKeyCode(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 1, 30, 0, InputDevice.SOURCE_KEYBOARD)));
        GamePlayActivity a = start(c -> { });
        // a gamepad's buttons and sticks; its buttons are no keyboard keys
        KeyEvent padA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 304, 0, InputDevice.SOURCE_GAMEPAD);
        assertEquals(0, KeyCodeMapper.toYokaKeyCode(padA));
        assertEquals(0, KeyCodeMapper.toYokaKeyCode(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2, 0, 0, 1, 313, 0, InputDevice.SOURCE_GAMEPAD)));
        assertTrue(a.inputHandler.onKeyDown(padA));
        assertEquals(4096, a.inputHandler.state.buttonFlags);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(a.onGenericMotionEvent(stick));
        assertEquals(16383, a.inputHandler.state.leftStickX);
        // a captured mouse: its events arrive at the surface that asked for the capture
        coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_RELATIVE_X, 7);
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, new MotionEvent.PointerCoords[]{coords},
                0, MotionEvent.BUTTON_PRIMARY, 1, 1, 1, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0);
        View.OnCapturedPointerListener captured = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(a.surfaceView, "getListenerInfo"), "mOnCapturedPointerListener");
        assertTrue(captured.onCapturedPointer(a.surfaceView, mouse));
        assertTrue(a.player.calls.containsAll(List.of("[mouseMove, 7, 0]", "[mouseButton, true, 1]", "[mouseScroll, 65535]")));
        for (int buttons : new int[]{MotionEvent.BUTTON_SECONDARY, MotionEvent.BUTTON_TERTIARY}) {
            captured.onCapturedPointer(a.surfaceView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props,
                    new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0, buttons, 1, 1, 1, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0));
        }
        assertTrue(a.player.calls.containsAll(List.of("[mouseButton, true, 3]", "[mouseButton, false, 3]", "[mouseButton, true, 2]")));
        // motion control on the right stick
        SensorManager sm = (SensorManager) a.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        a.setSomatosensoryMode(2);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 10, 0}).build());
        String last = a.player.calls.get(a.player.calls.size() - 1);
        assertTrue(last, last.startsWith("[pad, true, 1, 0, 0, 0, 0, 0, 0, 32766, 0"));
    }

    @Test
    public void editingAddsDragsEditsAndSavesAKeyboardLayout() throws Exception {
        GamePlayActivity a = start(c -> { });
        a.showKeyboardMenu();
        assertEquals(List.of("拖到新位置", "编辑其属性"), GameScreenTest.colouredWords(a.findViewById(R.id.id_config_tip)));
        a.findViewById(R.id.id_add_key).performClick();
        ControllerGameHandleTextView space = key(a, "Space");
        int startLeft = space.getLeft();
        touch(space, MotionEvent.ACTION_DOWN);
        space.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + 100, 10, 0));
        space.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + 100, 10, 0));
        assertEquals(startLeft + 100, ((RelativeLayout.LayoutParams) space.getLayoutParams()).leftMargin);
        space.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -5000, 10, 0));
        assertEquals(0, space.getLeft());
        assertTrue(a.player.calls.stream().noneMatch(c -> c.startsWith("[key, 57, true]") && a.player.calls.indexOf(c) > 2));
        // the key dialog: size, name, press type
        space.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.id_seekbar)).setProgress(20);
        assertEquals(64, space.handleKey.width);
        assertEquals("14.0f", space.handleKey.textSize);
        ((RadioGroup) dialog.findViewById(R.id.id_radio_group)).check(R.id.id_press_lock);
        assertEquals(1, space.clickType);
        dialog.findViewById(R.id.id_edit_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.id_save).performClick();
        assertEquals(a.getString(R.string.edit_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.id_input_keyboard_name)).setText("Jump");
        name.findViewById(R.id.id_save).performClick();
        assertEquals("Jump", space.getText().toString());
        // save asks for the layout's name and stores it on the server
        a.findViewById(R.id.id_save).performClick();
        Dialog layoutName = ShadowDialog.getLatestDialog();
        ((EditText) layoutName.findViewById(R.id.id_input_keyboard_name)).setText("My keys");
        layoutName.findViewById(R.id.id_save).performClick();
        waitFor(() -> !server.controllers.isEmpty());
        JsonObject saved = server.controllers.values().iterator().next();
        assertEquals("My keys", saved.get("controllerName").getAsString());
        assertEquals("Jump", saved.getAsJsonObject("layout").getAsJsonArray("keyList").get(0).getAsJsonObject().get("text").getAsString());
        waitFor(() -> !GameplayState.editMode);
        assertNull(a.findViewById(R.id.id_close_config));
    }

    @Test
    public void topBarAlphaResetAndCloseAskingToSaveOrExit() throws Exception {
        GamePlayActivity a = withKeyboard("Jump", 0, 30);
        a.showKeyboardMenu();
        a.findViewById(R.id.id_change_alpha).performClick();
        SeekBar alpha = a.alphaDialog.findViewById(R.id.id_seekbar);
        alpha.setProgress(50);
        assertEquals("50%", ((TextView) a.alphaDialog.findViewById(R.id.tv_progress)).getText().toString());
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        assertEquals(0.5f, key(a, "Jump").getAlpha(), 0.001);
        a.findViewById(R.id.id_add_key).performClick();
        assertEquals(2, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
        a.findViewById(R.id.id_reset).performClick();
        assertEquals(1, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
        a.findViewById(R.id.id_close_config).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.edit_no_save), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_cancel).performClick();
        assertFalse(GameplayState.editMode);
        assertNull(a.findViewById(R.id.id_close_config));
    }

    @Test
    public void deleteResetAndGamepadEditMenu() throws Exception {
        GamePlayActivity a = start(c -> { });
        a.showHandleMenu();
        a.findViewById(R.id.id_add_key).performClick();
        ControllerGameHandleTextView added = key(a, "A");
        added.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_delete_keyboard).performClick();
        assertFalse(keys(a).contains(added));
        a.handleManager.panelView.findViewById(R.id.tv_edit_save).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.id_input_keyboard_name)).setText("Pad");
        name.findViewById(R.id.id_save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("自定义手柄保存成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.controllers.values().iterator().next().get("controllerType").getAsInt());
    }

    @Test
    public void previewShowsTheControllerAndUseAppliesIt() throws Exception {
        int id = server.addController("Racer", 0, false, keyboard("Boost", 0, 42));
        GamePlayActivity a = start(c -> { });
        MyControllerBean bean = new MyControllerBean();
        bean.controllerID = id;
        bean.controllerName = "Racer";
        a.showKeyboardConfig(0);
        a.showControllerPreview(bean, 0);
        waitFor(() -> a.overlayPanel.getContainer().getChildCount() == 1);
        assertTrue(a.overlayPanel.isShowing());
        a.inputKeyboard(true, 42);
        assertEquals(0, count(a, "[key, 42, true]"));
        a.findViewById(R.id.tv_preview_use).performClick();
        waitFor(() -> keys(a).stream().anyMatch(v -> v instanceof TextView && "Boost".equals(((TextView) v).getText().toString())));
        waitFor(() -> server.usedControllerId == id);
        assertFalse(a.overlayPanel.isShowing());
    }
}
