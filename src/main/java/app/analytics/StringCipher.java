/*
 * Encrypts the given text with AES and returns it as Base64.
 */
package app.analytics;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.mprep.android.constants.PrepConstant;

/**
 * Enciphers a text with AES under a key made from the client key the server issued, as Base64.
 */
public final class StringCipher {

    final String text;

    public StringCipher(String text) {
        this.text = text;
    }

    public String encrypt() throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key is the 16-byte MD5 digest of PrepConstant.ckey, which gives AES-128; ckey is
        // read at each encrypt, not at construction.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("MD5").digest(PrepConstant.ckey.getBytes("UTF-8")), "AES"));
        // PKCS5 padding rounds up to whole 16-byte blocks, so a 5-byte text gives 16 bytes, which
        // encode to 24 Base64 characters.
        final byte[] out = cipher.doFinal(text.getBytes("UTF-8"));
        return Base64Encoder.encode(out, 0, out.length);
    }
}
