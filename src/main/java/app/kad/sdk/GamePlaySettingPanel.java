/*
 * Runs the floating ball menu over a game-streaming screen. It inflates the settings layout into
 * the given container, moves it among three ball states, and routes taps on its entries to
 * dialogs, the hosting activity or EventBus posts. bindSession must come first, because it sets
 * the session and inflates settingView, which findView and nearly every other method read.
 * Entering the collapsed state posts a delayed task that later shrinks the ball away; any other
 * state cancels that task. Mouse mode is one packed int kept in preferences, the session and
 * optionally the activity, and updateMouseModeViews is the only method that writes it.
 */
package app.kad.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.calnelor.cloudgame.bean.HangUpStateRes;
import com.calnelor.cloudgame.bean.HintDialogBean;
import com.calnelor.cloudgame.bean.StreamInfoBean;
import com.calnelor.cloudgame.bean.SystemMonitoringBean;
import com.calnelor.cloudgame.dialog.GameModeDialog;
import com.calnelor.cloudgame.dialog.HangUpConfirmDialog;
import com.calnelor.cloudgame.dialog.PictureQualityDialog;
import com.calnelor.cloudgame.gameplay.BaseGamePlayActivity;
import com.calnelor.cloudgame.gameplay.R;
import com.calnelor.cloudgame.http.bean.MyControllerBean;

import org.greenrobot.eventbus.EventBus;

public class GamePlaySettingPanel implements View.OnClickListener {

    /**
     * Length in milliseconds of the slide played when the ball shrinks into the in/out state.
     */
    public static final int BALL_IN_OUT_TIME = 500;

    /**
     * Logo, expanded layout and settings panel all visible; isBallSettingShown tests for this
     * state only.
     */
    public static final int BALL_STATE_CLICK = 1;

    /**
     * Logo and expanded layout visible with the settings panel hidden; entering this state arms
     * the auto-hide timer.
     */
    public static final int BALL_STATE_COLLAPSE = 2;

    /**
     * Only the shrunk ball image shows, and it slides in; onAutoHideTimeout switches to this
     * state.
     */
    public static final int BALL_STATE_IN_OUT = 3;

    /**
     * Milliseconds a collapsed ball waits before onAutoHideTimeout shrinks it.
     */
    public static final int DELAY_TIME = 2000;

    /**
     * Mouse type stored in the low three bits of the packed mode; it is also the default when no
     * preference is saved.
     */
    public static final int MOUSE_TYPE_POINTER = 1;

    /**
     * Compared against mode & 7, so 4 and 12 both read as touch.
     */
    public static final int MOUSE_TYPE_TOUCH = 4;

    /**
     * Runnable posted for auto-hide; null means none is pending, and stopAutoHideTask and
     * onAutoHideTimeout reset it to null.
     */
    public Runnable autoHideTask;

    /**
     * Last state given to setBallState.
     */
    public int ballState;

    /**
     * Flag flipped by logo taps; toggleBall uses it to choose between the click and collapsed
     * states, and collapseBall and bindSession reset it.
     */
    public boolean ballExpanded;

    public RelativeLayout ballExpandLayout;

    public PictureQualityDialog pictureDialog;

    /**
     * Preference key for the packed mouse mode int.
     */
    private static final String KEY_MOUSE_MODE = "mouse_mode_new";

    /**
     * The type strings travel between the dialog handlers; any string other than the touch one
     * counts as pointer.
     */
    private static final String TYPE_TOUCH = "touch";

    private static final String TYPE_POINTER = "pointer";

    /**
     * Mouse edit mode flag; the popup entry flips it, and it decides that entry's label.
     */
    public boolean mouseModeOn = false;
    /**
     * Set by showVisitorView and setupReturnButton and passed into each new PictureQualityDialog.
     */
    public boolean visitorMode;

    /**
     * Cached so repeated opens reuse one dialog; its dismiss listener sets this back to null.
     */
    public AuxiliarySettingDialog auxiliaryDialog;

    public GameSession session;

    public GameModeDialog gameModDialog;

    /**
     * Slot to edit; -1 means none, and the edit-key entry then does nothing beyond closing the
     * popup.
     */
    public int pendingSlot = -1;

    public MyControllerBean controller;

    public final Context context;

    public final FrameLayout container;

    public View settingView;

    public long pendingBalance = 0;

