/*
 * Opens a file for reading and writing at a given offset, creating it when absent and emptying it
 * when the offset is 0.
 */
package VelraBex;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtil {
	/**
	 * The file is positioned at start; a start of 0 truncates it.
	 */
	public static RandomAccessFile openForWrite(String path, long start) throws IOException {
		RandomAccessFile file = new RandomAccessFile(path, "rw");

		if (start == 0)
			file.setLength(0);

		// A nonzero start keeps the bytes already in the file, and a start past the end grows the
		// file once a write lands there.
		file.seek(start);
		return file;
	}
}
