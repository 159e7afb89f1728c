/*
 * Pins down the Fn helpers for number conversion, defaults, formatting, regex, URLs and masking,
 * plus MD5 and the bitmap-to-YUV conversion. Each case pairs a concrete input with its expected
 * output.
 */
package cc.zalbeno.app;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import cc.zalbeno.app.util.Bitmap2YUV;
import cc.zalbeno.app.util.Fn;
import cc.zalbeno.app.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void conversionsAndDefaults() {
        // Numeric strings are cut toward zero, not rounded: 3.7 gives 3 and 12.9 gives 12.
        // Unparsable text and NaN fall back to the given default.
        assertEquals(3, Fn.toInt("3.7"));
        assertEquals(7, Fn.toInt("abc", 7));
        assertEquals(1, Fn.toInt(1.9d));
        assertEquals(12L, Fn.toLong("12.9"));
        assertEquals(5.0, Fn.toDouble("NaN", 5), 0);
        assertEquals("", Fn.ifNull((String) null));
        assertEquals("", Fn.ifNull(""));
        assertEquals("d", Fn.ifEmpty("", "d"));
        assertEquals("d", Fn.ifZero(0L, "d"));
        // The float overload does not treat 0.0f as zero and returns the number's text.
        assertEquals("0.0", Fn.ifZero(0.0f, "d"));
        assertTrue(Fn.equals(null, null));
        assertFalse(Fn.equals("a", null));
        assertTrue(Fn.isEmpty((Object) ""));
    }

    @Test
    public void formats() {
        // 3725 s = 1 h 2 min 5 s, printed with hours; 125 s has no full hour, so the hour field is
        // dropped.
        assertEquals("01:02:05", Fn.formatTimeSpan(3725));
        assertEquals("02:05", Fn.formatTimeSpan(125));
        // The amount is in cents: 12345 becomes 123.45 with the currency sign in front and the
        // suffix after.
        assertEquals("\uffe5123.45元", Fn.formatMoney(12345));
        assertEquals("", Fn.formatDate(0));
        assertEquals("30秒前", Fn.formatTimeAgo(Fn.now() - 30));
        assertEquals("2分钟前", Fn.formatTimeAgo(Fn.now() - 125));
        assertEquals("1小时前", Fn.formatTimeAgo(Fn.now() - 3725));
        // A time in the future gives zero seconds ago rather than a negative count.
        assertEquals("0秒前", Fn.formatTimeAgo(Fn.now() + 100));
        // 0.256 rounds to 26 per cent.
        assertEquals("26%", Fn.formatPercent(0.256));
        assertTrue(Fn.isRecent(Fn.now() - 100));
        assertFalse(Fn.isRecent(Fn.now() - 3600));
    }

    @Test
    public void regexUrlsAndMasks() {
        // matches must cover the whole text and ignores case unless the third argument is true;
        // find only needs a match inside the text.
        assertTrue(Fn.matches("ABC", "abc"));
        assertFalse(Fn.matches("ABC", "abc", true));
        assertTrue(Fn.find("xABCx", "abc"));
        assertFalse(Fn.matches("xABCx", "abc"));
        assertTrue(Fn.isURL("HTTPS://a.cc"));
        // Text only counts as a URL when the URL starts the string; one inside a query does not.
        assertFalse(Fn.isURL("/a?u=https://b.cc"));
        assertEquals("/p", Fn.getPath("http://a.cc/p?q=1"));
        assertEquals("", Fn.getPath("nope"));
        // setParameter replaces an existing value, appends with & when a query already exists, and
        // starts a query with ? otherwise.
        assertEquals("a?x=1&y=3", Fn.setParameter("a?x=1&y=2", "y", 3));
        assertEquals("a?x=1&k=1", Fn.setParameter("a?x=1", "k", 1));
        assertEquals("a?k=1", Fn.setParameter("a", "k", 1));
        assertEquals("138****5678", Fn.getPhoneMosaic("13812345678"));
        // A number the method does not accept gives an empty string; an id too short to mask comes
        // back unchanged.
        assertEquals("", Fn.getPhoneMosaic("12812345678"));
        assertEquals("110***********1234", Fn.getIdcardMosaic("110101199001011234"));
        assertEquals("1234567", Fn.getIdcardMosaic("1234567"));
        for (int i = 0; i < 50; i++) {
            int n = Fn.getRandomInt(1, 2);
            assertTrue(n == 1 || n == 2);
        }
        assertTrue(Fn.getRandomString(16).matches("[A-Za-z0-9]{16}"));
    }

    @Test
    public void md5AndYuv() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.encode(""));
        assertEquals("aed1dfbc31703955e64806b799b67645", MD5.encode("中"));
        assertNull(MD5.encode(null));

        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // For the 3×3 white bitmap, the first 9 bytes are luma, with 235 for white, and the 8
        // bytes at indexes 9 to 16 are chroma at the neutral value 128. The conversion also
        // recycles the source bitmap.
        byte[] yuv = Bitmap2YUV.getBitmapYUVBytes(bitmap);
        assertTrue(bitmap.isRecycled());
        assertEquals(17, yuv.length);
        assertEquals(235, yuv[0] & 0xff);
        assertEquals(128, yuv[9] & 0xff);
        assertEquals(128, yuv[16] & 0xff);
        assertNull(Bitmap2YUV.getBitmapYUVBytes(null));
    }
}
