package app.model;

/**
 * Holds one row of the korean table as WordDao fills it in.
 */
public class Word {
	public int favorite = 0;
	public String korean;
	public String korean1;
	public String english;
	public String audio;
	public int id = 0;
	public String cateId;
}
