/*
 * Holds an integer count paired with a label, exposed only through getters.
 */
package VelraBex;

class CountedLabel {
	public CountedLabel(int count, String label) {
		this.count = count;
		this.label = label;
	}

	private String label;
	private int count;

	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}
}
