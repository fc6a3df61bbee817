/*
 * Decrypts Base64 text with a DES key derived from the app's own signing certificate. decrypt
 * calls getSecretKey, which takes the SHA-1 of the first signature's X.509 encoding from
 * getCertificateSHA1. byte2HexFormatted turns that digest into uppercase hex, and the key is built
 * from those characters. Content therefore decrypts only in an app signed with the certificate
 * whose fingerprint produced its key.
 */
package com.tortanix.channel.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SignUtil {

    private static String getCertificateSHA1(Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Only the first signature is used.
        byte[] cert = packageInfo.signatures[0].toByteArray();

        InputStream is = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate x = null;
        try {
            x = (X509Certificate) cf.generateCertificate(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the whole DER-encoded certificate, not just its public key, and
            // yields 20 bytes.
            byte[] publicKey = md.digest(x.getEncoded());
            hexString = byte2HexFormatted(publicKey);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }


    private static String byte2HexFormatted(byte[] arr) {
        StringBuilder str = new StringBuilder(arr.length * 2);
        for (int i = 0; i < arr.length; i++) {
            // toHexString sign-extends negative bytes: (byte)0xF3 gives "fffffff3", so only the
            // last two characters are kept. 0x0A gives "a", which is padded to "0A". A 20-byte
            // digest therefore becomes 40 characters with no separators.
            String h = Integer.toHexString(arr[i]);
            int l = h.length();
            if (l == 1) h = "0" + h;
            if (l > 2) h = h.substring(l - 2, l);
            str.append(h.toUpperCase());
        }
        return str.toString();
    }

    /**
     * DESKeySpec reads only the first 8 bytes of its input, so the key comes from the first 8 hex
     * characters of the fingerprint, encoded with the platform default charset.
     */
    private static SecretKey getSecretKey(Context context) {
        try {
            //获取签名证书的 SHA1
            String certificateSHA1 = getCertificateSHA1(context);

            //用 SHA1 字符串生成 DES 密钥
            DESKeySpec keySpec = new DESKeySpec(certificateSHA1.getBytes());
            SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = factory.generateSecret(keySpec);
            return secretKey;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        // Null when building the key throws one of the caught exceptions.
        return null;
    }

    //解密
    public static String decrypt(String Content, Context context) {
        String decString = null;
        try {
            SecretKey secretKey = getSecretKey(context);
            //数据解密
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The IV is a new array one cipher block long (8 bytes for DES) that is never filled.
            // Data must have been encrypted with that same IV and this key to decrypt.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            byte[] doFinal = cipher.doFinal(Base64.decode(Content, Base64.DEFAULT));
            // The decrypted bytes are turned into a String with the platform default charset.
            decString = new String(doFinal);

        } catch (Exception e) {
            // Any failure, such as bad Base64, a wrong key or bad padding, leaves decString null,
            // so callers get null instead of an exception.
            e.printStackTrace();
        }
        return decString;
    }

}
