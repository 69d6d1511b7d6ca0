/*
 * Encrypts and decrypts byte arrays with AES-GCM under a key the caller gives. Each output starts
 * with its IV, so decrypt needs only the key and the bytes.
 */
package VelraBex;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM; the output is a random 12-byte IV followed by the ciphertext and its tag, so a wrong
 * key fails to decrypt.
 */
public class AesEngine {
	private static final SecureRandom RANDOM = new SecureRandom();

	public byte[] encrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		// A fresh random IV on every call, so equal inputs give different outputs; 5 bytes of data
		// come out as 12 + 5 + 16 = 33 bytes.
		byte[] iv = new byte[12];
		RANDOM.nextBytes(iv);
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
		byte[] all = Arrays.copyOf(iv, 12 + out.length);
		System.arraycopy(out, 0, all, 12, out.length);
		return all;
	}

	public byte[] decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
		return cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 12)).doFinal(data, 12, data.length - 12);
	}

	private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
		return c;
	}
}
