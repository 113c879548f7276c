package app.model;

/**
 * Holds an id, a text and a position, all public; the two ints default to 0.
 */
public class Item {
	public int id = 0;
	public String text;
	public int position = 0;
	
	public Item() {

	}

	public Item(int id, String text, int position) {
		super();
		this.id = id;
		this.text = text;
		this.position = position;
	}
}
