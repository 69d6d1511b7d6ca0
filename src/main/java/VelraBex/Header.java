/*
 * A header name and a value that can change; the name is package-visible and final, so lookups
 * read it directly.
 */
package VelraBex;

public class Header {
	final String name;
	private String value;

	Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
