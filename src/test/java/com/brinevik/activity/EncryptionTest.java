/*
 * Checks both encryption paths. Page trans data comes back encrypted under the app's own key, and
 * decrypting a cipher with a different key either throws or gives different text.
 */
package com.brinevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brinevik.R;
import com.brinevik.mbank.util.security.AESToCoder;
import com.brinevik.mbank.util.security.CrypKeyUtil;

import java.security.Key;

import org.junit.Test;

public class EncryptionTest extends PageTestBase {

    @Test
    public void encryptTransDataGivesThePageDataEncryptedWithTheAppsKey() {
        // gParam is itself a JSON string holding data and _callback; the key "k" is echoed back as
        // the callback's second argument.
        js.encryptTransData("{\"gParam\":\"{\\\"data\\\":\\\"amount=100\\\",\\\"_callback\\\":\\\"cb\\\"}\",\"key\":\"k\"}");
        idle();
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:cb('") && url.endsWith("','k')"));
        Key appKey = AESToCoder.toKey(activity.getString(R.string.trans_key).getBytes());
        // Cuts the cipher out between the callback's prefix and suffix, then decrypts it with the
        // same resource key.
        assertEquals("amount=100", CrypKeyUtil.decrypt(url.substring("javascript:cb('".length(), url.length() - "','k')".length()), appKey));
    }

    @Test
    public void aCipherReadWithAnotherKeyDoesNotGiveBackTheText() {
        String cipher = CrypKeyUtil.encryptAll("123456", AESToCoder.toKey("0123456789abcdef".getBytes()));
        try {
            assertNotEquals("123456", CrypKeyUtil.decrypt(cipher, AESToCoder.toKey("fedcba9876543210".getBytes())));
        } catch (IllegalArgumentException expected) {
            // a wrong key mostly fails the padding check
        }
    }
}
