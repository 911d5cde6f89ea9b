/*
 * Draws a stick as a pale base circle with a knob of half its radius, and turns touches into stick
 * positions that go to a RockerCallback together with the layout's stick id. In edit mode the same
 * touches move the view instead, and its resting place is written back into the layout bean in dp.
 */
package com.calnelor.cloudgame.widget.handlerocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import app.kad.sdk.DensityUtil;
import com.calnelor.cloudgame.gameplay.GameplayState;
import com.calnelor.cloudgame.http.model.HandleModel;

/**
 * An on-screen stick.
 */
public class RockerView extends View {
    private final HandleModel.RockerBean rocker;
    private final RockerCallback callback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float knobX;
    private float knobY;
    private float downX;
    private float downY;

    public RockerView(Context context, HandleModel.RockerBean rocker, RockerCallback callback) {
        super(context);
        this.rocker = rocker;
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller side; the knob moves at most half that radius off centre,
        // because knobX and knobY stay within -1 to 1.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        paint.setColor(0x66FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
        paint.setColor(0xCC2BABE7);
        canvas.drawCircle(getWidth() / 2f + knobX * r / 2, getHeight() / 2f + knobY * r / 2, r / 2, paint);
    }

    /**
     * The finger's offset from the centre, -1 to 1 on each axis (up is positive y); release centres it. In the editor
     * the finger drags the stick, and its layout keeps the place (in dp) where it is let go.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (GameplayState.editMode) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                downX = event.getX();
                downY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // event.getX() is measured from the view, which has already moved, so each move
                // shifts the view only by the new distance from the down point.
                offsetLeftAndRight((int) (event.getX() - downX));
                offsetTopAndBottom((int) (event.getY() - downY));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Turns the temporary offset into margins so the next layout pass keeps the spot;
                // the cast needs the parent to be a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                params.leftMargin = getLeft();
                params.topMargin = getTop();
                setLayoutParams(params);
                rocker.showX = DensityUtil.px2dp(getContext(), getLeft());
                rocker.showY = DensityUtil.px2dp(getContext(), getTop());
            }
            return true;
        }
        // The radius is at least 1, so a view with zero size never divides by zero.
        float r = Math.max(1f, Math.min(getWidth(), getHeight()) / 2f);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            knobX = knobY = 0;
        } else {
            // For example, width 200 gives r 100; a touch at x 150 gives (150-100)/100 = 0.5, and
            // a touch at x 260 is clamped to 1.
            knobX = Math.max(-1f, Math.min(1f, (event.getX() - getWidth() / 2f) / r));
            knobY = Math.max(-1f, Math.min(1f, (event.getY() - getHeight() / 2f) / r));
        }
        // Y is negated so up is positive for the callback, while knobY stays in screen terms for
        // drawing.
        callback.onRocker(rocker.stick, knobX, -knobY);
        invalidate();
        return true;
    }
}
