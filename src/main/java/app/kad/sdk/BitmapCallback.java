package app.kad.sdk;

import android.graphics.Bitmap;
import com.calnelor.cloudgame.http.bean.MyControllerBean;

/**
 * A controller's thumbnail is drawn.
 */
public interface BitmapCallback {
    void onBitmapReady(MyControllerBean bean, Bitmap bitmap);
}