    /**
     * Read from preferences; the value "fg" hides the hang-up entry in initSettingLayout.
     */
    public String flavor;

    /**
     * Only stores references and reads the flavor; no view exists until bindSession inflates the
     * layout.
     */
    public GamePlaySettingPanel(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
        flavor = PrefsUtil.getString(context, "FLAVOR_platform", "");
    }

    /**
     * Keeps the switch bit (8) of the current mode and replaces the type. For example, current 9
     * (pointer plus switch) with the touch type gives 8 | 4 = 12, which is then saved with
     * notification, and the dialog is dismissed.
     */
    public final void applyMouseMode(AlertDialog dialog, TextView touchView, TextView pointerView, Switch fpsView, int currentMode, String type) {
        int fpsOn = currentMode & 8;
        int newMode = fpsOn | (TYPE_TOUCH.equals(type) ? MOUSE_TYPE_TOUCH : MOUSE_TYPE_POINTER);
        updateMouseModeViews(dialog, true, touchView, pointerView, fpsView, newMode);
    }

    /**
     * Sets the four views for the given state; any other value leaves them unchanged. Only the
     * in/out state starts the slide animation.
     */
    public final void applyBallState(int state) {
        if (state == BALL_STATE_CLICK) {
            findView(R.id.iv_ball_shrink).setVisibility(View.GONE);
            findView(R.id.layout_ball_expand).setVisibility(View.VISIBLE);
            findView(R.id.layout_setting).setVisibility(View.VISIBLE);
            findView(R.id.id_play_logo).setVisibility(View.VISIBLE);
        } else if (state == BALL_STATE_COLLAPSE) {
            findView(R.id.iv_ball_shrink).setVisibility(View.GONE);
            findView(R.id.layout_ball_expand).setVisibility(View.VISIBLE);
            findView(R.id.layout_setting).setVisibility(View.GONE);
            findView(R.id.id_play_logo).setVisibility(View.VISIBLE);
        } else if (state == BALL_STATE_IN_OUT) {
            findView(R.id.iv_ball_shrink).setVisibility(View.VISIBLE);
            findView(R.id.layout_ball_expand).setVisibility(View.GONE);
            findView(R.id.layout_setting).setVisibility(View.GONE);
            findView(R.id.id_play_logo).setVisibility(View.GONE);
            playBallShrinkAnimation();
        }
    }

    /**
     * Depends on settingView, so calling it before initSettingLayout throws a
     * NullPointerException.
     */
    public final View findView(int id) {
        return settingView.findViewById(id);
    }

    public final void initSettingLayout() {
        // With a root and no attach flag, inflate attaches the layout to container and returns
        // container itself, so settingView is the container and lookups search everything inside
        // it.
        settingView = LayoutInflater.from(context).inflate(R.layout.game_play_setting_layout, container);
        ballExpandLayout = settingView.findViewById(R.id.layout_ball_expand);
        TextView tvAreaName = (TextView) findView(R.id.tv_area_name);
        // Reads the session, which bindSession sets just before calling this method.
        tvAreaName.setText(session.getAreaName());
        setConnectTime(session.getConnectTime());
        bindClickListeners();
        // A stored config_id of 3, or the "fg" flavor, removes the hang-up entry.
        if(PrefsUtil.getInt(context, "config_id", 0) == 3 || "fg".equals(flavor)) {
            settingView.findViewById(R.id.ll_hang_up).setVisibility(View.GONE);
        }
        
    }

    /**
     * Records the state first, then manages the timer. Collapsing posts the auto-hide task again,
     * other states cancel a pending one, and only then are the views updated.
     */
    public final void setBallState(int state) {
        ballState = state;
        if (state == BALL_STATE_COLLAPSE) {
            scheduleAutoHide();
        } else if (autoHideTask != null) {
            stopAutoHideTask();
        }
        applyBallState(state);
    }

    /**
     * Reuses the open dialog if one exists, otherwise builds one whose dismiss listener clears the
     * cache; the popup that launched it is closed afterward.
     */
    public final void showAuxiliarySettings(PopupWindow window, View v) {
        if (auxiliaryDialog == null) {
            auxiliaryDialog = new AuxiliarySettingDialog(context, session);
            auxiliaryDialog.setOnDismissListener(dialog -> auxiliaryDialog = null);
        }
        DialogUtil.showDialog(auxiliaryDialog);
        window.dismiss();
    }

