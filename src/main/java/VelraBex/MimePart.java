/*
 * Splits one MIME entity's text at its first empty line into header text and body bytes, accepting
 * both LF and CRLF line ends. MimeDecoder builds parts from ISO-8859-1 strings, so converting the
 * body back with the same charset restores the original bytes. body is package-visible so that
 * MimeDecoder.decodePart can replace it after decoding.
 */
package VelraBex;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * One part of a MIME body: its header text and its body bytes.
 */
public class MimePart {
	private final String headers;
	byte[] body;

	/**
	 * The text (bytes as ISO-8859-1) splits at the first blank line; with none it is all headers.
	 */
	MimePart(String text) {
		int p = 0, n;

		// Skips each non-empty line. It stops at an empty line (n equals p, or p + 1 after a "\r")
		// or when no line break is left. For example, in "A: 1\r\n\r\nhi" it stops at n = 7, so
		// the headers are "A: 1\r\n" and the body is "hi".
		while ((n = text.indexOf('\n', p)) > p + (text.startsWith("\r", p) ? 1 : 0))
			p = n + 1;

		// The headers keep the line break that ends the last header line.
		headers = n < 0 ? text : text.substring(0, p);
		body = (n < 0 ? "" : text.substring(n + 1)).getBytes(StandardCharsets.ISO_8859_1);
	}

	public String getHeaders() {
		return headers;
	}

	public byte[] getBody() {
		return body;
	}

	/**
	 * Parses the header text again on every call.
	 */
	String getHeader(String name) {
		Vector h = new Vector();
		Headers.parse(h, headers);
		return HeaderValues.getValue(h, name);
	}

	/**
	 * The media type in lower case without parameters; text/plain when absent.
	 */
	public String getContentType() {
		// Keeps the part before any ";"; for example, "Text/HTML; charset=x" gives "text/html".
		String type = getHeader("Content-Type").split(";")[0].trim().toLowerCase();
		return type.isEmpty() ? "text/plain" : type;
	}
}
