/*
 * Encrypts and decrypts text with AES in CBC mode with PKCS5 padding, carried as Base64. The
 * String-based encrypt and decrypt hash their first argument with MD5 into a 16-byte IV and their
 * second with SHA-256 into a 32-byte AES key. Both then go to the byte-array overloads that run
 * the Cipher. The Base64 entry points pass the same string as both arguments, so one string fixes
 * both IV and key, and the same text under the same string always gives the same Base64. The
 * WithDefaultKey methods route through keyStr.
 */
package com.veltazo.lib.utils.encry;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SignalEncry {

    /**
     * Shared secret for the default-key pair. Text encrypted under one value cannot be decrypted
     * with another, so changing it strands stored data.
     */
    public static final String keyStr = "ENCRYPTION_KEY_PLACEHOLDER";

    //==============================AES===============================

	public static byte[] encrypt(String uuid, String key, byte[] cleartext) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        }
        // getBytes uses the platform default charset, so for non-ASCII input the IV depends on it.
        // MD5's 16-byte output matches the 16-byte AES block size that CBC requires of its IV.
        md.update(uuid.getBytes());
        byte[] digested = md.digest();

        MessageDigest sha256 = null;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        // SHA-256 always yields 32 bytes, so SecretKeySpec receives an AES-256 key whatever the
        // length of key.
        sha256.update(key.getBytes());
        byte[] finalKey = sha256.digest();
        return encrypt(digested, finalKey, cleartext);
	}

	/**
	 * PKCS5 padding rounds up to the next 16-byte block, adding a whole block when the input
	 * already fills one. For example, 5 plaintext bytes give 16 bytes of ciphertext, and 16 give
	 * 32.
	 */
	public static byte[] encrypt(byte[] iv, byte[] rawKey, byte[] cleartext) {

        IvParameterSpec ips = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        try {
            return cipher.doFinal(cleartext);
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

		return iv;
	}

    public static String encryptWithDefaultKey(String content){
        return encryptWithKey(content,keyStr);
    }

	/**
	 * The text comes first and the secret second, the reverse of encryptStrAndToBase64's parameter
	 * order. Any exception ends in an empty string.
	 */
	public static String encryptWithKey(String str,String uuid) {
		try {
			String outPut=encryptStrAndToBase64(uuid, str);
			return outPut;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String encryptStrAndToBase64(String uuid, String content) {
        String str = null;
        try {
            // Text is taken as UTF-8 before encryption, and the cipher bytes are Base64-encoded
            // with DEFAULT flags, which wrap lines. For example, 16 cipher bytes become 24
            // characters followed by a newline. Decoding with DEFAULT accepts those newlines.
            str = new String(Base64.encode(encrypt(uuid,uuid, content.getBytes("UTF-8")),Base64.DEFAULT), "UTF-8");
            return str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
		return uuid;
	}

    public static String decryptWithDefaultKey(String content){
        return decryptWithKey(content,keyStr);
    }

    /**
     * The text comes first and the secret second, the reverse of decryptStrAndFromBase64's
     * parameter order.
     */
    public static String decryptWithKey(String str,String uuid){
        try {
            Log.e("vvvvvvvvvvv","==dddddddd=dd=====6=======");
            return decryptStrAndFromBase64(uuid, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String decryptStrAndFromBase64(String uuid, String content) {
        String str = null;
        try {
            // Reverses encryptStrAndToBase64: the Base64 text becomes cipher bytes, which are
            // decrypted with the same string as IV and key source and then read as UTF-8.
            str = new String(decrypt(uuid, uuid,Base64.decode(content.getBytes("UTF-8"), Base64.DEFAULT)), "UTF-8");
            return str;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Must derive the IV and key exactly as encrypt(String, String, byte[]) does. Any change to
     * the hashing on one side must also be made on the other, or existing data stops decrypting.
     */
    public static byte[] decrypt(String uuid, String key, byte[] ciphertext) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e("vvvvvvvvvvv","==dddddddd=dd==========8="+e.getMessage());
            e.printStackTrace();
        }
        md.update(uuid.getBytes());
        byte[] digested = md.digest();

        MessageDigest sha256 = null;
        try {
            Log.e("vvvvvvvvvvv","==dddddddd=dd===========77=");
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            Log.e("vvvvvvvvvvv","==dddddddd=dd=====88="+e1.getMessage());
            e1.printStackTrace();
        }
        sha256.update(key.getBytes());
        byte[] finalKey = sha256.digest();
        return decrypt(digested, finalKey, ciphertext);
    }

    /**
     * With the wrong key or IV, doFinal usually fails its padding check with BadPaddingException.
     * A ciphertext whose length is not a multiple of 16 gives IllegalBlockSizeException instead.
     */
    public static byte[] decrypt(byte[] iv, byte[] rawKey, byte[] ciphertext) {
        IvParameterSpec ips = new IvParameterSpec(iv);
        SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = null;
        try {
            Log.e("vvvvvvvvvvv","==dddddddd=dd=======ii======");
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (NoSuchPaddingException e1) {
            e1.printStackTrace();
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ips);
            Log.e("yyyyyyy","==secretKeySpec===="+keySpec);
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("yyyyyyy","==22====");
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            Log.e("yyyyyyy","====33====");
            e.printStackTrace();
        }

        try {
            Log.e("yyyyyyy","==bArr3===="+ciphertext);
            return cipher.doFinal(ciphertext);
        } catch (BadPaddingException e) {
            Log.e("yyyyyyy","==44====");
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            Log.e("yyyyyyy","==55====");
            e.printStackTrace();
        }
        Log.e("yyyyyyy","==bArr===="+iv);
        // Data that does not decrypt gives no plaintext; decryptWithKey then returns "".
        return null;
    }
}
