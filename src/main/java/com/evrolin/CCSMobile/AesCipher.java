/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and carries the cipher
 * bytes as uppercase hex text. The AES key is the MD5 digest of the key string's UTF-8 bytes. Each
 * instance builds one encrypting and one decrypting Cipher at construction, and every later call
 * reuses them. Failures are printed or swallowed and show up as null results.
 */
package com.evrolin.CCSMobile;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper for crypto classes.
 */
public class AesCipher
{
	/**
	 * Cipher.doFinal resets each Cipher to its initialised state, so every call starts from the
	 * same key and IV, and equal plaintexts give equal hex output.
	 */
	Cipher encryptor;
	Cipher decryptor;

	public static String toHex(byte[] data)
	{
		String hex = null;
		if(data != null)
		{
			final String DIGITS = "0123456789ABCDEF";
			StringBuffer sb = new StringBuffer(data.length * 2);
			for(int i = 0; i < data.length; i++)
			{
				// Masking with 0xF0 before the shift keeps sign extension out: byte 0xA5 (-91)
				// gives 0xA0 >> 4 = 10, so 'A', and then 0x05 gives '5'.
				sb.append(DIGITS.charAt((data[i]&0xF0) >> 4));
				sb.append(DIGITS.charAt(data[i]&0x0F));
			}
			hex = sb.toString();
		}

		return(hex);
	}

    public static byte[] fromHex(String hexStr)
    {
        // Reads two hex digits per byte, high nibble first; an odd length makes charAt(i + 1) run
        // past the end, and decrypt catches that and returns null.
        int length = hexStr.length();
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2)
        {
            bytes[i / 2] = (byte) ((Character.digit(hexStr.charAt(i), 16) << 4)
                    + Character.digit(hexStr.charAt(i + 1), 16));
        }
        return bytes;
    }

	private static byte[] md5(String s)
	{
		byte[] keyHash = null;
		MessageDigest digest;
	    try
	    {
	    	byte[] bytes = s.getBytes("UTF-8");
	        digest = MessageDigest.getInstance("MD5");
	        // MD5 yields 16 bytes, so the key is AES-128; if hashing fails keyHash stays null, and
	        // the SecretKeySpec in the constructor rejects it.
	        keyHash = digest.digest(bytes);
	    }
	    catch(Exception e)
	    {
	    }
		
		return(keyHash);
	}

	public AesCipher(String key)
	{
		init(new SecretKeySpec(md5(key), "AES"));
	}

	private void init(SecretKey key)
	{
		// One cipher for encryption and one for decryption, both with the same fixed IV
		byte[] iv = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		IvParameterSpec ivSpec = new IvParameterSpec(iv);
		try
		{
			encryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptor = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptor.init(Cipher.ENCRYPT_MODE, key, ivSpec);
			decryptor.init(Cipher.DECRYPT_MODE, key, ivSpec);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for null input or on any failure; otherwise the hex is twice the cipher length,
	 * so 5 UTF-8 bytes pad to one 16-byte block and give 32 hex characters.
	 */
	public String encrypt(String plainText)
	{
		String cipherText = null;
		if(plainText != null)
		{
			try
			{
				byte[] plainBytes = plainText.getBytes("UTF-8");
				byte[] cipherBytes = encryptor.doFinal(plainBytes);
				cipherText = toHex(cipherBytes);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return(cipherText);
	}

	public String decrypt(String cipherText)
	{
		String decodedText = null;
		if(cipherText != null)
		{
			try
			{
				byte[] cipherBytes = fromHex(cipherText);
				// A wrong key or damaged text usually fails the padding check and lands in the
				// catch, which gives null.
				byte[] plainBytes = decryptor.doFinal(cipherBytes);
				decodedText = new String(plainBytes, "UTF-8");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return(decodedText);
	}

}
