/*
 * Builds the fixed table of home-screen lessons as Item objects, in display order. Ids run from 0
 * to 59 without gaps, each id equals the item's index, and the drawables follow the same numbering
 * from lesson_00 to lesson_59. Adding or reordering a lesson means keeping the id, the index and
 * the icon aligned.
 */
package app.core;

import app.model.Item;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

/**
 * The 60 home lessons. Each item's id is its position (the cateId of its words in the database),
 * text is the lesson name and position holds its icon's drawable id.
 */
public class CategoryList {

    /**
     * Nothing is cached: each call allocates a new list of 60 Item objects. Callers may change the
     * result freely without affecting later calls, but should keep it rather than rebuild it per
     * row.
     */
    public ArrayList<Item> buildCategories() {
        ArrayList<Item> items = new ArrayList<Item>();
        // The first argument equals the list position, e.g. id 21 sits at index 21 (Restaurant),
        // so either value finds the same lesson.
        items.add(new Item(0, "Greetings", R.drawable.lesson_00));
        items.add(new Item(1, "Numbers", R.drawable.lesson_01));
        items.add(new Item(2, "Family", R.drawable.lesson_02));
        items.add(new Item(3, "Food", R.drawable.lesson_03));
        items.add(new Item(4, "Drinks", R.drawable.lesson_04));
        items.add(new Item(5, "Colors", R.drawable.lesson_05));
        items.add(new Item(6, "Days of the Week", R.drawable.lesson_06));
        items.add(new Item(7, "Months", R.drawable.lesson_07));
        items.add(new Item(8, "Time", R.drawable.lesson_08));
        items.add(new Item(9, "Weather", R.drawable.lesson_09));
        items.add(new Item(10, "Body", R.drawable.lesson_10));
        items.add(new Item(11, "Clothing", R.drawable.lesson_11));
        items.add(new Item(12, "House", R.drawable.lesson_12));
        items.add(new Item(13, "Kitchen", R.drawable.lesson_13));
        items.add(new Item(14, "Fruit", R.drawable.lesson_14));
        items.add(new Item(15, "Vegetables", R.drawable.lesson_15));
        items.add(new Item(16, "Animals", R.drawable.lesson_16));
        items.add(new Item(17, "Transportation", R.drawable.lesson_17));
        items.add(new Item(18, "Directions", R.drawable.lesson_18));
        items.add(new Item(19, "City", R.drawable.lesson_19));
        items.add(new Item(20, "Shopping", R.drawable.lesson_20));
        items.add(new Item(21, "Restaurant", R.drawable.lesson_21));
        items.add(new Item(22, "Hotel", R.drawable.lesson_22));
        items.add(new Item(23, "Airport", R.drawable.lesson_23));
        items.add(new Item(24, "Jobs", R.drawable.lesson_24));
        items.add(new Item(25, "School", R.drawable.lesson_25));
        items.add(new Item(26, "Office", R.drawable.lesson_26));
        items.add(new Item(27, "Sports", R.drawable.lesson_27));
        items.add(new Item(28, "Hobbies", R.drawable.lesson_28));
        items.add(new Item(29, "Music", R.drawable.lesson_29));
        items.add(new Item(30, "Feelings", R.drawable.lesson_30));
        items.add(new Item(31, "Adjectives", R.drawable.lesson_31));
        items.add(new Item(32, "Verbs", R.drawable.lesson_32));
        items.add(new Item(33, "Questions", R.drawable.lesson_33));
        items.add(new Item(34, "Pronouns", R.drawable.lesson_34));
        items.add(new Item(35, "Nature", R.drawable.lesson_35));
        items.add(new Item(36, "Seasons", R.drawable.lesson_36));
        items.add(new Item(37, "Holidays", R.drawable.lesson_37));
        items.add(new Item(38, "Countries", R.drawable.lesson_38));
        items.add(new Item(39, "Languages", R.drawable.lesson_39));
        items.add(new Item(40, "Health", R.drawable.lesson_40));
        items.add(new Item(41, "Pharmacy", R.drawable.lesson_41));
        items.add(new Item(42, "Emergencies", R.drawable.lesson_42));
        items.add(new Item(43, "Technology", R.drawable.lesson_43));
        items.add(new Item(44, "Telephone", R.drawable.lesson_44));
        items.add(new Item(45, "Banking", R.drawable.lesson_45));
        items.add(new Item(46, "Post Office", R.drawable.lesson_46));
        items.add(new Item(47, "Beauty", R.drawable.lesson_47));
        items.add(new Item(48, "Love", R.drawable.lesson_48));
        items.add(new Item(49, "People", R.drawable.lesson_49));
        items.add(new Item(50, "Birds and Insects", R.drawable.lesson_50));
        items.add(new Item(51, "Sea Life", R.drawable.lesson_51));
        items.add(new Item(52, "Furniture", R.drawable.lesson_52));
        items.add(new Item(53, "Bathroom", R.drawable.lesson_53));
        items.add(new Item(54, "Cooking", R.drawable.lesson_54));
        items.add(new Item(55, "Snacks", R.drawable.lesson_55));
        items.add(new Item(56, "Movies and TV", R.drawable.lesson_56));
        items.add(new Item(57, "Shapes", R.drawable.lesson_57));
        items.add(new Item(58, "Sky", R.drawable.lesson_58));
        // Tools closes the table at id 59, giving 60 entries. A new lesson would take id 60 and
        // lesson_60 and go after it, keeping ids equal to indices.
        items.add(new Item(59, "Tools", R.drawable.lesson_59));
        return items;
    }
}
