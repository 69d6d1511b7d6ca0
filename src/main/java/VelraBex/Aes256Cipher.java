/*
 * Encrypts UTF-8 strings to Base64 ciphertext and back with an AesEngine and a fixed 32-byte key.
 * The key comes either from a passphrase run through StringCipher.deriveKey or from a
 * Base64-encoded key, and getAlgorithm reports which of the two built it.
 */
package VelraBex;

class Aes256Cipher
	extends StringCipher
{
	private final byte[] key;
	private final AesEngine cipher = new AesEngine( );
	private final boolean newFormat;

	private Aes256Cipher(byte[] key, boolean newFormat)
			throws Exception
	{
		this.key = key;
		this.newFormat = newFormat;
	}

	public static Aes256Cipher fromPassphrase(String passphrase)
			throws Exception
	{
		// Derives 48 bytes but keeps only the first 32 as the AES-256 key.
		byte[] km = StringCipher.deriveKey( passphrase, 48 );
		byte[] aes256Key = new byte[32];
		System.arraycopy( km, 0, aes256Key, 0, 32 );
		return new Aes256Cipher( aes256Key, false );
	}

	/**
	 * Uses the first 32 decoded bytes when the input decodes to at least that many, e.g. a
	 * 44-character Base64 string holding 32 bytes. A shorter or null result, or a decode
	 * exception, falls back to treating the same string as a passphrase.
	 */
	public static Aes256Cipher fromEncodedKey(String keyBase64)
			throws Exception
	{
		Aes256Cipher cipher = null;
		try
		{
			byte[] km = CommonUtil.decodeBase64( keyBase64 );

			if ( km != null
				&& km.length >= 32 )
			{
				byte[] aes256Key = new byte[32];
				System.arraycopy( km, 0, aes256Key, 0, 32 );
				cipher = new Aes256Cipher( aes256Key, true );
			}
		}
		catch ( Exception e )
		{
			// Ignore
		}

		if ( cipher == null )
		{
			cipher = fromPassphrase( keyBase64 );
		}

		return cipher;
	}

	@Override public String getAlgorithm()
	{
		return newFormat
			? "AES256PKNEW"
			: "AES256PK";
	}

	@Override public String encrypt(String plainText)
			throws Exception
	{
		byte[] clearBytes = CommonUtil.getBytes( plainText, "utf-8" );
		return CommonUtil.encodeBase64( cipher.encrypt( key, clearBytes ) );
	}

	@Override public String decrypt(String encBase64)
			throws Exception
	{
		byte[] encBytes = CommonUtil.decodeBase64( encBase64 );
		return CommonUtil.newString( cipher.decrypt( key, encBytes ), "utf-8" );
	}

	@Override
	public void release()
	{
	}
}
