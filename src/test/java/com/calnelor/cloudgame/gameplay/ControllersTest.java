/*
 * Robolectric tests drive GamePlayActivity's on-screen controls against the ApiServer that
 * ApiServerTest starts: keyboard layouts loaded from the server, press types, the default gamepad,
 * the PC keyboard, physical keys, a captured mouse, motion sensors, and the keyboard and gamepad
 * editors that save layouts back to the server. Input that reaches the stream is read from
 * a.player.calls, a list of strings such as "[key, 30, true]", and gamepad input is read from
 * a.gamepadState. Tests that need a stored controller add it to the server before start, because
 * the activity loads it from there and waitFor then waits for its views to appear.
 */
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


    /**
     * Builds a one-key layout JSON: the key sits at showX 100, showY 50, is 60 by 60, and carries
     * its text, press type and scan codes.
     */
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

    /**
     * Child 0 of keyboardRoot is skipped; the children after it are the layout's key views in
     * order.
     */
    static List<View> keys(GamePlayActivity a) {
        List<View> views = new java.util.ArrayList<>();
        for (int i = 1; i < a.keyboardRoot.getChildCount(); i++) {
            views.add(a.keyboardRoot.getChildAt(i));
        }
        return views;
    }

    /**
     * Returns the first key whose text matches exactly; get() throws when none matches, which
     * fails the test.
     */
    static ControllerGameHandleTextView key(GamePlayActivity a, String text) {
        return (ControllerGameHandleTextView) keys(a).stream()
                .filter(v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())).findFirst().get();
    }

    /**
     * A touch at (10, 10) sent to the view itself, stamped with the current uptime.
     */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    /**
     * Counts entries equal to the whole call string, so arguments must match exactly.
     */
    static long count(GamePlayActivity a, String call) {
        return a.player.calls.stream().filter(call::equals).count();
    }

    /**
     * Registers the layout on the server, starts the game screen with it as keyboard type 0, and
     * waits until its key has been added.
     */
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
        // Show coordinates are dp turned into pixels with rounding: showX 100 at density 3, for
        // example, gives leftMargin 300.
        assertEquals((int) (100 * density + 0.5f), params.leftMargin);
        assertEquals((int) (60 * density + 0.5f), params.width);
        // Keys are drawn at 0.8 alpha unless a layout sets another value.
        assertEquals(0.8f, jump.getAlpha(), 0.001);
        touch(jump, MotionEvent.ACTION_DOWN);
        // A down sends one press; holding repeats it at 1.0, 1.1 and 1.2 s, so 1250 ms gives 4
        // presses in all.
        assertEquals(1, count(a, "[key, 30, true]"));
        idle(1250);
        assertEquals(4, count(a, "[key, 30, true]"));
        touch(jump, MotionEvent.ACTION_UP);
        idle(500);
        // The up sends one release and stops the repeat, so the press count stays at 4.
        assertEquals(1, count(a, "[key, 30, false]"));
        assertEquals(4, count(a, "[key, 30, true]"));
        // a cancelled touch releases the key; a press again within the second repeats a second after it
        touch(jump, MotionEvent.ACTION_DOWN);
        touch(jump, MotionEvent.ACTION_CANCEL);
        assertEquals(2, count(a, "[key, 30, false]"));
        idle(500);
        touch(jump, MotionEvent.ACTION_DOWN);
        idle(700);
        // 4 earlier presses plus one for each new down make 6; no repeat came in the 700 ms, so
        // the repeat timer restarts with each press.
        assertEquals(6, count(a, "[key, 30, true]"));
        touch(jump, MotionEvent.ACTION_UP);
        // Starting the screen with this layout leaves the server's usedControllerId at -1.
        assertEquals(1, server.usedControllerId == -1 ? 1 : 0);
    }

    @Test
    public void pressTypesLockAndReleaseAndMouseCodes() throws Exception {
        // Press type 2 with code 10000: a down clicks mouse button 1, pressing it and releasing it
        // by itself 60 ms later, so the up adds no second release.
        GamePlayActivity a = withKeyboard("Fire", 2, 10000);
        View fire = key(a, "Fire");
        touch(fire, MotionEvent.ACTION_DOWN);
        assertEquals(1, count(a, "[mouseButton, true, 1]"));
        idle(60);
        assertEquals(1, count(a, "[mouseButton, false, 1]"));
        touch(fire, MotionEvent.ACTION_UP);
        assertEquals(1, count(a, "[mouseButton, false, 1]"));
        // Codes 10002 and 10003 scroll by 1 and by 65535, which is -1 as an unsigned 16-bit value.
        a.inputKeyboard(true, 10002);
        a.inputKeyboard(true, 10003);
        assertTrue(a.player.calls.containsAll(List.of("[mouseScroll, 1]", "[mouseScroll, 65535]")));
        GamePlayActivity b = withKeyboard("Run", 1, 42);
        View run = key(b, "Run");
        // Press type 1 latches: the first click presses with no repeat during a second, and the
        // next click releases.
        run.performClick();
        idle(1000);
        assertEquals(1, count(b, "[key, 42, true]"));
        run.performClick();
        assertEquals(1, count(b, "[key, 42, false]"));
        android.os.Vibrator vibrator = (android.os.Vibrator) b.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        idle(50);
        run.performClick();
        // A click vibrates while the keyboard_vibrator_switch preference is on; with the
        // preference off, a click no longer vibrates.
        assertTrue(shadowOf(vibrator).isVibrating());
        idle(50);
        PrefsUtil.putBoolean(b, "keyboard_vibrator_switch", false);
        run.performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    /** A finger on the screen at the middle of the view: the window decides who gets it. */
    static void tap(GamePlayActivity a, View v, int action) {
        // The touch goes to the centre of the view through the decor view, so whatever lies on top
        // in the window there receives it.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
    }

    @Test
    public void defaultGamepadKeysAreReachableBesideTheCollapsedBall() throws Exception {
        GamePlayActivity a = start(c -> { });
        // The ball is collapsed so the key taps below test that it no longer covers them.
        a.ballPanel.setBallState(app.kad.sdk.GamePlaySettingPanel.BALL_STATE_COLLAPSE);
        String[] names = {"A", "B", "X", "Y", "LB", "RB", "Start", "Pause"};
        int[] flags = {0x1000, 0x2000, 0x4000, 0x8000, 0x100, 0x200, 0x10, 0x20};
        for (int i = 0; i < names.length; i++) {
            tap(a, key(a, names[i]), MotionEvent.ACTION_DOWN);
            // Down and up alternate, so each down leaves only that button's flag set, compared as
            // a short.
            assertEquals(names[i], (short) flags[i], a.gamepadState.buttonFlags);
            tap(a, key(a, names[i]), MotionEvent.ACTION_UP);
        }
        tap(a, key(a, "RT"), MotionEvent.ACTION_DOWN);
        // A trigger key pushes the trigger fully: 255, which is -1 as a signed byte.
        assertEquals((byte) 255, a.gamepadState.rightTrigger);
        // None of the taps landed on the ball, since its state is still collapsed.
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
        // A move to the rocker's right edge at half height means full right, which gives
        // leftStickX 32766.
        left.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left.getWidth(), left.getHeight() / 2f, 0));
        assertEquals(32766, a.gamepadState.leftStickX);
        assertTrue(a.player.calls.get(a.player.calls.size() - 1).startsWith("[pad, true"));
        // Hiding the controls sends a pad release ("[pad, false") and hides the rocker too.
        a.setControllerVisibility(View.GONE);
        assertTrue(a.player.calls.stream().anyMatch(c -> c.startsWith("[pad, false")));
        assertEquals(View.GONE, left.getVisibility());
    }

    @Test
    public void pcKeyboardShowsSendsAndHides() throws Exception {
        GamePlayActivity a = start(c -> { });
        // The fl_keyboard button shows the PC keyboard, whose Q key sends scan code 16 down and
        // then up.
        a.findViewById(R.id.fl_keyboard).performClick();
        assertEquals(View.VISIBLE, a.keyboardToolbar.keyboardView.getVisibility());
        View q = SettingsPanelTestViews.find(a.keyboardToolbar.keyboardView, "Q");
        touch(q, MotionEvent.ACTION_DOWN);
        touch(q, MotionEvent.ACTION_UP);
        assertTrue(a.player.calls.containsAll(List.of("[key, 16, true]", "[key, 16, false]")));
        SettingsPanelTestViews.find(a.keyboardToolbar.keyboardView, a.getString(R.string.close)).performClick();
        // The keyboard's close key hides it again.
        assertFalse(a.keyboardToolbar.showing);
    }

    @Test
    public void physicalKeysMouseGamepadAndMotionReachTheStream() throws Exception {
        assertTrue(KeyCodeMapper.isReservedKey(KeyEvent.KEYCODE_VOLUME_UP));
        // KEYCODE_A maps to 30, and a key with no mapping such as the camera key gives 0.
        assertEquals(30, KeyCodeMapper.toYokaKeyCode(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(0, KeyCodeMapper.toYokaKeyCode(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA)));
        // A keyboard-source event with scan code 30 also maps to 30.
        assertEquals(30, KeyCodeMapper.toYokaKeyCode(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, 0, 0, 1, 30, 0, InputDevice.SOURCE_KEYBOARD)));
        GamePlayActivity a = start(c -> { });
        // a gamepad's buttons and sticks; its buttons are no keyboard keys
        KeyEvent padA = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 1, 304, 0, InputDevice.SOURCE_GAMEPAD);
        // Gamepad-source buttons map to no keyboard code (0); inputHandler takes them instead.
        assertEquals(0, KeyCodeMapper.toYokaKeyCode(padA));
        assertEquals(0, KeyCodeMapper.toYokaKeyCode(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2, 0, 0, 1, 313, 0, InputDevice.SOURCE_GAMEPAD)));
        // onKeyDown consumes the pad A button and sets flag 4096 (0x1000) in the handler's state.
        assertTrue(a.inputHandler.onKeyDown(padA));
        assertEquals(4096, a.inputHandler.state.buttonFlags);
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(a.onGenericMotionEvent(stick));
        // AXIS_X 0.5 from a joystick scales to half of 32766, which is 16383.
        assertEquals(16383, a.inputHandler.state.leftStickX);
        // a captured mouse: its events arrive at the surface that asked for the capture
        coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_RELATIVE_X, 7);
        coords.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        MotionEvent mouse = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, new MotionEvent.PointerCoords[]{coords},
                0, MotionEvent.BUTTON_PRIMARY, 1, 1, 1, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0);
        // The surface's captured-pointer listener is read from View's private listener info by
        // reflection and then called directly.
        View.OnCapturedPointerListener captured = ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(a.surfaceView, "getListenerInfo"), "mOnCapturedPointerListener");
        assertTrue(captured.onCapturedPointer(a.surfaceView, mouse));
        // Relative X 7 with no Y becomes mouseMove 7, 0, the primary button becomes button 1, and
        // VSCROLL -1 becomes 65535.
        assertTrue(a.player.calls.containsAll(List.of("[mouseMove, 7, 0]", "[mouseButton, true, 1]", "[mouseScroll, 65535]")));
        // Secondary alone and then tertiary alone: the second event releases button 3 and presses
        // button 2, so held buttons are tracked across events.
        for (int buttons : new int[]{MotionEvent.BUTTON_SECONDARY, MotionEvent.BUTTON_TERTIARY}) {
            captured.onCapturedPointer(a.surfaceView, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props,
                    new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords()}, 0, buttons, 1, 1, 1, 0, InputDevice.SOURCE_MOUSE_RELATIVE, 0));
        }
        assertTrue(a.player.calls.containsAll(List.of("[mouseButton, true, 3]", "[mouseButton, false, 3]", "[mouseButton, true, 2]")));
        // motion control on the right stick
        SensorManager sm = (SensorManager) a.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        // Mode 2 turns on accelerometer control; a reading of 10 on Y reaches the pad call as
        // 32766 in the position the assertion checks.
        a.setSomatosensoryMode(2);
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, 10, 0}).build());
        String last = a.player.calls.get(a.player.calls.size() - 1);
        assertTrue(last, last.startsWith("[pad, true, 1, 0, 0, 0, 0, 0, 0, 32766, 0"));
    }

    /** A tap on a key of the PC keyboard. */
    static void pick(GamePlayActivity a, String text) {
        View key = SettingsPanelTestViews.find(a.keyboardToolbar.keyboardView, text);
        touch(key, MotionEvent.ACTION_DOWN);
        touch(key, MotionEvent.ACTION_UP);
    }

    /** A finger on a gamepad button of the editor's menu, which must show whole to take it. */
    static void pickButton(GamePlayActivity a, String text) {
        // The idles let the editor's menu settle before the tap and let the tap's effect land
        // after it.
        idle(10);
        View button = SettingsPanelTestViews.find(a.handleEditPanel.panelView, text);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(text, button.getGlobalVisibleRect(shown));
        // The button's visible rect must equal its full size, so a clipped button fails here
        // instead of missing the tap.
        assertEquals(text, List.of(button.getWidth(), button.getHeight()), List.of(shown.width(), shown.height()));
        tap(a, button, MotionEvent.ACTION_DOWN);
        tap(a, button, MotionEvent.ACTION_UP);
        idle(10);
    }

    static void drag(View v, int dx) {
        touch(v, MotionEvent.ACTION_DOWN);
        // The move and the up land dx pixels right of the (10, 10) down.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /** The name dialog that saving opens: the name typed, then save. */
    static void saveAs(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_input_keyboard_name)).setText(name);
        dialog.findViewById(R.id.id_save).performClick();
    }

    static List<String> texts(JsonObject layout) {
        List<String> texts = new java.util.ArrayList<>();
        layout.getAsJsonArray("keyList").forEach(k -> texts.add(k.getAsJsonObject().get("text").getAsString()));
        return texts;
    }

    static void assertEditorClosed(GamePlayActivity a) {
        // Closed means edit mode off, the close button removed, both edit panels hidden and no
        // picker left on the PC keyboard.
        assertFalse(GameplayState.editMode);
        assertNull(a.findViewById(R.id.id_close_config));
        assertFalse(a.keyboardEditPanel.isShowing() || a.handleEditPanel.isShowing());
        assertNull(a.keyboardToolbar.picker);
    }

    @Test
    public void keyboardLayoutIsBuiltFromPickedKeysSavedAndEditedUnderItsId() throws Exception {
        GamePlayActivity a = start(c -> { });
        // The create-key menu item opens the keyboard editor, whose tip highlights two phrases.
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_create_key).performClick();
        assertEquals(List.of("拖到新位置", "编辑其属性"), GameScreenTest.colouredWords(a.findViewById(R.id.id_config_tip)));
        // keys picked on the PC keyboard become keys of the layout, each at its own place
        a.findViewById(R.id.id_add_key).performClick();
        assertTrue(a.keyboardToolbar.showing);
        pick(a, "Q");
        pick(a, "W");
        // In the editor, keys picked on the PC keyboard are added to the layout and send nothing
        // to the stream.
        assertEquals(0, count(a, "[key, 16, true]"));
        RelativeLayout.LayoutParams q = (RelativeLayout.LayoutParams) key(a, "Q").getLayoutParams();
        RelativeLayout.LayoutParams w = (RelativeLayout.LayoutParams) key(a, "W").getLayoutParams();
        // Each added key gets its own place, so Q and W differ in at least one margin.
        assertTrue(q.leftMargin != w.leftMargin || q.topMargin != w.topMargin);
        // a combination key takes the keys picked after it
        a.findViewById(R.id.tv_add_combinations_key).performClick();
        pick(a, "A");
        pick(a, "S");
        // The combination key takes the next two picks, joins their names with "+" and keeps their
        // codes 30 and 31.
        assertEquals(List.of(30, 31), key(a, "A+S").scanCodes);
        // dragging, the key dialog (size, press type, name) and delete
        ControllerGameHandleTextView qKey = key(a, "Q");
        int startLeft = qKey.getLeft();
        drag(qKey, 100);
        // A 100 px drag adds 100 to leftMargin, and handleKey.x stores the new left as a fraction
        // of the screen width in pixels.
        assertEquals(startLeft + 100, ((RelativeLayout.LayoutParams) qKey.getLayoutParams()).leftMargin);
        assertEquals((startLeft + 100f) / a.getResources().getDisplayMetrics().widthPixels, qKey.handleKey.x, 0.0001f);
        // A move far past the left edge clamps the key at 0.
        qKey.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -5000, 10, 0));
        assertEquals(0, qKey.getLeft());
        qKey.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.id_seekbar)).setProgress(20);
        assertEquals(64, qKey.handleKey.width);
        assertEquals("14.0f", qKey.handleKey.textSize);
        ((RadioGroup) dialog.findViewById(R.id.id_radio_group)).check(R.id.id_press_lock);
        // The lock press type sets clickType 1, the same value as typePress 1, which latches.
        assertEquals(1, qKey.clickType);
        dialog.findViewById(R.id.id_edit_name).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        name.findViewById(R.id.id_save).performClick();
        // The empty-name toast leaves the name dialog open, so the same dialog saves the second
        // try.
        assertEquals(a.getString(R.string.edit_name_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.id_input_keyboard_name)).setText("Jump");
        name.findViewById(R.id.id_save).performClick();
        assertEquals("Jump", qKey.getText().toString());
        key(a, "W").performClick();
        // Deleting W from its dialog leaves Jump and A+S to be saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_delete_keyboard).performClick();
        // save: a new layout, which is then the one in use under the server's id
        a.findViewById(R.id.id_save).performClick();
        saveAs("My keys");
        waitFor(() -> !server.controllers.isEmpty() && !GameplayState.editMode);
        int id = server.controllers.keySet().iterator().next();
        assertEquals(List.of("Jump", "A+S"), texts(server.controllers.get(id).getAsJsonObject("layout")));
        assertEquals(64, server.controllers.get(id).getAsJsonObject("layout").getAsJsonArray("keyList").get(0).getAsJsonObject().get("width").getAsInt());
        assertEditorClosed(a);
        // The saved layout is in use under the server's id, both in the static controllerId and in
        // the ball panel's controller.
        assertEquals(id, BaseGamePlayActivity.controllerId);
        assertEquals(id, a.ballPanel.getController().controllerID);
        // 编辑按键 opens the editor on the saved layout; saving updates it under its id and name
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_edit_key).performClick();
        waitFor(() -> GameplayState.editMode);
        assertNotNull(a.findViewById(R.id.id_close_config));
        // Editing loads the two saved keys.
        assertEquals(2, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
        a.findViewById(R.id.id_add_key).performClick();
        pick(a, "E");
        a.findViewById(R.id.id_save).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        // The rename dialog is filled with the saved name; saving updates the same id, so the
        // server still holds one controller.
        assertEquals("My keys", ((EditText) rename.findViewById(R.id.id_input_keyboard_name)).getText().toString());
        rename.findViewById(R.id.id_save).performClick();
        waitFor(() -> texts(server.controllers.get(id).getAsJsonObject("layout")).size() == 3);
        assertEquals(1, server.controllers.size());
        assertEquals("My keys", server.controllers.get(id).get("controllerName").getAsString());
        waitFor(() -> !GameplayState.editMode);
        assertEditorClosed(a);
        // the keys play again
        touch(key(a, "A+S"), MotionEvent.ACTION_DOWN);
        // Once the editor closes, the combination key sends both its codes.
        assertTrue(a.player.calls.containsAll(List.of("[key, 30, true]", "[key, 31, true]")));
    }

    @Test
    public void editorResetsExitsToTheControllerInUseAndAppliesWithoutTheLibrary() throws Exception {
        GamePlayActivity a = withKeyboard("Jump", 0, 30);
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_edit_key).performClick();
        waitFor(() -> GameplayState.editMode);
        // The alpha dialog shows the value as a percent; the keys take the new alpha only on
        // onStopTrackingTouch.
        a.findViewById(R.id.id_change_alpha).performClick();
        SeekBar alpha = a.alphaDialog.findViewById(R.id.id_seekbar);
        alpha.setProgress(50);
        assertEquals("50%", ((TextView) a.alphaDialog.findViewById(R.id.tv_progress)).getText().toString());
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        assertEquals(0.5f, key(a, "Jump").getAlpha(), 0.001);
        // reset, from the top bar and from the side menu, keeps editing the layout as it was loaded
        a.findViewById(R.id.id_add_key).performClick();
        pick(a, "R");
        // Reset returns to the layout as loaded: R is dropped, Jump stays and editing goes on.
        a.findViewById(R.id.id_reset).performClick();
        assertEquals(1, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
        pick(a, "R");
        // The side panel's reset behaves the same way as the top bar's.
        a.keyboardEditPanel.panelView.findViewById(R.id.tv_edit_reset).performClick();
        assertEquals(1, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
        assertTrue(GameplayState.editMode);
        assertNotNull(a.findViewById(R.id.id_close_config));
        // exit without saving: the controller in use comes back as it was
        pick(a, "R");
        // Closing with changes asks first; tv_cancel leaves without saving, and the loaded layout
        // comes back.
        a.findViewById(R.id.id_close_config).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.edit_no_save), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.tv_cancel).performClick();
        waitFor(() -> keys(a).stream().anyMatch(v -> v instanceof TextView && "Jump".equals(((TextView) v).getText().toString())));
        assertEquals(1, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
        assertEditorClosed(a);
        // 应用 with the library never opened: the new layout is in use and plays
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_create_key).performClick();
        a.findViewById(R.id.id_add_key).performClick();
        pick(a, "Z");
        // Apply puts the edited layout in use without saving it, as keyboard type 0, and its keys
        // then send codes (Z is 44).
        a.keyboardEditPanel.panelView.findViewById(R.id.tv_edit_apply).performClick();
        assertEditorClosed(a);
        assertEquals(0, BaseGamePlayActivity.controllerType);
        touch(key(a, "Z"), MotionEvent.ACTION_DOWN);
        assertEquals(1, count(a, "[key, 44, true]"));
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land-xxhdpi") // a phone's density: Robolectric gives each text line a fixed height in pixels
    public void gamepadLayoutFromPickedButtonsWithMovedPadAndStickIsSavedCancelledAndApplied() throws Exception {
        GamePlayActivity a = start(c -> { });
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_create_handle).performClick();
        assertTrue(a.handleEditPanel.isShowing());
        a.findViewById(R.id.id_add_key).performClick();
        pickButton(a, "X");
        a.findViewById(R.id.tv_add_combinations_key).performClick();
        // the combination key, still empty, opens its dialog
        key(a, "").performClick();
        // The combination key starts with empty text, and a click opens its dialog; back closes it
        // before the picks.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_back).performClick();
        pickButton(a, "A");
        pickButton(a, "B");
        ControllerGameHandleTextView combo = key(a, "A+B");
        // propertyArray keeps the names of the picked buttons in order.
        assertEquals(List.of("A", "B"), List.of(combo.handleKey.propertyArray));
        idle(100);
        // At density 3, each 300 px drag comes to 100 dp.
        drag(key(a, "Up"), 300);
        RockerView stick = (RockerView) keys(a).stream().filter(v -> v instanceof RockerView).findFirst().get();
        drag(stick, 300);
        // The last key named X is the one added above, so it is the one deleted.
        ControllerGameHandleTextView added = keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView)
                .map(v -> (ControllerGameHandleTextView) v).filter(v -> "X".equals(v.getText().toString())).reduce((x, y) -> y).get();
        added.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_delete_keyboard).performClick();
        a.handleEditPanel.panelView.findViewById(R.id.tv_edit_save).performClick();
        saveAs("Pad");
        waitFor(() -> !server.controllers.isEmpty() && !GameplayState.editMode);
        assertEquals("自定义手柄保存成功！", ShadowToast.getTextOfLatestToast());
        int id = server.controllers.keySet().iterator().next();
        JsonObject layout = server.controllers.get(id).getAsJsonObject("layout").getAsJsonObject("handleListBean");
        assertEquals(1, server.controllers.get(id).get("controllerType").getAsInt());
        // The saved gamepad holds 11 keys, including the combination key.
        assertEquals(11, layout.getAsJsonArray("keyList").size());
        assertTrue(layout.getAsJsonArray("keyList").toString().contains("\"A+B\""));
        // The saved showX values of the moved pad and stick are in dp.
        assertEquals(260, layout.getAsJsonArray("directionList").get(0).getAsJsonObject().get("showX").getAsInt());
        assertEquals(140, layout.getAsJsonArray("rockerList").get(0).getAsJsonObject().get("showX").getAsInt());
        assertEditorClosed(a);
        assertEquals(id, BaseGamePlayActivity.controllerId);
        assertEquals(1, BaseGamePlayActivity.controllerType);
        touch(key(a, "A+B"), MotionEvent.ACTION_DOWN);
        // The combination sends both buttons at once: 0x1000 | 0x2000 = 0x3000.
        assertEquals(0x3000, a.gamepadState.buttonFlags);
        touch(key(a, "A+B"), MotionEvent.ACTION_UP);
        // editing it again and cancelling leaves it as saved
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_edit_key).performClick();
        waitFor(() -> GameplayState.editMode);
        a.findViewById(R.id.id_add_key).performClick();
        pickButton(a, "RT");
        // When a saved gamepad is edited, the reset button reads cancel, and clicking it restores
        // the saved 15 keys and closes the editor.
        assertEquals(a.getString(R.string.cancel), ((TextView) a.handleEditPanel.panelView.findViewById(R.id.tv_edit_reset)).getText().toString());
        a.handleEditPanel.panelView.findViewById(R.id.tv_edit_reset).performClick();
        waitFor(() -> keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count() == 15);
        assertEditorClosed(a);
        // 应用 puts the gamepad being edited in use
        SettingsPanelTest.menu(a).getContentView().findViewById(R.id.tv_create_handle).performClick();
        a.findViewById(R.id.id_add_key).performClick();
        pickButton(a, "RT");
        a.handleEditPanel.panelView.findViewById(R.id.tv_edit_apply).performClick();
        assertEditorClosed(a);
        // Apply puts the edited gamepad in use: 16 keys, the 15 from before plus RT.
        assertEquals(16, keys(a).stream().filter(v -> v instanceof ControllerGameHandleTextView).count());
    }

    @Test
    public void previewShowsTheControllerAndUseAppliesIt() throws Exception {
        // The controller is stored on the server before start, so the preview can load it by id.
        int id = server.addController("Racer", 0, false, keyboard("Boost", 0, 42));
        GamePlayActivity a = start(c -> { });
        MyControllerBean bean = new MyControllerBean();
        bean.controllerID = id;
        bean.controllerName = "Racer";
        // The preview shows the controller in the overlay panel.
        a.showKeyboardConfig(0);
        a.showControllerPreview(bean, 0);
        waitFor(() -> a.overlayPanel.getContainer().getChildCount() == 1);
        assertTrue(a.overlayPanel.isShowing());
        // Input during the preview is not sent to the stream.
        a.inputKeyboard(true, 42);
        assertEquals(0, count(a, "[key, 42, true]"));
        // Use applies the previewed controller, the server records its id as in use, and the
        // overlay closes.
        a.findViewById(R.id.tv_preview_use).performClick();
        waitFor(() -> keys(a).stream().anyMatch(v -> v instanceof TextView && "Boost".equals(((TextView) v).getText().toString())));
        waitFor(() -> server.usedControllerId == id);
        assertFalse(a.overlayPanel.isShowing());
    }
}
