/*
 * Gives a header's value by name, ignoring case, through Headers.find.
 */
package VelraBex;

import java.util.Vector;

public class HeaderValues {
	/**
	 * "" when the header is absent.
	 */
	public static String getValue(Vector headers, String name) {
		Header h = Headers.find(headers, name);
		return h == null ? "" : h.getValue();
	}
}
