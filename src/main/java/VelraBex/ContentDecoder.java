/*
 * Decompresses an HTTP body into a stream, choosing the method by its Content-Encoding name.
 */
package VelraBex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ContentDecoder {
	/**
	 * Decodes a gzip or deflate (zlib) Content-Encoding into out. False for other encodings or
	 * data that does not decode.
	 */
	public static boolean decode(byte[] data, String encoding, OutputStream out) {
		// Trims and lowercases, so ' GZIP' counts as gzip.
		String e = encoding.trim().toLowerCase();

		try {
			InputStream in = new ByteArrayInputStream(data);

			if (e.equals("gzip"))
				in = new GZIPInputStream(in);
			else if (e.equals("deflate"))
				in = new InflaterInputStream(in);
			else
				return false;

			// Output is written as the data inflates, so on corrupt input out may already hold
			// part of the data when false is returned.
			in.transferTo(out);
			return true;
		} catch (IOException x) {
			return false;
		}
	}
}
