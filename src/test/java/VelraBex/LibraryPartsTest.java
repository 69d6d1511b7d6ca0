/*
 * Unit tests for lower-level parts the driver carries: a line-based socket connection, MIME report
 * parsing, AES-256 encryption, a CMS PEM stream parser and mail helpers. Socket tests use connect,
 * which starts a one-shot loopback echo server on a background thread and returns a client
 * connection to it. File tests use temp, which writes text to a temporary file removed when the
 * JVM exits. Multipart bodies come from report, so the MIME tests differ only in wrapping and
 * encoding.
 */
package VelraBex;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;
import org.junit.Test;

public class LibraryPartsTest {
	// A line server on loopback: answers "OK <line>", closes on QUIT.
	static LinkedInConnection connect() throws IOException {
		// Port 0 takes any free port, and a backlog of 1 suits the single client.
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			// Both sockets are in the try header, so the server closes after QUIT or end of input
			// and the client then sees end of stream; IOExceptions are ignored.
			try (ServerSocket s0 = ss; Socket s = ss.accept()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
				for (String l; (l = r.readLine()) != null && !l.equals("QUIT");)
					s.getOutputStream().write(("OK " + l + "\r\n").getBytes());
			} catch (IOException e) {
			}
		}).start();
		// The client socket connects to the port the server actually bound.
		return new LinkedInConnection(null, new Socket(ss.getInetAddress(), ss.getLocalPort()), null);
	}

	static File temp(String text) throws IOException {
		File f = File.createTempFile("lib1", ".txt");
		f.deleteOnExit();
		Files.writeString(f.toPath(), text);
		return f;
	}

	@Test
	public void sendCommandReadsReplyLine() throws Exception {
		LinkedInConnection c = connect();
		// Command and argument are joined with nothing between them, so the server echoes NOOP 1.
		c.sendCommand("NOOP", " 1");
		assertEquals("OK NOOP 1", c.line);
	}

	@Test
	public void droppedConnectionFails() throws Exception {
		try {
			// QUIT makes the server close without a reply, so reading the answer hits end of
			// stream.
			connect().sendCommand("QUIT", "");
			fail();
		} catch (ConnectionException e) {
			assertEquals(32000, e.getCode());
			assertEquals("Connection closed.", e.getMessage());
		}
	}

	@Test
	public void readSourceSendsFileLines() throws Exception {
		LinkedInConnection c = connect();
		// One line ends in CRLF and the other in a bare LF, so both line endings are exercised.
		File f = temp("a\r\nb\n");
		// Sends the file's lines to the server, each answered by an OK line.
		c.readSource(f.getPath(), 2, 0, true, null);
		c.prepareResponse();
		Thread.sleep(300); // both replies then come in one read
		// Each readResponse takes one line from what was already read, giving OK a and then OK b.
		c.readResponse();
		assertEquals("OK a", c.line);
		c.readResponse();
		assertEquals("OK b", c.line);
		// Unlined with translation 1: a bare LF becomes CRLF.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.readSource(f.getPath(), 2, 1, false, out);
		assertEquals("a\r\nb\r\n", out.toString());
	}

	@Test
	public void writeWithSuffixWritesOutputFile() throws Exception {
		LinkedInConnection c = new LinkedInConnection(null, null);
		File f = temp("older and longer");
		c.setOutputPath(f.getPath());
		// The target file already holds longer text, so the exact result shows the old content is
		// truncated, not overwritten in place.
		c.openOutputFile(0);
		c.writeWithSuffix("line".getBytes(), "\r\n".getBytes());
		c.closeOutputs();
		assertEquals("line\r\n", Files.readString(f.toPath()));
	}

	@Test
	public void cramMd5MatchesRfc2195() throws Exception {
		// The challenge bytes are passed as given, and the reply comes back as bytes compared as
		// text.
		byte[] r = new LinkedInConnection(null, null).cramMd5Response(
				"PDE4OTYuNjk3MTcwOTUyQHBvc3RvZmZpY2UucmVzdG9uLm1jaS5uZXQ+".getBytes(), "tim", "tanstaaftanstaaf");
		assertEquals("dGltIGI5MTNhNjAyYzdlZGE3YTQ5NWI0ZTZlNzMzNGQzODkw", new String(r));
	}

	// A multipart/report body (boundary IN) whose notification part is base64.
	static String report(String id) {
		// The notification fields are joined with CRLF and the whole block is base64-encoded, so
		// the parser must decode that part before it can read Original-Message-ID.
		String mdn = "Reporting-UA: t\r\nOriginal-Message-ID: " + id + "\r\nReceived-Content-MIC: bWlj, sha-256\r\n";
		return "--IN\r\nContent-Type: text/plain\r\n\r\nReceived.\r\n--IN\r\nContent-Type: message/disposition-notification\r\n"
				+ "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getEncoder().encodeToString(mdn.getBytes()) + "\r\n--IN--\r\n";
	}

	@Test
	public void signedMdnGivesOriginalMessageId() {
		// A signed wrapper around the report: the report is the first part and a signature part
		// follows it.
		String body = "--OUT\r\nContent-Type: multipart/report; boundary=\"IN\"\r\n\r\n" + report("<id-1@example.com>")
				+ "\r\n--OUT\r\nContent-Type: application/pkcs7-signature\r\n\r\nMIIB\r\n--OUT--\r\n";
		// The header line is folded with CRLF and a tab, so the parser must unfold it to find the
		// boundary.
		MimeMessage m = new MimeMessage("Content-Type: multipart/signed;\r\n\tprotocol=\"application/pkcs7-signature\"; boundary=OUT\r\n",
				body.getBytes(), false);
		// The id is found through the signed wrapper, and its angle brackets are removed.
		assertEquals("id-1@example.com", m.getOriginalMessageId());
	}

	@Test
	public void gzipBodyIsDecodedFirst() throws Exception {
		byte[] plain = report("<id-2>").getBytes();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (GZIPOutputStream g = new GZIPOutputStream(z)) {
			g.write(plain);
		}
		String type = "Content-Type: multipart/report; boundary=IN\r\n";
		// The declared Content-Length of 9 is stale; true asks for the gzip body to be decoded.
		MimeMessage m = new MimeMessage(type + "Content-Encoding: gzip\r\nContent-Length: 9\r\n", z.toByteArray(), true);
		assertArrayEquals(plain, m.getBytes());
		// After decoding, the Content-Encoding header is dropped and Content-Length is set to the
		// decoded length.
		assertEquals(type + "Content-Length: " + plain.length + "\r\n", m.getContent());
		assertEquals("id-2", m.getOriginalMessageId());
		assertEquals("multipart/report; boundary=IN", m.getContentType());
	}

	@Test
	public void originalMessageIdLosesOnlyItsBrackets() {
		// Each bracket is stripped on its own, so an id missing one bracket still ends up as abc.
		for (String id : new String[] { "<abc", "abc>", "abc" })
			assertEquals("abc", new MimeMessage("Content-Type: multipart/report; boundary=IN", report(id).getBytes(), false).getOriginalMessageId());
	}

	@Test
	public void aes256RoundTripsOnlyWithItsKey() throws Exception {
		byte[] k = new byte[32];
		k[5] = 7;
		// A base64 string that decodes to 32 bytes is used as the raw key and reports AES256PKNEW.
		Aes256Cipher raw = Aes256Cipher.fromEncodedKey(Base64.getEncoder().encodeToString(k));
		String phrase = "the quick brown fox jumps over the lazy dog and the cat";
		// The phrase is taken as a passphrase and reports AES256PK.
		Aes256Cipher pass = Aes256Cipher.fromEncodedKey(phrase);
		assertEquals("AES256PKNEW", raw.getAlgorithm());
		assertEquals("AES256PK", pass.getAlgorithm());
		// Non-ASCII text round-trips, so the encoding of the text is kept.
		assertEquals("Grüße", raw.decrypt(raw.encrypt("Grüße")));
		// fromEncodedKey on the phrase decrypts what fromPassphrase on the same phrase encrypted,
		// so both derive the same key.
		assertEquals("Grüße", pass.decrypt(Aes256Cipher.fromPassphrase(phrase).encrypt("Grüße")));
		try {
			// Decrypting with a different key fails with GeneralSecurityException rather than
			// returning wrong text.
			raw.decrypt(pass.encrypt("x"));
			fail();
		} catch (GeneralSecurityException e) {
		}
	}

	// The output of each feed (or the chunk itself when not consumed), then what takeBuffered gives.
	static String feed(String... chunks) {
		CmsPemParser p = new CmsPemParser();
		String out = "";
		for (String s : chunks)
			out += p.feed(s.getBytes(), 0, s.length()) ? new String(p.getOutput(), p.getOutputOffset(), p.getOutputLength()) : s;
		// Bytes still held back at the end, such as an unfinished marker, are added after the
		// output.
		byte[] rest = p.takeBuffered();
		return rest == null ? out : out + new String(rest);
	}

	@Test
	public void cmsPemInChunksGivesBody() {
		// Markers split across chunks are still found, and only the text between them survives,
		// including the newline after the opening marker.
		assertEquals("\nMIIBAg==\n", feed("-----BEGIN C", "MS-----\nMIIBAg==\n-----END", " CMS-----\r\n"));
	}

	@Test
	public void cmsPemRules() {
		// Text that only starts like the marker passes through whole.
		assertEquals("-----BEGIN nothing of the sort", feed("-----BEG", "IN nothing of the sort"));
		try {
			// Text after the END marker on the same line makes the data invalid.
			feed("-----BEGIN CMS-----\nAA\n-----END CMS----- x");
			fail();
		} catch (CodedException e) {
			assertEquals("Invalid PEM data.", e.getMessage());
		}
	}

	@Test
	public void normalizeEmailTakesDefaultDomain() {
		// A bare name takes the domain from the default address, even in display-name form.
		assertEquals("bob@example.com", MailUtils.normalizeEmail("bob", "Service <svc@example.com>"));
	}

	@Test
	public void generateTokenGives16HexThatDiffer() {
		Core o = new MimeMessage();
		String a = MailUtils.generateToken(o, 16);
		// Sixteen lowercase hex characters; a second call must differ, so tokens are not fixed.
		assertTrue(a.matches("[0-9a-f]{16}"));
		assertNotEquals(a, MailUtils.generateToken(o, 16));
	}
}
