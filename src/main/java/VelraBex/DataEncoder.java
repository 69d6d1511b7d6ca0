/*
 * Holds an encoded and a decoded byte array and converts between them in Base64 when the encoding
 * mode is set.
 */
package VelraBex;

import java.util.Base64;

/**
 * Format 1 is base64. Setting the encoding mode converts: 1 decodes the encoded data, 2 encodes
 * the decoded data (wrapped at 76 characters unless line wrap is off).
 */
public class DataEncoder {
	private int format;
	private boolean lineWrap = true;
	private byte[] encoded = Core.EMPTY_BYTES;
	private byte[] decoded = Core.EMPTY_BYTES;

	public DataEncoder(Object owner, Object lock) {
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setLineWrap(boolean lineWrap) {
		this.lineWrap = lineWrap;
	}

	public void setEncodedData(byte[] data) {
		encoded = data;
	}

	public byte[] getEncodedData() {
		return encoded;
	}

	public void setDecodedData(byte[] data) {
		decoded = data;
	}

	public byte[] getDecodedData() {
		return decoded;
	}

	public void setEncodingMode(int mode) {
		// Any format other than 1 fails before the mode is looked at; a mode other than 1 or 2
		// changes nothing.
		if (format != 1)
			throw new ConnectionException("Unknown format " + format + ".");

		try {
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
			if (mode == 1)
				decoded = Base64.getMimeDecoder().decode(encoded);
			else if (mode == 2)
				encoded = (lineWrap ? Base64.getMimeEncoder() : Base64.getEncoder()).encode(decoded);
		} catch (IllegalArgumentException e) {
			throw new ConnectionException(e.getMessage());
		}
	}
}
