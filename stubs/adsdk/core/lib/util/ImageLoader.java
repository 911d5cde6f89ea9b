// Stand-in for the ad SDK's image loader (an ad service, not rebuilt): reads an image from its URL off the main
// thread, shows it and reports success or failure on the main thread.
package adsdk.core.lib.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, Bitmap> CACHE = new ConcurrentHashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface LoadCallback {
        boolean onFailed(String errorMessage);

        boolean onSuccess();
    }

    private static Bitmap fetch(String url) throws Exception {
        Bitmap bitmap = CACHE.get(url);
        if (bitmap == null) {
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + url);
            }
            CACHE.put(url, bitmap);
        }
        return bitmap;
    }

    public static void loadImage(Context context, String url, ImageView view, LoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            callback.onFailed("no image url");
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                Bitmap bitmap = fetch(url);
                MAIN.post(() -> {
                    view.setImageBitmap(bitmap);
                    callback.onSuccess();
                });
            } catch (Exception e) {
                MAIN.post(() -> callback.onFailed(String.valueOf(e)));
            }
        });
    }

    public static void loadCover(Context context, String url, ImageView view, LoadCallback callback) {
        loadImage(context, url, view, callback);
    }

    public static void preload(Context context, String url) {
        EXECUTOR.execute(() -> {
            try {
                fetch(url);
            } catch (Exception e) {
                LogUtils.error("preload " + url + ": " + e);
            }
        });
    }

    public static void loadGif(Activity activity, int resId, ImageView view) {
        if (view != null && resId != 0) {
            view.setImageResource(resId);
        }
    }

    public static void clear(Activity activity) {
        CACHE.clear();
    }
}
