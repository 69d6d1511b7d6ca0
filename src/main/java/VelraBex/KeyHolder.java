package VelraBex;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Holds a key pair and its size; subclasses fill the protected fields.
 */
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

	protected static KeyFactory getKeyFactory(String transformation, String encoding)
			throws Exception
	{
		// FIPS mode forces the BCFIPS provider whatever the argument. A null or empty value means
		// the default provider.
		if (Core.fipsMode)
		{
			encoding = "BCFIPS";
		}
		if(encoding==null||encoding.length()<=0) {
			return KeyFactory.getInstance(transformation);
		}
		else {
			return KeyFactory.getInstance(transformation, encoding);
		}
	}
}
