/*
 * Parses, finds and formats HTTP header text held as a Vector of Header objects.
 */
package VelraBex;

import java.util.Vector;

public class Headers {
	/**
	 * Adds a Header for each "Name: value" field up to the first blank line; a line starting with
	 * a space or tab continues the field before it.
	 */
	public static void parse(Vector headers, String text) {
		Header last = null;

		// Splitting on LF with an optional CR accepts both line endings.
		for (String line : text.split("\r?\n")) {
			if (line.isEmpty())
				break;

			// A continuation line before any field is dropped, because last is still null.
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last != null)
				last.setValue(last.getValue() + " " + line.trim());
			else if (line.indexOf(':') > 0) {
				int i = line.indexOf(':');
				headers.add(last = new Header(line.substring(0, i).trim(), line.substring(i + 1).trim()));
			}
		}
	}

	public static Header find(Vector headers, String name) {
		// The first header with the name, in any case, wins.
		for (Object o : headers)
			if (((Header) o).name.equalsIgnoreCase(name))
				return (Header) o;

		return null;
	}

	public static String format(Vector headers) {
		StringBuilder sb = new StringBuilder();

		// Each field ends with CRLF; no blank terminating line is added.
		for (Object o : headers)
			sb.append(((Header) o).name).append(": ").append(((Header) o).getValue()).append("\r\n");

		return sb.toString();
	}
}
