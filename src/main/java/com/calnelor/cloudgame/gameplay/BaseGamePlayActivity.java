/*
 * Runs one cloud-game streaming session: it builds a stream URL from the session config, starts
 * the player, and forwards touch, keyboard, mouse and gamepad input to it. initGamePlayView is the
 * main setup path. There, applyConfig fills the session and the URL, initPlayer creates the player
 * and its idle watchdog, and then the control panels, the on-screen controllers and the quality
 * statistics are built. After that, player callbacks and EventBus events drive restarts,
 * statistics reports, recharge prompts, hang-up hints and exit. The static controller fields hold
 * the on-screen controller in use, and releasePlayer saves them for a later reconnect.
 */
package com.calnelor.cloudgame.gameplay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.kad.sdk.UserOperationListener;
import app.kad.sdk.ApiManager;
import app.kad.sdk.ControllerNameDialog;
import app.kad.sdk.GamePlayCallback;
import app.kad.sdk.ToastEvent;
import retrofit2.Call;
import app.kad.sdk.ControllerActionListener;
import app.kad.sdk.ControllerState;
import app.kad.sdk.StatisticsType;
import app.kad.sdk.StreamStatistics;
import app.kad.sdk.EditControllerCache;
import app.kad.sdk.RouteRequest;
import app.kad.sdk.ProjectionScreenControlEvent;
import app.kad.sdk.LogUtil;
import app.kad.sdk.DisplaySettingsManager;
import app.kad.sdk.OtgMouseEvent;
import app.kad.sdk.QualityMonitor;
import app.kad.sdk.StreamQualityEvent;
import app.kad.sdk.GameTypeUtil;
import app.kad.sdk.GamePlaySettingPanel;
import app.kad.sdk.PlaySettingsStore;
import app.kad.sdk.ConfirmDialogBuilder;
import app.kad.sdk.ProjectionScreenEvent;
import app.kad.sdk.MouseModeListener;
import app.kad.sdk.KeyboardEventType;
import app.kad.sdk.GameBackgroundEvent;
import app.kad.sdk.HandlerUtil;
import app.kad.sdk.HintDialog;
import app.kad.sdk.ActivityStack;
import app.kad.sdk.TimeFormat;
import app.kad.sdk.MouseEventListener;
import app.kad.sdk.GamepadKind;
import app.kad.sdk.GameSession;
import app.kad.sdk.GamepadInputHandler;
import org.greenrobot.eventbus.ThreadMode;
import app.kad.sdk.ResponseCallback;
import app.kad.sdk.ScreenSettingListener;
import app.kad.sdk.OperationMode;
import app.kad.sdk.PhysicalMouseHelper;
import app.kad.sdk.HandleControlListener;
import app.kad.sdk.PrefsUtil;
import retrofit2.Callback;
import app.kad.sdk.SomatosensoryController;
import app.kad.sdk.RemainTimeEvent;
import app.kad.sdk.KeyboardToolbar;
import app.kad.sdk.ConnectInfoEvent;
import app.kad.sdk.ClientSwitchEvent;
import app.kad.sdk.FloatBallListener;
import app.kad.sdk.KeyboardControlListener;
import app.kad.sdk.ResUtil;
import app.kad.sdk.StatusDetail;
import app.kad.sdk.KeyCodeMapper;
import org.greenrobot.eventbus.EventBus;
import app.kad.sdk.TipDialog;
import app.kad.sdk.SteamLoginEvent;
import app.kad.sdk.MouseHelper;
import app.kad.sdk.InputDeviceManager;
import app.kad.sdk.PlayerEventListener;
import app.kad.sdk.PlayerStatus;
import app.kad.sdk.VibrateHelper;
import app.kad.sdk.WindowUtil;
import app.kad.sdk.DialogUtil;
import app.kad.sdk.ArchiveLoadEvent;
import app.kad.sdk.GamePlayView;
import app.kad.sdk.HangUpApi;
import app.kad.sdk.ClipEventListener;
import org.greenrobot.eventbus.Subscribe;
import app.kad.sdk.StatReporter;
import app.kad.sdk.ControllerIdRequest;
import app.kad.sdk.OverlayPanel;
import retrofit2.Response;
import app.kad.sdk.CloudExitEvent;
import app.kad.sdk.ResultCallback;
import app.kad.sdk.ApiError;
import app.kad.sdk.CloudPcStatusEvent;

import com.google.gson.Gson;
import com.calnelor.cloudgame.bean.BaseHttpRes;
import com.calnelor.cloudgame.bean.BaseModel;
import com.calnelor.cloudgame.bean.FpsEnum;
import com.calnelor.cloudgame.bean.GamePlayConfigBean;
import com.calnelor.cloudgame.bean.HangUpStateRes;
import com.calnelor.cloudgame.bean.HintDialogBean;
import com.calnelor.cloudgame.bean.RefreshRateBean;
import com.calnelor.cloudgame.bean.ResolutionRefreshBean;
import com.calnelor.cloudgame.bean.StreamMonitoringBean;
import com.calnelor.cloudgame.bean.TipRes;
import com.calnelor.cloudgame.event.PlayStateChangeEvent;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.http.model.BindKeyModel;
import com.calnelor.cloudgame.http.model.HandleModel;
import com.calnelor.cloudgame.http.model.KeyBoardModel;
import com.calnelor.cloudgame.mvp.BaseMvpActivity;
import com.calnelor.cloudgame.socket.response.SocketRechargerRemindModel;
import com.calnelor.cloudgame.socket.response.SocketStartGameResponse;
import com.calnelor.cloudgame.widget.handlerocker.RockerController;
import com.calnelor.yokaplayer.PlayerUserInfo;
import com.calnelor.yokaplayer.YokaCapturePlayer;
import com.calnelor.yokaplayer.video.VideoStats;
import com.calnelor.yokaplayer.view.YokaCaptureGLSurfaceView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the player, panel and input listener interfaces itself, so every
 * callback lands on this one object. Its presenter is the GameControlPanel built in
 * createPresenter. Many handlers use fields that are only created in initGamePlayView (ballPanel,
 * keyboardToolbar, streamStats, qualityMonitor), so they expect that method to have run first.
 */
@SuppressLint("NewApi")
public class BaseGamePlayActivity extends BaseMvpActivity<GamePlayView, GameControlPanel> implements View.OnClickListener, KeyboardControlListener, HandleControlListener, FloatBallListener, GamePlayView, GamePlayCallback, PlayerEventListener, ClipEventListener, MouseModeListener, ScreenSettingListener {
    /**
     * Static, so every instance shares them. They are written by applyConfig, applyController,
     * editController and setControllerIds. Type 0 is sent through the presenter's keyboard path
     * and type 1 through its handle path. releasePlayer saves both values for reconnection.
     */
    public static int controllerId, controllerType;
    /**
     * The owner uid of the controller layout in use; setControllerIds resets it to 0 after a new
     * layout is saved.
     */
    public static int fileUid;
    public YokaCapturePlayer player;
    public GamepadInputHandler inputHandler;
    public MouseHelper mouseHelper;
    /**
     * The last status passed to updatePlayerStatus. Together with statusValue, it decides whether
     * the next change is worth posting.
     */
    public PlayerStatus playerStatus = PlayerStatus.START;
    public ImageView guideImage1, guideImage2, guideImage3, guideImage4, guideImage5, guideImage6;
    public YokaCaptureGLSurfaceView surfaceView;
    public RelativeLayout adjustLayout;
    public RelativeLayout keyboardRoot;
    public RelativeLayout maskLayout;
    /**
     * Overlay transparency as a 0–100 percentage taken from the seek bar. updateAlphaOfOverlay
     * turns it into an alpha of (100 - alphaValue) / 100, so 20 gives 0.8.
     */
    public int alphaValue;
    /**
     * The latency value last recorded by updatePlayerStatus. It is also the first argument passed
     * to both StreamStatistics windows with each jitter sample.
     */
    public int statusValue;
    public AlertDialog alphaDialog;
    public ControllerNameDialog controllerDialog;
    public SeekBar alphaSeekBar;
    public TextView alphaText;
    /**
     * The virtual gamepad report that the on-screen controls edit piece by piece.
     * sendControllerInput sends the whole state each time, so untouched sticks and buttons keep
     * their last values.
     */
    public ControllerState gamepadState;
    public GameSession gameSession;
    public KeyboardEditPanel keyboardEditPanel;
    public HandleEditPanel handleEditPanel;
    public ConfigPCController configPanel;
    public OverlayPanel overlayPanel;
    public GamePlaySettingPanel ballPanel;
    public GamePlayConfigBean gameConfig;
    public SocketStartGameResponse.SocketStartGameIp gameIpInfo;
    /**
     * Set at the start of initGamePlayView; replay does nothing until then, so an early config or
     * projection event cannot restart a player that does not exist yet.
     */
    public boolean initialized;
    public VibrateHelper vibrator;
    public String gameName;
    public SomatosensoryController somatosensory;
    public TextView adjustTipText;
    public TipDialog tipDialogHolder;
    /**
     * pendingControllerSetFlag, pendingControllerId and keyboardType form one record filled from
     * the server's bind-key data or onControllerBound. isCurrentController checks that all three
     * match.
     */
    public boolean pendingControllerSetFlag;
    public int pendingControllerId;
    public int keyboardType;
    public KeyboardToolbar keyboardToolbar;
    public View mouseKeys;
    public QualityMonitor qualityMonitor;
    public StreamStatistics jitterStats;
    public StreamStatistics streamStats;
    /**
     * Once true it stays true for this activity, and every later applyConfig writes "tcp" as
     * transmit entry 1.
     */
    public boolean forceTcp;
    /**
     * Non-null only while the mouse guide countdown runs. Its dismiss listener sets it back to
     * null, so the next guide creates a fresh timer.
     */
    public CountDownTimer autoHideTimer;
    public int gameId;
    public int mouseMode;
    public int playMode;
    /**
     * Resolved by buildPlayUrl, which may override the configured mode. Periodic quality reports
     * include it.
     */
    public String transmitMode;
    public String tId;
    public String userId; // 用户id
    public String playUrl;
    public String baseUrl;
    /**
     * Copied from the config in applyConfig. When true, many steps in initGamePlayView restore
     * stored preferences instead of resetting them.
     */
    public boolean reconnect;
    /**
     * Set by onResumeForGamePlay and cleared by exitGame. It gates whether leaving the screen
     * posts a background event.
     */
    public boolean foreground;
    /**
     * False after hideControls. The edit-finished callbacks read it to hide the controls again.
     */
    public boolean uiVisible = true;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread. onDestroy clears its pending runnables.
     */
    public final Handler mainHandler = new Handler();
    public HangUpStateRes hangUpState;
    /**
     * Non-null while a manual hang-up hint is scheduled. The idle watchdog checks it and skips its
     * exit prompt during that time.
     */
    public Handler dismissHandler;
    /**
     * Set when the idle countdown reaches zero and exits the game.
     */
    public boolean timedOut = false;
    /**
     * Set when a recharge reminder reports zero remaining seconds.
     */
    public boolean timeUp = false;

    // 剪贴板
    public Handler delayHandler = new Handler();
    /**
     * The last text exchanged between the local clipboard and the stream. onPlayerCopy compares
     * against it so the same text is not bounced back and forth.
     */
    public String clipText = null;
    /**
     * Clip text arrays keyed by the start time that onClipTextReceived receives. That method also
     * sets lastTimestamp to the newest key.
     */
    public final Map<Long, String[]> tempTextMap = new HashMap<>();
    /**
     * onPlayerCopy forwards local clipboard text to the stream only while this is true.
     */
    public boolean enableColp = false;//是否开启共享剪贴板
    public boolean seperatePanels = false;

    @Override
    public void recapturePointer() {
        capturePointer();

    }

    /**
     * Order matters here. Listeners are detached first so no player callback reaches a half
     * torn-down activity. Controller ids and stream statistics are then saved, the player is
     * stopped, and the helpers are released. It dereferences streamStats, gameSession,
     * inputHandler and ballPanel without checks, so it must only run after initGamePlayView.
     */
    @Override
    public void releasePlayer() {
        if (player == null)
            return;

        // The physical mouse helper forwards to the player, so it is released and nulled before
        // the player goes away.
        if (mouseHelper != null) {
            mouseHelper.setListener(null);
            mouseHelper.release();
            mouseHelper = null;
        }

        //销毁监听
        player.setYokaPlayerListener(null);
        player.setRenderViewEventListener(null);
        player.setYokaClipListener(null);
        // Passing null with the same 60 * 1000 argument used in initPlayer removes the idle
        // watcher set there.
        player.setUserOperationListener(60 * 1000, null);

        // 保存当前连接的手柄或者键鼠
        if (controllerId != -1) {
            // Both branches store the current value, with -1 meaning no controller.
            // initGamePlayView of a reconnecting session can then start from these keys.
            PrefsUtil.putInt(this, "RECONNECT_KEYBOARD_ID", controllerId);
        } else {
            PrefsUtil.putInt(this, "RECONNECT_KEYBOARD_ID", -1);
        }
        if (controllerType != -1) {
            PrefsUtil.putInt(this, "RECONNECT_KEYBOARD_TYPE", controllerType);
        } else {
            PrefsUtil.putInt(this, "RECONNECT_KEYBOARD_TYPE", -1);
        }

        //保存用户网络丢包情况
        PrefsUtil.putString(this, "t_id_old", streamStats.getMonitoringBean().getTid());
        PrefsUtil.putString(this, "sp_stream_monitoring", new Gson().toJson(streamStats.getMonitoringBean()));

        // Nulling player makes later null-guarded callers, such as the delayed sendLockKeys and
        // setVolume, skip their work.
        if (player != null) {
            player.stop();
            player = null;
        }

        // The mouse guide countdown holds a dialog reference, so it is cancelled along with the
        // player.
        if (autoHideTimer != null)
            autoHideTimer.cancel();
        // -1 is the play state recorded in the session once the stream is released.
        gameSession.setPlayState(-1);

        inputHandler.release();
        ballPanel.release();
    }

