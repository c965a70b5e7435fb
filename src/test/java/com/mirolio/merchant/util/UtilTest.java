/*
 * Checks the utility classes against independent references: AesUtil's hex ciphertext against a
 * JDK AES/ECB cipher, and the hex helpers on valid and invalid input. Base64 is compared with the
 * JDK encoder over short lengths and on invalid text, PreferenceUtil's defaults and stored values
 * are read back, and DisplayUtil's scaling and screen height are checked at a fixed screen
 * configuration.
 */
package com.mirolio.merchant.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.mirolio.merchant.siysoft.zxing.util.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void aesEncryptsTheTwelvePaddedTextWithEcbAndDecryptsItBack() throws Exception {
        // 23 ASCII bytes, so text.length() equals the UTF-8 byte count used below.
        String text = "merchant=7&amount=12.50";
        String hex = AesUtil.encrypt(text);
        byte[] padded = Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), 32);
        // Fills the remaining nine bytes (23 to 31) with the value 12, the padding the test
        // expects AesUtil to apply before encrypting.
        Arrays.fill(padded, text.length(), 32, (byte) 12);
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(StandardCharsets.UTF_8), "AES"));
        assertEquals(AesUtil.bytesToHex(cipher.doFinal(padded)), hex);
        // 32 bytes of ciphertext, written as two hex digits each, make 64 characters.
        assertEquals(64, hex.length());
        assertEquals(text, AesUtil.decrypt(hex));
        assertArrayEquals(new byte[]{0x0f, (byte) 0xa0}, AesUtil.hexToBytes("0fa0"));
        // An odd number of hex digits gives null, and decrypt turns such input into an empty
        // string rather than throwing.
        assertNull(AesUtil.hexToBytes("f"));
        assertEquals("", AesUtil.decrypt("f"));
    }

    @Test
    public void base64MatchesTheJdkBothWaysAndRejectsInvalidText() {
        // Lengths 0 to 7 cover empty input and every remainder of length mod 3, so each padding
        // case is compared with the JDK.
        for (int length = 0; length < 8; length++) {
            byte[] data = new byte[length];
            for (int i = 0; i < length; i++) {
                // Values wrap on the byte cast; for example i = 3 gives 131, stored as -125.
                data[i] = (byte) (i * 77 - 100);
            }
            String jdk = java.util.Base64.getEncoder().encodeToString(data);
            assertEquals(jdk, Base64.encode(data));
            assertArrayEquals(data, Base64.decode(jdk));
        }
        assertNull(Base64.encode(null));
        // A character outside the alphabet, or a length that is not a multiple of four, makes
        // decode return null.
        assertNull(Base64.decode("ab$d"));
        assertNull(Base64.decode("abc"));
    }

    @Test
    public void preferencesKeepWhatIsPutAndOtherwiseGiveTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // Missing keys give false, -1, -1L, an empty string or the caller's default.
        assertFalse(PreferenceUtil.getBoolean(context, "first_open"));
        assertEquals(-1, PreferenceUtil.getIntOrMinusOne(context, "count"));
        assertEquals(-1L, PreferenceUtil.getLongOrMinusOne(context, "time"));
        assertEquals("", PreferenceUtil.getString(context, "name"));
        assertEquals("x", PreferenceUtil.getString(context, "name", "x"));
        PreferenceUtil.putBoolean(context, "first_open", true);
        PreferenceUtil.putInt(context, "count", 3);
        PreferenceUtil.putLong(context, "time", 5L);
        PreferenceUtil.putString(context, "name", "店");
        assertTrue(PreferenceUtil.getBoolean(context, "first_open", false));
        assertEquals(3, PreferenceUtil.getInt(context, "count", 0));
        assertEquals(5L, PreferenceUtil.getLong(context, "time", 0L));
        assertEquals("店", PreferenceUtil.getString(context, "name"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void displayUtilScalesByDensityAndReadsTheScreenHeight() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // xhdpi has density 2.0, so 3 dp gives 6 px, and the 640 dp height gives 1280 px.
        assertEquals(6, DisplayUtil.dipToPx(activity, 3));
        assertEquals(1280, DisplayUtil.getScreenHeight(activity));
    }
}
