/*
 * Plays a rewarded video ad full screen from static fields the caller fills before launch: the
 * bid, reward info, slot, listener, and a local file or stream URL. onCreate checks the input,
 * builds the views, binds the ad text and slot config, and wires the listeners, but the player is
 * only created once the TextureView surface is available. While the video plays, a countdown
 * updates the skip text and grants the reward once, when the play position reaches the reward time
 * or the video completes. Taps, shakes and the skip button lead to deeplinks, landing pages,
 * downloads or closing. playState and rewardTriggered are shared across all these paths.
 */
package com.bririvan.sdk.ads.ui;

import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bririvan.sdk.common.base.BaseActivity;

import java.io.File;
import java.util.List;

import adsdk.core.lib.api.ad.reward.RewardVideoAd;
import adsdk.core.lib.api.device.DeviceUtils;
import adsdk.core.lib.api.request.AdSlot;
import adsdk.core.lib.callback.RewardCallback;
import adsdk.core.lib.config.SdkConfig;
import adsdk.core.lib.download.DownloadListener;
import adsdk.core.lib.interaction.ClickHandler;
import adsdk.core.lib.interaction.PlaybackEvents;
import adsdk.core.lib.interaction.ShakeDetector;
import adsdk.core.lib.interaction.ShakeGuide;
import adsdk.core.lib.manager.ConfigManager;
import adsdk.core.lib.module.dialog.SkipDialog;
import adsdk.core.lib.module.response.AdResponse;
import adsdk.core.lib.module.response.ConfigResponse;
import adsdk.core.lib.module.reward.RewardInfo;
import adsdk.core.lib.report.RewardVerifier;
import adsdk.core.lib.report.ThirdPartyTracker;
import adsdk.core.lib.stats.EventReporter;
import adsdk.core.lib.track.ClickTrackInfo;
import adsdk.core.lib.util.FileUriUtils;
import adsdk.core.lib.util.ImageLoader;
import adsdk.core.lib.util.LogUtils;
import adsdk.core.lib.util.PausableCountDownTimer;
import adsdk.core.lib.util.ResourceUtils;
import adsdk.core.lib.util.SafeClickListener;
import adsdk.core.lib.util.ViewUtils;

/**
 * 激励视频播放器的activity
 */
public class RewardVideoPlayActivity extends BaseActivity implements TextureView.SurfaceTextureListener {
    /**
     * Passed to ShakeDetector in setupListeners when the device is in portrait.
     */
    public static int shakeSensitivity = 50;//摇一摇灵敏度(默认)
    /**
     * Used instead of shakeSensitivity when the device is not in portrait.
     */
    public static int fallbackShakeSensitivity = 50;//摇一摇灵敏度(备用)
    /**
     * Static, so it must be set before the activity starts; onDestroy clears it. It supplies the
     * reward time, and bindAdData uses its slot id for the config lookup.
     */
    public static RewardInfo rewardInfo;//激励信息
    /**
     * Receives every playback, click, reward, skip and error callback; onDestroy clears it, and
     * most call sites check it for null first.
     */
    public static RewardVideoAd.RewardVideoAdListener adListener;//激励视频回调
    /**
     * Required by onCreate, which closes the activity without it; onDestroy clears it.
     */
    public static AdResponse.SeatBid.Bid adInfo;//广告信息

    /**
     * Passed to every EventReporter show and click report.
     */
    public static AdSlot adSlot;//广告位
    /**
     * Passed to ShakeGuide to show the guide and to decide whether a shake counts as a click.
     */
    public static int placementId;
    /**
     * Used by initPlayer only when localVideoFile is missing or cannot be turned into a URI.
     */
    public static String videoUrl;//广告资源(在线)
    /**
     * Preferred over videoUrl when the file exists; closeActivity clears it.
     */
    public static File localVideoFile;//广告资源(本地)
    /**
     * Sent with the video start report in onPrepared, exposed through getPlayStartTime, and reset
     * to 0 in onDestroy.
     */
    public static long playStartTime; //上报视频开始播放时使用的时间

