/*
 * Decrypts hex-encoded AES ciphertext with a key derived from a seed string, and formats bytes as
 * uppercase hex. decrypt turns the seed into bytes, asks deriveKey for a 128-bit key seeded from
 * them, parses the hex text two digits per byte and runs the cipher. toHex performs the reverse
 * byte-to-hex encoding.
 */
package com.torraro.download;

import android.os.Build;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

	/**
	 * 解密
	 * @param seed 因子
	 * @param encodeString AES加密后的十六进制密文
	 * @return 解密后的明文
	 */
	public static String decrypt(String seed, String encodeString) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] seedBuffer = seed.getBytes();
		byte[] keys = deriveKey(seedBuffer);
		// Odd-length input drops its last digit, since length / 2 rounds down; "0aFF" gives {0x0A,
		// (byte) 0xFF}, where valueOf yields 255 and byteValue wraps it to -1.
		byte[] encByte = new byte[encodeString.length() / 2];
		for (int i = 0; i < encByte.length; i++) {
			encByte[i] = Integer.valueOf(encodeString.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		SecretKeySpec key = new SecretKeySpec(keys, "AES");
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] decByte = cipher.doFinal(encByte);
		return new String(decByte);
	}

	/**
	 * 提取加密的key
	 * @param seed 因子
	 */
	public static byte[] deriveKey(byte[] seed) throws NoSuchAlgorithmException,
			NoSuchProviderException {
		KeyGenerator keygen = KeyGenerator.getInstance("AES");
		SecureRandom random;
		// Decryption only succeeds if this derivation returns the same 16 bytes for a given seed
		// as it did when the text was encrypted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			random = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		} else {
			random = SecureRandom.getInstance("SHA1PRNG");
		}
		random.setSeed(seed);
		keygen.init(128, random);
		SecretKey key = keygen.generateKey();
		return key.getEncoded();
	}

	public static String toHex(byte[] buffer) {
		if (buffer == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(buffer.length * 2);
		for (int i = 0; i < buffer.length; i++) {
			// The & 0xf masks undo sign extension: byte -1 shifted right is still -1, masked to
			// 15, so it prints as "FF".
			sb.append("0123456789ABCDEF".charAt((buffer[i] >> 4) & 0xf)).append(
					"0123456789ABCDEF".charAt(buffer[i] & 0xf));
		}

		return sb.toString();
	}

}
