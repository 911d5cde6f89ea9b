/*
 * Robolectric tests pin down small helpers with fixed inputs and exact outputs: a password-keyed
 * stream cipher and its key schedule, a value triple, a text ordering, dp-to-pixel rounding, a
 * background/UI task runner, a one-to-ten stepper view and a tap-only controller key that repeats
 * its scan codes. The timing tests move Robolectric's paused main looper by hand, so repeats and
 * posted work happen at known instants.
 */
package app.kad.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.calnelor.cloudgame.widget.ControllerHandleOnlyTapTextView;
import com.calnelor.cloudgame.widget.DigitalAdjustmentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import pro.elrevio.ad.gmadapter.ylh_self.AdSdkThreadUtils;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    @Test
    public void zipKeyStreamEncryptsAndDecryptsWithItsPassword() {
        byte[] plain = "hello".getBytes(StandardCharsets.UTF_8);
        // The third argument picks the direction: true encrypts and false decrypts, with the key
        // stream rebuilt from the same password each time.
        byte[] secret = LibraryExample.zipCrypt("secret", plain, true);
        // known value from an independent bitwise CRC-32 implementation of the same scheme
        assertEquals("a0254d7b73", LibraryExample.bytesToHex(secret));
        // Decrypting with the same password must restore the exact plaintext bytes.
        assertArrayEquals(plain, LibraryExample.zipCrypt("secret", secret, false));
        // Passwords are case-sensitive: the key stream from "Secret" turns the ciphertext into
        // other bytes.
        assertFalse(Arrays.equals(plain, LibraryExample.zipCrypt("Secret", secret, false)));
    }

    @Test
    public void keyScheduleMatchesKnownKeysAndTheCrc32Table() {
        ZipCryptoKeys keys = new ZipCryptoKeys();
        keys.initKeys("secret".toCharArray());
        // initKeys leaves its three 32-bit keys in the public keys array, and these are the values
        // after all six password bytes have been fed in.
        assertArrayEquals(new int[]{0xdda9e469, 0x96212999, 0xf9fc9651}, keys.keys);
        // For every byte b, crc32Update starting from all ones and then complemented must equal
        // java.util.zip.CRC32 of that one byte, which checks each entry of the 256-entry table.
        for (int b = 0; b < 256; b++) {
            CRC32 crc = new CRC32();
            crc.update(b);
            assertEquals((int) crc.getValue(), ~keys.crc32Update(0xFFFFFFFF, (byte) b));
        }
        // only the low byte of a char counts
        ZipCryptoKeys wide = new ZipCryptoKeys();
        // 0x0173 has the low byte 0x73, which is 's', so this password must give the same keys as
        // "secret".
        wide.initKeys(new char[]{(char) 0x0173, 'e', 'c', 'r', 'e', 't'});
        assertArrayEquals(keys.keys, wide.keys);
    }

    @Test
    public void intTripleEqualsByValueAndClass() {
        IntTriple a = new IntTriple(1, 2, 3);
        assertEquals(new IntTriple(1, 2, 3), a);
        // 1026 matches the usual 31-multiplier hash: 31 * (31 * 1 + 2) + 3.
        assertEquals(1026, a.hashCode());
        assertNotEquals(new IntTriple(3, 2, 1), a);
        // An anonymous subclass with equal fields is not equal, so equals compares runtime
        // classes, not instanceof.
        assertNotEquals(new IntTriple(1, 2, 3) { }, a);
    }

    @Test
    public void usingToStringOrderingSortsByText() {
        // Elements compare by toString(), so "1" < "10" < "9" < "a" and the integers sort as text,
        // not as numbers.
        List<Object> sorted = UsingToStringOrdering.INSTANCE.sortedCopy(Arrays.asList(9, 10, "a", 1));
        assertEquals(Arrays.asList(1, 10, 9, "a"), sorted);
        // compare calls toString on its arguments, so a null throws instead of being ordered.
        assertThrows(NullPointerException.class, () -> UsingToStringOrdering.INSTANCE.compare(null, 1));
    }

    @Test
    public void dpToPxRoundsAtTheSystemDensity() {
        // dpToPx reads the density of Resources.getSystem(), so changing that DisplayMetrics
        // object takes effect at once.
        DisplayMetrics m = android.content.res.Resources.getSystem().getDisplayMetrics();
        m.density = 2.75f;
        // 10 dp × 2.75 = 27.5 rounds to 28, and 1 × 2.75 = 2.75 rounds to 3, so the result is
        // rounded and not truncated.
        assertEquals(28, DensityUtils.dpToPx(10));
        assertEquals(3, DensityUtils.dpToPx(1));
    }

    @Test
    public void threadUtilsRunTasksInOrderOffTheMainThread() throws Exception {
        List<String> ran = new ArrayList<>();
        AdSdkThreadUtils.INSTANCE.runOnThreadPool(() -> ran.add("first"));
        // runOnThreadPool returns a Future, and get() blocks until the second task has run; the
        // list then shows that the first task had already run before it.
        String thread = AdSdkThreadUtils.INSTANCE.runOnThreadPool(() -> ran.add("second") ? Thread.currentThread().getName() : "").get();
        assertEquals(Arrays.asList("first", "second"), ran);
        // The pool task ran on a thread whose name differs from the main looper's thread.
        assertNotEquals(Looper.getMainLooper().getThread().getName(), thread);
        AdSdkThreadUtils.INSTANCE.runOnUIThread(() -> ran.add("ui"));
        // runOnUIThread posts to the main looper, and Robolectric's paused looper holds the task
        // until idle(), so only two entries exist here.
        assertEquals(2, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ui", ran.get(2));
    }

    @Test
    public void digitalAdjustmentStepsWithinOneToTen() {
        // Built with null attributes, the view starts at 5.
        DigitalAdjustmentView view = new DigitalAdjustmentView(RuntimeEnvironment.getApplication(), null);
        List<Integer> heard = new ArrayList<>();
        view.setChangeListener(heard::add);
        assertEquals("5", view.valueText.getText().toString());
        for (int i = 0; i < 5; i++) {
            view.addButton.performClick();
        }
        // Each click adds one and tells the listener; from 5, five clicks reach the upper bound
        // 10, where the add button turns off.
        assertEquals(Arrays.asList(6, 7, 8, 9, 10), heard);
        assertFalse(view.addButton.isEnabled());
        view.subButton.performClick();
        assertTrue(view.addButton.isEnabled());
        // Setting the lower bound 1 directly updates the text and turns the subtract button off.
        view.setCurValue(1);
        assertFalse(view.subButton.isEnabled());
        assertEquals("1", view.valueText.getText().toString());
        // Values outside 1..10 throw and leave curValue unchanged at 1.
        assertThrows(IndexOutOfBoundsException.class, () -> view.setCurValue(11));
        assertThrows(IndexOutOfBoundsException.class, () -> view.setCurValue(0));
        assertEquals(1, view.curValue);
    }

    @Test
    public void tapOnlyKeyPressesItsCodesRepeatsAfterASecondAndStopsOnRelease() {
        ControllerHandleOnlyTapTextView tap = new ControllerHandleOnlyTapTextView(RuntimeEnvironment.getApplication());
        // Both scan codes are reported in array order on every press, repeat and release.
        tap.setScanCodeArray(new int[]{29, 46});
        List<String> heard = new ArrayList<>();
        tap.setControllerListener((pressed, code) -> heard.add(pressed + ":" + code));
        // A single down reports a press for each code at once, before any looper time passes.
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(Arrays.asList("true:29", "true:46"), heard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertEquals(8, heard.size()); // at 1.0, 1.1 and 1.2 s
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After the release, another second of idle brings only the two releases, so the repeat
        // stops on up.
        assertEquals(Arrays.asList("false:29", "false:46"), heard.subList(8, heard.size()));
        // a cancelled touch releases too; a press again within the second repeats a second after it
        heard.clear();
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertEquals(Arrays.asList("true:29", "true:46", "false:29", "false:46"), heard);
        // The second press comes 500 ms after the first; had the cancelled press's timer survived,
        // it would fire 500 ms into the next 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Six entries (the four above plus the new press's two) show that the repeat timer
        // restarts from each press.
        assertEquals(6, heard.size());
    }
}
