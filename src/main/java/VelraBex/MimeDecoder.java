/*
 * Splits a MIME body into MimePart objects. Set the headers and the body, then call decode. If the
 * headers are empty, the body is parsed as a MimePart, and its own header block and body replace
 * both fields. decode reads Content-Type and leaves no parts when the body is not multipart or has
 * no boundary; otherwise it collects the text between successive boundary lines. Bytes are read as
 * ISO-8859-1, so each byte maps to one char and back unchanged. decodePart then undoes one part's
 * transfer encoding in place.
 */
package VelraBex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Vector;

/**
 * Splits a multipart body into its parts by the boundary of the Content-Type.
 */
public class MimeDecoder {
	private String headers = "";
	private byte[] body = Core.EMPTY_BYTES;
	/**
	 * MimePart objects; each decode replaces the whole Vector instead of clearing it.
	 */
	private Vector parts = new Vector();

	public MimeDecoder(Object owner, Object lock) {
	}

	public void setHeaders(String headers) {
		// Null and empty both become "", which decode takes to mean that no headers were set.
		this.headers = StringUtil.isEmpty(headers) ? "" : headers;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	/**
	 * With no headers set, the body's own header block is taken as the headers.
	 */
	public void decode() {
		if (headers.isEmpty()) {
			MimePart whole = new MimePart(new String(body, StandardCharsets.ISO_8859_1));
			headers = whole.getHeaders();
			body = whole.getBody();
		}

		parts = new Vector();
		Vector h = new Vector();
		Headers.parse(h, headers);
		String type = HeaderValues.getValue(h, "Content-Type");

		// Compared in lower case; any other media type returns with parts empty.
		if (!type.toLowerCase().startsWith("multipart/"))
			return;

		String boundary = null;

		// Parameters start after the first ';'. With no ';', indexOf gives -1, so the whole value
		// is parsed. If several parameters are named boundary, the last one wins.
		for (Object o : HeaderParameter.parseAll(type.substring(type.indexOf(';') + 1)))
			if (((HeaderParameter) o).isNamed("boundary"))
				boundary = ((HeaderParameter) o).getValue();

		if (boundary == null)
			return;

		// Each delimiter starts a line; the line break before it belongs to the delimiter.
		String s = "\n" + new String(body, StandardCharsets.ISO_8859_1);
		// Putting "\n" before the body lets a delimiter on the very first line be found as well.
		String d = "\n--" + boundary;
		int p = s.indexOf(d);

		// Stops at the closing delimiter "--boundary--", the one followed by "--".
		while (p >= 0 && !s.startsWith("--", p + d.length())) {
			// The part starts after the line break that ends the delimiter line; if none follows,
			// start becomes 0, next becomes -1, and the loop ends.
			int start = s.indexOf('\n', p + d.length()) + 1;
			// The search starts at start - 1 so that a delimiter directly after the delimiter
			// line, giving an empty part, is still found.
			int next = start > 0 ? s.indexOf(d, start - 1) : -1;

			if (next < 0)
				break;

			// Ends the part before next's "\n", dropping a "\r" before it; Math.max keeps the end
			// from falling before start. For example, "\n--b\r\n--b--" gives start 6 and next 5;
			// the end becomes max(6, 4), so the part is empty.
			parts.add(new MimePart(s.substring(start, Math.max(start, s.charAt(next - 1) == '\r' ? next - 1 : next))));
			p = next;
		}
	}

	public String getHeaders() {
		return headers;
	}

	/**
	 * A copy, unchanged by a later decode.
	 */
	public Vector getParts() {
		// getPartList gives the live list instead; decode swaps in a new Vector, so a list taken
		// earlier keeps the old parts.
		return new Vector(parts);
	}

	public List getPartList() {
		return parts;
	}

	public MimePart getPart(int i) {
		// An index out of range throws from Vector.get.
		return (MimePart) parts.get(i);
	}

	/**
	 * Undoes a base64 or quoted-printable Content-Transfer-Encoding of part i.
	 */
	public void decodePart(int i) {
		MimePart part = getPart(i);
		// Any encoding other than these two leaves the body as it is.
		String enc = part.getHeader("Content-Transfer-Encoding").trim().toLowerCase();

		if (enc.equals("base64"))
			part.body = Base64.getMimeDecoder().decode(part.body);
		else if (enc.equals("quoted-printable"))
			part.body = fromQuotedPrintable(part.body);
	}

	private static byte[] fromQuotedPrintable(byte[] b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int i = 0; i < b.length; i++) {
			// hi is read only when two bytes follow the current one, and lo only when hi is a hex
			// digit.
			int hi = i + 2 < b.length ? Character.digit(b[i + 1], 16) : -1;
			int lo = hi < 0 ? -1 : Character.digit(b[i + 2], 16);

			if (b[i] != '=')
				out.write(b[i]);
			else if (lo >= 0) {
				// For example, "=3D" gives 3 * 16 + 13 = 61.
				out.write(hi * 16 + lo);
				i += 2;
			} else {
				// A soft line break: "=" ends the line, perhaps after spaces.
				while (i + 1 < b.length && b[i] != '\n')
					i++;
			}
		}

		return out.toByteArray();
	}
}
