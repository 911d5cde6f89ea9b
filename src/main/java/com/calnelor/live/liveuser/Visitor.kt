/*
 * Drives the live-room screen for a viewer. It picks which stream players run, builds the
 * room-control button and mic widgets from the room detail, and switches into cloud-game play when
 * the viewer is granted control. refreshView is the hub: server callbacks for follow, control
 * requests and apply updates change roomDetail.visitor and then call refreshView, which first
 * calls updatePlayView to reconcile the players and then rebuilds labels and listeners. Player
 * state lives in three player fields, and a non-null gamePlayController marks game mode, to which
 * the game lifecycle calls are forwarded. Landscape controls are inflated lazily by showControls
 * and hidden again by a main-thread handler timer.
 */
package com.calnelor.live.liveuser

import android.graphics.Color
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.kad.sdk.ApiCallback
import app.kad.sdk.AudioPlayer
import app.kad.sdk.ConfirmDialogEvent
import app.kad.sdk.DanmakuHelper
import app.kad.sdk.EventBus
import app.kad.sdk.GamePlayController
import app.kad.sdk.GamePlayControllerImpl
import app.kad.sdk.HostStreamPlayer
import app.kad.sdk.Logger
import app.kad.sdk.LiveService
import app.kad.sdk.MicSoundPlayer
import app.kad.sdk.MixStreamPlayer
import app.kad.sdk.PagedCall
import app.kad.sdk.ProfileOpenEvent
import app.kad.sdk.ShareEvent
import app.kad.sdk.StreamAudioPlayer
import app.kad.sdk.StreamPlayer
import app.kad.sdk.Toaster

import com.blankj.utilcode.util.LogUtils
import com.calnelor.cloudgame.bean.GamePlayConfigBean
import com.calnelor.cloudgame.live.R
import com.calnelor.live.LiveActivity
import com.calnelor.live.bean.ApplyControlBean
import com.calnelor.live.bean.ApplyControlRes
import com.calnelor.live.bean.ApplyMicReq
import com.calnelor.live.bean.ChatBean
import com.calnelor.live.bean.FollowReq
import com.calnelor.live.bean.MicBean
import com.calnelor.live.bean.RoomDetailRes
import com.calnelor.live.bean.RoomReq
import com.calnelor.live.bean.UserInfoRes
import com.calnelor.live.util.KeyboardUtils
import com.calnelor.live.view.MessageControlView
import com.calnelor.live.view.PersonnelControlView

import java.util.ServiceLoader

import master.flame.danmaku.ui.widget.DanmakuView

import org.json.JSONObject

/**
 * Every method reaches the screen through liveActivity. checkNotNull on it throws
 * IllegalStateException if it is null, while the ?. calls do nothing, so the two styles fail
 * differently when the activity is missing.
 */
class Visitor(activity: LiveActivity) : ILiveUser {

    /**
     * At most one countdown exists at a time: refreshView and onDestroy cancel it and null it
     * before any new one is made.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds a MixStreamPlayer while the viewer has no mic slot, or a HostStreamPlayer while they
     * have one. It is stopped and nulled while game control is held.
     */
    private var videoPlayer: StreamPlayer? = null
    private var micPlayer: StreamPlayer? = null
    /**
     * The viewer's own outgoing voice. It is created only once the viewer has a mic slot, and it
     * may exist without being started when speaking is not allowed or record permission is
     * missing.
     */
    private var audioPlayer: AudioPlayer? = null
    /**
     * Toggled only by onSoundClick; true means setVolume(0, 0) was the last volume applied from
     * there.
     */
    private var soundMuted = false
    private lateinit var danmakuViewHelper: DanmakuHelper
    /**
     * Non-null exactly while the viewer holds game control; many methods branch on it to tell game
     * mode from watching mode.
     */
    private var gamePlayController: GamePlayController? = null
    private var liveActivity: LiveActivity? = activity
    /**
     * Runs on the main thread. The only message it ever gets is the delayed hideRootLayout, so
     * clearing all its messages just cancels a pending overlay hide.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Shared by onChatMessage, which drops danmaku lines while this is false, and by showControls,
     * which hides the danmaku view.
     */
    private var danmakuEnabled = true

