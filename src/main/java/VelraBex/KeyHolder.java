/*
 * Base holder for a key pair and its size; subclasses fill the protected fields. It also has a
 * helper that chooses the KeyFactory provider.
 */
package VelraBex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class KeyHolder
{
	protected PrivateKey privateKey = null;
	protected PublicKey publicKey = null;
	protected int keySize = 0;

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	public int getKeySize()
	{
		return keySize;
	}

	public abstract int getKeyType();

	protected static KeyFactory getKeyFactory(String algorithm, String provider)
			throws Exception
	{
		// FIPS mode replaces any provider the caller gave with BCFIPS; otherwise a null or empty
		// provider means the platform's default lookup.
		if (Core.fipsMode)
		{
			provider = "BCFIPS";
		}
		if(provider==null||provider.length()<=0) {
			return KeyFactory.getInstance(algorithm);
		}
		else {
			return KeyFactory.getInstance(algorithm, provider);
		}
	}
}