    /**
     * Created in bindAdData with the screen size in dp. Touch handlers write touch positions into
     * it, the shake listener marks shakes on it, and click reports read it.
     */
    public ClickTrackInfo trackInfo;//监测信息
    /**
     * Holds the material's image URL. It is preloaded when playback starts and shown as the cover
     * after completion.
     */
    public String trackingUrl = "";//视频播放完成后展示的封面图链接
    /**
     * Makes grantReward run at most once per play, whether a countdown tick or completion reaches
     * it first; closeActivity resets it.
     */
    public boolean rewardTriggered = false; //标记激励是否已触发
    /**
     * Matched against a slot config's ad type in bindAdData and passed to ShakeGuide. onCreate
     * switches it to 70001 when the device is not in portrait.
     */
    public int adTypeCode = 10002;//标记当前广告的类型
    /**
     * onPause and onResume act only in state 11, and the skip button closes at once only in state
     * 12.
     */
    public int playState = 10;//当前视频播放状态(默认是10待播放状态,播放开始时为 11播放中, 播放完成12, 播放异常13)
    /**
     * Read from the matching slot config in bindAdData; grantReward branches on it.
     */
    public int rewardMode = 0;//激励模式 (0表示任务回调, 否则为激励互动)

    /**
     * Set when the shake guide is closed, so resumeShakeSensor stays inert after the sensor has
     * been released.
     */
    public boolean shakeClosed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs after the base class setup so that context and activity are usable by the steps
        // below.
        super.onCreate(savedInstanceState);
        //有效性检测
        if (null == adInfo || (localVideoFile == null && TextUtils.isEmpty(videoUrl))) {
            reportError("" + (adInfo == null) + (localVideoFile == null) + (videoUrl == null));
            finish();
            return;
        }

        // Must run before bindAdData, because the slot config lookup there matches on adTypeCode.
        if (!DeviceUtils.isPortrait(this)) {
            adTypeCode = 70001;
        }

        // Views must exist before bindAdData and setupListeners dereference them. Registering the
        // surface listener here is what later starts playback.
        initViews();

        bindAdData();

