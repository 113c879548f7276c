/*
 * Checks the word and grammar databases, read through the DAOs, against the bundled data under
 * Robolectric with the application context. Each test opens a DAO with createDatabase().open() and
 * closes it when done. Prefs written during a test steer what the DAOs return, so the version set
 * before a query decides which rows come back.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.Prefs;
import app.model.Exam;
import app.model.Grammar;
import app.model.Word;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WordDaoTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Prefs prefs = new Prefs(context);

    /**
     * Projects words to their English text so membership can be checked with contains.
     */
    private static List<String> english(ArrayList<Word> words) {
        List<String> names = new ArrayList<>();
        for (Word word : words) {
            names.add(word.english);
        }
        return names;
    }

    /**
     * Keeps the grammar ids in list order, so the equality checks fix both membership and order.
     */
    private static List<String> ids(ArrayList<Grammar> grammars) {
        List<String> ids = new ArrayList<>();
        for (Grammar grammar : grammars) {
            ids.add(grammar.getId());
        }
        return ids;
    }

    // Words rule: "Alcohol" and "condom" stay hidden up to config version 31; -1 lists every word.
    @Test
    public void wordsHiddenUntilVersion32() {
        WordDao dao = new WordDao(context).createDatabase().open();
        // At version 31 the two words are still hidden: category 4 then yields 4 words, and the
        // whole list yields 240.
        prefs.setVersion(31);
        assertEquals(4, dao.getWordsByCategory(4).size());
        assertTrue(!english(dao.getWordsByCategory(4)).contains("Alcohol"));
        assertTrue(!english(dao.getWordsByCategory(41)).contains("condom"));
        // Category -1 means every word; at version 32 the total is 242, the 240 from before plus
        // the two words that appear.
        assertEquals(240, dao.getWordsByCategory(-1).size());
        prefs.setVersion(32);
        assertTrue(english(dao.getWordsByCategory(4)).contains("Alcohol"));
        assertTrue(english(dao.getWordsByCategory(41)).contains("condom"));
        assertEquals(242, dao.getWordsByCategory(-1).size());
        dao.close();
    }

    // DatabaseHelper rule: the stored copy is kept at db version 3 and replaced from the asset otherwise.
    @Test
    public void databaseCopiedAgainOnOtherVersion() {
        WordDao dao = new WordDao(context).createDatabase().open();
        // Passing 1 marks word 5 as a favourite; the mark survives closing and reopening while the
        // stored db version is unchanged.
        dao.updateFavorite(1, 5);
        dao.close();
        dao = new WordDao(context).createDatabase().open();
        assertEquals(1, dao.getFavoriteWords().size());
        dao.close();
        // A stored db version of 2 makes the next createDatabase replace the copy from the asset,
        // which drops the favourite, and then write 3 back.
        prefs.setDbVersion(2);
        dao = new WordDao(context).createDatabase().open();
        assertTrue(dao.getFavoriteWords().isEmpty());
        assertEquals(3, prefs.getDbVersion());
        dao.close();
    }

    // Grammar data: names with "# " show ", ", category "2,3" lists under both, details and examples decrypted, favourites.
    @Test
    public void grammarContent() {
        ContentDao dao = new ContentDao(context).createDatabase().open();
        assertEquals("Verb Endings, Tenses", dao.getCategories().get(1).getName());
        // Grammar 303 has category "2,3", so it is listed under both "2" and "3", last in each
        // list.
        assertEquals(List.of("201", "202", "203", "303"), ids(dao.getGrammarsByCategory("2")));
        assertEquals(List.of("301", "302", "303"), ids(dao.getGrammarsByCategory("3")));
        // Description and structure come back as readable text, and the description keeps its bold
        // markup.
        assertEquals("Gives a <b>reason</b>, or joins two actions in order.", dao.getDescription("303"));
        assertEquals("Verb stem + 아서/어서", dao.getStructureName("303"));
        ArrayList<Exam> exams = dao.getExamsByKeyword("303");
        assertEquals(2, exams.size());
        assertEquals("배가 고파서 밥을 먹었어요.", exams.get(0).getKorean());
        assertEquals("I was hungry, so I ate.", exams.get(0).getEnglish());
        // After marking 202, it is the only favourite grammar.
        dao.updateFavorite(1, "202");
        assertEquals(List.of("202"), ids(dao.getFavoriteGrammars()));
        dao.close();
    }
}
