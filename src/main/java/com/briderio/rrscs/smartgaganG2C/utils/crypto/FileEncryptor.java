/*
 * Turns a saved file into an encrypted copy through four calls made in order: readFile, encrypt,
 * encode and writeFile. readFile gets the text as UTF-8, and encrypt uses a random IV that travels
 * with the cipher text. encode makes one Base64 line, and writeFile stores that line in a new
 * file.
 */
package com.briderio.rrscs.smartgaganG2C.utils.crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes the encrypted copy of a saved KML file: AES-128 in CBC mode with PKCS5 padding under the
 * key held here, a fresh 16-byte IV written in front of the cipher text, and the whole encoded as
 * Base64 text.
 */
public class FileEncryptor {

    /**
     * Shared by every call to encrypt; the tests read this private field by reflection to decrypt
     * the copies.
     */
    private static final byte[] KEY = "smaracg2cKmlKey1".getBytes(StandardCharsets.US_ASCII);

    public String readFile(String path) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            // Reads in 4096-byte chunks until end of file; an empty file yields an empty string.
            for (int n; (n = in.read(buffer)) != -1; ) content.write(buffer, 0, n);
        }
        return new String(content.toByteArray(), StandardCharsets.UTF_8);
    }

    public byte[] encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Output is the 16-byte IV followed by the cipher text. PKCS5 always adds 1 to 16 pad
        // bytes, so 20 bytes of text give 32 cipher bytes and 48 in all, and an empty string gives
        // 32.
        byte[] result = new byte[iv.length + cipherText.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
        return result;
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public void writeFile(String path, String text) throws IOException {
        // Replaces any existing file at path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