        setupListeners();
    }

    public static long getPlayStartTime() {
        return playStartTime;
    }

    @Override
    public void onDestroy() {
        // Releases the shake sensor and drops the static ad references so a later launch cannot
        // pick up this ad's bid, reward info or listener.
        super.onDestroy();
        releaseShakeSensor();
        //资源置空
        if (null != rewardInfo) {
            rewardInfo = null;
        }
        if (null != adInfo) {
            adInfo = null;
        }
        if (null != adListener) {
            adListener = null;
        }
        playStartTime = 0L;
        ImageLoader.clear(this);
    }

    //严禁点击返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key press so the ad cannot be left with back; all other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtils.error("=====onPause(),播放状态 = " + playState + " ,陀螺仪是否关闭= " + shakeClosed);
        // The sensor is paused in every state, but playback is paused only while playing (state
        // 11), which also pauses the countdown.
        pauseShakeSensor();
        if (playState == 11) {
            pausePlayback();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtils.debug("视频播放器->TextureView 可用,可以开始播放视频,width= " + width + ", height= " + height);
        // The player is built here because its Surface wraps this SurfaceTexture. initPlayer
        // releases any earlier player, so a texture that becomes available again gets a fresh
        // player.
        initPlayer();
        //封面图尺寸与视频画面保持一致
        if (coverImage != null && width > 0 && height > 0) {
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            coverImage.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Nulling the field turns later pause and resume calls into no-ops.
     */
    public final void releaseShakeSensor() {
        if (shakeSensor != null) {
            shakeSensor.release();
            shakeSensor = null;
        }
    }

    public static RewardVideoAd.RewardVideoAdListener getAdListener() {
        return adListener;
    }

    /**
     * Nulling the field turns startPlayback, pausePlayback and the play-toggle tap into no-ops
     * until initPlayer runs again.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public final void pauseShakeSensor() {
        if (shakeSensor != null) {
            shakeSensor.pause();
        }
    }

    /**
     * Resumes the sensor unless the user closed the shake guide, which releases the sensor for the
     * rest of the session.
     */
    public final void resumeShakeSensor() {
        if (!shakeClosed) {
            if (shakeSensor != null) {
                shakeSensor.resume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.error("=====onResume(),播放状态= " + playState + " ,陀螺仪是否关闭= " + shakeClosed);
        // The sensor resumes first; playback resumes only in state 11, so the first onResume
        // (state 10) leaves the start to onPrepared, and a completed video (state 12) is not
        // restarted.
        resumeShakeSensor();
        //播放开始后才需要恢复
        if (playState == 11) {
            startPlayback();
        }
    }

    /**
     * Must run after initPlayer has assigned a new mediaPlayer; each player created by a retry
     * gets its own listeners here.
     */
    public final void setupPlayerListeners() {
        //视频准备就绪
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            //准备完成的回调(准备播放之前)
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Picks the countdown by source: a local file uses the pausable timer, a stream
                // uses the one-second Handler ticker. Setting state 11 after start lets onPause
                // and onResume take over from here.
                PlaybackEvents.onPlayerState("");
                //启动视频
                if (null != mp) {
                    //开始倒计时
                    if (usingLocalVideo) {
                        startCountDownTimer(mp.getDuration());
                    } else {
                        startCountdown(mp, mp.getDuration());
                    }
                    //开始播放
                    mp.start();
                    playState = 11;

                    //隐藏加载图
                    ViewUtils.hide(loadingLayout);

                    //显示声音按钮
                    ViewUtils.show(soundSwitch);

                    //激励视频播放开始(播放开始后才回调)
                    if (getAdListener() != null) {
                        getAdListener().onAdShow();
                    }
                    //数据上报——>视频广告播放开始
                    EventReporter.reportShow(context, adSlot, "");
                    //第三方数据上报->视频广告开始播放事件
                    ThirdPartyTracker.reportVideoStart(context, playStartTime, adInfo, "");

                    // Preloading lets the cover appear quickly when the video completes.
                    if (!TextUtils.isEmpty(trackingUrl)) {
                        //预加载封面图
                        ImageLoader.preload(context, trackingUrl);
                    }
                    //根据声音按钮状态设置音量
                    try {
                        if (soundSwitch.isChecked()) {
                            mp.setVolume(0, 0);
                        } else {
                            mp.setVolume(1.0f, 1.0f);
                        }
                    } catch (Throwable th) {
                        //出现异常时隐藏声音按钮
                        ViewUtils.hide(soundSwitch);
                    }
                }
            }
        });

        //视频播放完成
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PlaybackEvents.onPlayerState("");
                //更新状态(视频播放完成)
                playState = 12;

                // Stops the countdown so no tick can try to grant the reward again.
                releaseCountdown();

                //隐藏声音按钮
                if (null != soundSwitch) {
                    soundSwitch.setClickable(false);
                    ViewUtils.hide(soundSwitch);
                }
                //清空倒计时文字
                if (skipText != null) {
                    skipText.setText("");
                }
                // Grants the reward at completion if no tick reached the reward time first, for
                // example a reward time of 30 s on a 15 s video. This happens only when a listener
                // is set.
                if (getAdListener() != null) {
                    //激励尚未触发时触发激励
                    if (!rewardTriggered) {
                        rewardTriggered = true;
                        grantReward();
                    }
                    //播放完成回调
                    getAdListener().onVideoComplete();
                }

                //释放资源
                releasePlayer();

                //播放完成后加载封面图
                ImageLoader.loadCover(context, trackingUrl, coverImage,
                        new ImageLoader.LoadCallback() {
                            @Override
                            public boolean onFailed(String errorMessage) {
                                LogUtils.debug("");
                                return true;
                            }

                            @Override
                            public boolean onSuccess() {
                                LogUtils.debug("");
                                //显示封面图，隐藏视频
                                ViewUtils.show(coverImage);
                                ViewUtils.hide(videoView);
                                //绑定点击事件
                                bindTouchListener(coverImage);
                                return false;
                            }
                        });
            }
        });

        //播放异常回调
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //特殊错误重试
                if (what == -38 && retryCount < 3) {
                    LogUtils.error(retryCount + "次, " + "what = " + what + " ,extra = " + extra);
                    retryCount++;
                    //重新创建播放器并加载
                    initPlayer();
                } else {
                    //播放错误处理
                    reportError(what + " ,extra = " + extra);
                }
                // Returning true means the completion listener is not called after an error.
                return true;//抑制默认处理
            }
        });
    }

    /**
     * Shared by the video view and the cover. ACTION_DOWN returns true so that ACTION_UP reaches
     * this listener; other actions are not consumed.
     */
    public final void bindTouchListener(final View touchView) {
        if (touchView == null) {
            return;
        }
        //视频播放与暂停事件
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //点击位置坐标
                        ClickHandler.onTouchDown(context, trackInfo, motionEvent);
                        return true;
                    case MotionEvent.ACTION_UP:
                        ClickHandler.onTouchUp(context, trackInfo, motionEvent, getAdInfo(), false, "");
                        // The deeplink is tried first. Result 1 counts as failure and falls back
                        // to the landing page or click URL; with neither, the tap toggles play and
                        // pause.
                        if (!TextUtils.isEmpty(getAdInfo().getDeeplink())) {//判断deeplink链接是否为空(Deeplink)
                            LogUtils.info("视频播放器->视频被点击,即将通过deeplink打开app");
                            int result = ClickHandler.openDeeplink(activity, getAdInfo());
                            if (result == 1) {
                                //Deeplink打开失败时打开H5
                                if (!TextUtils.isEmpty(getAdInfo().getLandingPageUrl()) || !TextUtils.isEmpty(getAdInfo().getClickUrl())) {
                                    handleVideoClick();
                                } else {
                                    //H5也无法打开时切换播放状态
                                    LogUtils.error("视频播放器->打开Deeplink失败时,打开H5发现url为空,H5也打开失败.");
                                    if (mediaPlayer != null) {
                                        if (mediaPlayer.isPlaying()) {//暂停
                                            pausePlayback();
                                        } else {//开始播放
                                            startPlayback();
                                        }
                                    } else {
                                        LogUtils.error("视频播放器->mediaPlayer为空,视频点击事件无法处理");
                                    }
                                }
                            } else {
                                //回调点击
                                if (getAdListener() != null) {
                                    getAdListener().onAdClick();
                                }
                                //点击事件上报
                                EventReporter.reportClick(context, adSlot, "");
                                //第三方监测上报点击事件
                                if (null != trackInfo) {
                                    ThirdPartyTracker.reportClick(context, getAdInfo(), trackInfo, "");
                                }
                            }
                        } else {//无Deeplink时
                            // Without a deeplink, a landing page or click URL opens the H5 page;
                            // otherwise the tap toggles play and pause.
                            if (!TextUtils.isEmpty(getAdInfo().getLandingPageUrl()) || !TextUtils.isEmpty(getAdInfo().getClickUrl())) {
                                handleVideoClick();
                            } else {
                                //无H5时切换播放状态
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        pausePlayback();
                                    } else {
                                        startPlayback();
                                    }
                                } else {
                                    LogUtils.error("视频播放器->mediaPlayer为空,无法处理视频点击事件");
                                }
                            }
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * Counts -38 retries for the whole lifetime of the activity; only onError changes it.
     */
    public int retryCount = 0;

    /**
     * The isPlaying guard makes repeated calls harmless. Both countdown kinds are resumed, but
     * only the one started in onPrepared is non-null.
     */
    public final void startPlayback() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            //继续计时(计算剩余时间)
            if (countDownTimer != null) {
                countDownTimer.resume();
            }
            //恢复进度更新
            if (progressHandler != null && progressTicker != null) {
                // Re-posting is needed because the ticker stops rescheduling itself as soon as it
                // sees the player paused.
                progressHandler.post(progressTicker);
            }
            //隐藏暂停图标
            ViewUtils.hide(pauseButton);
            PlaybackEvents.onPlayToggle("");
        }
    }

    /**
     * Mirrors startPlayback: pauses the timer and removes the pending ticker so the remaining time
     * freezes while the pause icon shows.
     */
    public final void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            //暂停计时
            if (countDownTimer != null) {
                countDownTimer.pause();
            }
            //停止进度更新
            if (progressHandler != null && progressTicker != null) {
                progressHandler.removeCallbacks(progressTicker);
            }
            //显示暂停图标
            ViewUtils.show(pauseButton);
            PlaybackEvents.onPlayToggle("");
        }
    }

    /**
     * releaseCountdown sets this to null; startCountdown creates a new one if needed.
     */
    public Handler progressHandler = new Handler();
    public Runnable progressTicker;

    //本地视频使用计时器倒计时
    public final void startCountDownTimer(long totalDuration) {
        (countDownTimer = new PausableCountDownTimer(totalDuration) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 14,500 ms remaining shows "14".
                long remainingSeconds = millisUntilFinished / 1000L;
                if (remainingSeconds >= 0L && skipText != null) {
                    skipText.setText("" + remainingSeconds + "");
                }
                //播放进度到达激励时间点时触发激励
                if (!rewardTriggered
                        && mediaPlayer != null
                        && getRewardInfo() != null && getAdListener() != null
                        && mediaPlayer.getCurrentPosition() / 1000
                        >= getRewardInfo().getRewardTime()) {
                    rewardTriggered = true;
                    grantReward();
                }
            }

            @Override
            public void onFinish() {
            }
        }).start();
    }

    /**
     * Used for streams. It needs a positive duration; otherwise no countdown runs and the reward
     * can only come at completion.
     */
    public final void startCountdown(final MediaPlayer mediaPlayer, final long mediaPlayerDuration) {
        try {
            //初始化进度条和计时器
            if (mediaPlayerDuration > 0) {
                //设置初始值
                if (progressHandler == null) progressHandler = new Handler();

                progressTicker = new Runnable() {
                    @Override
                    public void run() {
                        // Returning without rescheduling ends the loop while paused; startPlayback
                        // posts the ticker again.
                        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                            return;
                        }

                        // For a 30,000 ms video at position 12,400 ms, 17,600 ms remain and the
                        // text shows "17".
                        long elapsedMillis = mediaPlayer.getCurrentPosition();
                        long remainingMillis = mediaPlayerDuration - elapsedMillis;
                        long remainingSeconds = remainingMillis / 1000L;

                        //更新剩余时间
                        if (remainingSeconds >= 0) {
                            if (skipText != null) {
                                skipText.setText("" + remainingSeconds + "");
                            }

                            //播放进度到达激励时间点时触发激励
                            if (!rewardTriggered && getRewardInfo() != null
                                    && getAdListener() != null
                                    && elapsedMillis / 1000 >= getRewardInfo().getRewardTime()) {
                                rewardTriggered = true;
                                grantReward();
                            }

                            //继续更新进度
                            if (progressHandler != null) {
                                // The ticker reschedules itself every second only while the
                                // remaining time is not negative.
                                progressHandler.postDelayed(this, 1000);
                            }

                        }
                    }
                };

                //启动进度更新
                progressHandler.post(progressTicker);

            } else {
                //总时长获取失败的处理
                LogUtils.error("视频播放器->视频总时长获取失败,无法显示倒计时进度");
            }
        } catch (Throwable e) {
            LogUtils.error("倒计时功能异常 : " + e);
            //清空倒计时文字
            if (skipText != null) {
                // Clears the countdown text on the UI thread after a failure.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        skipText.setText("");
                    }
                });
            }
        }
    }

    /**
     * Set by initPlayer when a local file is prepared; onPrepared reads it to choose the
     * countdown, and closeActivity resets it.
     */
    public boolean usingLocalVideo = false;

    /**
     * Wraps the TextureView's SurfaceTexture; released and recreated on every initPlayer call.
     */
    public Surface videoSurface;

    /**
     * Called when the surface becomes available and on each -38 retry. Any exception from the data
     * source or prepare calls closes the activity through reportError.
     */
    public final void initPlayer() {
        try {
            if (context == null || videoView == null) {
                reportError("未发现有效资源,播放失败");
                return;
            }
            //释放之前的播放器、Surface和计时
            releaseCountdown();
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            if (videoSurface != null) {
                videoSurface.release();
            }
            mediaPlayer = new MediaPlayer();
            //使用TextureView的Surface,填充播放器视图(mediaPlayer绑定到当前视图)
            videoSurface = new Surface(videoView.getSurfaceTexture());
            mediaPlayer.setSurface(videoSurface);
            //加载视频(本地)
            if (null != localVideoFile && localVideoFile.exists()) {
                Uri uri = FileUriUtils.getUri(context, localVideoFile);
                if (null != uri) {
                    LogUtils.debug("视频播放器->准备播放 本地 视频");
                    usingLocalVideo = true;
                    mediaPlayer.setDataSource(context, uri);
                    mediaPlayer.prepare();

                    setupPlayerListeners();
                    return;
                }
                LogUtils.error("");
            }
            //加载视频（在线）
            if (!TextUtils.isEmpty(videoUrl)) {
                LogUtils.debug("");
                //获取视频加载时loading封面图
                loadingLayout = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_loading_layout"));
                //显示loading图
                ViewUtils.show(loadingLayout);
                ImageView loadingImg = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_loading_img"));
                //设置动态加载的gif图标
                ImageLoader.loadGif(this, ResourceUtils.getDrawableId("dm_sdk_common_webview_loading"), loadingImg);

                //异步加载,加载失败见onError()
                mediaPlayer.setDataSource(videoUrl);
                mediaPlayer.prepareAsync();

                setupPlayerListeners();
                return;
            }
            //未发现有效资源时回调播放错误
            reportError("未发现有效资源,播放失败");
        } catch (Throwable e) {
            reportError(e + "");
        }
    }

    /**
     * Fills the title, message and button text from the bid, creates trackInfo, and applies the
     * sound and reward mode from the slot config.
     */
    public final void bindAdData() {
        AdResponse.SeatBid.Bid.Material adContent = adInfo.getMaterial();
        if (adContent != null) {
            trackingUrl = adContent.getImageUrl();
            if (!TextUtils.isEmpty(adInfo.getTitle())) {
                titleText.setText(adInfo.getTitle());
            }
            // The description is preferred and the subtitle is the fallback; with neither, the
            // layout's text remains.
            if (!TextUtils.isEmpty(adContent.getDescription())) {
                messageText.setText(adContent.getDescription());
            } else if (!TextUtils.isEmpty(adContent.getSubTitle())) {
                messageText.setText(adContent.getSubTitle());
            }
            if (!TextUtils.isEmpty(adContent.getButtonText())) {
                checkText.setText("" + adContent.getButtonText());
            }
            //加载logo
            ImageLoader.loadImage(context, adContent.getLogoUrl(), logoImage, new ImageLoader.LoadCallback() {
                @Override
                public boolean onFailed(String errorMessage) {
                    ViewUtils.hide(logoImage);
                    LogUtils.error("" + errorMessage);
                    return true;
                }

                @Override
                public boolean onSuccess() {
                    LogUtils.info("");
                    return false;
                }
            });
        }
        // Screen size is stored in dp because trackInfo holds it for click reports.
        int screenWidth = DeviceUtils.px2dp(this, DeviceUtils.getScreenWidth(this));
        int screenHeight = DeviceUtils.px2dp(this, DeviceUtils.getScreenHeight(this));
        (trackInfo = new ClickTrackInfo()).setScreenWidth(screenWidth);
        trackInfo.setScreenHeight(screenHeight);
        //根据配置设置声音开关与激励模式
        SdkConfig sdkConfig = ConfigManager.getConfig();
        if (sdkConfig != null) {
            List<ConfigResponse.SlotConfig> slotConfigs = sdkConfig.getSlotConfigs();
            if (slotConfigs != null && !slotConfigs.isEmpty()) {
                String slotId = rewardInfo.getSlotId();
                for (int i = 0; i < slotConfigs.size(); i++) {
                    ConfigResponse.SlotConfig slotConfig = slotConfigs.get(i);
                    if (slotConfig != null && slotConfig.getSlotId().equals(slotId) && slotConfig.getAdType() == adTypeCode) {
                        LogUtils.info("" + adTypeCode);
                        soundSwitch.setChecked(!slotConfig.isSoundOn());
                        rewardMode = slotConfig.getRewardMode();
                        return;
                    }
                }
                return;
            }
            LogUtils.error("");
        } else {
            LogUtils.error("");
        }
    }

    /**
     * Wires the sound toggle, skip button, touch handlers, shake detector and shake guide. All of
     * it sits in one try block, so one exception skips the wiring that follows.
     */
    public final void setupListeners() {
        try {
            //声音图标点击事件
            soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            if (isChecked) {
                                mediaPlayer.setVolume(0, 0);
                            } else {
                                mediaPlayer.setVolume(1.0f, 1.0f);
                            }
                        }
                    } catch (Throwable th) {
                        //出现异常时隐藏声音按钮
                        ViewUtils.hide(soundSwitch);
                    }
                }
            });

            //"跳过"图标点击事件
            skipText.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    //视频播放完成,可以立即关闭
                    if (playState == 12) {
                        //关闭广告
                        if (getAdListener() != null) {
                            getAdListener().onAdClose();
                        }
                        //销毁页面
                        closeActivity();
                    } else {//视频未播放完毕
                        //弹出跳过对话框(是否继续观看)
                        SkipDialog dialog = new SkipDialog(activity);
                        dialog.setMessage("继续观看视频有机会领取奖励哦！");
                        dialog.setCancelText("");
                        //跳过点击事件
                        dialog.setConfirmButton("", new SkipDialog.OnConfirmListener() {
                            @Override
                            public void onClick() {
                                //视频"跳过"回调
                                if (getAdListener() != null) {
                                    getAdListener().onSkipVideo();
                                }
                                closeActivity();
                            }
                        });
                        skipDialog = dialog;
                        // Every dismissal resumes playback. After a confirm the player has already
                        // been released, so startPlayback does nothing.
                        skipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // 对话框关闭后恢复播放
                                startPlayback();
                                if (null != skipDialog) {
                                    skipDialog = null;
                                }
                            }
                        });
                        //防止窗口泄漏,以及当前页面处于前台才弹窗显示
                        if (!skipDialog.isShowing() && DeviceUtils.isActivityAlive(activity)) {
                            skipDialog.show();
                            //弹出窗口时暂停播放
                            pausePlayback();
                        }
                    }
                }
            });

            // The video view gets the same tap handling as the completed-video cover.
            bindTouchListener(videoView);

            //广告布局点击事件
            adLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //点击位置坐标
                            ClickHandler.onTouchDown(context, trackInfo, motionEvent);
                            return true;
                        case MotionEvent.ACTION_UP:
                            ClickHandler.onTouchUp(context, trackInfo, motionEvent,
                                    getAdInfo(), false, "");
                            //广告点击处理
                            handleAdClose(false);
                            return true;
                        default:
                            return false;
                    }
                }
            });
            //激励互动广告陀螺仪触发(设置陀螺仪敏感度)
            int sensitivity = shakeSensitivity;
            if (!DeviceUtils.isPortrait(this)) {
                sensitivity = fallbackShakeSensitivity;
            }

            // 初始化陀螺仪检测器
            shakeSensor = new ShakeDetector(context, sensitivity, "",
                    new ShakeDetector.OnShakeListener() {
                        @Override
                        public void onShake() {
                            // Marks the shake on trackInfo with click type 2 before reporting, so
                            // the third-party click report carries the shake.
                            trackInfo.markShake();
                            trackInfo.setClickType(2);
                            handleAdClose(true);
                        }
                    });
            //陀螺仪引导弹窗的点击事件
            SdkConfig adResponse = ConfigManager.getConfig();
            if (null != adResponse) {
                ShakeGuide.show(placementId, adResponse, shakeSensor, adTypeCode, "", new ShakeGuide.OnCloseListener() {
                    //关闭点击回调
                    @Override
                    public void onClose() {
                        // 回调后关闭陀螺仪检测
                        shakeClosed = true;
                        LogUtils.error("");
                        releaseShakeSensor();
                        ViewUtils.hide(checkShakeImage);
                        //修改按钮文案
                        if (null != checkText) {
                            checkText.setText("点击查看详情");
                            if (null != getAdInfo()) {
                                AdResponse.SeatBid.Bid.Material adContent = getAdInfo().getMaterial();
                                if (adContent != null && !TextUtils.isEmpty(adContent.getButtonText())) {
                                    checkText.setText("" + adContent.getButtonText());
                                }
                            }
                        }
                    }
                });
            }
        } catch (Throwable e) {
            LogUtils.error("视频播放器->点击事件出现异常 : " + e);
        }
    }

    /**
     * Handles both ad-layout taps and shakes. For shakes, onAdClick is sent only when ShakeGuide
     * allows it, but the third-party and EventReporter click reports go out in both cases.
     */
    public final void handleAdClose(boolean byShake) {
        //第三方监测上报
        if (trackInfo != null) {
            ThirdPartyTracker.reportClick(context, adInfo, trackInfo, "");
        }
        //回调点击
        if (byShake == true) {
            if (ShakeGuide.isClickAllowed(placementId, adTypeCode, "")) {
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }
        } else {
            if (adListener != null) {
                adListener.onAdClick();
            }
        }
        //点击事件上报
        EventReporter.reportClick(context, adSlot, "");
        //打开广告并显示下载状态
        ClickHandler.openWithDownload(this, adInfo, new DownloadListener() {
            @Override
            public void onStart() {
                //显示下载进度
                ViewUtils.show(downloadProgressLayout);
            }

            @Override
            public void onFail() {
                //恢复按钮文案
                updateDownloadStatus(false);
            }

            @Override
            public void onComplete() {
                //下载完成
                updateDownloadStatus(true);
            }

            @Override
            public void onProgress(int progress) {
                //下载进度
                if (downloadProgressLayout != null) {
                    if (downloadProgressBar != null) {
                        downloadProgressBar.setProgress(progress);
                    }
                    if (downloadProgressText != null) {
                        downloadProgressText.setText("" + progress + "%");
                    }
                }

            }
        });
    }

    /**
     * The views are found by resource name. Registering this activity as the surface listener is
     * what later starts the player; loadingLayout is looked up later, in initPlayer.
     */
    public final void initViews() {
        setContentView(ResourceUtils.getLayoutId(context, "dm_ads_reward_video"));

        soundSwitch = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_sound_switch"));
        skipText = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_skip"));
        videoView = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_view"));
        videoView.setSurfaceTextureListener(this);

        pauseButton = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_pause"));
        coverImage = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_cover"));
        adLayout = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_ad_layout"));
        logoImage = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_logo_img"));
        titleText = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_title"));
        messageText = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_msg"));
        //“查看详情”区域
        checkShakeImage = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_check_shake"));
        checkText = findViewById(ResourceUtils.getViewId("dm_ads_reward_video_check_text"));
        //下载进度显示
        downloadProgressLayout = findViewById(ResourceUtils.getViewId("dm_ads_download_progress_bar_layout"));
        downloadProgressBar = findViewById(ResourceUtils.getViewId("dm_ads_download_progress_bar"));
        downloadProgressText = findViewById(ResourceUtils.getViewId("dm_ads_download_progress_text"));

    }

    /**
     * Shared failure path for bad input, setup failures and player errors: sets state 13, sends
     * onVideoError and closes.
     */
    public final void reportError(String playError) {
        playState = 13;//更新状态(播放异常)
        LogUtils.error(playError + "");
        if (adListener != null) {
            adListener.onVideoError();
        }
        closeActivity();
    }

    /**
     * Resets the per-play flags and frees the player and timers before finishing. finish runs even
     * if the cleanup throws.
     */
    public final void closeActivity() {
        try {
            //重置标记变量
            rewardTriggered = false;
            usingLocalVideo = false;
            //释放媒体播放器
            releasePlayer();
            //释放计时资源
            releaseCountdown();

            if (null != localVideoFile) {
                localVideoFile = null;
            }
            if (null != adSlot) {

            }
        } catch (Throwable e) {

        }
        finish();
    }

    //释放计时资源
    public final void releaseCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (progressHandler != null && progressTicker != null) {
            progressHandler.removeCallbacks(progressTicker);
            progressHandler = null;
            progressTicker = null;
        }

    }

    /**
     * true shows the install text; false restores the material's button text, or the default check
     * text when there is none.
     */
    public final void updateDownloadStatus(boolean is_downloaded) {
        //更新下载按钮文案
        if (downloadProgressText != null) {
            if (is_downloaded) {
                String btnText = context.getResources().getString(ResourceUtils.getStringId("dm_ads_download_finish_click_install"));
                downloadProgressText.setText(btnText);
            } else {
                if (null != adInfo) {
                    AdResponse.SeatBid.Bid.Material adContent = adInfo.getMaterial();
                    if (null != adContent) {
                        if (!TextUtils.isEmpty(adContent.getButtonText())) {
                            downloadProgressText.setText(adContent.getButtonText());
                            return;
                        }
                    }
                }
                LogUtils.error("");
                String btnText = context.getResources().getString(ResourceUtils.getStringId("dm_ads_check_btn_text"));
                downloadProgressText.setText(btnText);
            }
        }
    }

    /**
     * The H5 path: third-party and EventReporter click reports, onAdClick, then the landing page
     * opens.
     */
    public final void handleVideoClick() {
        LogUtils.info("视频播放器->视频被点击,即将打开H5页面");
        //第三方监测上报
        if (trackInfo != null) {
            ThirdPartyTracker.reportClick(context, adInfo, trackInfo, "");
        }
        //回调点击
        if (adListener != null) {
            adListener.onAdClick();
        }
        //数据上报
        EventReporter.reportClick(context, adSlot, "");
        //打开H5落地页
        ClickHandler.openLandingPage(this, adInfo);
    }

    public CheckBox soundSwitch;//背景音开关按钮
    public TextView skipText;//"跳过"文字
    public TextureView videoView;//视频播放画面
    public ImageView pauseButton;//"暂停"图标
    public ImageView coverImage;//"封面"图片
    public FrameLayout adLayout;//广告布局
    public FrameLayout downloadProgressLayout;//"下载进度布局"
    public ImageView logoImage;//"logo"图标
    public TextView titleText;//"标题"文字
    public TextView messageText;//"简介"文字
    public ImageView checkShakeImage;// "查看详情/摇一摇指针"
    public TextView checkText;// "查看详情"文字
    public ProgressBar downloadProgressBar;//下载进度
    public TextView downloadProgressText;//下载按钮文字
    /**
     * Null until the surface is available and again after completion or close, so most users check
     * it first.
     */
    public MediaPlayer mediaPlayer;//媒体播放器
    public PausableCountDownTimer countDownTimer;//计时器
    /**
     * Assigned only on the stream path of initPlayer.
     */
    public LinearLayout loadingLayout;//加载封面图
    public ShakeDetector shakeSensor;//激励互动广告陀螺仪检测
    /**
     * Held only while the skip dialog is up; the dismiss listener clears it.
     */
    public SkipDialog skipDialog;//跳过提示对话框

    public static AdSlot getAdSlot() {
        return adSlot;
    }

    /**
     * The touch handlers call this and use the result without a null check, so they rely on
     * onDestroy not having run yet.
     */
    public static AdResponse.SeatBid.Bid getAdInfo() {
        return adInfo;
    }

    public static RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    /**
     * Mode 0 reports the reward directly with no extras. Any other mode asks RewardVerifier, and a
     * non-empty error message from it is passed on under "message".
     */
    public final void grantReward() {
        if (rewardMode == 0) {//任务回调
            if (adListener != null) {
                adListener.onRewardArrived(true, null);
            }
        } else {//激励互动
            RewardVerifier rewardActionUtil = new RewardVerifier();
            rewardActionUtil.verify(this, rewardInfo, new RewardCallback() {
                @Override
                public void onResult(boolean is_reward, String err_msg) {
                    Bundle bundle = null;
                    if (!TextUtils.isEmpty(err_msg)) {
                        bundle = new Bundle();
                        bundle.putString("message", err_msg);
                    }
                    // The listener is checked again when the result arrives, since onDestroy may
                    // have cleared it by then.
                    if (getAdListener() != null) {
                        getAdListener().onRewardArrived(is_reward, bundle);
                    }
                }
            });
        }
    }

}
