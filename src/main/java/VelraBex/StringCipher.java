/*
 * Abstract base for ciphers that turn text into text, with a static helper that derives key bytes
 * from a passphrase.
 */
package VelraBex;

import java.nio.charset.StandardCharsets;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * A cipher of text to text.
 */
public abstract class StringCipher {
	/**
	 * The same salt serves every caller and every passphrase.
	 */
	private static final byte[] SALT = "StringCipher".getBytes(StandardCharsets.US_ASCII);

	public abstract String getAlgorithm();

	public abstract String encrypt(String plainText) throws Exception;

	public abstract String decrypt(String encrypted) throws Exception;

	public abstract void release();

	/**
	 * PBKDF2-HMAC-SHA256 with a fixed salt, so one passphrase always gives the same key bytes.
	 */
	public static byte[] deriveKey(String passphrase, int length) throws Exception {
		// length is in bytes, while PBEKeySpec takes bits, hence the * 8: a length of 32 asks for
		// 256 bits over 10000 iterations and returns 32 bytes.
		PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), SALT, 10000, length * 8);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}
}