    /**
     * Moves the shrunk ball from one of its own widths to the right back to its place over 500 ms,
     * speeding up. fillAfter keeps the end position until the end callback clears the animation.
     */
    public final void playBallShrinkAnimation() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(BALL_IN_OUT_TIME);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findView(R.id.iv_ball_shrink).clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        findView(R.id.iv_ball_shrink).startAnimation(animation);
    }

    /**
     * Sends every entry to onClick; setupReturnButton later replaces the return entry's listener.
     */
    public void bindClickListeners() {
        findView(R.id.id_play_logo).setOnClickListener(this);
        findView(R.id.layout_picture).setOnClickListener(this);
        findView(R.id.layout_sys).setOnClickListener(this);
        findView(R.id.layout_mouse).setOnClickListener(this);
        findView(R.id.layout_keyboard).setOnClickListener(this);
        findView(R.id.layout_key_handle).setOnClickListener(this);
        findView(R.id.ll_hang_up).setOnClickListener(this);
        findView(R.id.tv_recharge).setOnClickListener(this);
        findView(R.id.layout_restart).setOnClickListener(this);
        findView(R.id.layout_return).setOnClickListener(this);
        findView(R.id.layout_exit).setOnClickListener(this);
        findView(R.id.iv_ball_shrink).setOnClickListener(this);
        findView(R.id.ll_continue_screen_casting).setOnClickListener(this);
        findView(R.id.ll_back_app).setOnClickListener(this);
        findView(R.id.ll_stop_projection_screen).setOnClickListener(this);
        findView(R.id.ll_game_mod).setOnClickListener(this);
    }

    /**
     * Dismisses dialogs only when the activity is finishing, so calls made while it is still alive
     * leave them open. The auxiliary dialog reference is not cleared here.
     */
    public void releaseDialogs() {
        if (pictureDialog != null && ((Activity) context).isFinishing()) {
            pictureDialog.dismiss();
            pictureDialog = null;
        }
        if (auxiliaryDialog != null && ((Activity) context).isFinishing()) {
            auxiliaryDialog.dismiss();
        }
    }

    /**
     * Replaces the owner block with the visitor block. Back-room acts as a back press, and
     * give-control uses the caller's listener.
     */
    public void showVisitorView(View.OnClickListener giveControlListener) {
        settingView.findViewById(R.id.ll_landlord).setVisibility(View.GONE);
        settingView.findViewById(R.id.ll_visitor).setVisibility(View.VISIBLE);
        settingView.findViewById(R.id.ll_back_room).setOnClickListener(v -> ((Activity) context).onBackPressed());
        settingView.findViewById(R.id.ll_give_control).setOnClickListener(giveControlListener);
        visitorMode = true;
    }


    /**
     * Skips only when the existing dialog is showing; a stale, hidden one is replaced by a fresh
     * dialog.
     */
    public final void showPictureDialog() {
        if (pictureDialog != null && pictureDialog.isShowing()) {
            return;
        }
        pictureDialog = new PictureQualityDialog(context, session, visitorMode);
        DialogUtil.showDialog(pictureDialog);
    }

    /**
     * Builds the mouse mode dialog each time it is opened; it cannot be cancelled by back or
     * outside taps and closes only through its close view or a mode choice.
     */
    public final void showMouseModeDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mouse_mode, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        DialogUtil.showDialog(dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.id_close_dialog).setOnClickListener(v -> dialog.dismiss());
        TextView touchModeView = view.findViewById(R.id.id_mouse_mode_touch);
        TextView pointerModeView = view.findViewById(R.id.id_mouse_mode_pointer);
        View pointerHelpView = view.findViewById(R.id.id_mouse_pointer_help);
        View touchHelpView = view.findViewById(R.id.id_mouse_touch_help);
        Switch fpsModeView = view.findViewById(R.id.switch_fps);
        // Pointer is the fallback when nothing is stored yet.
        int currentMode = PrefsUtil.getInt(context, KEY_MOUSE_MODE, MOUSE_TYPE_POINTER);
        // Passing save false syncs the views to the stored mode and still writes the session and
        // preferences, but does not notify the activity or dismiss the dialog.
        updateMouseModeViews(null, false, touchModeView, pointerModeView, fpsModeView, currentMode);
        // The switch listener is attached after the initial setChecked, so syncing the views on
        // open does not trigger it.
        fpsModeView.setOnCheckedChangeListener((buttonView, isChecked) -> onMouseModeChecked(touchModeView, pointerModeView, fpsModeView, buttonView, isChecked));
        View.OnClickListener clickListener = v -> {
            int id = v.getId();
            // Reads the mode fresh on every tap, so a switch change made while the dialog is open
            // carries into the new mode.
            int mode = PrefsUtil.getInt(context, KEY_MOUSE_MODE, MOUSE_TYPE_POINTER);
            if (id == R.id.id_mouse_mode_pointer) {
                applyMouseMode(dialog, touchModeView, pointerModeView, fpsModeView, mode, TYPE_POINTER);
            } else if (id == R.id.id_mouse_mode_touch) {
                applyMouseMode(dialog, touchModeView, pointerModeView, fpsModeView, mode, TYPE_TOUCH);
            } else if (id == R.id.id_mouse_pointer_help) {
                openMouseHelp(dialog, TYPE_POINTER);
            } else if (id == R.id.id_mouse_touch_help) {
                openMouseHelp(dialog, TYPE_TOUCH);
            }
        };
        pointerModeView.setOnClickListener(clickListener);
        touchModeView.setOnClickListener(clickListener);
        pointerHelpView.setOnClickListener(clickListener);
        touchHelpView.setOnClickListener(clickListener);
    }

    public void setController(MyControllerBean controller) {
        this.controller = controller;
    }

    public void setPendingSlot(int slot) {
        this.pendingSlot = slot;
    }

    /**
     * Collapses and clears the expanded flag, so the next logo tap expands again.
     */
    public void collapseBall() {
        setBallState(BALL_STATE_COLLAPSE);
        ballExpanded = false;
    }

    public void clearMouseMode() {
        if (mouseModeOn) {
            mouseModeOn = false;
        }
    }


    /**
     * Builds a new popup each time, placed beside the key/handle entry, with one action per row;
     * each action closes the popup.
     */
    public final void showKeyHandleMenu() {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_show_hide_keyboard, null);
        PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setOutsideTouchable(true);
        // The edit-key row is shown only when the activity reports overlay children.
        boolean canEditKey = ((BaseGamePlayActivity) context).hasOverlayChildren();
        View editKeyLayout = view.findViewById(R.id.tv_edit_key);
        editKeyLayout.setVisibility(canEditKey ? View.VISIBLE : View.GONE);
        TextView tvEditMouse = view.findViewById(R.id.tv_edit_mouse);
        // The label reflects the current mouse edit flag, so it offers to close the mode while it
        // is on.
        tvEditMouse.setText(ResUtil.getString(mouseModeOn ? R.string.close_mouse : R.string.mouse_action));
        int[] location = new int[2];
        findView(R.id.layout_key_handle).getLocationOnScreen(location);
        // Measuring first gives the width and height that the showAtLocation offsets below need.
        // For example, with the button at (800, 400), a 300×200 px menu, and 20 and 32 dp
        // converting to 40 and 64 px, the popup goes to x = 800 − 300 − 40 = 460 and y = 400 − 100
        // + 32 = 332.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        pw.setFocusable(false);
        // Show the menu to the left of the key/handle button, vertically centered on it
        pw.showAtLocation(findView(R.id.layout_key_handle), Gravity.NO_GRAVITY, location[0] - view.getMeasuredWidth() - DensityUtil.dp2px(context, 20), location[1] - view.getMeasuredHeight() / 2 + DensityUtil.dp2px(context, 32) / 2);
        view.findViewById(R.id.id_config_keyboard_text).setOnClickListener(v -> onKeyboardConfigClicked(pw, v));
        view.findViewById(R.id.tv_create_key).setOnClickListener(v -> onCreateKeyClicked(pw, v));
        view.findViewById(R.id.tv_create_handle).setOnClickListener(v -> onCreateHandleClicked(pw, v));
        view.findViewById(R.id.tv_auxiliary_settings).setOnClickListener(v -> showAuxiliarySettings(pw, v));
        view.findViewById(R.id.tv_edit_key).setOnClickListener(v -> onEditKeyClicked(pw, v));
        view.findViewById(R.id.tv_edit_mouse).setOnClickListener(v -> onToggleMouseClicked(pw, v));
    }

    /**
     * The logo text doubles as the latency readout, for example "42ms".
     */
    public void showLatency(int latency) {
        TextView textView = (TextView) findView(R.id.id_play_logo);
        textView.setText(latency + "ms");
    }



    /**
     * Does nothing unless the auxiliary dialog is currently showing.
     */
    public void updateAuxiliaryDialog(boolean state) {
        if (auxiliaryDialog != null && auxiliaryDialog.isShowing()) {
            auxiliaryDialog.refreshState(state);
        }
    }


    public void toggleBall() {
        ballExpanded = !ballExpanded;
        // ballExpanded set to true maps to the click state with the settings shown, and false
        // maps to the collapsed state (ball shown, settings hidden).
        setBallState(ballExpanded ? BALL_STATE_CLICK : BALL_STATE_COLLAPSE);
    }


    /**
     * A null response or an auto state shows the plain label in white; a manual hang-up shows the
     * active label in the highlight color.
     */
    public void setHangUpState(HangUpStateRes hangUpStateRes) {
        TextView hangUp = (TextView) findView(R.id.tv_hang_up);
        if (hangUpStateRes != null && !hangUpStateRes.isAuto()) {
            hangUp.setText(context.getResources().getString(R.string.on_hang_up));
            hangUp.setTextColor(Color.parseColor("#00fffc"));
        } else {
            hangUp.setText(context.getResources().getString(R.string.hang_up));
            hangUp.setTextColor(Color.WHITE);
        }
    }
    /**
     * Starts the hang-up whatever the flag holds, and only when the host is a
     * BaseGamePlayActivity.
     */
    public final void onHangUpConfirmed(boolean ok) {
        if (context instanceof BaseGamePlayActivity) {
            ((BaseGamePlayActivity) context).startHangUp();
        }
    }

    /**
     * Keeps the stored type bits and sets bit 3 from the switch. Stored 4 with the switch checked
     * gives 12, and stored 12 unchecked gives 4; the result is saved and the activity is notified.
     */
    public final void onMouseModeChecked(TextView touchModeView, TextView pointerModeView, Switch fpsModeView, CompoundButton buttonView, boolean isChecked) {
        int mode = PrefsUtil.getInt(context, KEY_MOUSE_MODE, MOUSE_TYPE_POINTER);
        updateMouseModeViews(null, true, touchModeView, pointerModeView, fpsModeView, (mode & 7) | (isChecked ? 8 : 0));
    }

    /**
     * Editing needs both a controller and a slot; the popup closes either way.
     */
    public final void onEditKeyClicked(PopupWindow pw, View v) {
        if (controller != null && pendingSlot != -1) {
            collapseBall();
            ((BaseGamePlayActivity) context).editController(controller, pendingSlot);
        }
        pw.dismiss();
    }

    /**
     * Flips the flag, then hands the new value to the activity after the popup closes and the ball
     * collapses.
     */
    public final void onToggleMouseClicked(PopupWindow pw, View v) {
        mouseModeOn = !mouseModeOn;
        pw.dismiss();
        collapseBall();
        ((BaseGamePlayActivity) context).setMouseEditMode(mouseModeOn);
    }

    /**
     * The context is cast to GamePlayCallback without a check, unlike requestControl.
     */
    public final void onKeyboardConfigClicked(PopupWindow pw, View v) {
        ((GamePlayCallback) context).showKeyboardConfig(session.getControllerConfig());
        collapseBall();
        pw.dismiss();
    }

    public final void onCreateKeyClicked(PopupWindow pw, View v) {
        collapseBall();
        ((BaseGamePlayActivity) context).showKeyboardMenu();
        pw.dismiss();
    }

    public final void onCreateHandleClicked(PopupWindow pw, View v) {
        collapseBall();
        ((BaseGamePlayActivity) context).showHandleMenu();
        pw.dismiss();
    }

    /**
     * Kept as a separate step so the click lambda can open help with a type string.
     */
    public final void openMouseHelp(AlertDialog dialog, String type) {
        showMouseDescription(dialog, type);
    }

    // The low three bits of the mode hold the mouse type, bit 3 holds the switch state
    public final void updateMouseModeViews(AlertDialog dialog, boolean save, TextView touchModeView, TextView pointerModeView, Switch fpsModeView, int mode) {
        if ((mode & 7) == MOUSE_TYPE_TOUCH) {
            touchModeView.setBackgroundResource(R.mipmap.mouse_touch_active);
            pointerModeView.setBackgroundResource(R.mipmap.mouse_pointer);
            session.setMouseMode(mode);

        } else {
            touchModeView.setBackgroundResource(R.mipmap.mouse_touch_unactive);
            pointerModeView.setBackgroundResource(R.mipmap.mouse_pointer_active);
            session.setMouseMode(mode);
        }
        // True only when bit 3 is set and no higher bit is: 12 >> 3 = 1 is checked, while 4 >> 3 =
        // 0 is unchecked.
        fpsModeView.setChecked((mode >> 3) == 1);
        PrefsUtil.putInt(context, KEY_MOUSE_MODE, mode);
        if (context instanceof GamePlayCallback && save) {
            ((GamePlayCallback) context).changeMouseMode(session.getMouseMode());
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The session is set before initSettingLayout because that method reads it. ballExpanded is
     * synced to the starting state so the first logo tap flips the correct way.
     */
    public void bindSession(GameSession session, int state) {
        this.session = session;
        initSettingLayout();
        setBallState(state);
        ballExpanded = state == BALL_STATE_CLICK;
    }

    public boolean isBallSettingShown() {
        return ballState == BALL_STATE_CLICK;
    }

    public void showBallExpand() {
        ballExpandLayout.setVisibility(View.VISIBLE);
    }

    public void hideBallExpand() {
        ballExpandLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the onClick route, so the return entry acts as a back press instead of finishing
     * the activity.
     */
    public void setupReturnButton(boolean visitor) {
        settingView.findViewById(R.id.layout_return).setOnClickListener(v -> ((Activity) context).onBackPressed());
        visitorMode = visitor;
    }

    public void setConnectTime(String time) {
        TextView connectTime = (TextView) findView(R.id.tv_connect_time);
        connectTime.setText(String.format(ResUtil.getString(R.string.text_connect_time), time));
    }

    /**
     * Cancels any posted auto-hide and drops the runnable, so the next collapse builds a new one.
     */
    public void stopAutoHideTask() {
        HandlerUtil.removeCallbacks(autoHideTask);
        autoHideTask = null;
    }

    /**
     * Does nothing when no controller has been set.
     */
    public void setControllerId(int controllerID) {
        if (controller != null) {
            controller.controllerID = controllerID;
        }
    }

    public void hideGameModEntry() {
        findView(R.id.ll_game_mod).setVisibility(View.GONE);
    }

    public void showGameModDialog() {
        if (gameModDialog != null && gameModDialog.isShowing()) {
            return;
        }
        gameModDialog = new GameModeDialog(context);
        DialogUtil.showDialog(gameModDialog);
    }

    public void showBackAppOnly() {
        findView(R.id.ll_landlord).setVisibility(View.GONE);
        findView(R.id.ll_back_app).setVisibility(View.VISIBLE);
    }
    /**
     * The recharge entry is hidden in both cases; exactly one of stop-casting or continue-casting
     * is shown.
     */
    public void setScreenCastingState(boolean casting) {
        findView(R.id.tv_recharge).setVisibility(View.GONE);
        if (casting) {
            findView(R.id.ll_stop_projection_screen).setVisibility(View.VISIBLE);
            findView(R.id.ll_continue_screen_casting).setVisibility(View.GONE);
        } else {
            findView(R.id.ll_stop_projection_screen).setVisibility(View.GONE);
            findView(R.id.ll_continue_screen_casting).setVisibility(View.VISIBLE);
        }
    }

    public void hideHangUp() {
        findView(R.id.ll_hang_up).setVisibility(View.GONE);
    }

    public void hideScreenCastingButtons() {
        findView(R.id.ll_stop_projection_screen).setVisibility(View.GONE);
        findView(R.id.ll_continue_screen_casting).setVisibility(View.GONE);
    }

    public MyControllerBean getController() {
        return controller;
    }

    public void setBallExpandVisibility(int visibility) {
        findView(R.id.layout_ball_expand).setVisibility(visibility);
    }

    /**
     * Acts only when the host implements GamePlayCallback, and then collapses the ball as well.
     */
    public void requestControl() {
        if (context instanceof GamePlayCallback) {
            ((GamePlayCallback) context).showKeyboardConfig(session.getControllerConfig());
            collapseBall();
        }
    }

    /**
     * Runs on the handler DELAY_TIME after a collapse; it leaves autoHideTask null so the next
     * collapse creates it again.
     */
    public final void onAutoHideTimeout() {
        setBallState(BALL_STATE_IN_OUT);
        HandlerUtil.removeCallbacks(autoHideTask);
        autoHideTask = null;
    }

    /**
     * The parent is hidden rather than dismissed, so it keeps its state and can be shown again
     * when the help dialog goes away.
     */
    public final void showDescriptionDialog(AlertDialog parentDialog, int mouseType) {
        parentDialog.hide();
        // Type 1 selects the pointer help layout; any other value selects the touch layout.
        View view = LayoutInflater.from(context).inflate(mouseType == MOUSE_TYPE_POINTER ? R.layout.dialog_mouse_pointer_description : R.layout.dialog_mouse_touch_description, null);
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(view);
        dialog.show();
        // Closing through this view dismisses the help dialog, and the dismiss listener below also
        // shows the parent again.
        view.findViewById(R.id.id_close_dialog).setOnClickListener(v -> closeHelpDialog(dialog, parentDialog, v));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogUtil.showDialog(parentDialog);
            }
        });
    }

    public final void showMouseDescription(AlertDialog dialog, String type) {
        showDescriptionDialog(dialog, TYPE_TOUCH.equals(type) ? MOUSE_TYPE_TOUCH : MOUSE_TYPE_POINTER);
    }

    /**
     * Static because it touches only the two dialogs it is given.
     */
    public static void closeHelpDialog(AlertDialog helpDialog, AlertDialog parentDialog, View v) {
        helpDialog.dismiss();
        DialogUtil.showDialog(parentDialog);
    }

    /**
     * Asks for confirmation first; only the confirm action reaches onRestartConfirmed.
     */
    public final void confirmRestart() {
        HintDialogBean dialogBean = new HintDialogBean("是否确认重启？", "重启后本机数据将丢失");
        new HintDialog(dialogBean, v -> onRestartConfirmed(v)).show(context);
    }

    /**
     * The buy route is posted whether or not the host is a GamePlayCallback.
     */
    public final void onRestartConfirmed(View confirmView) {
        if (context instanceof GamePlayCallback) {
            ((GamePlayCallback) context).replay();
        }
        EventBus.getDefault().post(new RouteRequest("/buy", false));
    }

    /**
     * Confirmation shows a title and two lines of text; only the confirm action reaches
     * onExitConfirmed.
     */
    public final void confirmExit() {
        HintDialogBean dialogBean = new HintDialogBean("是否确认下机？", "请正常退出游戏后再下机",
                "下机后将会断开连接并停止计费，\n下次连接需重新排队。");
        new HintDialog(dialogBean, v -> onExitConfirmed(v)).show(context);
    }

    public final void onExitConfirmed(View okView) {
        if (context instanceof GamePlayCallback) {
            ((GamePlayCallback) context).quitGame();
        }
    }

    /**
     * Dispatches on the tapped view's id; ids not listed are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_play_logo) {
            toggleBall();
        } else if (id == R.id.layout_restart) {
            confirmRestart();
        } else if (id == R.id.layout_exit) {
            confirmExit();
        } else if (id == R.id.layout_picture) {
            collapseBall();
            showPictureDialog();
        } else if (id == R.id.layout_mouse) {
            showMouseModeDialog();
        } else if (id == R.id.layout_keyboard) {
            collapseBall();
            if(context instanceof GamePlayCallback)
            ((GamePlayCallback) context).toggleKeyboard();
        } else if (id == R.id.layout_return) {
            if(context instanceof Activity)
            ((Activity) context).finish();
        } else if (id == R.id.tv_recharge) {
            EventBus.getDefault().post(new RouteRequest("/buy"));
        } else if (id == R.id.layout_key_handle) {
            showKeyHandleMenu();
        } else if (id == R.id.layout_sys) {
            // Session details fill the monitor, while the three stream info blocks start empty.
            new SystemMonitorDialog(new SystemMonitoringBean(
                    session.getAreaName(),session.getServerName(),session.getGameName(),
                    session.getInstanceId(), PrefsUtil.getString(context,"user_id",""),session.getServerIp(),session.getClientIp(),
                    new StreamInfoBean("","","",""),new StreamInfoBean("","","",""),
                    new StreamInfoBean("","","","")
            )).show(context);
        } else if (id == R.id.iv_ball_shrink) {
            // Tapping the shrunk ball brings back the collapsed state, which arms the auto-hide
            // again.
            setBallState(BALL_STATE_COLLAPSE);
        } else if (id == R.id.ll_continue_screen_casting) {
            EventBus.getDefault().post(new ScreenCastingEvent(true));
        } else if (id == R.id.ll_stop_projection_screen) {
            EventBus.getDefault().post(new ScreenCastingEvent(false));
            // Stopping also swaps the buttons here; continuing leaves the view as it is and only
            // posts the event.
            setScreenCastingState(false);
        } else if (id == R.id.ll_back_app) {
            if(context instanceof Activity)
            ((Activity) context).finish();
        } else if (id == R.id.ll_hang_up) {
            DialogUtil.showDialog(new HangUpConfirmDialog(context, hangUp->onHangUpConfirmed(hangUp)));
        } else if (id == R.id.ll_game_mod) {
            collapseBall();
            showGameModDialog();
        }
    }

    /**
     * Double-checked creation builds the runnable once. Every call posts it again with the full
     * delay without removing an earlier post.
     */
    public void scheduleAutoHide() {
        if (autoHideTask == null) {
            synchronized (GamePlaySettingPanel.class) {
                if (autoHideTask == null) {
                    autoHideTask = this::onAutoHideTimeout;
                }
            }
        }
        HandlerUtil.postDelayed(DELAY_TIME, autoHideTask);
    }

    /** Stops the auto-hide and closes the panel's dialogs when the game screen goes. */
    public void release() {
        stopAutoHideTask();
        releaseDialogs();
    }

    /** Listen-only together play: the menu offers only the voice switch. */
    public void showMicOnly() {
        findView(R.id.ll_landlord).setVisibility(View.GONE);
        showVoiceButton();
    }

    public void showTogetherPlay() {
        findView(R.id.tv_together_play).setVisibility(View.VISIBLE);
    }

    /** Tapped while voice is off, it asks for the microphone; the activity's answer (145) turns voice on. */
    public void showVoiceButton() {
        View voice = findView(R.id.tv_voice);
        voice.setVisibility(View.VISIBLE);
        voice.setOnClickListener(v -> {
            // The selected state is set by setVoiceEnabled, so a tap while voice is on does
            // nothing here.
            if (!v.isSelected()) {
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, 145);
            }
        });
    }

    public void showFreeTimeTip() {
        findView(R.id.tv_free_time).setVisibility(View.VISIBLE);
    }

    /**
     * Makes the remaining-time text visible the first time it is set and fills the time into the
     * template string.
     */
    public void setRemainTime(String time) {
        TextView remain = (TextView) findView(R.id.tv_remain_time);
        remain.setVisibility(View.VISIBLE);
        remain.setText(String.format(ResUtil.getString(R.string.text_remain_time), time));
    }

    /**
     * Selected state and label move together, and the voice button's click handler reads the
     * selected state.
     */
    public void setVoiceEnabled(boolean enabled) {
        TextView voice = (TextView) findView(R.id.tv_voice);
        voice.setSelected(enabled);
        voice.setText(enabled ? R.string.voice_on : R.string.voice_off);
    }

    /** The keyboard entry shows whether the PC keyboard is up. */
    public void onKeyboardToolbarHidden() {
        findView(R.id.layout_keyboard).setSelected(false);
    }

    /**
     * Asks the input method manager whether a view is currently accepting text input.
     */
    public boolean isSoftKeyboardShowing() {
        return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isAcceptingText();
    }

    /**
     * Uses the container's window token, so it works whatever view holds focus inside that window.
     */
    public void hideSoftKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(container.getWindowToken(), 0);
    }

    /** The key/handle entry shows whether the on-screen controls are hidden. */
    public void onControlsHidden() {
        findView(R.id.layout_key_handle).setSelected(true);
    }

    /**
     * Clears the selected mark set by onControlsHidden.
     */
    public void onControlsShown() {
        findView(R.id.layout_key_handle).setSelected(false);
    }
}
