/*
 * Turns a JSON text into the encrypted envelope and back, and wraps SimpleHTTP to post an envelope
 * and unwrap the reply. Each message gets its own random AES key and IV. The key travels wrapped
 * under the fixed SDK key, and after decryption the CRC of the plain text is checked as a second
 * test.
 */
package com.velsavan.crypto;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.LogTool;
import com.velsavan.core.network.SimpleHTTP;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted JSON exchanged with the ad config server and kept in an encrypted ad_config.json:
 * {"content": base64(iv + AES/GCM of the text), "key": base64(the per-message AES content key
 * wrapped with AESWrap under the SDK key), "crc": hex CRC32 of the plain text}.
 */
public class EncryptionManager {
    /**
     * Its byte length sets the AES key size used for wrapping and unwrapping.
     */
    private static final byte[] SDK_KEY = "velsavan-ad-3.0!".getBytes(StandardCharsets.US_ASCII);
    /**
     * The IV length given to GCMParameterSpec; both sides must use it, because decryptJson splits
     * the content at this offset.
     */
    private static final int IV_LENGTH = 12;
    private static final EncryptionManager instance = new EncryptionManager();

    private final SecretKey sdkKey = new SecretKeySpec(SDK_KEY, "AES");
    private final SecureRandom random = new SecureRandom();

    private EncryptionManager() {}

    public static EncryptionManager getInstance() {
        return instance;
    }

    public JsonObject encryptJson(String text) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey contentKey = generator.generateKey();
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, contentKey, new GCMParameterSpec(128, iv));
        // The result is the ciphertext followed by the 16-byte tag: a 5-byte text gives 21 bytes,
        // and with the IV in front the content is 33 bytes, or 44 Base64 characters.
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));

        Cipher wrapper = Cipher.getInstance("AESWrap");
        wrapper.init(Cipher.WRAP_MODE, sdkKey);

        JsonObject json = new JsonObject();
        json.addProperty("content", Base64.encodeToString(ByteBuffer.allocate(IV_LENGTH + sealed.length).put(iv).put(sealed).array(), Base64.NO_WRAP));
        // AESWrap adds 8 bytes, so the 16-byte content key is sent as 24 bytes.
        json.addProperty("key", Base64.encodeToString(wrapper.wrap(contentKey), Base64.NO_WRAP));
        json.addProperty("crc", crc(text));
        return json;
    }

    /**
     * Returns the plain JSON text of {content, key, crc}; throws when it cannot be decrypted or
     * its checksum does not match.
     */
    public String decryptJson(JsonObject json) throws GeneralSecurityException {
        Cipher wrapper = Cipher.getInstance("AESWrap");
        wrapper.init(Cipher.UNWRAP_MODE, sdkKey);
        // Throws a GeneralSecurityException when the key was not wrapped under the SDK key,
        // because the unwrap integrity check fails.
        SecretKey contentKey = (SecretKey) wrapper.unwrap(Base64.decode(json.get("key").getAsString(), Base64.DEFAULT), "AES", Cipher.SECRET_KEY);

        byte[] content = Base64.decode(json.get("content").getAsString(), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes of content are the IV; doFinal authenticates the rest, ciphertext
        // plus tag, and throws on any change.
        cipher.init(Cipher.DECRYPT_MODE, contentKey, new GCMParameterSpec(128, content, 0, IV_LENGTH));
        String text = new String(cipher.doFinal(content, IV_LENGTH, content.length - IV_LENGTH), StandardCharsets.UTF_8);

        // crc() gives lowercase hex with no leading zeros; the comparison ignores case.
        if (!crc(text).equalsIgnoreCase(json.get("crc").getAsString())) {
            throw new GeneralSecurityException("crc mismatch");
        }
        return text;
    }

    /**
     * Posts the body encrypted and returns the decrypted response, or null on any failure.
     */
    public JsonElement encryptedPost(String url, JsonObject body) {
        try {
            String response = SimpleHTTP.postJsonToUrl(encryptJson(body.toString()).toString(), url);
            if (response == null || response.isEmpty()) {
                LogTool.e("ZAD:EncryptionManager ->", "no response from " + url);
                return null;
            }
            // The response must itself be an envelope JSON object; its decrypted text is parsed
            // again into the returned element.
            return JsonParser.parseString(decryptJson(JsonParser.parseString(response).getAsJsonObject()));
        } catch (Exception e) {
            // Any failure, whether in encryption, the network, parsing or decryption, ends here
            // and gives null.
            LogTool.e("ZAD:EncryptionManager ->", "encryptedPost to " + url + " failed: " + e);
            return null;
        }
    }

    private static String crc(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        // For a CRC of 0x0000ABCD this yields "abcd": lowercase, with no zero padding.
        return Long.toHexString(crc.getValue());
    }
}
