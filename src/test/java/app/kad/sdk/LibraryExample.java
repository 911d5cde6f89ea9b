/*
 * Runs several library classes under Robolectric on input from the command line and prints what
 * each one does: an encrypt and decrypt round trip with a password, tuple equality, word sorting,
 * dp to px conversion, a task on a thread pool, a stepper view and a tap key view. main passes its
 * arguments through a system property, runs the JUnit test, prints any failure traces and exits
 * with 0 on success and 1 otherwise.
 */
package app.kad.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import com.calnelor.cloudgame.widget.ControllerHandleOnlyTapTextView;
import com.calnelor.cloudgame.widget.DigitalAdjustmentView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import pro.elrevio.ad.gmadapter.ylh_self.AdSdkThreadUtils;

/**
 * The library pieces at work on the input given on the command line:
 * PASSWORD TEXT DP WORD... (the words are sorted by their toString text).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {
    public static void main(String[] args) {
        // the sandbox loads this class anew: the arguments cross over as a system property
        System.setProperty("start.args", String.join("\n", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(LibraryExample.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Encrypts (or, the same way, decrypts) data with the ZIP key stream of a password. */
    static byte[] zipCrypt(String password, byte[] data, boolean encrypt) {
        // New keys are made on each call, so encrypting and decrypting each start from the same
        // state derived from the password.
        ZipCryptoKeys keys = new ZipCryptoKeys();
        keys.initKeys(password.toCharArray());
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ keys.getNextByte());
            // The keys are always updated with the plain byte: that is the input when encrypting
            // and the output when decrypting, so both directions move the state forward the same
            // way.
            keys.updateKeys(encrypt ? data[i] : out[i]);
        }
        return out;
    }

    @Test
    public void run() throws Exception {
        // With fewer than three arguments, the index reads below throw
        // ArrayIndexOutOfBoundsException.
        String[] args = System.getProperty("start.args").split("\n");
        String password = args[0], text = args[1];
        byte[] secret = zipCrypt(password, text.getBytes(StandardCharsets.UTF_8), true);
        System.out.println("ZipCryptoKeys: \"" + text + "\" encrypted " + bytesToHex(secret)
                + ", decrypted \"" + new String(zipCrypt(password, secret, false), StandardCharsets.UTF_8) + "\"");

        IntTriple a = new IntTriple(1, 2, 3), b = new IntTriple(1, 2, 3), c = new IntTriple(3, 2, 1);
        System.out.println("IntTriple: (1,2,3) equals (1,2,3) " + a.equals(b) + ", equals (3,2,1) " + a.equals(c)
                + ", hash " + a.hashCode());

        // The words are the fourth argument onward; with exactly three arguments the list is
        // empty.
        List<String> words = Arrays.asList(Arrays.copyOfRange(args, 3, args.length));
        System.out.println("UsingToStringOrdering: " + UsingToStringOrdering.INSTANCE.sortedCopy(words));

        // If the third argument is not a number, parseFloat throws NumberFormatException and the
        // test fails.
        float dp = Float.parseFloat(args[2]);
        System.out.println("DensityUtils: " + dp + " dp = " + DensityUtils.dpToPx(dp) + " px at density "
                + RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density);

        // get() blocks until the task finishes and returns the name of the thread it ran on.
        Future<String> task = AdSdkThreadUtils.INSTANCE.runOnThreadPool(() -> Thread.currentThread().getName());
        System.out.println("AdSdkThreadUtils: task ran on " + task.get());

        DigitalAdjustmentView view = new DigitalAdjustmentView(RuntimeEnvironment.getApplication(), null);
        view.setChangeListener(value -> System.out.print(value + " "));
        System.out.print("DigitalAdjustmentView up: ");
        // Six presses up and then ten down; after each loop the output shows whether that button
        // is still enabled.
        for (int i = 0; i < 6; i++) {
            view.addButton.performClick();
        }
        System.out.println("(add enabled " + view.addButton.isEnabled() + ")");
        System.out.print("DigitalAdjustmentView down: ");
        for (int i = 0; i < 10; i++) {
            view.subButton.performClick();
        }
        System.out.println("(sub enabled " + view.subButton.isEnabled() + ")");

        ControllerHandleOnlyTapTextView tap = new ControllerHandleOnlyTapTextView(RuntimeEnvironment.getApplication());
        tap.setScanCodeArray(new int[]{29, 46});
        tap.setControllerListener((pressed, code) -> System.out.print((pressed ? "press " : "release ") + code + " "));
        System.out.print("ControllerHandleOnlyTapTextView (Ctrl+C): ");
        // ACTION_DOWN and then ACTION_UP at point (1, 1), both at time 0, make one tap; the
        // listener prints each press or release with its code.
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        System.out.println();
        // Runs the tasks still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            // %02x writes two lowercase hex digits for each byte, and a negative byte is printed
            // unsigned, so -1 becomes ff.
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
