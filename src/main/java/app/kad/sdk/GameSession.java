/*
 * Holds the state of one game session. Some of it is fixed at construction: the game account and
 * the reconnect flag. The stream settings, resolution, quality, frame rate, scale mode and mouse
 * sensitivity, start from PlaySettingsStore. Quality and frame rate are written back to the store
 * whenever they are set; the other setters change only this object. The session also keeps
 * picture-adjustment arrays and a first-adjust flag for whoever does the adjusting.
 */
package app.kad.sdk;

import com.calnelor.cloudgame.application.CloudGameApplication;
import com.calnelor.cloudgame.bean.RefreshRateBean;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One game session: where it runs, the chosen controller, the stream settings and the picture adjustment.
 */
public class GameSession {
    /** Stream transports by connect type; type 1 is the server's choice, set for each session. */
    public static final Map<Integer, String> TRANSMIT_MODES = new HashMap<>();

    static {
        // This map is static and mutable, so every session shares one copy.
        TRANSMIT_MODES.put(1, "webrtc");
        TRANSMIT_MODES.put(2, "tcp");
        TRANSMIT_MODES.put(3, "ws");
    }

    private String areaName;
    private String mId;
    private String gameInfo;
    private final String gameAccount;
    private final boolean reconnect;
    private String lanIp;
    private String connectTime;
    private int playState;
    private int scaleMode;
    private int mouseMode;
    private float mouseSensitivity;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    private int controllerId;
    /**
     * Starts at type 1 until setControllerType changes it.
     */
    private int controllerType = 1;
    private String resolutionParam;
    private String qualityParam;
    private RefreshRateBean frameRate;
    private float[] savedRenderData;
    private float[] initialRenderData;
    private boolean firstAdjust = true;

    public GameSession(String areaName, String mId, String gameInfo, String gameAccount, boolean reconnect) {
        this.areaName = areaName;
        this.mId = mId;
        this.gameInfo = gameInfo;
        this.gameAccount = gameAccount;
        this.reconnect = reconnect;
        PlaySettingsStore store = PlaySettingsStore.getInstance();
        resolutionParam = store.getResolution();
        qualityParam = store.getQuality();
        // The frame rate is rebuilt from the stored fps value; setFrameRate later saves that value
        // back.
        frameRate = new RefreshRateBean(store.getFps());
        scaleMode = store.getScaleMode();
        mouseSensitivity = store.getMouseSensitivity();
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setMId(String mId) {
        this.mId = mId;
    }

    public String getInstanceId() {
        return mId;
    }

    public void setGameInfo(String gameInfo) {
        this.gameInfo = gameInfo;
    }

    public String getGameName() {
        return gameInfo;
    }

    public String getServerName() {
        return gameAccount;
    }

    public void setLanIp(String lanIp) {
        this.lanIp = lanIp;
    }

    public String getServerIp() {
        return lanIp;
    }

    /** This device's first non-loopback IPv4 address. */
    public String getClientIp() {
        try {
            // Interfaces and addresses are read in the order the system returns them, and the
            // first match wins.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while listing interfaces is logged, and the method falls through to the
            // empty result.
            LogUtil.e(e);
        }
        // Returns an empty string when no address qualifies or when listing fails.
        return "";
    }

    public String getConnectTime() {
        return connectTime;
    }

    public void setConnectTime(String connectTime) {
        this.connectTime = connectTime;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public int getMouseMode() {
        return mouseMode;
    }

    public void setMouseMode(int mouseMode) {
        this.mouseMode = mouseMode;
    }

    public float getMouseSensitivity() {
        return mouseSensitivity;
    }

    public void setMouseSensitivity(float mouseSensitivity) {
        this.mouseSensitivity = mouseSensitivity;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getControllerId() {
        return controllerId;
    }

    public int getControllerType() {
        return controllerType;
    }

    public void setControllerType(int controllerType) {
        this.controllerType = controllerType;
    }

    /** What the controller library opens with: the type of the controller in use. */
    public int getControllerConfig() {
        // Returns the same value as getControllerType.
        return controllerType;
    }

    public String getResolutionParam() {
        return resolutionParam;
    }

    public void setResolutionParam(String resolutionParam) {
        this.resolutionParam = resolutionParam;
    }

    public String getQualityParam() {
        return qualityParam;
    }

    public void setQualityParam(String qualityParam) {
        this.qualityParam = qualityParam;
        // The store is written too, so the next session starts with this quality.
        PlaySettingsStore.getInstance().setQuality(qualityParam);
    }

    public RefreshRateBean getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(RefreshRateBean frameRate) {
        this.frameRate = frameRate;
        // Only the fps value is stored, which is what the constructor reads back.
        PlaySettingsStore.getInstance().setFps(frameRate.getFps().getValue());
    }

    /** Above 1, jitter reports reach the quality monitor. */
    public int getQualityReportLevel() {
        // Reads preferences on every call; the default is 1.
        return PrefsUtil.getInt(CloudGameApplication.getInstance(), "quality_report_level", 1);
    }

    public float[] getSavedRenderData() {
        return savedRenderData;
    }

    public void saveRenderData(float[] renderData) {
        // Stores the array reference, so later changes the caller makes to that array also change
        // the saved data.
        savedRenderData = renderData;
    }

    /** The picture as it was before the first adjustment. */
    public float[] getDefaultRenderData() {
        // Without initial data, a new default array is built on each call, so callers can modify
        // it freely.
        return initialRenderData != null ? initialRenderData : new float[]{0f, 0f, 1f, 1f};
    }

    public void setInitialRenderData(float[] renderData) {
        initialRenderData = renderData;
    }

    public boolean isFirstAdjust() {
        return firstAdjust;
    }

    public void setFirstAdjust(boolean firstAdjust) {
        // The flag starts as true.
        this.firstAdjust = firstAdjust;
    }
}
