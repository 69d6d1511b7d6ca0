/*
 * Wraps a blocking socket for subclasses. transmit writes into a buffered stream that reaches the
 * wire only when prepareResponse flushes. processEvents reads into the pending buffer and, while
 * reading is on, splits it at CR LF and hands each piece to receive. Failures are kept in
 * lastError and either reported through onMessage or thrown as ConnectionException; shutdown
 * closes either half of the socket or both.
 */
package VelraBex;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Blocking socket I/O under LinkedInConnection. Output is buffered until a response is awaited;
 * input is held until reading is on, then handed to receive: each line without its terminator
 * with all set, a trailing partial line without.
 */
public abstract class SocketConnection {
	interface TextEncoder {
		byte[] encode(String text);
	}

	final TextEncoder charset = ByteStrings::toBytes;
	final byte[] lineEnd = { 13, 10 };
	/**
	 * The queue passed in, or a private object when none is given.
	 */
	final Object lock;
	final Socket socket;
	private InputStream in;
	private OutputStream out;
	private final ByteBuilder pending = new ByteBuilder();
	private boolean reading, blocking, autoClose;
	/**
	 * index counts the pieces handed to receive; idleTimeout is in seconds.
	 */
	private int idleTimeout, index;
	ConnectionException lastError;
	/**
	 * readyState is 0 while connected and 3 otherwise, as pollReadyState sets it.
	 */
	int readyState, authState;

	SocketConnection(Object owner, Socket socket, Object queue) {
		this.socket = socket;
		lock = queue != null ? queue : new Object();

		// A null socket is allowed: both streams stay null, isConnected is false, transmit throws
		// and processEvents does nothing.
		if (socket != null)
			try {
				in = socket.getInputStream();
				out = new BufferedOutputStream(socket.getOutputStream());
			} catch (IOException e) {
				throw new ConnectionException(e.getMessage());
			}
	}

	public abstract void receive(byte[] b, boolean all);

	public abstract void onData(int len, byte[] data);

	public abstract void onMessage(int level, String text);

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	int pollReadyState() {
		return isConnected() ? 0 : 3;
	}

	int getIndex() {
		return index;
	}

	void updateState() {
		readyState = pollReadyState();
	}

	void reset() {
		// Drops unread bytes and the last error; the socket and the reading flags stay as they
		// are.
		pending.clear();
		lastError = null;
		authState = 0;
	}

	void setIdleTimeout(int seconds) {
		idleTimeout = seconds;
	}

	void setBlocking(boolean blocking) {
		this.blocking = blocking;
	}

	void setReading(boolean reading) {
		this.reading = reading;
	}

	byte[] getTerminator() {
		return lineEnd;
	}

	int getBufferSize() {
		try {
			// 0 when there is no socket or the size cannot be read; processEvents then reads up to
			// 65536 bytes at a time.
			return socket == null ? 0 : socket.getReceiveBufferSize();
		} catch (IOException e) {
			return 0;
		}
	}

	boolean shouldAutoClose() {
		return autoClose;
	}

	/**
	 * 0 means the idle timeout.
	 */
	void startTimer(int seconds) {
		try {
			if (isConnected())
				socket.setSoTimeout(1000 * (seconds > 0 ? seconds : idleTimeout));
		} catch (IOException e) {
			// Reported through fireError rather than thrown, so the caller carries on.
			fireError(new ConnectionException(e.getMessage()));
		}
	}

	void prepareResponse() {
		try {
			// Needed before waiting on a reply, since transmit only fills the buffer.
			out.flush();
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	void fireError(ConnectionException e) {
		lastError = e;
		onMessage(e.getCode(), e.getMessage());
	}

	void writeBytes(byte[] data, int mode) {
		transmit(data, 0, data.length, mode);
	}

	/**
	 * Mode 1 sends a command line: lineEnd follows the data.
	 */
	void transmit(byte[] data, int offset, int len, int mode) {
		if (!isConnected())
			throw new ConnectionException(32000, "Connection closed.");

		try {
			out.write(data, offset, len);

			if (mode == 1)
				out.write(lineEnd);
		} catch (IOException e) {
			throw new ConnectionException(e.getMessage());
		}
	}

	/**
	 * Takes what has arrived (waiting for it only while reading in blocking mode with nothing
	 * held) and passes it on while reading. End of stream shuts the socket down, lastError null.
	 */
	void processEvents() {
		if (!isConnected())
			return;

		try {
			if (in.available() > 0 || reading && blocking && pending.length() == 0) {
				byte[] b = new byte[getBufferSize() == 0 ? 65536 : getBufferSize()];
				int n = in.read(b);

				if (n < 0) {
					shutdown(true, true);
					return;
				}

				pending.append(b, 0, n);
			}
		} catch (IOException e) {
			// A timeout gets code 301 and any other I/O failure 302; a null message becomes the
			// text "null".
			lastError = new ConnectionException(e instanceof SocketTimeoutException ? 301 : 302, "" + e.getMessage());
			shutdown(true, true);
			return;
		}

		byte[] t = getTerminator();

		// reading is checked on each pass, so a receive that turns it off leaves the rest in
		// pending.
		while (reading && pending.length() > 0) {
			int i = pending.indexOf(t);
			// For pending "AB" CR LF "C", the first pass gives "AB" with all true and the second
			// gives "C" with all false, emptying pending.
			byte[] b = i < 0 ? pending.toByteArray() : Arrays.copyOf(pending.getData(), i);

			// Removes the terminator along with the line, or everything when no terminator was
			// found.
			pending.remove(0, i < 0 ? b.length : i + t.length);
			index++;
			receive(b, i >= 0);
		}
	}

	void shutdown(boolean input, boolean output) {
		try {
			if (socket == null)
				return;

			// Closing the stream flushes it and closes the socket.
			if (input && output)
				out.close();
			else if (input)
				socket.shutdownInput();
			else if (output) {
				// Flushed first so buffered bytes go out before the half-close.
				out.flush();
				socket.shutdownOutput();
			}
		} catch (IOException e) {
			// The socket is already gone.
		}
	}
}
