/*
 * Line-oriented socket connection. Commands are encoded with the connection charset and written
 * either to the socket through transmit or to a given OutputStream, and readResponse then
 * processes events until a full line is available. Incoming bytes arrive through receive, gather
 * in a ByteBuilder and are cut at the terminator into the line field that readResponse polls.
 * Local input can be streamed out from a path or stream, either line by line or in raw blocks, and
 * incoming data can be written to an output stream or file, which closeOutputs releases. It also
 * builds CRAM-MD5 style authentication replies.
 */
package VelraBex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class LinkedInConnection extends SocketConnection {
	protected static final byte[] spaceBytes = ByteStrings.asciiBytes(" ");
	protected static final byte[] dashBytes = ByteStrings.asciiBytes("-");

	/**
	 * Received bytes not yet cut into a line; parseBuffered removes each complete line and its
	 * terminator from the front.
	 */
	protected ByteBuilder buffer = new ByteBuilder();
	/**
	 * Last complete line; readResponse nulls it and then waits until receive or fillBuffer sets
	 * it.
	 */
	protected String line = null;

	/**
	 * In readSource this stream takes precedence over any input path.
	 */
	protected InputStream inputStream = null;
	protected String inputPath = "";
	protected String outputPath = "";

	/**
	 * 0 makes openOutputFile throw on failure, 1 reports the failure through fireError, and any
	 * other value ignores it.
	 */
	protected int onError = 0;

	protected OutputStream outputStream = null;
	/**
	 * Opened by openOutputFile; written only when no outputStream is set.
	 */
	private RandomAccessFile outputFile = null;

	protected int timeout;

	long bytesReceived = 0;

	protected HashState[] hashers = { new HashState(), new HashState() };
	/**
	 * Compared with getIndex() by updateState.
	 */
	int lastIndex = 0;

	LinkedInConnection(Object owner, Object queue) {
		this(owner, null, queue);
	}

	LinkedInConnection(Object owner, Socket socket, Object queue) {
		super(owner, socket, queue);

		setIdleTimeout(60);
		setBlocking(true);
	}

	@Override
	void updateState() {
		// A zero poll result is refined to 2 when getIndex() equals lastIndex and to 1 otherwise;
		// non-zero results are kept.
		readyState = pollReadyState();

		if (readyState == 0) {
			readyState = (getIndex() == lastIndex) ? 2 : 1;
		}
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String path) {
		// A non-empty path drops any stream set earlier so the file is used instead; setting a
		// stream later does not clear the path.
		outputPath = ByteStrings.nonNull(path);

		if (outputPath.length() != 0)
			outputStream = null;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public void setOutputStream(OutputStream stream) {
		outputStream = stream;
	}

	public void setInputPath(String path) {
		inputPath = ByteStrings.nonNull(path);

		// A non-empty input path drops any input stream set earlier.
		if (inputPath.length() != 0)
			inputStream = null;
	}

	public void setInputStream(InputStream stream) {
		inputStream = stream;
	}

	@Override
	void reset() {
		super.reset();
		authState = 1;
	}

	/**
	 * Writes the bytes in mode 1 and then blocks in readResponse for the reply line.
	 */
	void sendBytes(byte[] command) throws ConnectionException {
		writeBytes(command, 1);
		readResponse();
	}

	void sendCommand(String keyword, String parameters) throws ConnectionException {
		sendTagged(keyword, null, parameters);
	}

	/**
	 * Sends the command, a space and the tag when one is given, then the parameters appended with
	 * no separator. Example: command "A", tag "x" and parameters " y" send "A x y". A null command
	 * sends nothing and only waits for a response.
	 */
	void sendTagged(String command, String tag, String parameters) throws ConnectionException {
		if (command != null) {
			if (tag != null && tag.length() > 0)
				command = command + " " + tag;

			sendString(command + parameters);
		}

		readResponse();
	}

	void sendText(String text, int mode) throws ConnectionException {
		writeBytes(charset.encode(text), mode);
	}

	void sendString(String text) throws ConnectionException {
		sendStringTo(text, (OutputStream) null);
	}

	/**
	 * A null stream sends through transmit on the socket; a non-null one is written locally.
	 */
	void sendStringTo(String text, OutputStream stream) throws ConnectionException {
		writeBytesTo(charset.encode(text), 1, stream);
	}

	void sendRaw(byte[] data) throws ConnectionException {
		writeBytes(data, 1);
	}

	@Override
	void writeBytes(byte[] data, int mode) throws ConnectionException {
		writeRange(data, 0, data.length, mode, null);
	}

	void writeBytesTo(byte[] data, int mode, OutputStream stream) throws ConnectionException {
		writeRange(data, 0, data.length, mode, stream);
	}

	/**
	 * For a local stream, modes other than 1 also pass the length to onData for progress, and
	 * IOExceptions become ConnectionException 304. Socket writes go to transmit with the mode
	 * unchanged.
	 */
	void writeRange(byte[] data, int offset, int len, int mode, OutputStream stream) throws ConnectionException {
		if (stream != null) {
			try {
				stream.write(data, offset, len);

				if (mode != 1)
					onData(len, data);
			} catch (IOException e) {
				throw new ConnectionException(304, e.getMessage());
			}
		} else {
			transmit(data, offset, len, mode);
		}
	}

	/**
	 * Returns at once while the connection is still connected; otherwise, under the lock, it stops
	 * reading, drops buffered input and shuts down.
	 */
	void closeStream() throws ConnectionException {
		synchronized (lock) {
			if (isConnected())
				return;

			setReading(false);

			buffer.clear();

			shutdown(true, true);
		}
	}

	/**
	 * Cuts a header block just after its first blank-line boundary, keeping the CRLF of the last
	 * header. CRLF CRLF is appended first, so a block without a blank line still gets cut, and a
	 * trailing bare CR is completed first. Example: "A: 1\r\nB: 2" becomes "A: 1\r\nB: 2\r\n\r\n";
	 * the boundary is at 10, so the first 12 characters are kept, giving "A: 1\r\nB: 2\r\n". Null
	 * or empty input gives "".
	 */
	protected static String headerOnly(String headers) {
		String fixedHeaders;

		if (headers == null || headers.length() == 0)
			fixedHeaders = "";
		else {
			fixedHeaders = headers;

			if (fixedHeaders.endsWith("\r"))
				fixedHeaders += "\n\r\n";
			else
				fixedHeaders += "\r\n\r\n";

			fixedHeaders = fixedHeaders.substring(0, fixedHeaders.indexOf("\r\n\r\n") + 2);
		}

		return fixedHeaders;
	}

	/**
	 * Decodes the challenge with the encoder, HMAC-MD5s it with the password as key, writes
	 * "username hexdigest" back as decoded data and returns it encoded in mode 2.
	 */
	byte[] cramMd5Response(byte[] challenge, String username, String password) throws ConnectionException {
		DataEncoder encoder = new DataEncoder(null, lock);
		encoder.setFormat(1);
		encoder.setLineWrap(false);

		encoder.setEncodedData(challenge);
		encoder.setEncodingMode(1);

		try {
			MacAlgorithm digest = CryptoProvider.getMac("hmacmd5");
			CryptoProvider.initKey(digest, ByteStrings.toBytes(password));

			byte[] mac = digest.compute(encoder.getDecodedData());

			String macString = "";

			for (int t = 0; t < mac.length; t++) {
				// The 0xFF mask turns a signed byte into 0–255, so negative bytes give two hex
				// digits rather than sign-extended text; a single digit gets a leading 0, so byte
				// 0x0a gives "0a".
				String hex = ByteStrings.toHex(mac[t] & 0xFF).toLowerCase();
				macString += (hex.length() == 1 ? "0" + hex : hex);
			}

			encoder.setDecodedData(ByteStrings.toBytes(username + " " + macString));
			encoder.setEncodingMode(2);
		} catch (CryptoFailureException e0) {
			throw new ConnectionException(e0.getMessage());
		}

		return encoder.getEncodedData();
	}

	protected boolean hasOutput() {
		return outputStream != null || outputPath.length() != 0;
	}

	/**
	 * A stream reports available(), with any failure counted as 0; a path reports the file length,
	 * and a missing file raises 303. With neither set the result is 0.
	 */
	protected long availableBytes() {
		long bytes = 0;

		if (inputStream != null)
			try {
				bytes = inputStream.available();
			} catch (Exception e) {
				bytes = 0;
			}
		else if (inputPath != null && inputPath.length() > 0) {
			File file = new File(inputPath);

			if (!file.exists())
				throw new ConnectionException(303, "Specified file does not exist.");

			bytes = file.length();
		}

		return bytes;
	}

	protected void openOutputFile(long size) throws ConnectionException {
		try {
			outputFile = FileUtil.openForWrite(outputPath, size);
		} catch (IOException e) {
			ConnectionException exc = new ConnectionException(304, "Cannot open/write file \"" + outputPath + "\".");

			// With onError 1 the method returns after fireError, and outputFile keeps its previous
			// value.
			switch (onError) {
			case 0:
				throw exc;
			case 1:
				fireError(exc);
			}
		}
	}

	protected void writeWithSuffix(byte[] data, byte[] suffix) throws ConnectionException {
		writeRangeWithSuffix(data, 0, data.length, suffix);
	}

	/**
	 * Writes to the output stream if one is set, else to the open output file, else nothing. The
	 * suffix follows the data only when non-empty, and any write failure closes the outputs before
	 * raising 304.
	 */
	protected void writeRangeWithSuffix(byte[] data, int offset, int len, byte[] suffix) throws ConnectionException {
		if (outputStream != null) {
			try {
				outputStream.write(data, offset, len);

				if (suffix.length > 0)
					outputStream.write(suffix);
			} catch (IOException e) {
				closeOutputs();
				throw new ConnectionException(304, "Cannot write to local stream.");
			}
		} else if (outputFile != null) {
			try {
				outputFile.write(data, offset, len);

				if (suffix.length > 0)
					outputFile.write(suffix);
			} catch (IOException e) {
				closeOutputs();
				throw new ConnectionException(304, "Cannot write file \"" + outputPath + "\".");
			}
		}
	}

	/**
	 * The stream is closed only when shouldAutoClose agrees; the file is closed whenever open.
	 * Close errors are ignored, and each closed reference is cleared in finally.
	 */
	protected void closeOutputs() {
		if (outputStream != null && shouldAutoClose()) {
			try {
				outputStream.close();
			} catch (IOException e) {
			} finally {
				outputStream = null;
			}
		}

		if (outputFile != null) {
			try {
				outputFile.close();
			} catch (IOException e) {
			} finally {
				outputFile = null;
			}
		}
	}

	/**
	 * The inputStream field wins over the path argument.
	 */
	protected void readSource(String path, int reason, int translation, boolean linesOriented, OutputStream stream)
			throws ConnectionException {
		if (inputStream == null)
			readFile(path, reason, translation, linesOriented, stream);
		else
			readStream(inputStream, reason, translation, linesOriented, stream);
	}

	/**
	 * With translation 1 the buffered file stream is wrapped in EncodingInputStream. An
	 * IOException here, such as from opening a missing file, becomes 303.
	 */
	protected void readFile(String path, int reason, int translation, boolean linesOriented, OutputStream stream)
			throws ConnectionException {
		InputStream ins = null;

		try {
			ins = new BufferedInputStream(new FileInputStream(path));

			if (translation == 1)
				ins = new EncodingInputStream(ins);

			readStream(ins, reason, translation, linesOriented, stream);
		} catch (IOException e) {
			throw new ConnectionException(303, "Cannot open file \"" + path + "\".");
		} finally {
			try {
				ins.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Line mode sends each line followed by lineEnd; block mode copies raw chunks. The stream is
	 * then closed when it is not the caller-set inputStream or when shouldAutoClose is true.
	 */
	protected void readStream(InputStream ins, int reason, int translation, boolean linesOriented, OutputStream stream)
			throws ConnectionException {
		try {
			if (linesOriented) {
				readLines(new BufferedReader(new InputStreamReader(ins)), reason);
			} else
				pumpStream(ins, reason, stream);
		} finally {
			if (inputStream == null || shouldAutoClose()) {
				try {
					ins.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * readLine strips each line's terminator, so lineEnd is written back after the text; pending
	 * events are processed under the lock after each line.
	 */
	private void readLines(BufferedReader reader, int mode) throws ConnectionException {
		String line;

		try {
			while ((line = reader.readLine()) != null) {
				sendText(line, mode);
				writeBytes(lineEnd, mode);

				synchronized (lock) {
					processEvents();
				}
			}
		} catch (IOException e) {
			throw new ConnectionException(305, "Could not read from file.");
		}
	}

	private void pumpStream(InputStream ins, int mode, OutputStream stream) throws ConnectionException {
		// Reads getBufferSize() bytes at a time, or 65536 when that is 0, and forwards each chunk
		// to writeRange until end of stream.
		byte[] buffer = new byte[getBufferSize() == 0 ? 65536 : getBufferSize()];
		int len = -1;

		while (true) {
			try {
				len = ins.read(buffer, 0, buffer.length);
			} catch (IOException e) {
				throw new ConnectionException(305, e.getMessage());
			}

			if (len == -1)
				return;

			writeRange(buffer, 0, len, mode, stream);
		}
	}

	boolean fillBuffer() {
		return parseBuffered(true);
	}

	/**
	 * Finds the first terminator in the buffer; with advance true, the bytes before it become line
	 * and both line and terminator are removed. Example: buffer "OK\r\nNEXT" with terminator CRLF
	 * matches at 2, sets line to "OK" and leaves "NEXT". An empty terminator never matches.
	 */
	boolean parseBuffered(boolean advance) {
		int nlPos = -1;
		int toAdd = 0;

		byte[] toAddArray = getTerminator();

		if (toAddArray.length > 0) {
			nlPos = buffer.indexOf(toAddArray);
			toAdd = toAddArray.length;
		}

		if (nlPos != -1 && advance) {
			line = decodeString(buffer.getData(), 0, nlPos);
			buffer.remove(0, nlPos + toAdd);
		}

		return (nlPos != -1);
	}

	/**
	 * Serves an already buffered line first. Only otherwise does it turn reading on, start the
	 * timer and process events until receive supplies a line. A dropped connection ends the wait
	 * with lastError when one is recorded, else with code 32000.
	 */
	void readResponse() throws ConnectionException {
		prepareResponse();

		line = null;

		if (buffer.length() > 0) {
			if (fillBuffer())
				return;
		}

		setReading(true);
		startTimer(0);

		while (line == null) {
			if (!isConnected()) {
				throw lastError == null ? new ConnectionException(32000, "Connection closed.") : lastError;
			}

			processEvents();
		}
	}

	protected String decodeString(byte[] b, int offset, int len) {
		return ByteStrings.decode(b, offset, len);
	}

	/**
	 * With all set and nothing buffered, the whole chunk becomes the line. Otherwise the bytes are
	 * appended, and with all set a copy of the terminator is appended so the final fragment still
	 * forms a line. Reading is switched off only once a line is complete.
	 */
	@Override
	public void receive(byte[] b, boolean all) {
		if (buffer.length() == 0 && all) {
			line = decodeString(b, 0, b.length);
		} else {
			buffer.append(b);

			if (all)
				buffer.appendSuffix(ByteStrings.duplicate(getTerminator()));

			if (!fillBuffer())
				return;
		}

		setReading(false);
	}

	@Override
	public void onData(int len, byte[] data) {
		// Bytes are counted and progress is reported only while no error is recorded; the total
		// passed on is always 0.
		if (lastError == null) {
			bytesReceived += len;

			int total = 0;
			onProgress(total, bytesReceived, data);
		}
	}

	@Override
	public void onMessage(int level, String text) {
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	public void onLine(int count, String line) {
	}

	public void onCode(int code) {
	}

	public void onProgress(int total, long current, byte[] data) {
	}

	public void onStatus(int status) {
	}
}
