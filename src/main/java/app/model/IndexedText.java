package app.model;

/**
 * Pairs a text with its position; the constructor takes text before position.
 */
public class IndexedText {
	// position of the text
	public int position = 0;
	// the text itself
	public String text = "";

	public IndexedText(final String text, final int pos) {
		this.position = pos;
		this.text = text;
	}
}
