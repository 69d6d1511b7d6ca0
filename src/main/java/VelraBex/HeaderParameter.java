/*
 * Splits a header's parameter list into name and value pairs and strips the quotes from values
 * when they are read.
 */
package VelraBex;

import java.util.Vector;

/**
 * One name=value parameter of a header value such as a Content-Type.
 */
public class HeaderParameter {
	private final String name;
	private final String value;

	HeaderParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Splits "a=1; b=\"x;y\"" at the semicolons outside quotes.
	 */
	public static Vector parseAll(String params) {
		Vector list = new Vector();
		boolean quoted = false;
		int start = 0;

		// Running one past the end flushes the last parameter, which has no semicolon after it.
		for (int i = 0; i <= params.length(); i++) {
			if (i < params.length() && params.charAt(i) == '"')
				quoted = !quoted;
			else if (i == params.length() || params.charAt(i) == ';' && !quoted) {
				String p = params.substring(start, i);
				int eq = p.indexOf('=');

				// Pieces without = or with an empty name are dropped, such as "text/html" before
				// the first semicolon of "text/html; charset=x".
				if (eq > 0)
					list.add(new HeaderParameter(p.substring(0, eq).trim(), p.substring(eq + 1).trim()));

				start = i + 1;
			}
		}

		return list;
	}

	public boolean isNamed(String name) {
		// Names match ignoring case.
		return this.name.equalsIgnoreCase(name);
	}

	/**
	 * The value without its quotes.
	 */
	public String getValue() {
		// A lone quote character is kept as it is, because the length must exceed one.
		return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
	}
}
