/*
 * Creates MAC engines from JCA names and keys them, turning JCA errors into
 * CryptoFailureException.
 */
package VelraBex;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CryptoProvider {
	/**
	 * The name is a JCA Mac name in any case, e.g. "hmacmd5".
	 */
	public static MacAlgorithm getMac(String name) throws CryptoFailureException {
		try {
			return new MacAlgorithm(Mac.getInstance(name));
		} catch (GeneralSecurityException e) {
			throw new CryptoFailureException("Unknown MAC algorithm: " + name);
		}
	}

	public static void initKey(MacAlgorithm mac, byte[] key) throws CryptoFailureException {
		try {
			// The key takes the engine's own algorithm name, and the catch also covers
			// SecretKeySpec rejecting a null or empty key.
			mac.mac.init(new SecretKeySpec(key, mac.mac.getAlgorithm()));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new CryptoFailureException(e.getMessage());
		}
	}
}
