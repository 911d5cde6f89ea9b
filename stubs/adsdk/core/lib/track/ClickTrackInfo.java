// Stand-in for the ad SDK's click tracking record (an ad service, not rebuilt): screen size, touch points, click type.
package adsdk.core.lib.track;

public class ClickTrackInfo {
    public int screenWidth;
    public int screenHeight;
    public float downX;
    public float downY;
    public float upX;
    public float upY;
    public boolean shaken;
    public int clickType;

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void markShake() {
        shaken = true;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    @Override
    public String toString() {
        return "(" + downX + "," + downY + ")->(" + upX + "," + upY + ") type " + clickType + (shaken ? " shaken" : "");
    }
}
