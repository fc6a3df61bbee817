/*
 * Tests EncryptionManager's sealing of JSON into an object with crc and key members, and its
 * encrypted POST helper. Swapping in the crc or key member from a second sealing must make
 * decryptJson throw GeneralSecurityException, so each member is bound to its own sealing.
 */
package com.velsavan.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.velsavan.tracking.model.bo.TrackingTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.GeneralSecurityException;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EncryptionManagerTest {
    private final EncryptionManager manager = EncryptionManager.getInstance();

    @Test
    public void decryptJsonRefusesAnotherChecksumOrContentKey() throws Exception {
        JsonObject sealed = manager.encryptJson("{\"a\":1}");
        assertEquals("{\"a\":1}", manager.decryptJson(sealed));

        JsonObject otherCrc = sealed.deepCopy();
        // This crc comes from different plain text, so it cannot match the sealed content.
        otherCrc.add("crc", manager.encryptJson("{\"a\":2}").get("crc"));
        assertThrows(GeneralSecurityException.class, () -> manager.decryptJson(otherCrc));

        JsonObject otherKey = sealed.deepCopy();
        // This is the same plain text but a fresh sealing, so a key from another call is refused.
        otherKey.add("key", manager.encryptJson("{\"a\":1}").get("key"));
        assertThrows(GeneralSecurityException.class, () -> manager.decryptJson(otherKey));
    }

    @Test
    public void encryptedPostAnswersNullForAPlainAnswerOrNoServer() throws Exception {
        // init returns the shared local server, whose url() is the base for the paths below.
        StandInServer server = TrackingTestEnv.init();
        JsonObject body = new JsonObject();
        body.addProperty("a", 1);
        // The stand-in answers a path without a route in plain JSON.
        assertNull(manager.encryptedPost(server.url() + "/plain", body));
        // Nothing is expected to listen on loopback port 1, so the connection fails and the helper
        // answers null instead of throwing.
        assertNull(manager.encryptedPost("http://127.0.0.1:1/api3/ad_config", body));
    }
}
