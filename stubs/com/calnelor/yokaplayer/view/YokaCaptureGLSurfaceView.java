// Stand-in for the stream player's render surface (a renderer, not rebuilt): a plain view that keeps the player,
// mouse mode and sensitivity, scale type and operation mode it is given, and logs each.
package com.calnelor.yokaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.calnelor.yokaplayer.YokaCapturePlayer;

import app.kad.sdk.OperationMode;

public class YokaCaptureGLSurfaceView extends View {
    public YokaCapturePlayer player;
    public int mouseMode;
    public float mouseSensitivity;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
    public OperationMode operationMode = OperationMode.COMMOMN;

    public YokaCaptureGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRender(YokaCapturePlayer player) {
        this.player = player;
    }

    public void setMouseMode(int mode) {
        mouseMode = mode;
        Log.i("YokaSurface", "mouseMode " + mode);
    }

    public void setMouseSensitivity(float sensitivity) {
        mouseSensitivity = sensitivity;
        Log.i("YokaSurface", "mouseSensitivity " + sensitivity);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        Log.i("YokaSurface", "scaleType " + scaleType);
    }

    public void setOperationMode(OperationMode mode) {
        operationMode = mode;
        Log.i("YokaSurface", "operationMode " + mode);
    }
}
