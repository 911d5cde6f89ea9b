package com.calnelor.cloudgame.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calnelor.cloudgame.gameplay.BaseGamePlayActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import apiserver.ApiServer;

/**
 * The host part of a start: launches the Activity named on the command line with its Intent
 * (extras given as key=value; true/false become booleans), idles the main looper, prints the
 * visible view tree and saves a screenshot to target/start.png. The API server replacement runs meanwhile; the game
 * screen also prints what its stream player received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
public class Start {
    public static void main(String[] args) {
        // the sandbox loads this class anew: the arguments cross over as a system property
        System.setProperty("start.args", String.join("\n", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(Start.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args").split("\n");
        ApiServer server = new ApiServer().start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(args[0]));
        for (int i = 1; i < args.length; i++) {
            String key = args[i].substring(0, args[i].indexOf('=')), value = args[i].substring(key.length() + 1);
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        }
        Activity activity = Robolectric.buildActivity(Class.forName(args[0]).asSubclass(Activity.class), intent).setup().get();
        show(activity);
        if (activity instanceof BaseGamePlayActivity && ((BaseGamePlayActivity) activity).player != null) {
            System.out.println("player received: " + ((BaseGamePlayActivity) activity).player.calls);
        }
        server.stop();
    }

    /** Prints the activity's visible view tree and saves its screenshot. */
    static void show(Activity a) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println(a.getClass().getName() + (a.isFinishing() ? " (finished)" : ""));
        dump(root, "");
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " -> target/start.png");
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(ind + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "")
                + (v instanceof WebView ? " " + ((WebView) v).getUrl() : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), ind + "  ");
            }
        }
    }
}