    /**
     * Creates the player and everything wired to it. initGamePlayView calls it after applyConfig,
     * because gameSession must exist for the mouse sensitivity and surfaceView must already be
     * found.
     */
    public final void initPlayer() {
        player = new YokaCapturePlayer();
        player.setYokaPlayerListener(this);
        player.setYokaClipListener(this);

        // One second after creation, lock-key sync and a key tap are sent. sendLockKeys checks for
        // null because the player may have been released by then.
        new Handler().postDelayed(() -> sendLockKeys(), 1000);

        // The gamepad handler turns physical controller events into player input.
        // onGenericMotionEvent and handleGamepadKey pass events to it.
        inputHandler = new GamepadInputHandler(this, player);

        // The idle watcher reports ticks with a count, and only the tick whose count equals 60
        // opens the exit dialog. Its countdown then runs on its own one-second runnable.
        player.setUserOperationListener(60 * 1000, new UserOperationListener() {
            // runnable is the repeating countdown step and count is the seconds left. Both belong
            // to this anonymous listener, not to the activity.
            Runnable runnable;
            int count = 60;

            @Override
            public void onIdleTick(long count) {
                LogUtil.d("aaaa", " count:" + count + " " + (dismissHandler == null));
                // While a manual hang-up hint is pending, idleness is expected, so the check is
                // reset instead of prompting.
                if (dismissHandler != null) {
                    player.resetUserOperationCheck();
                    return;
                }

                // The parameter count shadows the field, so this.count refers to the listener's
                // field. It is set to 360 (60 * 6), and the dialog then counts down from 360
                // seconds, exiting at 0 unless the user acts.
                if (count == 60) {
                    this.count = 60 * 6;
                    // The dialog cannot be cancelled by back or outside touches, so only its two
                    // buttons or the countdown can close it.
                    View rootView = LayoutInflater.from(BaseGamePlayActivity.this).inflate(R.layout.dialog_game_background, null);
                    AlertDialog dialog = new AlertDialog.Builder(BaseGamePlayActivity.this).create();
                    dialog.setView(rootView);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    TextView tvCancel = rootView.findViewById(R.id.id_cancel);
                    tvCancel.setOnClickListener((view) -> onCancelStop(dialog, view));
                    TextView tvConfirm = rootView.findViewById(R.id.id_confirm);
                    tvConfirm.setText(getString(R.string.stop_game, this.count));
                    tvConfirm.setOnClickListener((view) -> onStopConfirmed(dialog, view));
                    DialogUtil.showDialog(dialog);

                    // The runnable is kept in a field so both buttons can remove it from
                    // mainHandler and stop the countdown.
                    this.runnable = () -> tickCountdown(tvConfirm, dialog);
                    mainHandler.postDelayed(runnable, 1000);
                }
            }

            // Stopping closes the dialog, queues pointer recapture, posts the exit event, and
            // removes the pending countdown step so it cannot fire again.
            public final void onStopConfirmed(AlertDialog dialog, View view) {
                dialog.dismiss();
                capturePointer();
                exitGame();
                mainHandler.removeCallbacks(runnable);
                runnable = null;
            }

            // Each call decrements and shows the new count, then reposts itself a second later. At
            // zero it stops reposting, dismisses the dialog only if it is still showing and the
            // activity is not finishing, exits and sets timedOut. For example, count 1 becomes 0
            // on this call and triggers the exit.
            public final void tickCountdown(TextView tvConfirm, AlertDialog dialog) {
                count--;
                tvConfirm.setText(getString(R.string.stop_game, count));
                if (count == 0) {
                    mainHandler.removeCallbacks(runnable);
                    runnable = null;
                    capturePointer();
                    if (dialog.isShowing() && !isFinishing())
                        dialog.dismiss();
                    // 退出
                    exitGame();
                    timedOut = true;
                    capturePointer();

                    return;
                }
                mainHandler.postDelayed(runnable, 1000);
            }

            // Cancelling restarts the player's idle check from zero, so the watcher must again
            // reach its count of 60 before the prompt returns.
            public final void onCancelStop(AlertDialog dialog, View view) {
                dialog.dismiss();
                capturePointer();
                player.resetUserOperationCheck();
                mainHandler.removeCallbacks(runnable);
                runnable = null;
            }
        });

        // The surface draws the player's frames. Its mouse sensitivity starts from the session
        // value that changeMouseSensitivity keeps in sync.
        surfaceView.setRender(player);
        surfaceView.setMouseSensitivity(gameSession.getMouseSensitivity());

        // On API 26 and later, the surface is made focusable and focused, because
        // requestPointerCapture only takes effect on a focused view. The focus highlight is turned
        // off so the focus does not draw on the video.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            surfaceView.setFocusable(true);
            surfaceView.setClickable(true);
            surfaceView.setFocusableInTouchMode(true);
            surfaceView.requestFocus();
            surfaceView.setDefaultFocusHighlightEnabled(false);
        }
        // 延迟一段时间再请求捕获鼠标
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    surfaceView.requestPointerCapture();
                }
            }
        }, 500);

        // 开启数据统计
        player.setEnabledStats(true);
    }

    public ConfigPCController getConfigPanel() {
        return configPanel;
    }

    /**
     * Sends lock-state sync value 3 and then a press and release of key code 57. Both key events
     * go through inputKeyboard, so they are dropped while the overlay panel is showing.
     */
    public final void sendLockKeys() {
        if (player != null) {
            player.synLockState(3);
            inputKeyboard(true, 57);
            inputKeyboard(false, 57);
        }
    }

    @Override
    public GameControlPanel createPresenter() {
        return new GameControlPanel();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // 设置 不使用刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Cutout use is turned off here and again in every onResume.
            WindowUtil.setCutoutEnabled(this, false);
        }
        EventBus.getDefault().register(this);
        // 恢复状态时移除所有fragment
        if (savedInstance != null) {
            // When the activity is recreated from saved state, the fragment manager brings back
            // earlier fragments. All of them are removed in one transaction, and
            // commitAllowingStateLoss lets that commit go through during this restore.
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments.size() != 0) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
        }

        // The hang-up state is fetched as soon as the activity is created. onHangUpState may
        // arrive before ballPanel exists, which is why it checks ballPanel for null.
        bindHangUpListener();
    }

    public long lastTimestamp = 0L;

    @Override
    public void onResume() {
        super.onResume();
        // 设置 不使用刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowUtil.setCutoutEnabled(this, false);
        }
    }

    /**
     * Builds baseUrl and playUrl from the config, the session and preferences. It reads
     * gameConfig, gameIpInfo, surfaceView and gameSession, so applyConfig must have set them and
     * surfaceView must have been found first.
     */
    public final void buildPlayUrl() {
        // A missing user_token preference yields an empty token= value in the URL.
        String token = PrefsUtil.getString(BaseGamePlayActivity.this, "user_token", "");
        // The stored connect type picks an entry of the shared TRANSMIT_MODES map, with 1 as the
        // default. applyConfig only ever writes entry 1, so forced tcp applies when the stored
        // type is 1.
        int type = PrefsUtil.getInt(this, "LAST_CONNECT_TYPE", 1);
        transmitMode = GameSession.TRANSMIT_MODES.get(type);
        // The stored voice flag becomes the mic parameter: 1 when voice is enabled, otherwise 0.
        int isVisitor = PrefsUtil.getBoolean(this, "voice_on_black", false) ? 1 : 0;

        // 是否显示游戏画面
        int isDisableFrame;
        // The value sent as visible depends on the together-play mode. Modes 1, 2 and 6 send 0
        // while screening and 1 otherwise, mode 3 always sends 0, and every other mode sends 1.
        switch (gameConfig.getTogetherPlayMode()) {
            case 1:
            case 2:
            case 6:
                isDisableFrame = gameConfig.isScreening() ? 0 : 1;
                break;
            case 3:
                isDisableFrame = 0;
                break;
            default:
                isDisableFrame = 1;
                break;
        }
        // With visible 0, the surface shows a static background image and the transport is forced
        // to tcp, replacing whatever the map gave.
        if (isDisableFrame == 0){
            surfaceView.setBackgroundResource(R.mipmap.ic_no_frame_bg);
            //关闭视频窗口 用tcp
            transmitMode = "tcp";
        }else
            surfaceView.setBackground(null);

        if (gameConfig.getTogetherPlayMode() == 2 && gameConfig.isScreening())
            transmitMode = "tcp";
        // A configured "webrtc" is sent as "ws" in the URL scheme.
        if("webrtc".equals(transmitMode))
            transmitMode = "ws";

        // The stream port is the game port plus 5 for ws and plus 8 for anything else. A game port
        // of 9000 gives 9005 over ws and 9008 over tcp.
        int portOffset = TextUtils.equals(transmitMode, "ws") ? 5 : 8;
        String streamPort = String.valueOf(gameIpInfo.port + portOffset);

        // cursor is 0 when together-play mode is 0 or negative, and 1 for any positive mode.
        int isDisableCursor = gameConfig.getTogetherPlayMode() <= 0 ? 0 : 1;
        com.blankj.utilcode.util.LogUtils.d("当前的一起玩模式：" + gameConfig.getTogetherPlayMode());

        baseUrl = transmitMode + "://" + gameIpInfo.ip + ":" + streamPort + "?c=h264&token=" + token + "&pm=" + playMode + "&mic=" + isVisitor + "&visible=" + isDisableFrame + "&cursor=" + isDisableCursor;

        // playUrl appends the session's resolution, quality and frame-rate fragments. Each is
        // expected to carry its own leading "&", as "&s=1600x900" does in changeResolution.
        playUrl = baseUrl + gameSession.getResolutionParam() + gameSession.getQualityParam() + gameSession.getFrameRate().getFps().getLink();
    }

    // 日志中隐藏token
    private static String maskToken(String url) {
        // Replaces everything from token= up to the next & with ***, so "…&token=abc&pm=1" is
        // logged as "…&token=***&pm=1". A null URL is returned unchanged.
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }

    /**
     * Rebuilds the URL first, so screening, resolution or transport changes made since the last
     * build are used by the new start.
     */
    public final void restartPlay() {
        buildPlayUrl();
        // 重启播放
        player.start(playUrl, null);
        LogUtil.log("restartPlay>>>>playurl>>" + maskToken(playUrl));
    }

    @Override
    public void onResumeForGamePlay() {
        foreground = true;
        // On return to the foreground, the stream starts again from the current playUrl, which is
        // not rebuilt here.
        if (player != null) {
            player.start(playUrl, null);
            LogUtil.log("onResumeForGamePlay>>>>playUrl>>>" + maskToken(playUrl));
        }
        // Listeners learn that the game is no longer in the background.
        EventBus.getDefault().post(new GameBackgroundEvent(false));
    }

    @Override
    public void onPauseForGamePlay() {
        // exitGame clears foreground, so leaving the screen after an exit posts no background
        // event.
        if (foreground)
            EventBus.getDefault().post(new GameBackgroundEvent(true));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The motion-control helper is released once and nulled, so a later initGamePlayView
        // creates a new one.
        if (somatosensory != null) {
            somatosensory.release();
            somatosensory = null;
        }

        // The tip dialog is dismissed and released if it is still open. Its own dismiss listener
        // would otherwise only do this when the user closes it.
        if (tipDialogHolder != null) {
            tipDialogHolder.dialog.dismiss();
            tipDialogHolder.release();
        }

        // Cancelling the pending hang-up hint keeps it from showing a dialog on a destroyed
        // activity.
        if (dismissHandler != null) {
            dismissHandler.removeCallbacksAndMessages(null);
            dismissHandler = null;
        }

        // Clearing both handlers drops delayed restartPlay, pointer-capture and idle-countdown
        // runnables that would otherwise run after destruction.
        delayHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void inputKeyboard(boolean isDown, int keycode) {
        if (overlayPanel != null && overlayPanel.isShowing()) {
            return;
        }
        // A wheel key scrolls one step per press: its release sends nothing.
        if (!isDown && (keycode == 10002 || keycode == 10003)) {
            return;
        }
        if (keycode == 10000) {
            // Per the mouse key order in setMouseEditMode, 10000 (left) sends button 1, 10001
            // (right) sends button 3, and 10004 (middle) sends button 2.
            player.sendMouseButton(isDown, (byte) 1);
        } else if (keycode == 10001) {
            player.sendMouseButton(isDown, (byte) 3);
        } else if (keycode == 10004) {
            player.sendMouseButton(isDown, (byte) 2);
        } else if (keycode == 10002) {
            // Scroll direction is a 16-bit char. 1 scrolls one step one way, and 65535 is the char
            // form of -1, one step the other way.
            player.sendMouseScroll((char) 1);
        } else if (keycode == 10003) {
            player.sendMouseScroll((char) 65535);
        } else {
            player.sendKeyboardEvent(keycode, isDown);
        }
    }

    @Override
    public void changeMouseMode(int mode) {
        LogUtil.d("鼠标模式", "changeMouseMode " + mode);
        surfaceView.setMouseMode(mode);
        Toast.makeText(this, "切换鼠标模式成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onYokaPlayerKeyboardEvent(KeyboardEventType type, boolean show) {
        LogUtil.d("onYokaPlayerKeyboardEvent", type.toString() + "--" + show);

        // The player may call this off the main thread, so the toolbar change is posted to
        // mainHandler. Showing goes through showKeyboardIfAllowed, which can refuse, while hiding
        // is applied directly.
        mainHandler.post(show ? this::showKeyboardIfAllowed : () -> keyboardToolbar.setKeyboardShown(false));
    }

    @Override
    public void onPcConfigChanged(int value) {
        configPanel.refreshRecommend();
    }

    /**
     * Mode 1 stretches the video to fill the surface (FIT_XY), and any other value fits it inside
     * the surface keeping its aspect. The mode is also stored in the session and in
     * PlaySettingsStore.
     */
    @Override
    public void changeScaleMode(int mode) {
        // 切换屏幕模式
        if (mode == 1) {
            surfaceView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            surfaceView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        gameSession.setScaleMode(mode);
        PlaySettingsStore.getInstance().setScaleMode(mode);
    }

    @Override
    public void onResolutionRefresh(long bitrate) {
        PlaySettingsStore.getInstance().setResolutionRefresh(ResolutionRefreshBean.getDefault());

        CloudPcStatusEvent statusEvent = new CloudPcStatusEvent();
        statusEvent.setStatus(1);
        EventBus.getDefault().post(statusEvent);
    }

    @Override
    public void initGamePlayView(GamePlayConfigBean data) {
        LogUtil.d("initGamePlayView", "initGamePlayView");

        initialized = true;
        // Physical mouse scroll, button and move events go straight to the player. Each callback
        // checks player for null, because the helper may outlive a released player.
        mouseHelper = new PhysicalMouseHelper(this);
        mouseHelper.setListener(new MouseEventListener() {
            @Override
            public void onScroll(char direct) {
                if (player != null) {
                    player.sendMouseScroll(direct);
                }
            }

            @Override
            public void onButton(boolean isDown, byte mouse_button) {
                if (player != null) {
                    player.sendMouseButton(isDown, mouse_button);
                }
            }

            @Override
            public void onMove(short deltaX, short deltaY) {
                if (player != null) {
                    player.sendMouseMoveEvent(deltaX, deltaY);
                }
            }
        });
        mouseHelper.start();

        surfaceView = findViewById(R.id.surface_view);
        applyConfig(data);
        // 非云电脑时加载绑定的键鼠
        if (!GameTypeUtil.isCloudPc(gameId)) {
            // Bound keyboard data is only fetched when the game is not a cloud PC. It fills the
            // pending controller record used by isCurrentController.
            loadBindKey();
        }
        initPlayer();

        FrameLayout rootView = findViewById(R.id.id_root_view);
        adjustTipText = findViewById(R.id.id_adjust_screen_tip);
        // The tip text gets the same color on two fixed character ranges, 7–9 and 17–19. If the
        // string resource gets shorter than those offsets, setSpan throws.
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.c_2BABE7));
        ForegroundColorSpan span2 = new ForegroundColorSpan(getResources().getColor(R.color.c_2BABE7));
        SpannableString spannable = new SpannableString(getString(R.string.adjust_screen_tip));
        spannable.setSpan(span, 7, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(span2, 17, 19, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        adjustTipText.setText(spannable);

        adjustLayout = findViewById(R.id.id_adjust_screen_layout);

        findViewById(R.id.id_adjust_screen_delete).setOnClickListener(this);
        findViewById(R.id.id_adjust_screen_reset).setOnClickListener(this);
        findViewById(R.id.id_adjust_screen_select).setOnClickListener(this);

        // The rocker controller feeds the gamepad input handler, so it needs initPlayer to have
        // created inputHandler.
        RockerController rocker = new RockerController(inputHandler, rootView, this);

        keyboardRoot = findViewById(R.id.id_keyboard_root);
        // The overlay panel is created only once and lives in the same root view. Its container is
        // handed to the presenter on the next line.
        if (overlayPanel == null) {
            FrameLayout overlayContainer = findViewById(R.id.id_root_view);
            overlayPanel = new OverlayPanel(this, overlayContainer);
        }

        getPresenter().initialize(this, this, this, keyboardRoot, overlayPanel.getContainer(), rocker, gameSession);
        keyboardEditPanel = new KeyboardEditPanel(this, rootView, this);
        keyboardEditPanel.init();

        handleEditPanel = new HandleEditPanel(this, rootView, this);
        handleEditPanel.init();

        configPanel = new ConfigPCController(this, rootView);

        // activeMask 3 and controller index 0 stay fixed for every report that sendControllerInput
        // sends.
        gamepadState = new ControllerState();
        gamepadState.activeMask = 3;
        gamepadState.controllerIndex = 0;

        // Clicking the toolbar hides it and tells the ball panel.
        keyboardToolbar = new KeyboardToolbar(this, findViewById(R.id.fl_keyboard), this::onKeyboardToolbarClick);
        // Posting waits until fl_keyboard has been attached and laid out before the toolbar
        // attaches to it.
        findViewById(R.id.fl_keyboard).post(this::attachKeyboardToolbar);

        ballPanel = new GamePlaySettingPanel(this, rootView);

        ballPanel.bindSession(gameSession, 1);

        // 默认手柄
        MyControllerBean bean = new MyControllerBean();
        // The controller named in the session is applied first in slot 1. applyController skips
        // the server report for slot 1, so this default is not sent back to the server.
        bean.file_uid = fileUid;
        bean.controllerID = gameSession.getControllerId();
        bean.controllerType = gameSession.getControllerType();
        applyController(bean, 1);
        // Together-play mode sets the panel's starting state. Mode 3 only offers returning to the
        // app, modes 1 and 2 show the screening state, mode 4 forces screening off first, mode 5
        // hides the keyboard frame, and mode 6 shows only the mic.
        if (gameConfig.getTogetherPlayMode() == 3) {
            showBackAppOnlyMode();
        } else if (gameConfig.getTogetherPlayMode() == 1 || gameConfig.getTogetherPlayMode() == 2) {
            setScreeningState();

        } else if (gameConfig.getTogetherPlayMode() == 4) {
            gameConfig.setScreening(false);
            setScreeningState();
        } else if (gameConfig.getTogetherPlayMode() == 5) {
            hideKeyboardFrame();
        } else if (gameConfig.getTogetherPlayMode() == 6) {
            ballPanel.showMicOnly();

        }

        // Any positive mode also shows the together-play controls, in addition to its
        // mode-specific setup above.
        if (gameConfig.getTogetherPlayMode() > 0) {
            ballPanel.showTogetherPlay();
        }

        // 显示语音按钮
        if (!reconnect && gameConfig.getRun_mode() == 1) {
            // The voice button is offered only on a fresh, non-reconnected session with run_mode
            // 1.
            ballPanel.showVoiceButton();

        }

        // 免费时长/按时收费
        if (gameConfig.isIs_free() && gameConfig.getRun_mode() == 0) {
            // The free-time tip shows only for free sessions with run_mode 0.
            ballPanel.showFreeTimeTip();
        }

        // There are two statistics windows: a short one of size 300 and a long one of size 600.
        // The long one resumes the stored statistics only when the stored tid equals the current
        // t_id; otherwise both start empty.
        jitterStats = new StreamStatistics(300);
        String json = PrefsUtil.getString(this, "sp_stream_monitoring", "");
        if (!TextUtils.isEmpty(json)) {
            StreamMonitoringBean monitoringBean = new Gson().fromJson(json, StreamMonitoringBean.class);
            if (monitoringBean.getTid().equals(PrefsUtil.getString(this, "t_id", ""))) {
                streamStats = new StreamStatistics(monitoringBean, 600);
            } else {
                // taskid 不相同的话
                streamStats = new StreamStatistics(600);
            }
        } else {
            streamStats = new StreamStatistics(600);
        }

        // Posted sticky so a quality display that subscribes later still gets the latest
        // statistics.
        EventBus.getDefault().postSticky(new StreamQualityEvent(streamStats.getMonitoringBean()));

        // A connected physical mouse forces pointer mode right away. The same condition then sends
        // the branch below to the stored mode.
        if (InputDeviceManager.getInstance().isMouseConnected()) {
            applyPointerMouseMode();
        }
        //判断是否回连
        if (reconnect || mouseMode == 0 || InputDeviceManager.getInstance().isMouseConnected()) {
            //重连：mouseMode已经是记忆的模式
            mouseMode = PrefsUtil.getInt(this, "mouse_mode_new", 1);
            // Reconnects, a config mouse mode of 0, or a connected mouse reuse the stored mode
            // (default 1); otherwise defaultMouseMode maps the config value. Either way only the
            // low three bits (mode & 0x7) are stored.
            PrefsUtil.putInt(this, "mouse_mode_new", mouseMode & 0x7);
        } else {
            //初始化并非回连
            mouseMode = defaultMouseMode();
            PrefsUtil.putInt(this, "mouse_mode_new", mouseMode & 0x7);
        }
        // The six-step usage guide appears only once per install. After that, a fresh session
        // shows the mouse-mode guide instead, and a reconnect shows neither.
        boolean isGuide = PrefsUtil.getBoolean(this, "isGuide", false);
        if (!isGuide) {
            showUseGuide();
            PrefsUtil.putBoolean(this, "isGuide", true);
        } else {
            if (!reconnect) {
                showMouseGuideDialog(mouseMode & 0x7);
            }
        }
        // A reconnect skips the mouse guide, which would otherwise apply the mode, so the
        // remembered mode is set on the surface here.
        if (reconnect) {
            LogUtil.d("鼠标模式", "mIsReconnect " + mouseMode);
            surfaceView.setMouseMode(mouseMode);
        }

        // 初始化体感
        if (somatosensory == null)
            somatosensory = new SomatosensoryController(this, player);

        if (reconnect) {
            // On reconnect the stored motion-control mode is restored; a fresh session resets the
            // stored mode to 0.
            int selected = PrefsUtil.getInt(this, "somatosensory_assistance", 0);
            somatosensory.setMode(selected);
        } else {
            PrefsUtil.putInt(this, "somatosensory_assistance", 0);
        }

        // 初始化震动
        if (!reconnect)
            PrefsUtil.putInt(this, "simulate_handle_vibrator", 0);

        // 键盘开关默认为true 重连时恢复之前状态
        if (reconnect) {
            // The keyboard switch is restored on reconnect (default on) and forced on for a fresh
            // session. setKeyboardSwitch writes the value back either way.
            boolean on = PrefsUtil.getBoolean(this, "keyboard_switch", true);
            setKeyboardSwitch(on);
        } else {
            setKeyboardSwitch(true);
        }

        // A keyboard set in the config overrides the session default applied earlier, again in
        // slot 1 so it is not reported to the server.
        if (gameConfig.getKeyboard() > 0) {
            MyControllerBean configBean = new MyControllerBean();
            configBean.file_uid = gameConfig.getKeyboradUserId();
            configBean.controllerID = gameConfig.getKeyboard();
            configBean.controllerName = "";
            configBean.controllerType = gameConfig.getKeyboardType();
            applyController(configBean, 1);
        }

        // The server tip dialog is requested only for a fresh session.
        if (!reconnect)
            loadTipDialog();

        // The quality monitor is created last. Periodic reports use it only when the session's
        // quality report level is above 1.
        qualityMonitor = new QualityMonitor(this, rootView, reconnect);
    }

    public static void dismissView(View view) {
    }

    /**
     * Hands the toolbar its container after layout; called from the post in initGamePlayView.
     */
    public final void attachKeyboardToolbar() {
        keyboardToolbar.attach(findViewById(R.id.fl_keyboard));
    }

    public final void onKeyboardToolbarClick(View view) {
        keyboardToolbar.setKeyboardShown(false);
        ballPanel.onKeyboardToolbarHidden();
    }

    /**
     * Menu handler for a keyboard layout opened with editController. type is the pending slot
     * passed there. keyMask 10 opens the name dialog: slot 0 or 2 creates a new layout (id 0),
     * slot 1 renames the existing id. 11 resets alpha and the keyboard, and 12 shows the edited
     * layout, applies it and closes the editor.
     */
    public final void onKeyboardMenuAction(int type, MyControllerBean bean, int keyMask) {
        switch (keyMask) {
            case 10:
                if (type == 0 || type == 2) {
                    showControllerDialog(0, 0, bean);
                } else if (type == 1) {
                    showControllerDialog(0, bean.controllerID, bean);
                }
                break;
            case 11:
                resetAlpha();
                getPresenter().resetKeyboard();
                break;
            case 12:
                getPresenter().showEdited(0);
                getPresenter().applyPendingBean();
                endEditing();
                break;
            default:
                break;
        }
    }

    /**
     * Only the stored preference and the dialog widgets go back to 20. alphaValue and the overlay
     * alpha change on the next seek-bar drag.
     */
    public final void resetAlpha() {
        // 重置透明度
        PrefsUtil.putInt(this, "CURRENT_KEY_ALPHA", 20);
        if (alphaSeekBar != null) {
            alphaSeekBar.setProgress(20);
        }
        if (alphaText != null) {
            alphaText.setText("20%");
        }
    }

    /**
     * Menu handler for a keyboard editor opened with showKeyboardMenu. Item 10 always creates a
     * new layout (id 0, no bean), and item 12 also refreshes the config panel's recommendations.
     */
    public final void onKeyboardSimpleAction(int selectedItem) {
        switch (selectedItem) {
            case 10:
                showControllerDialog(0, 0, null);
                break;
            case 11:
                resetAlpha();
                getPresenter().resetKeyboard();
                break;
            case 12:
                getPresenter().showEdited(0);
                getPresenter().applyPendingBean();
                endEditing();
                configPanel.refreshRecommend();
                break;
            default:
                break;
        }
    }

    /**
     * Handle counterpart of onKeyboardMenuAction. Item 1 names the layout (new for slots 0 and 2,
     * the existing id for slot 1), item 2 cancels without saving, and item 3 also sends the
     * presenter mode change 3 for this game before applying.
     */
    public final void onHandleMenuAction(int type, MyControllerBean bean, int selectedItem) {
        switch (selectedItem) {
            case 1:
                if (type == 0 || type == 2) {
                    showControllerDialog(1, 0, bean);
                } else if (type == 1) {
                    showControllerDialog(1, bean.controllerID, bean);
                }
                break;
            case 2:
                cancelEditing();
                break;
            case 3:
                getPresenter().onModeChanged(gameId, 3);
                getPresenter().showEdited(1);
                getPresenter().applyPendingBean();
                endEditing();
                break;
            default:
                break;
        }
    }

    /**
     * Handle counterpart of onKeyboardSimpleAction: item 1 always names a new layout, and item 3
     * also refreshes recommendations.
     */
    public final void onHandleSimpleAction(int selectedItem) {
        switch (selectedItem) {
            case 1:
                showControllerDialog(1, 0, null);
                break;
            case 2:
                cancelEditing();
                break;
            case 3:
                getPresenter().showEdited(1);
                getPresenter().applyPendingBean();
                endEditing();
                configPanel.refreshRecommend();
                break;
            default:
                break;
        }
    }

    /**
     * Only one name dialog can be open at a time. Inside the callbacks, controllerType and
     * controllerID are this method's parameters, which shadow the static fields: type 0 is a
     * keyboard, 1 is a handle, and id 0 creates a new layout.
     */
    public final void showControllerDialog(int controllerType, int controllerID, MyControllerBean bean) {
        if (controllerDialog != null && controllerDialog.isShowing())
            return;
        // A null bean gets an empty name so the dialog starts with a blank field.
        if (bean == null) {
            bean = new MyControllerBean();
            bean.controllerName = "";
        }
        controllerDialog = new ControllerNameDialog(this, bean, ControllerNameDialog.STYLE_DEFAULT, new ControllerNameDialog.Callback() {
            @Override
            public void onCreateNew(Object bean) {
                onControllerCreated((MyControllerBean) bean);
            }

            @Override
            public void onSave(Object bean) {
                onControllerSaved((MyControllerBean) bean);
            }

            @Override
            public void onCancel() {
                // On cancel the editor panel of the same type opens again, so the user returns to
                // editing.
                controllerDialog = null;
                // 关闭弹窗
                if (controllerType == 0) {
                    keyboardEditPanel.show();
                } else if (controllerType == 1) {
                    handleEditPanel.show();
                }
            }

            // Create and save take the same path. The bean becomes the ball panel's controller in
            // slot 1, the current alpha is stored, and after the server save useSavedLayout makes
            // the new id current. Create also stamps the controller type on the bean.
            public void onControllerCreated(MyControllerBean bean) {
                bean.controllerType = controllerType;
                ballPanel.setController(bean);
                ballPanel.setPendingSlot(1);
                controllerDialog = null;
                PrefsUtil.putInt(BaseGamePlayActivity.this, "CURRENT_KEY_ALPHA", alphaValue);
                saveControllerName(null, bean.controllerName.trim(), controllerType, controllerID, () -> useSavedLayout(controllerType));
            }

            public void onControllerSaved(MyControllerBean bean) {
                ballPanel.setController(bean);
                ballPanel.setPendingSlot(1);
                controllerDialog = null;
                PrefsUtil.putInt(BaseGamePlayActivity.this, "CURRENT_KEY_ALPHA", alphaValue);
                saveControllerName(null, bean.controllerName.trim(), controllerType, controllerID, () -> useSavedLayout(controllerType));
            }
        });
        DialogUtil.showDialog(controllerDialog);
    }

    /**
     * An empty name shows a toast and returns, so nothing is saved and an open dialog stays open.
     * Otherwise the dialog is closed and pointer capture is queued. Type 0 goes to createKeyboard
     * and type 1 to createHandle; any other type does nothing.
     */
    public final void saveControllerName(AlertDialog dialog, String name, int type, int id, ConfigView.SaveCallback callback) {
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, R.string.edit_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        capturePointer();
        if (type == 0) {
            getPresenter().createKeyboard(name, id, callback);
        } else if (type == 1) {
            getPresenter().createHandle(name, id, callback);
        }
    }

    @Override
    public void setKeyboardSwitch(boolean on) {
        if (!on) {
            if (keyboardToolbar.showing) {
                keyboardToolbar.setKeyboardShown(false);
            }
        }
        findViewById(R.id.fl_keyboard).setVisibility(on ? View.VISIBLE : View.GONE);
        PrefsUtil.putBoolean(this, "keyboard_switch", on);
    }

    @Override
    public void onYokaPlayerStatisticsMsg(StatisticsType type, JSONObject message) {
        LogUtil.i("onYokaPlayerStatisticsMsg", type + "-----" + message.toString());
        try {
            if (message.has("ReportType")) {
                final String key_event;
                final String value_event;
                switch (message.getString("ReportType")) {
                    case "ClientStart":
                        key_event = "mobile_zjqd";
                        value_event = "启动参数";
                        break;
                    case "ClientConnect":
                        key_event = "mobile_zjlj";
                        value_event = "连接建立";
                        break;
                    case "ClientDisconnect":
                        key_event = "mobile_ljsb";
                        value_event = "连接中断/黑屏";
                        break;
                    case "CliPeriodReport":
                        key_event = "mobile_zlds";
                        value_event = "质量定时";
                        // Average jitter is truncated to an int, so 12.9 becomes 12.
                        int jitterVal = (int) message.getJSONObject("ReportData").getDouble("JitterAvg");
                        if (gameSession.getQualityReportLevel() > 1)
                            qualityMonitor.reportJitter(jitterVal);
                        // Each sample goes into both windows, paired with the last recorded
                        // latency value.
                        jitterStats.add(statusValue, jitterVal);
                        streamStats.add(statusValue, jitterVal);
                        // When the short window fills, it replaces the long window and a new short
                        // window starts. From then on, streamStats is a window of size 300.
                        if (jitterStats.isComplete()) {
                            // 把计算完的数据保存
                            streamStats = jitterStats;
                            jitterStats = new StreamStatistics(300);
                        }

                        // 显示质量圈
                        EventBus.getDefault().postSticky(new StreamQualityEvent(streamStats.getMonitoringBean()));
                        break;
                    case "ClientSummary":
                        key_event = "mobile_jsbg";
                        value_event = "结束报告";
                        break;
                    default:
                        key_event = "";
                        value_event = "";
                        break;
                }

                // jsonObject.get returns the raw JSON value, and concatenating it with "" turns
                // numbers and nested objects into their text form.
                Map<String, String> map = new HashMap<>();
                JSONObject jsonObject = message.getJSONObject("ReportData");
                Iterator<String> itFields = jsonObject.keys();
                while (itFields.hasNext()) {
                    String fieldName = itFields.next();
                    map.put(fieldName, "" + jsonObject.get(fieldName));
                }
                // The user and task ids are read from preferences on the first report and kept in
                // fields after that.
                if (userId == null)
                    userId = PrefsUtil.getString(this, "user_id", "");
                if (tId == null)
                    tId = PrefsUtil.getString(this, "t_id", "");
                map.put("tid", tId);//任务ID
                map.put("UserId", userId);

                // 质量定时上报时附带连接类型
                if (TextUtils.equals(key_event, "mobile_zlds") && !TextUtils.isEmpty(transmitMode))
                    map.put("transmit_mode", transmitMode);
                // Periodic quality reports also carry the transport mode, when one was resolved.
                StatReporter.report(this, key_event, value_event, map);

                LogUtil.d("report", map.toString());
            }
        } catch (JSONException e) {
            LogUtil.log("onYokaPlayerStatisticsMsg>>>error>>" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onLatencyChanged(int latency) {
        mainHandler.post(() -> updateLatency(latency));
        if (latency > 0)
            updatePlayerStatus(playerStatus, latency);
    }

    public final void updateLatency(int delay) {
        ballPanel.showLatency(delay);
    }

    /**
     * Posts a PlayStateChangeEvent when the status changes, the previous value is 0, a value of
     * 100 or less moves by more than 10, a value crosses above 100, or a value above 100 moves by
     * more than 100. For example, 40 to 55 posts, 40 to 48 does not, 90 to 120 posts, and 150 to
     * 230 does not. The new pair is recorded whether or not anything is posted.
     */
    public final void updatePlayerStatus(PlayerStatus status, int value) {
        if (playerStatus != status || statusValue == 0 ||
                (value <= 100 && Math.abs(statusValue - value) > 10) ||
                (value > 100 && statusValue <= 100)
                || (value > 100 && Math.abs(statusValue - value) > 100)) {
            // A null status is recorded but never posted.
            if (status != null) {
                EventBus.getDefault().post(new PlayStateChangeEvent(status.statusCode, value));
            }
        }
        playerStatus = status;
        statusValue = value;
    }

    @Override
    public void onPlayerEvent(long status, StatusDetail detail) {

    }

    @Override
    public void onYokaClipCopyText(String text) {
        try {
            if (text.length() > 5000) {
                Toast.makeText(this, ResUtil.getString(R.string.copy_text_limit), Toast.LENGTH_SHORT).show();
                return;
            }
            // 复制到本地。记录文本 防止循环调用
            clipText = text;
            // clipText is set before the clipboard write. When that text later comes back through
            // onPlayerCopy, it is seen as an echo and not sent to the stream again.
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = ClipData.newPlainText(null, text);
            cm.setPrimaryClip(cd);
            // The toast goes through HandlerUtil because this callback may arrive off the main
            // thread.
            HandlerUtil.run(this::showCopyToast);
        } catch (Exception e) {
            LogUtil.log("onYokaClipCopyText>>>error>>" + e.getMessage());
            LogUtil.e(e);
        }
    }

    public final void showCopyToast() {
        Toast.makeText(BaseGamePlayActivity.this, ResUtil.getString(R.string.copy_reminder), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onYokaPlayerStatusChanged(PlayerStatus status, PlayerUserInfo info) {
        LogUtil.log("onYokaPlayerStatusChanged:" + status + ":" + info.desc);
        switch (status) {
            case HANDSHAKE_SUCCESS:
                if (gameSession.getSavedRenderData() != null) {
                    player.setRenderData(gameSession.getSavedRenderData());
                }
                break;
            case UNKNOW_ERROR: // 未知错误
            case CONNECT_FAILED: // 连接服务器 失败
            case PARAM_ERROR: // 参数错误
            case NETWORK_ERROR: // 网络错误
            case DECODER_ERROR: // 解码错误
                updatePlayerStatus(status, statusValue);
                break;
            case RECV_FIRST_IDR: // 收到关键帧
                updatePlayerStatus(PlayerStatus.START, statusValue);
                break;
            default:
                break;
        }

        mainHandler.postDelayed(() -> replayOnError(status), 1000);
    }

    public final void replayOnError(PlayerStatus status) {
        // Nothing restarts once the player is released or the activity is finishing.
        if (player != null && !isFinishing()) {
            if (status == PlayerStatus.NETWORK_ERROR ||
                    status == PlayerStatus.PARAM_ERROR ||
                    status == PlayerStatus.DECODER_ERROR) {
                // Network, parameter and decoder errors restart with the same URL.
                player.start(playUrl, null);
                LogUtil.log("onYokaPlayerStatusChanged1 replay url>>>>" + maskToken(playUrl));
            }
            // ICE失败或限流时改用tcp重连
            if (status == PlayerStatus.ICE_FAILURE || status == PlayerStatus.UDP_FLOW_LIMIT) {
                // ICE failure and UDP flow limit switch the session to tcp for good. applyConfig
                // rebuilds playUrl with "tcp" in transmit entry 1 before the restart.
                forceTcp = true;
                applyConfig(gameConfig);
                player.start(playUrl, null);
                LogUtil.log("onYokaPlayerStatusChanged2 replay url>>>>" + maskToken(playUrl));
            }
        }
    }

    @Override
    public void onYokaPlayerRumbleEvent(int controllerNumber, int lowFreq, int highFreq) {
        LogUtil.d(BaseGamePlayActivity.class.getSimpleName(), "onYokaPlayerRumbleEvent: " + controllerNumber + " " + lowFreq + " " + highFreq);
        if (inputHandler != null && InputDeviceManager.getInstance().isGamepadConnected()) {
            LogUtil.d(BaseGamePlayActivity.class.getSimpleName(), "onYokaPlayerRumbleEvent: 手柄");
            // The 8-bit motor strengths are moved into the high byte of a 16-bit value, so 0x12
            // becomes 0x1200.
            inputHandler.rumble((short) controllerNumber, (short) (lowFreq << 8), (short) (highFreq << 8));
            return;
        }
        int vibrationLevel = PrefsUtil.getInt(this, "simulate_handle_vibrator", 0);
        if (vibrationLevel != 0) {
            if (vibrator == null) {
                vibrator = new VibrateHelper(BaseGamePlayActivity.this);
            }

            // The level scales amplitude linearly for a 500 ms pulse. Level 4 gives 4 * 255 / 10 =
            // 102, and level 10 gives the full 255.
            vibrator.vibrate(500, vibrationLevel * 255 / 10);
        }
    }

    @Override
    public boolean dispatchKeyEventForGamePlay(KeyEvent event) {
        LogUtil.d("BaseGamePlayActivity", "dispatchKeyEvent: " + event.getKeyCode() + "--" + event.getAction());
        com.blankj.utilcode.util.LogUtils.d("dispatchKeyEventForGamePlay", event.toString());
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            configPanel.deleteLastChar();
        }
        return handleGamepadKey(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Joystick and other motion events go to the gamepad handler first. Only events it does
        // not consume reach the default handling.
        if (inputHandler != null && inputHandler.handleMotionEvent(event))
            return true;
        return super.onGenericMotionEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RemainTimeEvent event) {
        int seconds = event.seconds;

        if (ballPanel != null) {
            ballPanel.setRemainTime(TimeFormat.formatDuration(seconds * 1000L));
        }
    }

    @Subscribe
    public void onEvent(ToastEvent ev) {
        Toast.makeText(this, ev.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final SocketRechargerRemindModel message) {
        // The sticky event is removed so it is not delivered again.
        EventBus.getDefault().removeStickyEvent(message);

        // Reminders whose task id differs from the current t_id preference are ignored.
        if (!PrefsUtil.getString(BaseGamePlayActivity.this, "t_id", "").equals(message.mData.tid))
            return;

        LogUtil.d("onMessage", "时间不足 收到");
        final long remain_time_s = message.mData.remainTime;
        // Whole minutes, truncated: 150 seconds shows as 2.
        final long remain_time = remain_time_s / 60;
        // Zero remaining time exits at once. configId 3 only shows a toast, and any other reminder
        // opens a dialog.
        if (remain_time_s == 0) {
            timeUp = true;
            // 退出
            exitGame();
        } else if (message.mData.configId == 3) {
            Toast.makeText(this, getString(R.string.remain_time_tip, remain_time), Toast.LENGTH_LONG).show();
        } else {

            String content;
            String btn_cancel;
            String btn_confirm;
            // Sessions that can switch payment type are offered the switch, naming the money or
            // card option for pay types 1 and 3 (empty for others). Others are offered a recharge.
            if (message.mData.canSwitch) {
                String pattern = "";
                if (message.mData.payType == 1) {
                    pattern = getString(R.string.money_name);
                } else if (message.mData.payType == 3) {
                    pattern = getString(R.string.charge_card);
                }
                content = getString(R.string.remain_time_switch_paytype, pattern);
                btn_cancel = "取消切换";
                btn_confirm = "确定";
            } else {
                content = getString(R.string.remain_time_tip_recharge, remain_time);
                btn_cancel = getString(R.string.cancel);
                btn_confirm = getString(R.string.recharge);
            }
            // The two handlers below decide what each dialog button does, based on canSwitch.
            DialogUtil.showDialog(ConfirmDialogBuilder.createConfirmDialog(this, content,
                    btn_confirm, btn_cancel, null, (v) -> onRechargeClick(message, v),
                    (v) -> onPayOrExit(message, v)));
        }
    }

    /**
     * Without a switch option this handler opens the buy route; with one it only queues pointer
     * recapture.
     */
    public final void onRechargeClick(SocketRechargerRemindModel model, View v) {
        if (!model.mData.canSwitch) {
            routeToBuy();
        } else {
            capturePointer();
        }
    }

    /**
     * Without a switch option this handler only recaptures the pointer; with one it asks for a
     * cloud exit.
     */
    public final void onPayOrExit(SocketRechargerRemindModel model, View v) {
        if (!model.mData.canSwitch) {
            capturePointer();
        } else {
            requestCloudExit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ArchiveLoadEvent event) {
        if (event.isSuccess()) {
            Toast.makeText(this, "下载存档成功!", Toast.LENGTH_LONG).show();
        } else {
            DialogUtil.showDialog(
                    ConfirmDialogBuilder.createHintDialog(this, "存档加载失败，请从悬浮球断开连接，重新连接云电脑启动游戏!", "确定", BaseGamePlayActivity::dismissView));
        }

    }

    @Subscribe
    public void onCloudPcStatusTypeEvent(CloudPcStatusEvent event) {
        finish();
    }

    @Override
    public void updateGamePlayConfig(GamePlayConfigBean data) {
        applyConfig(data);
        replay();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // For request code 145, a denial shows a hint with a button to the app settings. A
            // grant stores the voice flag and enables voice on the ball panel. An empty result
            // array is ignored.
            case 145:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        new HintDialog(new HintDialogBean("开启麦克风权限", "授权麦克风权限并于“功能设置”-“其他设置”开启语音开黑后，可通过手机麦克风将语音传至云电脑内。"),
                                this::openAppSettings).show(BaseGamePlayActivity.this);
                    } else {
                        PrefsUtil.putBoolean(this, "voice_on_black", true);
                        ballPanel.setVoiceEnabled(true);
                    }
                }

                break;
        }
    }

    /**
     * Opens this app's system settings page, where the permission can be granted by hand.
     */
    public final void openAppSettings(View v) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Pointer mode is stored even when surfaceView is still null, so initGamePlayView can read it
     * back later.
     */
    public final void applyPointerMouseMode() {
        // 1 指针模式
        PrefsUtil.putInt(this, "mouse_mode_new", GamePlaySettingPanel.MOUSE_TYPE_POINTER);
        if (surfaceView != null) {
            LogUtil.d("鼠标模式", "changePointerMouseMode 1");
            surfaceView.setMouseMode(GamePlaySettingPanel.MOUSE_TYPE_POINTER);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtgMouseEvent(OtgMouseEvent event) {
        applyPointerMouseMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectInfoEvent(ConnectInfoEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProjectionScreenControllEvent(ProjectionScreenControlEvent event) {
        gameConfig.setTogetherPlayMode(event.getTogetherPlayMode());
        onProjectionScreenEvent(new ProjectionScreenEvent(event.isScreening()));
        ballPanel.setScreenCastingState(event.isScreening());
        LogUtil.log(gameConfig.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProjectionScreenEvent(ProjectionScreenEvent event) {
        gameConfig.setScreening(event.isScreening());
        replay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSteamLoginEvent(SteamLoginEvent event) {
        // A login event with status 1003 closes the activity.
        if (event.getStatus() == 1003)
            finish();
    }

    public final void onExitConfirm(View view) {
        exitGame();
    }

    public final void onStayClicked(View view) {
        capturePointer();
    }

    @Override
    public void requestQuit() {
        // 关闭游戏
        if (gameConfig.getTogetherPlayMode() == 5) {
            setResult(10);
            finish();
        } else {
            int title = GameTypeUtil.isCloudPc(gameId) ? R.string.confirm_quit_pc : R.string.confirm_quit_game;
            DialogUtil.showDialog(ConfirmDialogBuilder.createConfirmDialog(this,
                    getString(title), getString(R.string.confirm), getString(R.string.cancel), null,
                    (view) -> onExitConfirm(view), (view) -> onStayClicked(view)));
        }
    }

    @Override
    public void quitGame() {
        exitGame();
    }

    @Override
    public void onKeyboardChanged(KeyBoardModel.KeyBoardBaseBean data) {
        getPresenter().updateKeyBean(data);
        //刷新键盘
        keyboardEditPanel.refresh();
    }

    @Override
    public void onHandleChanged(HandleModel.HandleBaseBean bean) {
        getPresenter().updateHandleBean(gameId, bean);
        //刷新手柄
        handleEditPanel.refresh();
    }

    @Override
    public void onHandleSaved() {
        Toast.makeText(this, "自定义手柄保存成功！", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onHandleLoaded(HandleModel.HandleBean bean) {
        if (bean != null && bean.handleListBean != null) {
            List<HandleModel.DirectionBean> directionList = bean.handleListBean.directionList;
            if (directionList != null && directionList.size() > 0) {
                getPresenter().showHandleBean(gameId, bean);
                return;
            }

            List<HandleModel.RockerBean> rockerList = bean.handleListBean.rockerList;
            if (rockerList != null && rockerList.size() > 0) {
                getPresenter().showHandleBean(gameId, bean);
                return;
            }

            List<HandleModel.KeyBean> keyList = bean.handleListBean.keyList;
            if (keyList != null && keyList.size() > 0) {
                getPresenter().showHandleBean(gameId, bean);
                return;
            }

            List<HandleModel.HalfScreenRockerBean> halfScreenRockerList = bean.handleListBean.halfScreenRockerList;
            if (halfScreenRockerList != null && halfScreenRockerList.size() > 0) {
                getPresenter().showHandleBean(gameId, bean);
                return;
            }
        }

        getPresenter().showKeyboard(gameId);
    }

    @Override
    public void onSaveFailed(int type, ApiError error) {
        if (type == 1) {
            Toast.makeText(this, "自定义手柄保存失败！" + error.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (type == 2) {
            getPresenter().showKeyboard(gameId);
        }
    }

    @Override
    public void onThumbChanged(float x, float y, int stick) {
        // 有面板悬浮在上面时不再响应
        if (overlayPanel != null && overlayPanel.isShowing()) {
            return;
        }
        // 13107、17476 区分两个摇杆
        if (stick == HandleController.RIGHT_STICK) {
            // Stick positions are scaled by 32766, so 0.5 becomes 16383 and -1 becomes -32766. The
            // axis stays inside the signed 16-bit range.
            gamepadState.rightStickX = (short) (x * 32766.0F);
            gamepadState.rightStickY = (short) (y * 32766.0F);
        } else if (stick == HandleController.LEFT_STICK) {
            gamepadState.leftStickX = (short) (x * 32766.0F);
            gamepadState.leftStickY = (short) (y * 32766.0F);
        }
        sendControllerInput();
    }

    @Override
    public void onGamepadKey(boolean isDown, int keyCode) {
        // 有面板悬浮在上面时不再响应
        if (overlayPanel != null && overlayPanel.isShowing()) {
            return;
        }

        // 4369、8738 为两个扳机键，其余按位记录
        if (keyCode == 4369) {
            // Triggers are fully pressed or released. (byte) 255 is the all-ones byte.
            gamepadState.leftTrigger = (byte) (isDown ? 255 : 0);
        } else if (keyCode == 8738) {
            gamepadState.rightTrigger = (byte) (isDown ? 255 : 0);
        } else {
            // Other key codes are bit masks. A press ORs the mask in and a release clears it, so
            // flags 0x0001 with press 0x1000 become 0x1001, and releasing 0x0001 then leaves
            // 0x1000.
            if (isDown) {
                gamepadState.buttonFlags = (short) (gamepadState.buttonFlags | (short) keyCode);
            } else {
                gamepadState.buttonFlags = (short) (gamepadState.buttonFlags & (~(short) keyCode));
            }
        }
        sendControllerInput();
    }

    /**
     * Sends the whole gamepad state as an X360 report, with true as the first argument.
     * setControllerVisibility sends the same state with false when the controls are hidden.
     */
    public final void sendControllerInput() {
        player.sendControllerInput(true, gamepadState.activeMask, gamepadState.controllerIndex, gamepadState.buttonFlags,
                gamepadState.leftTrigger, gamepadState.rightTrigger,
                gamepadState.leftStickX, gamepadState.leftStickY,
                gamepadState.rightStickX, gamepadState.rightStickY, GamepadKind.X360);
    }

    /**
     * Returns true when the event was consumed here. Unknown devices return false, and virtual
     * devices, such as the soft keyboard, close the ball panel's soft keyboard and return false.
     */
    public final boolean handleGamepadKey(KeyEvent event) {
        InputDevice dev = InputDevice.getDevice(event.getDeviceId());
        if (dev == null) {
            return false;
        }
        // 虚拟的设备
        if (dev.isVirtual()) {
            if (ballPanel != null && ballPanel.isSoftKeyboardShowing()) {
                ballPanel.hideSoftKeyboard();
            }
            return false;
        }
        // 是否为鼠标设备
        boolean isMouse = InputDeviceManager.getInstance().hasSource(dev.getSources(), InputDevice.SOURCE_MOUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            isMouse = isMouse || InputDeviceManager.getInstance().hasSource(dev.getSources(), InputDevice.SOURCE_MOUSE_RELATIVE);

        // FLAG_FROM_SYSTEM is compared for exact equality. A mouse Back that carries this flag
        // alone acts as button 3 (the button inputKeyboard uses for right), while a Back with any
        // other flag combination falls through to button 4.
        if (isMouse && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getFlags() == KeyEvent.FLAG_FROM_SYSTEM) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                player.sendMouseButton(true, (byte) 3);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                player.sendMouseButton(false, (byte) 3);
            }
            return true;
        } else if (isMouse && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                player.sendMouseButton(true, (byte) 4);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                player.sendMouseButton(false, (byte) 4);
            }
            return true;
        } else if (isMouse && event.getKeyCode() == KeyEvent.KEYCODE_FORWARD) {
            // A mouse Forward key is sent as button 5.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                player.sendMouseButton(true, (byte) 5);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                player.sendMouseButton(false, (byte) 5);
            }
            return true;
        } else if (isMouse && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            // A mouse Menu key is sent as button 2, the middle button per inputKeyboard.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                player.sendMouseButton(true, (byte) 2);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                player.sendMouseButton(false, (byte) 2);
            }
            return true;
        }

        // Virtual hard keys and keys marked reserved by KeyCodeMapper are left to the system.
        if ((event.getFlags() & KeyEvent.FLAG_VIRTUAL_HARD_KEY) != 0)
            return false;

        if (KeyCodeMapper.isReservedKey(event.getKeyCode())) {
            return false;
        }

        // A mapped code of 0 means the key has no stream equivalent. It is not sent to the player,
        // but the gamepad handler still sees the event and true is returned.
        int yokaKeyCode = KeyCodeMapper.toYokaKeyCode(event);
        if (event.getAction() == KeyEvent.ACTION_DOWN && yokaKeyCode != 0) {
            player.sendKeyboardEvent(yokaKeyCode, true);
        } else if (event.getAction() == KeyEvent.ACTION_UP && yokaKeyCode != 0) {
            player.sendKeyboardEvent(yokaKeyCode, false);
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            inputHandler.onKeyDown(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            inputHandler.onKeyUp(event);
        }
        return true;
    }

    /**
     * Pointer capture needs API 26. The request is delayed 500 ms and skipped if surfaceView is
     * gone.
     */
    private void capturePointer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (surfaceView != null) {
                        surfaceView.requestPointerCapture();
                    }
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClientSwitchEvent event) {
        showClientSwitchDialog();
        player.stop();
    }

    @Override
    public void toggleKeyboard() {
        if (keyboardToolbar.showing) {
            keyboardToolbar.setKeyboardShown(false);
        } else {
            keyboardToolbar.setKeyboardShown(true);
            boolean on = PrefsUtil.getBoolean(this, "keyboard_switch", false);
            if (!on) {
                setKeyboardSwitch(true);
            }
        }
    }

    public void showHandleMenu() {
        getPresenter().enterHandleEdit();
        // 弹窗
        handleEditPanel.show();
        handleEditPanel.setOnItemSelectedListener(this::onHandleSimpleAction);
    }

    public void showKeyboardMenu() {
        getPresenter().enterKeyboardEdit();
        keyboardEditPanel.show();
        keyboardEditPanel.setOnItemSelectedListener(this::onKeyboardSimpleAction);
    }

    @Override
    public void onHandleEditFinished() {
        endEditing();
        if (!uiVisible)
            hideControls();
    }

    @Override
    public void onKeyboardEditFinished() {
        endEditing();
        if (!uiVisible)
            hideControls();
    }

    /** The keys of a keyboard layout being edited are picked on the PC keyboard, a gamepad's among the buttons of its menu. */
    public void pickKey(int controllerType) {
        if (controllerType == 0) {
            keyboardToolbar.picker = keyboardEditPanel;
            keyboardToolbar.setKeyboardShown(true);
        } else {
            handleEditPanel.show();
        }
    }

    /** The editor closes: its top bar, the side menus and key picking go. */
    public void endEditing() {
        // Both the keyboard and the handle editors are closed, whichever was open.
        getPresenter().keyboardController.exitEdit();
        getPresenter().handleController.exitEdit();
        keyboardEditPanel.hide();
        handleEditPanel.hide();
        // The toolbar is hidden only when it was opened for key picking, so a keyboard opened by
        // the user stays up.
        if (keyboardToolbar.picker != null) {
            keyboardToolbar.picker = null;
            keyboardToolbar.setKeyboardShown(false);
        }
    }

    /** Leaves the editor without saving: the controller in use before comes back as it was. */
    public void cancelEditing() {
        endEditing();
        reloadCurrentController();
    }

    /** The layout just saved is the one in use, under the id that the server gave it. */
    public final void useSavedLayout(int controllerType) {
        GameControlPanel panel = getPresenter();
        // The id comes from whichever layout the presenter now holds for the type: the keyboard
        // for 0, otherwise the handle. setControllerIds also resets fileUid to 0.
        setControllerIds(controllerType == 0 ? panel.keyboardController.getCurrent().id : panel.handleController.getCurrentHandle().id, controllerType);
    }

    public void hideControls() {
        uiVisible = false;
        if (keyboardRoot != null) {
            // Starting at index 1 leaves the first child of keyboardRoot as it is.
            // setControllerVisibility instead skips children by type.
            for (int i = 1; i < keyboardRoot.getChildCount(); i++) {
                keyboardRoot.getChildAt(i).setVisibility(View.GONE);
            }
        }
        if (ballPanel != null) {
            ballPanel.onControlsHidden();
        }
    }

    public void showControls() {
        // 显示
        uiVisible = true;
        if (keyboardRoot != null) {
            for (int i = 1; i < keyboardRoot.getChildCount(); i++) {
                keyboardRoot.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
        if (ballPanel != null) {
            ballPanel.onControlsShown();
        }
    }

    @Override
    public void adjustQualityFps() {
        FpsEnum fpsEnum = gameSession.getFrameRate().getFps();
        // 60 is used when the session has no frame-rate value.
        int fpsInt = 60;
        if (fpsEnum != null)
            fpsInt = fpsEnum.getValue();
        // 取出清晰度的值
        String rawQuality = gameSession.getQualityParam();
        // Quality is taken after the last "=", so a parameter such as "&q=12.5" gives 12.5. A text
        // that does not parse leaves the default 8.
        String[] qualityParts = rawQuality.split("=");
        String qualityText = qualityParts[qualityParts.length - 1];
        float qualityValue = 8;
        try {
            qualityValue = Float.parseFloat(qualityText);
        } catch (NumberFormatException e) {
            LogUtil.log("adjustQualityFps>>>error>>" + e.getMessage());
            System.out.println(e.getMessage());
        }
        LogUtil.d("adjustQualityFps", "resolution=" + gameSession.getResolutionParam() + "quality=" + qualityValue + " fps=" + fpsInt);
        // The first three characters are dropped, so "&s=1600x900" becomes "1600x900" and gives
        // width 1600 and height 900.
        String[] size = gameSession.getResolutionParam().substring(3).split("x");
        DisplaySettingsManager.getInstance().applyResolution(DisplaySettingsManager.getInstance().resolutionOf(gameConfig));
        DisplaySettingsManager.getInstance().applyRefreshRate(new RefreshRateBean(gameSession.getFrameRate().getFps().getMonitor()));

        player.sendUpdateVideoProp(qualityValue, Integer.valueOf(size[0]), Integer.valueOf(size[1]), fpsInt);
    }

    @Override
    public void setSomatosensoryMode(int mode) {
        this.somatosensory.setMode(mode);
    }

    @Override
    public void sendMouseMove(int x, int y) {

        // The casts to short wrap values outside the 16-bit range; 40000 becomes -25536.
        player.sendMouseMoveEvent((short) x, (short) y);
    }

    @Override
    public void onNetworkStats(long time, int first, int second) {

    }

    @Override
    public void changeMouseSensitivity(float sensitivity) {
        surfaceView.setMouseSensitivity(sensitivity);
        gameSession.setMouseSensitivity(sensitivity);
        PlaySettingsStore.getInstance().setMouseSensitivity(sensitivity);
        PrefsUtil.putFloat(this, "MOUSE_SENSITIVITY_VALUE", sensitivity);
    }

    public void hideHandlePanel() {
        // Refreshes the keyboard edit panel only.
        if (keyboardEditPanel != null) {
            keyboardEditPanel.refresh();
        }
    }

    public final void showKeyboardIfAllowed() {
        // 已连接实体键盘时不显示
        if (InputDeviceManager.getInstance().hasDeviceWithSource(InputDevice.SOURCE_KEYBOARD))
            return;
        if (gameConfig.getTogetherPlayMode() != 5) {
            keyboardToolbar.setKeyboardShown(true);
        }
    }

    public void showClientSwitchDialog() {
        // The top activity of the app's stack is used as the dialog's context. The dialog cannot
        // be cancelled, so its button is the only way out.
        Context topActivity = ActivityStack.getInstance().getTopActivity();
        final Dialog dialog = ConfirmDialogBuilder.createHintDialog(topActivity, topActivity.getString(R.string.game_switch_client),
                topActivity.getString(R.string.know), this::onDialogExit);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        DialogUtil.showDialog(dialog);
    }

    public final void onDialogExit(View view) {
        finishAndRemoveTask();
    }

    public void requestCloudExit() {
        // Asks for the cloud exit with confirmation already given.
        CloudExitEvent message = new CloudExitEvent();
        message.setConfirm(true);
        EventBus.getDefault().post(message);
    }

    public final void exitGame() {
        // Status 2 reaches onCloudPcStatusTypeEvent in this activity, which finishes it during the
        // post.
        foreground = false;
        CloudPcStatusEvent statusEvent = new CloudPcStatusEvent();
        statusEvent.setStatus(2);
        EventBus.getDefault().post(statusEvent);
    }

    @Override
    public void replay() {
        if (!initialized)
            return;

        delayHandler.postDelayed(this::restartPlay, 500);
    }

    @Override
    public void onVideoStats(VideoStats stats) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_adjust_screen_delete) {
            player.setRenderData(gameSession.getSavedRenderData());
            hideAdjustScreen();
        } else if (id == R.id.id_adjust_screen_reset) {
            player.setRenderData(gameSession.getDefaultRenderData());
            gameSession.saveRenderData(gameSession.getDefaultRenderData());
        } else if (id == R.id.id_adjust_screen_select) {
            hideAdjustScreen();
            gameSession.saveRenderData(player.getRenderData());
        } else if (id == R.id.id_use_guide_1) {
            guideImage1.setVisibility(View.GONE);
            guideImage2.setVisibility(View.VISIBLE);
        } else if (id == R.id.id_use_guide_2) {
            guideImage2.setVisibility(View.GONE);
            guideImage3.setVisibility(View.VISIBLE);
        } else if (id == R.id.id_use_guide_3) {
            guideImage3.setVisibility(View.GONE);
            guideImage4.setVisibility(View.VISIBLE);
        } else if (id == R.id.id_use_guide_4) {
            guideImage4.setVisibility(View.GONE);
            guideImage5.setVisibility(View.VISIBLE);
        } else if (id == R.id.id_use_guide_5) {
            guideImage5.setVisibility(View.GONE);
            guideImage6.setVisibility(View.VISIBLE);
        } else if (id == R.id.id_use_guide_6) {
            guideImage6.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
            ballPanel.setBallExpandVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showAdjustScreen() {
        adjustTipText.setVisibility(View.VISIBLE);
        adjustLayout.setVisibility(View.VISIBLE);
        if (gameSession.isFirstAdjust()) {
            gameSession.setFirstAdjust(false);
            gameSession.setInitialRenderData(player.getRenderData());
        }
        // 存起来
        gameSession.saveRenderData(player.getRenderData());
        // In ADJUST mode, touches on the surface change the render data instead of reaching the
        // game.
        surfaceView.setOperationMode(OperationMode.ADJUST);
        // 不可以点击
        setControllerVisibility(View.GONE);
    }

    /**
     * Puts the surface back into normal input mode and shows the controllers again.
     */
    public final void hideAdjustScreen() {
        adjustTipText.setVisibility(View.GONE);
        adjustLayout.setVisibility(View.GONE);
        surfaceView.setOperationMode(OperationMode.COMMOMN);
        setControllerVisibility(View.VISIBLE);
    }

    public final void updateMouseGuideText(TextView tvTitle, Dialog guideDialog, int mode) {
        String suffix = "指针模式";
        // The low three bits select the mode. Touch highlights the touch picture, and every other
        // mode counts as pointer.
        if ((mode & 7) == GamePlaySettingPanel.MOUSE_TYPE_TOUCH) {
            suffix = "触控模式";
            guideDialog.findViewById(R.id.id_dialog_mouse_touch_guide).setBackgroundResource(R.mipmap.dialog_mouse_touch_guide_active);
        } else {
            guideDialog.findViewById(R.id.id_dialog_mouse_pointer_guide).setBackgroundResource(R.mipmap.dialog_mouse_pointer_guide_active);
        }
        SpannableString whiteSpan = new SpannableString("您当前使用的是鼠标" + suffix);
        // The fixed sentence prefix is nine characters, so from index 9 to the end only the mode
        // name is colored and set to 60 px text.
        whiteSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#facd89")), 9, whiteSpan.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        whiteSpan.setSpan(new AbsoluteSizeSpan(60), 9, whiteSpan.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTitle.setText(whiteSpan);
    }

    public boolean areChildrenVisible() {
        // Returns false once any child other than the video surface is GONE. It returns true when
        // keyboardRoot is null or has no such child.
        if (keyboardRoot != null) {
            for (int i = 0; i < keyboardRoot.getChildCount(); i++) {
                View child = keyboardRoot.getChildAt(i);
                if (child instanceof YokaCaptureGLSurfaceView)
                    continue;
                if (child.getVisibility() == View.GONE)
                    return false;
            }
        }

        return true;
    }

    public boolean hasOverlayChildren() {
        // Returns true as soon as keyboardRoot holds any child other than the video surface.
        if (keyboardRoot != null) {
            for (int i = 0; i < keyboardRoot.getChildCount(); i++) {
                View child = keyboardRoot.getChildAt(i);
                if (child instanceof YokaCaptureGLSurfaceView)
                    continue;
                return true;
            }

            return false;
        }

        return false;
    }

    public void setVolume(int volume) {
        if (player != null)
            player.setVolume(volume);
    }

    public final void loadTipDialog() {
        // The tip is shown only for a code 0 response whose data has a positive id, and only while
        // the activity is not destroyed. Request failures are ignored.
        ApiManager.getInstance().getApiService().getTip().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                BaseHttpRes res = (BaseHttpRes) response.body();
                if (res != null && res.getCode() == 0 && res.getData() != null && ((TipRes) res.getData()).getId() > 0) {
                    TipRes data = (TipRes) res.getData();
                    if (!BaseGamePlayActivity.this.isDestroyed()) {
                        tipDialogHolder = new TipDialog(data);
                        tipDialogHolder.show(BaseGamePlayActivity.this);
                        tipDialogHolder.dialog.setOnDismissListener(this::onTipDismissed);
                    }
                }
            }

            // The holder is released and cleared when the dialog closes, so onDestroy has nothing
            // left to dismiss.
            public final void onTipDismissed(DialogInterface dialog) {
                if (tipDialogHolder != null) {
                    tipDialogHolder.release();
                    tipDialogHolder = null;
                }
            }

            @Override
            public void onFailure(Call call, Throwable e) {
            }
        });
    }

    public final void showBackAppOnlyMode() {
        ballPanel.showBackAppOnly();
    }

    /**
     * For a newly saved layout: its id becomes current, fileUid resets to 0, and the ball panel
     * shows the id.
     */
    public void setControllerIds(int id, int type) {
        controllerType = type;
        controllerId = id;
        fileUid = 0;
        ballPanel.setControllerId(id);
    }

    /**
     * Ignores a null bean or a negative id. The ids become the static current values, and the
     * layout is drawn by type with mode argument 0, compared with 1 in editController and 3 in the
     * preview.
     */
    public void applyController(MyControllerBean bean, int pendingSlot) {
        if (bean == null)
            return;
        if (bean.controllerID < 0)
            return;
        controllerId = bean.controllerID;
        controllerType = bean.controllerType;
        fileUid = bean.file_uid;
        ballPanel.setController(bean);
        ballPanel.setPendingSlot(pendingSlot);
        // Type 0 layouts go through updateController and type 1 layouts through showController.
        // Other types update the ids but draw nothing.
        if (bean.controllerType == 0)
            getPresenter().updateController(bean, pendingSlot, 0, null);
        else if (bean.controllerType == 1)
            getPresenter().showController(bean, pendingSlot, 0, null);


        //保存按键
        if (pendingSlot != 1)
            saveControllerId(bean);
        // Applying a layout always makes the controls visible, even if the user had hidden them.
        setControllerVisibility(View.VISIBLE);
    }

    /**
     * Draws the layout with mode argument 1 and opens the matching editor. The menu callback
     * receives pendingSlot, so the editor can tell a new layout from an existing one.
     */
    public void editController(MyControllerBean bean, int pendingSlot) {
        if (bean == null)
            return;
        // The edited id is cached for the editor.
        EditControllerCache.getInstance().setControllerId(bean.controllerID);
        ballPanel.clearMouseMode();
        controllerId = bean.controllerID;
        controllerType = bean.controllerType;
        fileUid = bean.file_uid;
        if (bean.controllerType == 0) {
            getPresenter().updateController(bean, pendingSlot, 1, null);
            keyboardEditPanel.show();
            keyboardEditPanel.setOnItemSelectedListener((type) -> onKeyboardMenuAction(pendingSlot, bean, type));
        } else if (bean.controllerType == 1) {
            getPresenter().showController(bean, pendingSlot, 1, null);
            handleEditPanel.show();
            handleEditPanel.setOnItemSelectedListener((type) -> onHandleMenuAction(pendingSlot, bean, type));
        }
    }

    /**
     * The preview overlay offers use (apply in the given slot), close (hide it and redraw the
     * current controller) or edit. The layout is drawn with mode argument 3 before the overlay is
     * shown.
     */
    public void showControllerPreview(MyControllerBean bean, int pendingSlot) {
        if (bean == null)
            return;
        overlayPanel.showControllerPreview(bean, pendingSlot, new ControllerActionListener() {
            @Override
            public void use() {
                configPanel.resetState();
                applyController(bean, pendingSlot);
            }

            @Override
            public void close() {
                getPresenter().hideHandle();
                reloadCurrentController();
            }

            @Override
            public void edit() {
                configPanel.resetState();
                EditControllerCache.getInstance().setControllerId(bean.controllerID);
                editController(bean, pendingSlot);
            }
        });
        if (bean.controllerType == 0)
            getPresenter().updateController(bean, pendingSlot, 3, null);
        else if (bean.controllerType == 1)
            getPresenter().showController(bean, pendingSlot, 3, null);
        overlayPanel.show();
    }

    public final void setScreeningState() {
        ballPanel.setScreenCastingState(gameConfig.isScreening());
    }

    public void clearPendingController() {
        // Clears the whole pending record used by isCurrentController.
        pendingControllerSetFlag = false;
        keyboardType = 0;
        pendingControllerId = 0;
    }

    public void onControllerBound(MyControllerBean bean, int result) {
        // Result 1 records the bean as the pending controller; any other result clears the record.
        if (result == 1) {
            pendingControllerSetFlag = true;
            keyboardType = bean.controllerType;
            pendingControllerId = bean.controllerID;
        } else {
            clearPendingController();
        }
    }

    public void loadBindKey() {
        // Fetches the controller bound to this game. Failure clears the pending record, and
        // success fills it from the response.
        ApiManager.getInstance().getApiService().getBindKeyboard(String.valueOf(gameId)).enqueue(new ResultCallback() {
            @Override
            public void onFailure(ApiError error) {
                clearPendingController();
            }

            public void onBindKeyLoaded(BindKeyModel model) {
                BindKeyModel.BindKeyData data = model.data;
                // The id, the type and the bound flag come from the same response, so
                // isCurrentController matches against one server record.
                pendingControllerId = data.keyboardId;
                keyboardType = data.keyboardType;
                pendingControllerSetFlag = data.is_bind_keyboard;
            }

            @Override
            public void onSuccess(BaseModel model) {
                onBindKeyLoaded((BindKeyModel) model);
            }
        });
    }

    @Override
    public void onClipTextReceived(long startTime, String[] text) {
        lastTimestamp = startTime;
        tempTextMap.put(startTime, text);
    }

    public void routeToBuy() {
        EventBus.getDefault().post(new RouteRequest("/buy"));
    }

    /**
     * Can run again after setup, for forced tcp or a resolution change. The session is created on
     * the first call and only updated on later ones. Every call copies the controller ids from the
     * config, replacing any layout chosen since.
     */
    public void applyConfig(GamePlayConfigBean data) {
        gameConfig = data;
        reconnect = data.isReconnect();
        if (gameSession == null) {
            gameSession = new GameSession(gameConfig.getAreaName(),
                    gameConfig.getmId(), gameConfig.getGameInfo(), gameConfig.getGameAccount(),
                    reconnect);
        } else {
            gameSession.setAreaName(gameConfig.getAreaName());
            gameSession.setMId(gameConfig.getmId());
            gameSession.setGameInfo(gameConfig.getGameInfo());
        }

        // A fresh session turns the stored voice flag off, so buildPlayUrl sends mic=0 until
        // permission is granted again.
        if (!reconnect) {
            PrefsUtil.putBoolean(this, "voice_on_black", false);
        }

        gameSession.setLanIp(gameConfig.getLanIp());

        gameSession.setConnectTime(gameConfig.getConnectTime());
        gameId = gameConfig.getGameId();
        mouseMode = gameConfig.getMouseMode();

        controllerId = gameConfig.getKeyboard();
        controllerType = gameConfig.getKeyboardType();
        fileUid = gameConfig.getKeyboradUserId();

        gameIpInfo = gameConfig.getGameIpInfo();
        gameName = gameConfig.gameName;
        // Without stream address data nothing can be built, so the task is removed and the method
        // returns before touching the transport or the URL.
        if (gameIpInfo == null) {
            finishAndRemoveTask();
            return;
        }

        String transmitMode = gameConfig.getTransmitMode();
        // Entry 1 of the static map is shared by every session. Forced tcp replaces the configured
        // mode there.
        if (forceTcp) {
            GameSession.TRANSMIT_MODES.put(1, "tcp");
        } else {
            GameSession.TRANSMIT_MODES.put(1, transmitMode);
        }
        playMode = data.getPlayMode();
        buildPlayUrl();
        LogUtil.log("initPlayData>>>playUrl>>" + maskToken(playUrl));
    }

    public void bindHangUpListener() {
        // Fetched once at creation. A failure counts as automatic hang-up (0, 0, true), which
        // schedules no hint.
        HangUpApi api = ApiManager.getInstance().getRetrofit().create(HangUpApi.class);
        api.getHangUpState().enqueue(new ResponseCallback() {
            @Override
            public void onFailure(ApiError failResult) {
                super.onFailure(failResult);
                // 接口失败时按自动处理
                hangUpState = new HangUpStateRes(0, 0, true);
            }

            @Override
            public void onSuccess(Object result) {
                onHangUpState((HangUpStateRes) result);
            }
        });
    }

    /**
     * Automatic states are only stored. A manual state updates the panel and restarts the hint
     * timer: any pending hint is cancelled, and remaining seconds become milliseconds, so 90
     * seconds fires after 90000 ms.
     */
    public void onHangUpState(HangUpStateRes hangUp) {
        hangUpState = hangUp;
        if (hangUp.isAuto()) return;
        if (ballPanel != null) ballPanel.setHangUpState(hangUp);
        if (dismissHandler != null) dismissHandler.removeCallbacksAndMessages(null);
        else dismissHandler = new Handler(Looper.getMainLooper());
        dismissHandler.postDelayed(this::showHangUpHint, hangUp.getRemaining_time() * 1000L);
    }

    /**
     * Shows the hint once, clears the panel's hang-up state, and nulls dismissHandler so the idle
     * watchdog can prompt again.
     */
    public final void showHangUpHint() {
        String title = "提示";
        String content = "当前设置的挂机时间段已到，如需下机请手动下机。";
        new HintDialog(new HintDialogBean(title, content), BaseGamePlayActivity::onHintConfirm).
                show(BaseGamePlayActivity.this);
        if (ballPanel != null) ballPanel.setHangUpState(null);
        dismissHandler = null;
    }

    private static void onHintConfirm(View view) {

    }

    /**
     * The alpha applies to every child except the video surface. alphaValue 20 gives 0.8 and 100
     * makes the controls invisible.
     */
    public void updateAlphaOfOverlay() {
        for (int i = 0; i < keyboardRoot.getChildCount(); i++) {
            View overlayView = keyboardRoot.getChildAt(i);
            if (overlayView instanceof YokaCaptureGLSurfaceView)
                continue;

            overlayView.setAlpha((100 - alphaValue) / 100.0f);
        }
    }

    public void showAlphaDialog() {
        // The dialog is built once and reused, so the slider keeps its position between openings.
        if (alphaDialog != null && alphaDialog.isShowing())
            return;

        if (alphaDialog == null) {
            alphaDialog = new AlertDialog.Builder(this).create();
            View rootView = LayoutInflater.from(this).inflate(R.layout.layout_change_alpha, null);
            alphaSeekBar = rootView.findViewById(R.id.id_seekbar);
            alphaText = rootView.findViewById(R.id.tv_progress);
            // The starting value comes from preferences, default 20, the same value resetAlpha
            // writes.
            alphaValue = PrefsUtil.getInt(this, "CURRENT_KEY_ALPHA", 20);
            alphaText.setText(alphaValue + "%");
            alphaSeekBar.setProgress(alphaValue);
            alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The alpha is applied only when the drag ends. During the drag, only the
                    // percentage label follows.
                    updateAlphaOfOverlay();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    alphaValue = progress;
                    alphaText.setText(alphaValue + "%");
                }
            });
            alphaDialog.setView(rootView);
            // The dialog spans the width at the bottom of the screen, with no dimming and a
            // transparent window, so the game stays visible while the alpha is set.
            Window window = alphaDialog.getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            window.setDimAmount(0);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        DialogUtil.showDialog(alphaDialog);
    }

    /**
     * True only when the pending flag is set and both the id and the type match the bean.
     */
    public boolean isCurrentController(MyControllerBean bean) {
        return pendingControllerSetFlag &&
                pendingControllerId == bean.controllerID &&
                keyboardType == bean.controllerType;
    }

    /**
     * Shows the mask with the first guide image. onClick then steps through the six images, which
     * is why the ball's expand view is hidden until the last one.
     */
    public final void showUseGuide() {
        ballPanel.setBallExpandVisibility(View.GONE);
        maskLayout = findViewById(R.id.id_mask);
        maskLayout.setVisibility(View.VISIBLE);
        guideImage1 = findViewById(R.id.id_use_guide_1);
        guideImage2 = findViewById(R.id.id_use_guide_2);
        guideImage3 = findViewById(R.id.id_use_guide_3);
        guideImage4 = findViewById(R.id.id_use_guide_4);
        guideImage5 = findViewById(R.id.id_use_guide_5);
        guideImage6 = findViewById(R.id.id_use_guide_6);
        guideImage1.setOnClickListener(this);
        guideImage2.setOnClickListener(this);
        guideImage3.setOnClickListener(this);
        guideImage4.setOnClickListener(this);
        guideImage5.setOnClickListener(this);
        guideImage6.setOnClickListener(this);
    }

    public boolean isControllerBound(int type) {
        return getPresenter().isSelected(type);
    }

    /**
     * Config mode 2 maps to touch (4); everything else maps to pointer (1).
     */
    public final int defaultMouseMode() {
        if (mouseMode == 1)
            return GamePlaySettingPanel.MOUSE_TYPE_POINTER;
        if (mouseMode == 2)
            return GamePlaySettingPanel.MOUSE_TYPE_TOUCH;
        return GamePlaySettingPanel.MOUSE_TYPE_POINTER;
    }

    public final void hideKeyboardFrame() {
        ballPanel.onControlsHidden();
        findViewById(R.id.fl_keyboard).setVisibility(View.GONE);
    }

    public final void saveControllerId(MyControllerBean bean) {
        // Reports the controller in use to the server. Both the success and failure callbacks are
        // empty.
        ControllerIdRequest input = new ControllerIdRequest();
        input.id = bean.controllerID;

        ApiManager.getInstance().getApiService().reportUsedController(input).enqueue(new ResultCallback() {
            @Override
            public void onFailure(ApiError result) {

            }

            @Override
            public void onSuccess(BaseModel result) {

            }
        });
    }

    /**
     * The dialog closes itself after four seconds, showing the seconds left each second. Closing
     * it in any way cancels and nulls the timer. The given mode is applied to the surface at the
     * end, whether or not the user reads the dialog.
     */
    public final void showMouseGuideDialog(int mode) {
        Dialog guideDialog = new Dialog(this);
        guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guideDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);//dialog的背景
        guideDialog.setContentView(R.layout.dialog_mouse_guide);
        updateMouseGuideText(guideDialog.findViewById(R.id.dialog_mouse_title), guideDialog, mode);
        guideDialog.findViewById(R.id.dialog_mouse_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
            }
        });
        guideDialog.setCanceledOnTouchOutside(false);
        DialogUtil.showDialog(guideDialog);
        final TextView timeText = guideDialog.findViewById(R.id.dialog_mouse_time);
        // The timer is only created when none exists. With a timer left from an earlier dialog,
        // the callbacks keep pointing at that earlier dialog.
        if (autoHideTimer == null)
            autoHideTimer = new CountDownTimer(4000, 1000) {
                // Timer callbacks are routed through HandlerUtil, and each checks that the dialog
                // is still showing and the activity is not finishing.
                public void onTick(final long millisUntilFinished) {
                    HandlerUtil.run(new Runnable() {
                        public void run() {
                            if (guideDialog.isShowing() && !isFinishing())
                                timeText.setText((millisUntilFinished / 1000) + "s");
                        }
                    });
                }

                public void onFinish() {
                    HandlerUtil.run(new Runnable() {
                        public void run() {
                            if (guideDialog.isShowing() && !isFinishing()) {
                                timeText.setText("0s");
                                guideDialog.dismiss();
                            }
                        }
                    });
                }
            };

        autoHideTimer.start();

        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (autoHideTimer != null) {
                    autoHideTimer.cancel();
                    autoHideTimer = null;
                }
            }
        });
        LogUtil.d("鼠标模式", "mouseMode " + mode);
        surfaceView.setMouseMode(mode);
    }

    @Override
    public void setControllerVisibility(int visibility) {
        for (int i = 0; i < keyboardRoot.getChildCount(); i++) {
            View child = keyboardRoot.getChildAt(i);
            if (child instanceof YokaCaptureGLSurfaceView)
                continue;

            child.setVisibility(visibility);
        }

        if (visibility == View.GONE) {
            // 隐藏时松开手柄的所有按键
            if (gamepadState != null) {
                player.sendControllerInput(false, gamepadState.activeMask, gamepadState.controllerIndex, gamepadState.buttonFlags,
                        gamepadState.leftTrigger, gamepadState.rightTrigger,
                        gamepadState.leftStickX, gamepadState.leftStickY,
                        gamepadState.rightStickX, gamepadState.rightStickY, GamepadKind.X360);
            }
        }

        if (keyboardToolbar.showing) {
            keyboardToolbar.setKeyboardShown(false);
        }

        ballPanel.clearMouseMode();

        PrefsUtil.putBoolean(this, "RECONNECT_KEYBOARD_VISIBLE", visibility == View.VISIBLE);
    }

    public void reloadCurrentController() {
        // The ball panel's bean is overwritten with the static current ids and re-applied in slot
        // 1. Without a ball panel or a bean, applyController gets null and does nothing.
        MyControllerBean bean = ballPanel != null ? ballPanel.getController() : null;
        if (bean != null) {
            bean.file_uid = fileUid;
            bean.controllerID = controllerId;
            bean.controllerType = controllerType;
        }

        applyController(bean, 1);
    }

    public void restoreKeyboardIfNeeded() {
        // On reconnect, controls hidden in the earlier session are hidden again when a controller
        // exists. The flag is then reset to true, so this runs only once.
        if (reconnect) {
            boolean visibility = PrefsUtil.getBoolean(this, "RECONNECT_KEYBOARD_VISIBLE", true);

            if (controllerType != -1 && controllerId != -1 && !visibility) {
                setControllerVisibility(View.GONE);
                PrefsUtil.putBoolean(this, "RECONNECT_KEYBOARD_VISIBLE", true);
            }
        }
    }

    public void copyToPlayer(String text) {
        // Sends the text to the stream directly, with no check of clipText or enableColp.
        player.copyClipText(text);
        Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
    }

    public void resetHandle() {
        if (handleEditPanel != null) {
            handleEditPanel.refresh();
        }
    }

    public void postPlayerCopy(final String text) {
        // Moves the copy onto the main thread, since onPlayerCopy shows a toast.
        HandlerUtil.run(() -> onPlayerCopy(text));
    }

    public final void onPlayerCopy(String text) {
        try {
            // Skipped when the player is gone, when the text equals the last exchanged text (an
            // echo of onYokaClipCopyText), or when clipboard sharing is off.
            if (player == null || TextUtils.equals(text, clipText) || !enableColp)
                return;
            clipText = text;
            player.copyClipText(text);

            Toast.makeText(this, ResUtil.getString(R.string.paste_reminder), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.log("playerCopyText>>>error>>" + e.getMessage());
            LogUtil.e(e);
        }
    }

    /**
     * With isResolutionSwitch set, 1600x900 is stored and the URL rebuilt. The stream uses it on its next start.
     */
    public void changeResolution(boolean reset, boolean isResolutionSwitch) {
        // The stream does not restart here: the rebuilt URL takes effect on the next start.
        ballPanel.setupReturnButton(reset);
        if (isResolutionSwitch) {
            gameSession.setResolutionParam("&s=1600x900");
            PlaySettingsStore.getInstance().setResolution("&s=1600x900");
            applyConfig(gameConfig);
        }
    }

    public void showVisitorOverlay(View.OnClickListener listener, boolean isResolutionSwitch) {
        // forceTcp is set in every case, but it changes the URL only on the next applyConfig,
        // which runs here only when isResolutionSwitch is true.
        ballPanel.showVisitorView(listener);
        forceTcp = true;
        if (isResolutionSwitch) {
            gameSession.setResolutionParam("&s=1600x900");
            PlaySettingsStore.getInstance().setResolution("&s=1600x900");
            applyConfig(gameConfig);
        }
    }

    public void notifyConfigToggled(boolean expand) {
        getPresenter().onConfigToggled(expand);
    }

    /**
     * Passes keyboard text to the keyboard edit panel.
     */
    public void sendKeyboardText(KeyBoardModel.KeyBoardTextBean keyBoardTextBean) {
        keyboardEditPanel.updateText(keyBoardTextBean);
    }

    /** Opens the controller library panel. */
    @Override
    public void showKeyboardConfig(int controllerType) {
        // The controllerType argument is not used.
        configPanel.initView();
    }

    /** Starts a manual hang-up on the server; its window then holds as a server-started one does. */
    public void startHangUp() {
        HangUpApi api = ApiManager.getInstance().getRetrofit().create(HangUpApi.class);
        // The returned state follows the same path as the state fetched at creation. A failure
        // shows the server's message.
        api.startHangUp().enqueue(new ResponseCallback<HangUpStateRes>() {
            @Override
            public void onSuccess(HangUpStateRes state) {
                onHangUpState(state);
            }

            @Override
            public void onFailure(ApiError error) {
                Toast.makeText(BaseGamePlayActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Puts the on-screen mouse buttons (left, right, middle, wheel up and down) over the game, or takes them off. */
    public void setMouseEditMode(boolean on) {
        // Any earlier row is removed first, so repeated calls never stack rows.
        if (mouseKeys != null) {
            keyboardRoot.removeView(mouseKeys);
            mouseKeys = null;
        }
        if (!on) {
            return;
        }
        LinearLayout keys = new LinearLayout(this);
        // The names array is read by the same index as codes, so it needs at least five entries.
        String[] names = getResources().getStringArray(R.array.mouse_keys);
        int[] codes = {10000, 10001, 10004, 10002, 10003};
        for (int i = 0; i < codes.length; i++) {
            TextView key = new TextView(this);
            key.setText(names[i]);
            key.setTextColor(Color.WHITE);
            key.setBackgroundResource(R.drawable.selector_handle_base);
            key.setPadding(24, 16, 24, 16);
            int code = codes[i];
            // Only ACTION_DOWN and ACTION_UP are forwarded, as press and release through
            // inputKeyboard. Wheel codes therefore scroll once per press. Returning true keeps the
            // touches from reaching views underneath.
            key.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(event.getAction() == MotionEvent.ACTION_DOWN);
                    inputKeyboard(event.getAction() == MotionEvent.ACTION_DOWN, code);
                }
                return true;
            });
            keys.addView(key);
        }
        // The row is centered at the bottom of keyboardRoot and kept in mouseKeys so the next call
        // can remove it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        keyboardRoot.addView(keys, params);
        mouseKeys = keys;
    }
}