    /**
     * Must run before refreshView or onChatMessage, because it creates danmakuViewHelper. It also
     * resets the shared autoPlay flag to true, which overrides any earlier setAutoPlay call.
     */
    override fun initViews() {
        val tvAddMicrophone = checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_add_microphone)
        val tvFollowControl = checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_follow_control)
        tvFollowControl.visibility = View.VISIBLE
        checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_room_manager).visibility = View.GONE
        checkNotNull(liveActivity).findViewById<LinearLayout>(R.id.ll_game).visibility = View.VISIBLE
        tvAddMicrophone.visibility = View.VISIBLE
        checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_microphone).visibility = View.GONE
        checkNotNull(liveActivity).findViewById<TextureView>(R.id.texture_view).visibility = View.VISIBLE
        // Each mic view gets its index as its tag, which micClickListener reads back as a position
        // in micList.
        for (i in 0 until checkNotNull(liveActivity).micViews.size) {
            checkNotNull(liveActivity).micViews[i].tag = i
            checkNotNull(liveActivity).micViews[i].setOnClickListener(micClickListener)
        }
        danmakuViewHelper = DanmakuHelper(checkNotNull(liveActivity).findViewById(R.id.danmaku_view), checkNotNull(liveActivity))
        autoPlay = true
    }

    /**
     * Reconciles the running players with the viewer's mic slot. Control granted with a non-empty
     * connect_seq enters game play; no slot plays the mixed stream; a slot without control plays
     * the host stream plus mic audio. Nothing happens until the room detail exists and the room is
     * joined.
     */
    override fun updatePlayView() {
        if (liveActivity?.roomDetail == null || !checkNotNull(liveActivity).isRoomJoined) {
            return
        }
        val textureView: TextureView = checkNotNull(liveActivity).findViewById(R.id.texture_view)
        val micSelf = micPlayerMic
        LogUtils.d("live toplay", micSelf?.grant_control_priv, liveActivity?.roomDetail?.visitor?.connect_seq)
        // All three conditions are needed. A slot with grant_control_priv but an empty connect_seq
        // falls through to the host-stream branch below.
        if (micSelf != null && micSelf.grant_control_priv && !TextUtils.isEmpty(liveActivity?.roomDetail?.visitor?.connect_seq)) {
            // The null check makes game setup run once. Later calls while control is held reach
            // the return below without touching the players.
            if (gamePlayController == null) {
                textureView.visibility = View.GONE
                // The game layout is inserted at index 0 of rl_player. Its root is removed again
                // by the id id_root_view when control is withdrawn.
                checkNotNull(liveActivity).findViewById<RelativeLayout>(R.id.rl_player)
                        .addView(View.inflate(liveActivity, R.layout.activity_game_play, null), 0)
                // connect_seq must be JSON object text with a data member, or the JSONObject
                // constructor throws JSONException. roomId and the Steam flag carry over from the
                // previous config, and autoPlay comes from the companion.
                checkNotNull(liveActivity).gamePlayConfig = GamePlayConfigBean.create(
                        JSONObject(liveActivity?.roomDetail?.visitor?.connect_seq).get("data")?.toString(),
                        false,
                        0,
                        liveActivity?.gamePlayConfig?.roomId ?: 0,
                        1,
                        liveActivity?.gamePlayConfig?.isHasSteamAccount ?: false,
                        0,
                        false,
                        autoPlay
                )
                checkNotNull(liveActivity).hasVisitorPlay = true
                gamePlayController = GamePlayControllerImpl(checkNotNull(liveActivity))
                onGameConfig(checkNotNull(checkNotNull(liveActivity).gamePlayConfig))
                if (liveActivity != null) {
                    liveActivity?.setPlayClickListener({ view: View? -> onGamePlayClick(view) }, false)
                }
                // The video stream is dropped while the game renders, but mic sound keeps playing,
                // so the viewer still hears the others.
                videoPlayer?.stop()
                videoPlayer = null
                if (micPlayer == null) {
                    micPlayer = MicSoundPlayer(
                        checkNotNull(checkNotNull(liveActivity).micList),
                        checkNotNull(liveActivity).roomSaveBean.voiceSound).apply { start() }
                } else {
                    micPlayer?.updateMicList(checkNotNull(checkNotNull(liveActivity).micList))
                }
                // If speaking is blocked or permission is missing, the player is created but left
                // stopped, and the microphone icon can start it later.
                if (audioPlayer == null) {
                    audioPlayer = StreamAudioPlayer(micSelf.audio_stream_id)
                    if (checkNotNull(checkNotNull(liveActivity).roomDetail).isCanSpeak
                        && checkNotNull(liveActivity).roomSaveBean.isCanSpeak
                        && checkNotNull(liveActivity).checkRecordPermission()
                    ) {
                        audioPlayer?.start()
                        // refreshView calls updatePlayView again. Because gamePlayController is
                        // already set, that nested call returns at once, so there is no loop.
                        checkNotNull(liveActivity).refreshView()
                    }
                }
                liveActivity?.enterLandscape()
                liveActivity?.showGamePlay()
                liveActivity?.setGameSound(checkNotNull(liveActivity).roomSaveBean.gameSound)
            }
            return
        }
        // Reaching here with a controller means control was withdrawn. Clearing connect_seq keeps
        // a later grant from reusing the old session data.
        if (gamePlayController != null) {
            Toaster.show("控制权已收回")
            liveActivity?.roomDetail?.visitor?.connect_seq = ""
            gamePlayController?.onGameStop()
            // Removing id_root_view undoes the inflate done at grant time, and the texture view
            // comes back for the normal stream.
            checkNotNull(liveActivity).findViewById<RelativeLayout>(R.id.rl_player).removeView(liveActivity?.findViewById<FrameLayout>(R.id.id_root_view))
            gamePlayController = null
            textureView.visibility = View.VISIBLE
            liveActivity?.enterPortrait()
        }
        // With no mic slot, only the mixed stream plays, at the voice volume, and both mic-related
        // players are stopped and released.
        if (micSelf == null) {
            // The type check swaps players when the mode changes. The old player is stopped first
            // so it does not keep playing beside the new one.
            if (videoPlayer == null || videoPlayer !is MixStreamPlayer) {
                videoPlayer?.stop()
                videoPlayer = MixStreamPlayer(textureView, checkNotNull(liveActivity?.roomDetail).all_mix_stream_id, checkNotNull(liveActivity).roomSaveBean.voiceSound).apply { start() }
            }
            audioPlayer?.stop()
            audioPlayer = null
            micPlayer?.stop()
            micPlayer = null
        } else {
            // With a mic slot, the host video stream is used at the game volume instead, and the
            // other voices come from MicSoundPlayer.
            if (videoPlayer == null || videoPlayer !is HostStreamPlayer) {
                videoPlayer?.stop()
                videoPlayer = HostStreamPlayer(textureView, checkNotNull(liveActivity?.roomDetail).host_video_stream_id, checkNotNull(liveActivity).roomSaveBean.gameSound).apply { start() }
            }
            if (micPlayer == null) {
                micPlayer = MicSoundPlayer(checkNotNull(checkNotNull(liveActivity).micList), checkNotNull(liveActivity).roomSaveBean.voiceSound).apply { start() }
            } else {
                micPlayer?.updateMicList(checkNotNull(checkNotNull(liveActivity).micList))
            }
            // Same deferred start as in the game branch. The nested refreshView reaches this
            // branch again, but audioPlayer is already set, so nothing is rebuilt.
            if (audioPlayer == null) {
                audioPlayer = StreamAudioPlayer(micSelf.audio_stream_id)
                if (checkNotNull(checkNotNull(liveActivity).roomDetail).isCanSpeak
                    && checkNotNull(liveActivity).roomSaveBean.isCanSpeak
                    && checkNotNull(liveActivity).checkRecordPermission()
                ) {
                    audioPlayer?.start()
                    checkNotNull(liveActivity).refreshView()
                }
            }
        }
    }

    /**
     * Rebuilds what the viewer sees from roomDetail: the players first via updatePlayView, then
     * the follow button, the room-control button for the current status, and the add-mic widgets.
     */
    override fun refreshView() {
        Logger.log("刷新游客view", "refreshView")
        // Nothing is shown until the room detail has loaded.
        val roomDetail = liveActivity?.roomDetail ?: return
        if (liveActivity != null) {
            updatePlayView()
            val micSelf = micPlayerMic
            if (checkNotNull(liveActivity).isFullScreenMode) {
                val ivMicrophone = checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_microphone_l)
                // The landscape microphone icon appears only when the viewer owns an audio player,
                // and it shows whether that player is sending.
                ivMicrophone.visibility = if (audioPlayer == null) View.GONE else View.VISIBLE
                if (audioPlayer != null) {
                    ivMicrophone.setImageResource(if (audioPlayer!!.isActive) R.mipmap.ic_voice_2 else R.mipmap.ic_voice_close_2)
                }
            }
            // Cancelling here means an older countdown never writes into a button that was just
            // relabelled. A new countdown is made below if the apply is still pending.
            if (null != countDownTimer) {
                countDownTimer!!.cancel()
                countDownTimer = null
            }
            checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_hot_l)?.text = checkNotNull(liveActivity).roomDetail?.hot_score.toString()
            // Full-screen and portrait layouts have separate follow buttons; the text colour is
            // set only in portrait.
            val tvFollowControl: TextView = if (checkNotNull(liveActivity).isFullScreenMode) {
                checkNotNull(liveActivity).findViewById(R.id.tv_follow_control_l)
            } else {
                checkNotNull(liveActivity).findViewById(R.id.tv_follow_control)
            }
            if (roomDetail.visitor?.is_followed_host == true) {
                tvFollowControl.text = "已关注"
                if (!checkNotNull(liveActivity).isFullScreenMode) {
                    tvFollowControl.setTextColor(Color.parseColor("#7B7893"))
                }
                // Each branch replaces the listener, so the button follows or unfollows according
                // to the state it shows.
                tvFollowControl.setOnClickListener { view: View -> onFollowedHostClick(roomDetail, view) }
            } else {
                tvFollowControl.text = "关注"
                if (!checkNotNull(liveActivity).isFullScreenMode) {
                    tvFollowControl.setTextColor(Color.WHITE)
                }
                tvFollowControl.setOnClickListener { view: View -> onFollowHostClick(roomDetail, view) }
            }
            val tvGameName = checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_game_name)!!
            val tvRoomState = checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_room_state)!!
            val tvRoomControl = checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_room_control)!!
            val tvControl = liveActivity?.findViewById<TextView>(R.id.tv_control_l)
            val tvControlTimer = liveActivity?.findViewById<TextView>(R.id.tv_control_timer_l)
            // All the optional labels start hidden, and each status branch shows only what it
            // needs.
            tvGameName.visibility = View.GONE
            tvControl?.visibility = View.GONE
            tvControlTimer?.visibility = View.GONE
            tvRoomState.visibility = View.GONE

            // Statuses 1, 2 and 4 show the same waiting text with no action. Status 3 offers
            // actions that depend on play_mode. Any other value shows the closed text.
            when (roomDetail.status) {
                1, 2 -> {
                    tvGameName.visibility = View.VISIBLE
                    tvRoomState.visibility = View.VISIBLE
                    tvRoomState.text = "房主正在排队中..."
                    tvRoomControl.text = "请等待房主开始游戏"
                    tvRoomControl.setBackgroundResource(R.drawable.shape_3e3e59_5)
                    tvRoomControl.setOnClickListener(null)
                }
                // play_mode 1 or 2 lets viewers ask for control or join a mic, and play_mode 3
                // blocks both. Any other play_mode leaves the button text and listener as they
                // were.
                3 -> if (roomDetail.play_mode == 2 || roomDetail.play_mode == 1) {
                    // A locked mic overrides every other state, even for a viewer who already
                    // holds control.
                    if (checkNotNull(liveActivity).isMicLocked) {
                        tvRoomControl.text = "房主已锁麦"
                        tvRoomControl.setBackgroundResource(R.drawable.shape_3e3e59_5)
                        tvRoomControl.setOnClickListener(null)
                    } else if (micSelf != null) {
                        if (micSelf.grant_control_priv) {
                            tvRoomControl.text = "交回控制权"
                            tvRoomControl.setBackgroundResource(R.drawable.shape_fc9918_5)
                            tvRoomControl.setOnClickListener { view: View -> onReturnControlClick(view) }
                        } else {
                            // apply_expire_deadline is in seconds and is scaled to milliseconds.
                            // Example: a deadline 12.4 s ahead gives deadThree of about 12400, so
                            // the label shows 12S. The timer then counts down each second until
                            // onFinish restores the apply button.
                            if (roomDetail.visitor.control_apply_id > 0 && System.currentTimeMillis() < roomDetail.visitor.apply_expire_deadline * 1000) {
                                val deadThree = roomDetail.visitor.apply_expire_deadline * 1000 - System.currentTimeMillis()
                                if (checkNotNull(liveActivity).isFullScreenMode) {
                                    tvControlTimer?.visibility = View.VISIBLE
                                    tvControlTimer?.text = "房主处理\n(" + deadThree / 1000 + "S)"
                                    countDownTimer = createCountDownTimer(checkNotNull(tvControlTimer), deadThree)
                                } else {
                                    tvRoomControl.text = "待房主处理（" + deadThree / 1000 + "S）"
                                    tvRoomControl.setBackgroundResource(R.drawable.shape_ad6405_5)
                                    countDownTimer = createCountDownTimer(tvRoomControl, deadThree)
                                    tvRoomControl.setOnClickListener(null)
                                }
                                countDownTimer?.start()
                            } else if (checkNotNull(liveActivity).isFullScreenMode) {
                                tvControl?.visibility = View.VISIBLE
                                tvControl?.setOnClickListener { view: View -> onControlHostClick(view) }
                            } else {
                                tvRoomControl.text = "申请控制权"
                                tvRoomControl.setBackgroundResource(R.drawable.shape_fc9918_5)
                                tvRoomControl.setOnClickListener { view: View -> onApplyControlClick(view) }
                            }
                        }
                    } else if (checkNotNull(liveActivity).hasActiveMic()) {
                        tvRoomControl.text = "上麦一起玩"
                        tvRoomControl.setBackgroundResource(R.drawable.shape_1ab5ff_5)
                        tvRoomControl.setOnClickListener { view: View -> onJoinMicClick(view) }
                    } else {
                        tvRoomControl.text = "麦位已满，请稍后再试~"
                        tvRoomControl.setBackgroundResource(R.drawable.shape_3e3e59_5)
                        tvRoomControl.setOnClickListener(null)
                    }
                } else if (roomDetail.play_mode == 3) {
                    tvRoomControl.text = "房主要自己玩一会"
                    tvRoomControl.setBackgroundResource(R.drawable.shape_3e3e59_5)
                    tvRoomControl.setOnClickListener(null)
                }
                4 -> {
                    tvGameName.visibility = View.VISIBLE
                    tvRoomState.visibility = View.VISIBLE
                    tvRoomState.text = "房主正在排队中..."
                    tvRoomControl.text = "请等待房主开始游戏"
                    tvRoomControl.setBackgroundResource(R.drawable.shape_3e3e59_5)
                    tvRoomControl.setOnClickListener(null)
                }
                else -> {
                    tvGameName.visibility = View.VISIBLE
                    tvRoomControl.text = "房间已关闭"
                    tvRoomControl.setOnClickListener(null)
                    tvRoomControl.setBackgroundResource(R.drawable.shape_3e3e59_5)
                }
            }

            val tvAddMicrophone: TextView = if (checkNotNull(liveActivity).isFullScreenMode) {
                checkNotNull(liveActivity).findViewById(R.id.tv_add_microphone_l)
            } else {
                checkNotNull(liveActivity).findViewById(R.id.tv_add_microphone)
            }
            val ivMicrophone = checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_microphone)
            // The add-mic widgets follow one rule for every open status. Having your own slot
            // shows the microphone icon, a free slot shows the add button, and otherwise both are
            // hidden.
            if (roomDetail.status == 1 || roomDetail.status == 2 || roomDetail.status == 3 || roomDetail.status == 4) {
                if (micSelf != null) {
                    ivMicrophone.visibility = View.VISIBLE
                    tvAddMicrophone.visibility = View.GONE
                } else if (checkNotNull(liveActivity).hasActiveMic()) {
                    ivMicrophone.visibility = View.GONE
                    tvAddMicrophone.visibility = View.VISIBLE
                    tvAddMicrophone.setOnClickListener { view: View -> onAddMicClick(view) }
                } else {
                    ivMicrophone.visibility = View.GONE
                    tvAddMicrophone.visibility = View.GONE
                }
            } else {
                tvAddMicrophone.setOnClickListener(null)
                tvAddMicrophone.visibility = View.GONE
                ivMicrophone.visibility = View.GONE
            }
        }
    }

    override fun onResume() {}

    override fun onStop() {}

    /**
     * Clears the pending overlay hide and the countdown so neither touches views after the screen
     * is gone.
     */
    override fun onDestroy() {
        (checkNotNull(liveActivity).findViewById<View>(R.id.danmaku_view) as DanmakuView).sjjnx()
        handler.removeCallbacksAndMessages(null)
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }
    }

    /**
     * Types 5 and 6 also go to the danmaku overlay while it is enabled. Type 7 is kept out of the
     * chat list. Every other type is only appended to the list.
     */
    override fun onChatMessage(chatBean: ChatBean, isMy: Boolean) {
        val type = chatBean.type
        if ((type == 5 || type == 6) && danmakuEnabled) {
            danmakuViewHelper.addMessage(chatBean.name + ":" + chatBean.content)
        }
        if (type != 7) {
            (checkNotNull(liveActivity).findViewById<View>(R.id.message_control_view) as MessageControlView).appendChatMessage(chatBean, isMy)
        }
    }

    /**
     * A null bean sets both fields to zero, so refreshView no longer treats the apply as pending
     * and shows the apply button again.
     */
    override fun onApplyControlUpdated(bean: ApplyControlBean?) {
        (if (liveActivity != null && liveActivity?.roomDetail != null) liveActivity?.roomDetail?.visitor else null)
                ?.control_apply_id = bean?.apply_id ?: 0
        (if (liveActivity != null && liveActivity?.roomDetail != null) liveActivity?.roomDetail?.visitor else null)
                ?.apply_expire_deadline = bean?.apply_expire_deadline ?: 0L
        refreshView()
    }

    override fun onGameConfig(config: GamePlayConfigBean) {
        gamePlayController?.onGameConfig(config)
    }

    override fun onGameConfigUpdated(config: GamePlayConfigBean) {
        gamePlayController?.onGameConfigUpdated(config)
    }

    /**
     * Runs only while control is held. It rebuilds the config from the current connect_seq with
     * the same values updatePlayView uses and pushes it to the activity.
     */
    override fun startGamePlay() {
        if (gamePlayController != null) {
            checkNotNull(liveActivity).gamePlayConfig = GamePlayConfigBean.create(
                    JSONObject(liveActivity?.roomDetail?.visitor?.connect_seq).get("data")?.toString(),
                    false,
                    0,
                    liveActivity?.gamePlayConfig?.roomId ?: 0,
                    1,
                    liveActivity?.gamePlayConfig?.isHasSteamAccount ?: false,
                    0,
                    false,
                    autoPlay
            )
            liveActivity?.updateGamePlayConfig(liveActivity?.gamePlayConfig)
            liveActivity?.showGamePlay()
        }
    }

    override fun onGameReset() {
        gamePlayController?.onGameReset()
    }

    override fun onGameStop() {
        gamePlayController?.onGameStop()
    }

    override fun onGameRelease() {
        gamePlayController?.onGameRelease()
    }

    /**
     * True from the grant handled in updatePlayView until the withdrawal handled there.
     */
    override fun isGamePlaying(): Boolean {
        return gamePlayController != null
    }

    /**
     * Without a controller, the key is reported as unhandled.
     */
    override fun onGameKeyEvent(event: KeyEvent?): Boolean {
        return gamePlayController?.onGameKeyEvent(event) ?: false
    }

    override fun onMicCleared() {
        gamePlayController?.onMicCleared()
    }

    override fun onMicrophoneState() = Unit

    override fun onLayoutChanged() = Unit

    /**
     * Hides the danmaku overlay and restores the portrait buttons. The join and reconnection
     * buttons show only in game mode, and only for statuses 2 or 3.
     */
    override fun enterPortrait() {
        checkNotNull(liveActivity).findViewById<View>(R.id.danmaku_view).visibility = View.GONE
        liveActivity?.findViewById<View>(R.id.v_play_click)?.visibility = View.VISIBLE
        if (gamePlayController == null) {
            checkNotNull(liveActivity).findViewById<View>(R.id.iv_full_screen).visibility = View.VISIBLE
            checkNotNull(liveActivity).findViewById<View>(R.id.tv_join_game).visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.tv_reconnection).visibility = View.GONE
        } else {
            checkNotNull(liveActivity).findViewById<View>(R.id.iv_full_screen).visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.tv_join_game).visibility = if (liveActivity?.roomDetail != null && (liveActivity?.roomDetail?.status == 2 || liveActivity?.roomDetail?.status == 3)) View.VISIBLE else View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.tv_reconnection).visibility = if (liveActivity?.roomDetail != null && (liveActivity?.roomDetail?.status == 2 || liveActivity?.roomDetail?.status == 3)) View.VISIBLE else View.GONE
        }
        // Cancels the pending overlay hide so it does not fire after leaving landscape.
        handler.removeCallbacksAndMessages(null)
        // A ViewStub leaves the view hierarchy once inflated. Finding it here means the landscape
        // controls were never built, so there is nothing more to hide.
        if (checkNotNull(liveActivity).findViewById<ViewStub>(R.id.vs_title_l) != null) {
            return
        }
        checkNotNull(liveActivity).findViewById<RelativeLayout>(R.id.rl_root_l).visibility = View.GONE
        liveActivity?.findViewById<View>(R.id.message_control_view)?.visibility = View.GONE
        if (gamePlayController != null) {
            liveActivity?.hideGamePlay()
            liveActivity?.findViewById<View>(R.id.v_play_click)?.visibility = View.VISIBLE
            if (liveActivity?.keyboardToolbar?.isVisible == true && liveActivity != null) {
                liveActivity?.keyboardToolbar?.setVisible(false)
            }
        }
    }

    /**
     * Landscape setup. Making vs_title_l visible inflates it, so the lookup is null on later calls
     * and the listeners in the last block are wired only on the first call.
     */
    override fun showControls() {
        val vsTitle = checkNotNull(liveActivity).findViewById<ViewStub>(R.id.vs_title_l)
        vsTitle?.visibility = View.VISIBLE
        // In game mode, the overlay, danmaku and full-screen button stay hidden and the activity's
        // stopPlay is called. Otherwise the overlay is shown and its auto-hide timer starts.
        if (gamePlayController != null) {
            checkNotNull(liveActivity).findViewById<View>(R.id.tv_join_game).visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.tv_reconnection).visibility = View.GONE
            liveActivity?.stopPlay()
            liveActivity?.findViewById<View>(R.id.v_play_click)?.visibility = View.GONE
            liveActivity?.findViewById<View>(R.id.message_control_view)?.visibility = View.VISIBLE
            liveActivity?.findViewById<RelativeLayout>(R.id.rl_root_l)?.visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.iv_full_screen).visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.danmaku_view).visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.rl_root_l).visibility = View.GONE
        } else {
            liveActivity?.findViewById<View>(R.id.v_play_click)?.visibility = View.VISIBLE
            checkNotNull(liveActivity).findViewById<View>(R.id.iv_full_screen).visibility = View.GONE
            checkNotNull(liveActivity).findViewById<View>(R.id.danmaku_view).visibility = if (danmakuEnabled) View.VISIBLE else View.GONE
            val rl_root_l = checkNotNull(liveActivity).findViewById<View>(R.id.rl_root_l)
            rl_root_l.visibility = View.VISIBLE
            resetHideTimer()
            // Tapping the play area toggles the overlay through onPlayAreaClick.
            checkNotNull(liveActivity).findViewById<View>(R.id.v_play_click).setOnClickListener { view1: View -> onPlayAreaClick(rl_root_l, view1) }
        }
        // The six landscape personnel views are handed to the activity in slot order 0 to 5.
        val personnelControlViews = arrayOf<PersonnelControlView>(
            checkNotNull(liveActivity).findViewById(R.id.personnel_control_view_0_l),
            checkNotNull(liveActivity).findViewById(R.id.personnel_control_view_1_l),
            checkNotNull(liveActivity).findViewById(R.id.personnel_control_view_2_l),
            checkNotNull(liveActivity).findViewById(R.id.personnel_control_view_3_l),
            checkNotNull(liveActivity).findViewById(R.id.personnel_control_view_4_l),
            checkNotNull(liveActivity).findViewById(R.id.personnel_control_view_5_l))
        checkNotNull(liveActivity).setPersonnelControlViews(personnelControlViews)
        if (vsTitle != null) {
            val etContent = checkNotNull(liveActivity).findViewById<EditText>(R.id.et_content_l)
            // Lifting a finger on the input stops the auto-hide, so the overlay stays while
            // typing. Returning false lets the EditText still handle the touch.
            etContent.setOnTouchListener { _: View?, event: MotionEvent ->
                if (event.action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacksAndMessages(null)
                }
                false
            }
            etContent.setOnEditorActionListener { v, actionId, event -> onEditorAction(etContent, v, actionId, event) }
            // The landscape mic views are tagged with their index, as in initViews, for
            // micClickListener.
            for (i in 0 until checkNotNull(liveActivity).micViews.size) {
                checkNotNull(liveActivity).micViews[i].tag = i
                checkNotNull(liveActivity).micViews[i].setOnClickListener(micClickListener)
            }
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_back_l).setOnClickListener { view: View -> onBackClick(view) }
            checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_title_l).text = checkNotNull(liveActivity).roomDetail?.room_name ?: ""
            checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_home_name_l).text = "" + checkNotNull(liveActivity).roomDetail?.host_name
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_share_l).setOnClickListener { view: View -> onShareClick(view) }
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_menu_l).setOnClickListener { view: View -> onMenuClick(view) }
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_sound_l).setOnClickListener { view: View -> onSoundClick(view) }
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_bullet_screens_l).setOnClickListener { view: View -> onBulletScreenClick(view) }
            checkNotNull(liveActivity).findViewById<LinearLayout>(R.id.ll_recharge_flower_l).setOnClickListener { view: View -> onRechargeClick(view) }
            checkNotNull(liveActivity).findViewById<TextView>(R.id.tv_control_l).setOnClickListener { view: View -> onControlClick(view) }
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_microphone_l).setOnClickListener { view: View -> onMicrophoneClick(view) }
            checkNotNull(liveActivity).findViewById<ImageView>(R.id.iv_gift_l).setOnClickListener { view: View -> onGiftClick(view) }
        }
    }

    /**
     * The result goes to handleUnfollowResult, which changes this same roomDetail and then
     * refreshes.
     */
    private fun onFollowedHostClick(roomDetail: RoomDetailRes, view: View) {
        resetHideTimer()
        liveActivity?.presenter?.unfollow(FollowReq(roomDetail.host_id), UnfollowCallback(roomDetail, this))
    }

    private fun onControlHostClick(view: View) {
        resetHideTimer()
        requestControl()
    }

    private fun onReturnControlClick(view: View) {
        returnControl()
    }

    private fun onApplyControlClick(view: View) {
        requestControl()
    }

    /**
     * Muting sends zero to every player. Unmuting restores the saved voice and game volumes, which
     * setVolume routes according to the mic state.
     */
    private fun onSoundClick(view: View) {
        resetHideTimer()
        soundMuted = !soundMuted
        if (soundMuted) {
            setVolume(0, 0)
            (view as ImageView).setImageResource(R.mipmap.ic_close_sound)
        } else {
            setVolume(checkNotNull(liveActivity).roomSaveBean.voiceSound, checkNotNull(liveActivity).roomSaveBean.gameSound)
            (view as ImageView).setImageResource(R.mipmap.ic_sound)
        }
    }

    /**
     * Hiding the view only affects display. onChatMessage also checks danmakuEnabled, so no new
     * lines are queued while it is off.
     */
    private fun onBulletScreenClick(view: View) {
        resetHideTimer()
        danmakuEnabled = !danmakuEnabled
        checkNotNull(liveActivity).findViewById<View>(R.id.danmaku_view).visibility = if (danmakuEnabled) View.VISIBLE else View.GONE
        if (danmakuEnabled) {
            (view as ImageView).setImageResource(R.mipmap.ic_bullet_screens)
        } else {
            (view as ImageView).setImageResource(R.mipmap.ic_close_bullet_screens)
        }
    }

    private fun onShareClick(view: View) {
        resetHideTimer()
        EventBus.post(ShareEvent(
                checkNotNull(liveActivity),
                checkNotNull(liveActivity).roomDetail?.game_id ?: 0,
                checkNotNull(liveActivity).roomDetail?.game_name ?: ""))
    }

    private fun onGiftClick(view: View) {
        checkNotNull(liveActivity).showGiftList()
    }

    /**
     * In game mode, the play click listener set in updatePlayView hands control back.
     */
    private fun onGamePlayClick(view: View?) {
        returnControl()
    }

    /**
     * Both mic buttons ask for slot index 0, while tapping a particular mic view asks for that
     * slot.
     */
    private fun onAddMicClick(view: View) {
        applyForMicSlot(0)
    }

    private fun onJoinMicClick(view: View) {
        applyForMicSlot(0)
    }

    /**
     * On success, the flag on the captured roomDetail is set and refreshView switches the button
     * to the unfollow handler. Failures leave everything unchanged.
     */
    private fun onFollowHostClick(roomDetail: RoomDetailRes, view: View) {
        resetHideTimer()
        liveActivity?.presenter?.follow(FollowReq(roomDetail.host_id), object : ApiCallback<Boolean?> {
            override fun onSuccess(data: Boolean?) {
                Toaster.show("关注成功")
                roomDetail.visitor?.is_followed_host = true
                refreshView()
            }

            override fun onFailure(call: PagedCall, t: Throwable) = Unit
        })
    }

    /**
     * Uses the first LiveService implementation registered with ServiceLoader; first() throws
     * NoSuchElementException when none is registered.
     */
    private fun onRechargeClick(view: View) {
        val loader = ServiceLoader.load(LiveService::class.java)
        loader.toList().first().showTopUp(checkNotNull(liveActivity))
    }

    private fun onMenuClick(view: View) {
        resetHideTimer()
        liveActivity?.showGiftDialog()
    }

    private fun onControlClick(view: View) {
        resetHideTimer()
        requestControl()
    }

    /**
     * Nothing happens without record permission. A stopped player is started only if the room
     * allows speaking; otherwise its hint is shown. In every other case the icon shows closed and
     * stop is called, which does nothing when there is no player.
     */
    private fun onMicrophoneClick(view: View) {
        if (!checkNotNull(liveActivity).checkRecordPermission()) {
            return
        }
        if (audioPlayer != null && !audioPlayer!!.isActive) {
            if (liveActivity?.roomDetail == null || liveActivity?.roomDetail?.isCanSpeak != true) {
                Toaster.show(liveActivity?.roomDetail?.canNotSpeakHint ?: "")
                return
            }
            (view as ImageView).setImageResource(R.mipmap.ic_voice_2)
            audioPlayer?.start()
        } else {
            (view as ImageView).setImageResource(R.mipmap.ic_voice_close_2)
            audioPlayer?.stop()
        }
    }

    private fun onBackClick(view: View) {
        liveActivity?.onBackPressed()
    }

    /**
     * Only a successful send clears the input, hides the keyboard and restarts the auto-hide. The
     * return value tells the editor whether the action was consumed.
     */
    private fun onEditorAction(etContent: EditText, v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val res = checkNotNull(liveActivity).sendText(etContent.text.toString())
        if (res) {
            resetHideTimer()
            etContent.setText("")
            KeyboardUtils.hide(etContent)
        }
        return res
    }

    /**
     * Any pending hide is cancelled first, and the timer restarts only when the overlay is shown.
     */
    private fun onPlayAreaClick(rl_root_l: View, view: View) {
        handler.removeCallbacksAndMessages(null)
        if (rl_root_l.visibility == View.VISIBLE) {
            rl_root_l.visibility = View.GONE
        } else {
            rl_root_l.visibility = View.VISIBLE
            resetHideTimer()
        }
    }

    private fun hideRootLayout() {
        liveActivity?.findViewById<RelativeLayout>(R.id.rl_root_l)?.visibility = View.GONE
    }

    // Hides the landscape overlay again after five seconds without interaction.
    fun resetHideTimer() {
        // Removing every message first makes repeated calls restart the five seconds instead of
        // queueing several hides.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(::hideRootLayout, 5000)
    }

    /**
     * Checks real-name auth through fetchUserInfo before applying; null or unauthenticated user
     * info posts a confirm dialog instead. roomId comes from gamePlayConfig, and checkNotNull
     * throws if that has not been set.
     */
    private fun applyForMicSlot(index: Int) {
        liveActivity?.presenter?.fetchUserInfo(object : ApiCallback<UserInfoRes?> {
            override fun onSuccess(it: UserInfoRes?) {
                if (it != null && it.is_auth) {
                    liveActivity?.presenter?.applyMic(ApplyMicReq(checkNotNull(checkNotNull(liveActivity).gamePlayConfig).roomId, index), ApplyMicCallback(this@Visitor))
                } else {
                    EventBus.post(ConfirmDialogEvent(checkNotNull(liveActivity), "根据《国家新闻出版署关于防止未成年人沉迷网络游戏的通知》，${liveActivity?.resources?.getString(R.string.app_name)}推出青少年防沉迷模式，请尽快完成实名认证鉴权。", ApplyMicConfirmAction(this@Visitor), confirmText = "立即认证"))
                }
            }
        })
    }

    /**
     * Uses the room id from gamePlayConfig. Leaving game mode is done by updatePlayView once the
     * mic slot no longer has grant_control_priv.
     */
    fun returnControl() {
        liveActivity?.presenter?.returnControl(
            RoomReq(checkNotNull(checkNotNull(liveActivity).gamePlayConfig).roomId),
            ReturnControlCallback())
    }

    /**
     * On success, stores the apply id and deadline on the visitor and refreshes, which starts the
     * countdown on the control button. A null response clears both fields to zero.
     */
    fun requestControl() {
        liveActivity?.presenter?.requestControl(RoomReq(checkNotNull(checkNotNull(liveActivity).gamePlayConfig).roomId), object : ApiCallback<ApplyControlRes?> {
            override fun onSuccess(data: ApplyControlRes?) {
                (if (liveActivity != null && liveActivity?.roomDetail != null) liveActivity?.roomDetail?.visitor else null)
                        ?.control_apply_id = data?.apply_id ?: 0
                (if (liveActivity != null && liveActivity?.roomDetail != null) liveActivity?.roomDetail?.visitor else null)
                        ?.apply_expire_deadline = data?.apply_expire_deadline ?: 0L
                refreshView()
            }
        })
    }

    override fun getVideoPlayer() = videoPlayer

    override fun getMicPlayer() = micPlayer

    override fun getAudioPlayer() = audioPlayer

    override fun setVolume(mic: Int, game: Int) {
        // Without a mic only the mixed stream applies, at the voice volume. With a mic, the mic
        // players and the game sound are updated too.
        if (micPlayerMic == null) {
            videoPlayer?.setVolume(mic)
        } else {
            micPlayer?.setVolume(mic)
            videoPlayer?.setVolume(game)
            liveActivity?.setGameSound(game)
        }
    }

    /**
     * The activity finishes only after the server confirms the exit; a failure keeps the viewer in
     * the room.
     */
    override fun onExitRoom() {
        liveActivity?.presenter?.exitRoom(object : ApiCallback<Boolean?> {
            override fun onSuccess(data: Boolean?) {
                liveActivity?.finish()
            }

            override fun onFailure(call: PagedCall, t: Throwable) = Unit
        })
    }

    // The current user's own mic slot, or null when not on a mic.
    val micPlayerMic: MicBean?
        get() {
            // If micList is null, the elvis yields the empty range 0 until 0, so the loop is
            // skipped and null is returned. Otherwise the first entry flagged isSelf wins.
            for (i in liveActivity?.micList?.indices ?: 0 until 0) {
                val mic = liveActivity?.micList?.get(i)
                if (mic != null && mic.isSelf) {
                    return liveActivity?.micList?.get(i)
                }
            }
            return null
        }

    /**
     * Ticks every 1000 ms and writes the whole seconds left; for example, 12400 ms shows 12S
     * first. When it finishes, the view becomes the apply button again, with its listener.
     */
    fun createCountDownTimer(textView: TextView, millisInFuture: Long) = object : CountDownTimer(millisInFuture, 1000L) {
        override fun onFinish() {
            textView.text = "申请控制权"
            textView.setBackgroundResource(R.drawable.shape_fc9918_5)
            textView.setOnClickListener { view -> onApplyControlClick(view) }
        }

        override fun onTick(millisUntilFinished: Long) {
            val text = "待房主处理（" + millisUntilFinished / 1000L + "S）"
            textView.text = text
        }
    }

    /**
     * Reads the slot index from the view tag and ignores indexes past micList. An occupied slot
     * (uid > 0) opens the down-mic dialog for the viewer's own slot, or a profile event for anyone
     * else. An empty slot with status 1 is applied for; any other status does nothing.
     */
    private val micClickListener = View.OnClickListener { view ->
        val position = view.tag as Int
        if (position >= (liveActivity?.micList?.size ?: 0)) {
            return@OnClickListener
        }
        val mic = liveActivity?.micList?.get(position) ?: return@OnClickListener
        if (mic.uid > 0) {
            if (mic.isSelf) {
                showDownMicDialog()
            } else {
                EventBus.post(ProfileOpenEvent(checkNotNull(liveActivity)))
            }
        } else if (mic.status == 1) {
            applyForMicSlot(position)
        }
    }

    /**
     * Asks for confirmation before calling confirmDownMic; only a success shows a toast.
     */
    private fun showDownMicDialog() {
        EventBus.post(ConfirmDialogEvent(checkNotNull(liveActivity), "是否确认下麦？", {
            liveActivity?.presenter?.confirmDownMic(object : ApiCallback<Boolean?> {
                override fun onSuccess(it: Boolean?) {
                    Toaster.show("下麦成功")
                }
            })
        }))
    }

    /**
     * autoPlay is shared by every Visitor instance and is read when a game config is built in
     * updatePlayView or startGamePlay.
     */
    companion object {
        private var autoPlay = true
        fun setAutoPlay(autoPlay: Boolean) {
            Visitor.autoPlay = autoPlay
        }
    }

    private class ApplyMicConfirmAction(private val liveUser: Visitor) : () -> Unit {
        override fun invoke() = Unit
    }

    /**
     * Passes the result to handleUnfollowResult, where a null result counts as failure. Transport
     * failures are ignored and leave the view unchanged.
     */
    private class UnfollowCallback(private val roomDetail: RoomDetailRes?, private val liveUser: Visitor) : ApiCallback<Boolean?> {
        override fun onSuccess(isOk: Boolean?) {
            liveUser.handleUnfollowResult(roomDetail, isOk ?: false)
        }

        override fun onFailure(call: PagedCall, t: Throwable) = Unit
    }

    /**
     * The view is refreshed either way; only a success clears is_followed_host.
     */
    private fun handleUnfollowResult(roomDetail: RoomDetailRes?, isOk: Boolean) {
        if (isOk) {
            Toaster.show("取消关注成功")
            roomDetail?.visitor?.is_followed_host = false
        } else {
            Toaster.show("取消关注失败")
        }
        refreshView()
    }

    private class ApplyMicCallback(private val liveUser: Visitor) : ApiCallback<Boolean?> {
        override fun onSuccess(data: Boolean?) {
            Toaster.show("申请上麦成功")
        }

        override fun onFailure(call: PagedCall, t: Throwable) = Unit
    }

    private class ReturnControlCallback : ApiCallback<Boolean?> {
        override fun onSuccess(data: Boolean?) = Unit

        override fun onFailure(call: PagedCall, t: Throwable) = Unit
    }
}
