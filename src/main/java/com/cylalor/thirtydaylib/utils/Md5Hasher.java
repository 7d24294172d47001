/*
 * Produces lowercase hexadecimal MD5 digests of strings by hashing the input's platform-default
 * bytes and writing each digest byte as two hex digits.
 */
package com.cylalor.thirtydaylib.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public Md5Hasher() {
    }

    /**
     * Returns 32 hex characters, or an empty string for null input or when MD5 is unavailable.
     */
    public String md5Hex(String input) {
        String result;
        if (input == null) {
            result = "";
            return result;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = input.getBytes();
                digest.update(bytes, 0, bytes.length);
                byte[] hash = digest.digest();
                String hex = this.toHex(hash);
                result = hex;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = "";
                return result;
            }

            return result;
        }
    }

    public String toHex(byte[] bytes) {
        String result;
        if (bytes == null) {
            result = "";
            return result;
        } else {
            StringBuffer buffer = new StringBuffer(bytes.length * 2);

            for (int i = 0; i < bytes.length; ++i) {
                this.appendHexByte(buffer, bytes[i]);
            }

            String hex = buffer.toString();
            result = hex;
            return result;
        }
    }

    private void appendHexByte(StringBuffer buffer, byte b) {
        // Masking with 15 after the shift removes sign extension: byte 0xAB is -85, -85 >> 4 is
        // -6, -6 & 15 is 10, giving 'a'; then -85 & 15 is 11, giving 'b'.
        buffer.append("0123456789abcdef".charAt(b >> 4 & 15)).append
                ("0123456789abcdef".charAt(b & 15));
    }
}
