/*
 * Round-trips one string through each crypto helper and checks each result both ways. The covered
 * cases are compression, work-key encryption with and without prefix and suffix wrapping, a
 * separately generated key that travels inside the output, transfer encryption, and the configured
 * public key. Each case reads its markers and separator from SettingUtils instead of literals, so
 * the assertions follow the configuration.
 */
package com.beldelia.cloud.common.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CrytoUtilTest {

    /**
     * Mixes ASCII and CJK characters, so any step that skips UTF-8 changes the byte count and
     * breaks the round trip.
     */
    private static final String TEXT = "hello 世界";

    @Test
    void compressRoundTripsTextAndPassesNullAndEmpty() throws Exception {
        assertNotEquals(TEXT, CryptoStringUtil.compress(TEXT));
        assertEquals(TEXT, CryptoStringUtil.uncompress(CryptoStringUtil.compress(TEXT)));
        assertNull(CryptoStringUtil.compress(null));
        assertNull(CryptoStringUtil.uncompress(null));
        // Empty input comes back empty rather than null, unlike null input.
        assertEquals("", CryptoStringUtil.compress(""));
    }

    @Test
    void workKeyEncryptionWithAndWithoutPrefix() {
        String plain = CrytoUtil.encrypt(TEXT);
        assertNotEquals(TEXT, plain);
        assertEquals(TEXT, CrytoUtil.decrypt(plain));
        String wrapped = CrytoUtil.encrypt(TEXT, true);
        assertTrue(wrapped.startsWith(SettingUtils.get("cryto.decrypt.prefix")));
        assertTrue(wrapped.endsWith(SettingUtils.get("cryto.decrypt.suffix")));
        assertEquals(TEXT, CrytoUtil.decrypt(wrapped));
        // Decrypt accepts wrapped text both with and without the explicit flag.
        assertEquals(TEXT, CrytoUtil.decrypt(wrapped, true));
    }

    @Test
    void ownKeyTravelsAfterTheSuffix() {
        String key = CrytoUtil.getKey();
        assertNotEquals(CrytoUtil.getWorkKey(), key);
        assertEquals(TEXT, CrytoUtil.decrypt(CrytoUtil.encrypt(TEXT, key), key));
        String wrapped = CrytoUtil.encrypt(TEXT, key, true);
        // The key itself is appended at the end, which lets the one-argument decrypt on the next
        // line recover the text without being handed the key.
        assertTrue(wrapped.endsWith(key));
        assertEquals(TEXT, CrytoUtil.decrypt(wrapped));
        assertEquals(TEXT, CrytoUtil.decrypt(wrapped, key, true));
    }

    @Test
    void transferEncryptionWithWorkKeyAndWithSentKey() {
        assertEquals(TEXT, CrytoUtil.transferDecrypt(CrytoUtil.transferEncrypt(TEXT)));
        String sent = CrytoUtil.transferEncrypt(TEXT, CrytoUtil.getKey());
        // Output that carries a sent key contains the configured separator between parts.
        assertTrue(sent.contains(SettingUtils.get("cryto.data.spit")));
        assertEquals(TEXT, CrytoUtil.transferDecrypt(sent));
    }

    @Test
    void configuredPublicKeyAndDecryptedWorkKey() {
        assertEquals(SettingUtils.get("cryto.pub"), CrytoUtil.getPublicKey());
        assertNotNull(CrytoUtil.getWorkKey());
        // Ties the layers together: CrytoUtil's default encryption must be plain AES under the
        // work key, readable by DataCryptoUtil.
        assertEquals(TEXT, DataCryptoUtil.decrypt(CrytoUtil.encrypt(TEXT), CrytoUtil.getWorkKey()));
    }

    @Test
    void simpleUtilSharesTheWorkKey() {
        String wrapped = CrytoAESUtilSimple.encrypt(TEXT, true);
        assertTrue(wrapped.startsWith(SettingUtils.get("cryto.decrypt.identification")));
        assertEquals(TEXT, CrytoAESUtilSimple.decrypt(wrapped));
        assertEquals(TEXT, CrytoAESUtilSimple.decrypt(CrytoAESUtilSimple.encrypt(TEXT), false));
        assertEquals(TEXT, CrytoUtil.decrypt(CrytoAESUtilSimple.encrypt(TEXT)));
        // Both utilities must read each other's output in both directions.
        assertEquals(TEXT, CrytoAESUtilSimple.decrypt(CrytoUtil.encrypt(TEXT)));
    }

    @Test
    void wrongKeyGivesNullNotTheText() {
        String wrongKey = "AAAAAAAAAAAAAAAAAAAAAA==";
        // A mismatched key must yield null, not garbled text and not an exception.
        assertNull(CrytoUtil.decrypt(CrytoUtil.encrypt(TEXT), wrongKey));
    }
}
