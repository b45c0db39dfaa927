/*
 * Exercises the request helpers in ApiParams, DesEncrypter and FileUtils under Robolectric, using
 * the application context. signOf rebuilds a request signature on its own, so each signing test
 * compares the builder's sign field with a value computed from the same parsed body. The remaining
 * tests check the network type name, fast-click detection, date formats, the round trip of DES
 * output and writing, reading and deleting files.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApiParamsTest {
    /**
     * Passed to every builder and used for the connectivity service and the files directory.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Picks the named fields from the body and puts them in a TreeMap, so key order decides the
     * joined text, not argument order: keys "ts", "appId" give "appId=…&ts=…". A listed key that
     * is absent makes json.get return null and the test fails with a NullPointerException. A key
     * listed twice collapses into one pair.
     */
    private static String signOf(JsonObject json, String... keys) {
        Map<String, String> sorted = new TreeMap<>();
        for (String key : keys) {
            sorted.put(key, json.get(key).getAsString());
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            joined.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        // substring(1) drops the '&' written before the first pair, then the secret field is
        // appended last and the whole text is hashed.
        return ApiParams.md5(joined.substring(1) + "&secret=YOUR_SIGN_SECRET");
    }

    @Test
    public void md5IsLowerHexAndEmptyForEmptyText() {
        // md5 returns 32 lower-case hex digits, but an empty input gives an empty string rather
        // than a digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ApiParams.md5("abc"));
        assertEquals("", ApiParams.md5(""));
    }

    @Test
    public void unlockAndGameVideoParamsAreSignedOverSortedFields() {
        // The unlock body for chapter 5003 of book 5000 carries type 2; the game video body below
        // carries type 3.
        JsonObject unlock = JsonParser.parseString(ApiParams.buildUnlockChapterParams(context, 5000, 5003)).getAsJsonObject();
        assertEquals(2, unlock.get("type").getAsInt());
        assertEquals(5003, unlock.get("chapterId").getAsInt());
        assertEquals("1.0", unlock.get("appVersion").getAsString());
        assertEquals("official", unlock.get("channelId").getAsString());
        // Nine fields, including ts, make up the unlock signature; a signed field not listed here,
        // or a listed field left unsigned, makes the comparison fail.
        assertEquals(signOf(unlock, "type", "appId", "appVersion", "channelId", "deviceId", "userId", "bookId",
                "chapterId", "ts"), unlock.get("sign").getAsString());

        // The game video signature spans 11 fields: the common ones plus openAppId, openTs,
        // openSign and outOrderId, with no bookId or chapterId.
        JsonObject game = JsonParser.parseString(
                ApiParams.buildGameVideoParams(context, "app9", "123", "s1", "order7")).getAsJsonObject();
        assertEquals(3, game.get("type").getAsInt());
        assertEquals(signOf(game, "type", "appId", "appVersion", "channelId", "deviceId", "userId", "ts",
                "openAppId", "openTs", "openSign", "outOrderId"), game.get("sign").getAsString());
    }

    @Test
    public void adSignDataAppendsCodeAndSign() {
        // The URL already has a query, so code and sign are appended with '&'.
        String url = ApiParams.buildAdSignData(context, "http://ads.local/x?a=1", "c9");
        assertTrue(url.startsWith("http://ads.local/x?a=1&code=c9&sign="));
        // Skipping the six characters of "&sign=" leaves exactly 32 lower-case hex digits, with
        // nothing after the digest.
        assertTrue(url.substring(url.indexOf("&sign=") + 6).matches("[0-9a-f]{32}"));
    }

    @Test
    public void networkTypeNameFollowsTheActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network as the active one.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", ApiParams.getNetworkTypeName());
        // With no active network the name falls back to "unknown".
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("unknown", ApiParams.getNetworkTypeName());
    }

    @Test
    public void secondClickWithinTheIntervalIsReported() {
        // The first call only primes the last click time; its result is ignored, and an immediate
        // second call reports a fast click.
        ApiParams.isFastClick();
        assertTrue(ApiParams.isFastClick());
    }

    @Test
    public void dateStringsFollowTheirPatterns() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ApiParams.getCurrentDate());
        assertTrue(ApiParams.getCurrentDateTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void desOutputDecryptsWithTheKeyAndShortKeyGivesNull() throws Exception {
        // The output is Base64 of the DES cipher text, so decoding it and decrypting with a "DES"
        // cipher keyed by the same eight bytes must give the text back.
        String encrypted = DesEncrypter.encryptDes("书架同步", "k3y-8byt");
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("k3y-8byt".getBytes())));
        assertEquals("书架同步", new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))));
        // A five-byte key is shorter than DES needs; encryptDes returns null for it rather than
        // throwing.
        assertNull(DesEncrypter.encryptDes("x", "short"));
    }

    @Test
    public void filesAreWrittenReadAndDeleted() {
        File dir = new File(context.getFilesDir(), "tmp");
        dir.mkdirs();
        File text = new File(dir, "a.txt");
        assertTrue(FileUtils.writeString(text, "第一章"));
        // writeBytes returns the file it wrote, so its result feeds readFile directly.
        assertEquals("abc", FileUtils.readFile(FileUtils.writeBytes(new File(dir, "b.bin"), "abc".getBytes())));
        assertEquals("第一章", FileUtils.readFile(text));
        // deleteFile removes the directory together with the two files in it; reading a vanished
        // file then gives null.
        FileUtils.deleteFile(dir);
        assertFalse(dir.exists());
        assertNull(FileUtils.readFile(text));
    }
}
