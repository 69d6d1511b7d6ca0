/*
 * Filter stream that inserts CRs on the fly, one byte at a time.
 */
package VelraBex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Turns each bare LF into CRLF; a CRLF stays as it is.
 */
public class EncodingInputStream extends FilterInputStream {
	private boolean lfDue;
	private int last = -1;

	public EncodingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c = '\n';

		if (lfDue)
			lfDue = false;
		else {
			c = in.read();

			if (c == '\n' && last != '\r') {
				lfDue = true;
				c = '\r';
			}
		}

		return last = c;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = 0, c;

		// After the first byte it stops rather than wait on an empty source, but it still emits a
		// pending LF. A pending LF that does not fit carries over to the next call.
		while (n < len && (n == 0 || lfDue || in.available() > 0) && (c = read()) >= 0)
			b[off + n++] = (byte) c;

		return n == 0 && len > 0 ? -1 : n;
	}
}
