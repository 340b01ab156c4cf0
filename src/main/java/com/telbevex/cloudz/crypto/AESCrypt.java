/*
 * Encrypts and decrypts UTF-8 strings with AES under one fixed key, in ECB or CBC mode with PKCS5
 * padding, and passes ciphertext as Base64 text. Each method builds its own key spec and Cipher,
 * so calls share no state beyond the log tag. Checked crypto and encoding failures are logged at
 * debug level, and the method returns null instead of throwing. The CBC pair share one text
 * layout: Base64 ciphertext, then the "IVOBD" separator, then the Base64 IV. decryptAES_CBC can
 * only read strings in that layout.
 */
package com.telbevex.cloudz.crypto;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypt {

	private static final String logTag = AESCrypt.class.getSimpleName();

	public String encryptAES_ECB (String plainText) {
		String result = null;
		try {
			// The 16-character ASCII string gives 16 UTF-8 bytes, so the cipher runs as AES-128. A
			// key of any other length would make init throw InvalidKeyException, which is caught
			// and turned into a null result.
			SecretKeySpec skeySpec = new SecretKeySpec( "AES_KEY_16_BYTES".getBytes( "UTF-8" ), "AES" );
			// ECB encrypts each 16-byte block on its own. PKCS5 padding always adds at least one
			// byte, so a 5-byte input becomes 16 bytes and a 16-byte input becomes 32.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init( Cipher.ENCRYPT_MODE, skeySpec );
			byte[] encrypted = cipher.doFinal( plainText.getBytes( "UTF-8" ) );
			// With Base64.DEFAULT the output has line breaks and a trailing newline. Base64.decode
			// accepts these on the way back.
			result = Base64.encodeToString(encrypted, Base64.DEFAULT);
		} catch (NoSuchAlgorithmException e) {
			Log.d( logTag, e.getMessage() );
		} catch (NoSuchPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (IllegalBlockSizeException e) {
			Log.d( logTag, e.getMessage() );
		} catch (BadPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (InvalidKeyException e) {
			Log.d( logTag, e.getMessage() );
		} catch (UnsupportedEncodingException e) {
			Log.d( logTag, e.getMessage() );
		}
		// A null plainText throws NullPointerException from getBytes, which none of the catches
		// handle, so it reaches the caller.
		return result;
	}

	public String decryptAES_ECB (String cipheredText) {
		String result = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec( "AES_KEY_16_BYTES".getBytes( "UTF-8" ), "AES" );
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init( Cipher.DECRYPT_MODE, skeySpec );
			// Malformed Base64 makes decode throw IllegalArgumentException, which is not caught
			// here. A wrong key or altered data usually fails the padding check, giving
			// BadPaddingException and a null result.
			byte[] decrypted = cipher.doFinal(Base64.decode(cipheredText, Base64.DEFAULT));
			result = new String(decrypted, "utf-8");
		} catch (NoSuchAlgorithmException e) {
			Log.d( logTag, e.getMessage() );
		} catch (NoSuchPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (IllegalBlockSizeException e) {
			Log.d( logTag, e.getMessage() );
		} catch (BadPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (InvalidKeyException e) {
			Log.d( logTag, e.getMessage() );
		} catch (UnsupportedEncodingException e) {
			Log.d( logTag, e.getMessage() );
		}
		return result;
	}

	public String encryptAES_CBC(String plainText) {
		String result = null;
		try {
			SecretKeySpec skeySpec = new SecretKeySpec( "AES_KEY_16_BYTES".getBytes( "UTF-8" ), "AES" );
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// Generate IV parameter
			cipher.init( Cipher.ENCRYPT_MODE, skeySpec );
			byte[] encrypted = cipher.doFinal( plainText.getBytes( "UTF-8" ) );
			byte[] iv = cipher.getIV();

			String cipherText = Base64.encodeToString(encrypted, Base64.DEFAULT);
			String ivText = Base64.encodeToString(iv, Base64.DEFAULT);
			// The result looks like "<b64 ciphertext>IVOBD<b64 16-byte IV>". The newline that
			// Base64 adds stays before the separator and is dropped again by decode.
			result = cipherText + "IVOBD" + ivText;

		} catch (NoSuchAlgorithmException e) {
			Log.d( logTag, e.getMessage() );
		} catch (NoSuchPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (IllegalBlockSizeException e) {
			Log.d( logTag, e.getMessage() );
		} catch (BadPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (InvalidKeyException e) {
			Log.d( logTag, e.getMessage() );
		} catch (UnsupportedEncodingException e) {
			Log.d( logTag, e.getMessage() );
		}
		return result;
	}

	public String decryptAES_CBC(String cipheredText) {
		String result = null;
		try {
			// If the separator is missing, indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException. No catch block covers it, so it propagates.
			int ivIndex = cipheredText.indexOf("IVOBD");
			String encryptedText = cipheredText.substring(0, ivIndex);
			String ivText = cipheredText.substring(ivIndex + "IVOBD".length());
			byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
			byte[] ivBytes = Base64.decode(ivText, Base64.DEFAULT);

			SecretKeySpec skeySpec = new SecretKeySpec( "AES_KEY_16_BYTES".getBytes( "UTF-8" ), "AES" );
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The IV must be the one written at encryption. A different 16-byte IV in CBC corrupts
			// only the first plaintext block, so decryption can still succeed with wrong leading
			// bytes.
			cipher.init( Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivBytes));
			byte[] decrypted = cipher.doFinal(encryptedBytes);
			result = new String(decrypted, "utf-8");

		} catch (NoSuchAlgorithmException e) {
			Log.d( logTag, e.getMessage() );
		} catch (NoSuchPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (IllegalBlockSizeException e) {
			Log.d( logTag, e.getMessage() );
		} catch (BadPaddingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (InvalidKeyException e) {
			Log.d( logTag, e.getMessage() );
		} catch (UnsupportedEncodingException e) {
			Log.d( logTag, e.getMessage() );
		} catch (InvalidAlgorithmParameterException e) {
			Log.d( logTag, e.getMessage() );
		}
		return result;
	}
}
