/*
 * Reads grammar lessons, categories, example sentences, descriptions and structure names from the
 * bundled SQLite database, and updates grammar favorites. Calls must run in order:
 * createDatabase() copies the database file in place, open() sets the database field, then the
 * query methods use it, and close() closes the helper. The text columns read here go through the
 * cipher built in the constructor. After decrypting, each "# " is replaced with ", ". Most lookups
 * use LIKE with % on both sides, so they match any row whose column contains the given text.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.ObfuscatedString;
import app.core.TripleDesCipher;
import app.model.Category;
import app.model.Exam;
import app.model.Grammar;

import java.util.ArrayList;

public class ContentDao {
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    /**
     * Stays null if the constructor's try block throws; every later decrypt call then throws
     * NullPointerException, which the SQLException handlers here do not catch, so it reaches the
     * caller.
     */
    private TripleDesCipher cipher;

    public ContentDao(Context context) {
        helper = new DatabaseHelper(context);
        try {
            // The key string is built from this constant array; any failure here or in the cipher
            // constructor is only printed.
            String key = new ObfuscatedString(new long[]{2896345606483279887L, -2732106297664887646L, 9214452479061931722L, -1483098152752252672L}).toString();
            cipher = new TripleDesCipher(key);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    public ArrayList<Category> getCategories() {
        ArrayList<Category> categories = new ArrayList<Category>();
        try {
            // Example of the decrypted-name cleanup: a name that decrypts to "A# B" is stored as
            // "A, B".
            Cursor c = database.rawQuery("SELECT * FROM category", null);
            Log.e("GetData", "c " + c);
            // On an empty table moveToFirst() returns false and the empty list is returned.
            if (c.moveToFirst()) {
                do {
                    Category category = new Category();
                    category.setCateId(c.getString(c.getColumnIndex("cate_id")));
                    category.setName(cipher.decrypt(c.getString(c.getColumnIndex("name"))).replace("# ", ", "));
                    categories.add(category);
                } while (c.moveToNext());
            }
            c.close();
            return categories;
        } catch (SQLException e) {
            throw e;
        }
    }

    public ArrayList<Grammar> getGrammarsByCategory(String category) {
        ArrayList<Grammar> grammars = new ArrayList<Grammar>();
        try {
            // The % wrapping makes this a substring match: category "1" also matches rows whose
            // category is "10" or "21". A null argument becomes the literal pattern "%null%".
            Cursor c = database.rawQuery("SELECT * FROM grammar where category like ?", new String[]{"%" + category + "%"});
            Log.e("GetData", "c " + c);
            if (c.moveToFirst()) {
                do {
                    Grammar grammar = new Grammar();
                    grammar.setId(c.getString(c.getColumnIndex("id")));
                    grammar.setName(cipher.decrypt(c.getString(c.getColumnIndex("name"))).replace("# ", ", "));
                    grammar.setType(c.getString(c.getColumnIndex("type")));
                    grammar.setCategory(c.getString(c.getColumnIndex("category")));
                    grammar.setLevel(c.getString(c.getColumnIndex("level")));
                    grammar.setFavorite(c.getInt(c.getColumnIndex("favorite")));
                    grammars.add(grammar);
                } while (c.moveToNext());
            }
            c.close();
            return grammars;
        } catch (SQLException e) {
            throw e;
        }
    }

    public void close() {
        helper.close();
    }

    /**
     * favorite is concatenated into the SQL and grammarId is bound. True only means execSQL did
     * not throw, not that a row matched. Any exception, including a null database before open(),
     * gives false.
     */
    public boolean updateFavorite(int favorite, String grammarId) {
        // grammarId is bound as a parameter.
        String sql = "UPDATE grammar SET favorite=" + favorite + " WHERE id=?";
        boolean isUpdated = false;
        try {
            database.execSQL(sql, new Object[]{grammarId});
            isUpdated = true;
        } catch (Exception exp) {
            isUpdated = false;
            exp.printStackTrace();
        }
        return isUpdated;
    }

    /**
     * Must run before open() so the copied file exists when the database is opened.
     */
    public ContentDao createDatabase() {
        helper.createDatabase();
        return this;
    }

    public ArrayList<Grammar> getFavoriteGrammars() {
        ArrayList<Grammar> grammars = new ArrayList<Grammar>();
        try {
            Cursor c = database.rawQuery("SELECT * FROM grammar where favorite=1", null);
            Log.e("GetData", "c " + c);
            if (c.moveToFirst()) {
                do {
                    Grammar grammar = new Grammar();
                    grammar.setId(c.getString(c.getColumnIndex("id")));
                    grammar.setName(cipher.decrypt(c.getString(c.getColumnIndex("name"))).replace("# ", ", "));
                    grammar.setType(c.getString(c.getColumnIndex("type")));
                    grammar.setCategory(c.getString(c.getColumnIndex("category")));
                    grammar.setLevel(c.getString(c.getColumnIndex("level")));
                    grammar.setFavorite(c.getInt(c.getColumnIndex("favorite")));
                    grammars.add(grammar);
                } while (c.moveToNext());
            }
            c.close();
            return grammars;
        } catch (SQLException e) {
            Log.e("GetData", "getTestData >>" + e.toString());
            throw e;
        }
    }

    public ArrayList<Exam> getExamsByKeyword(String keyword) {
        ArrayList<Exam> exams = new ArrayList<Exam>();
        try {
            Cursor c = database.rawQuery("SELECT * FROM exam where exam_id like ?", new String[]{"%" + keyword + "%"});
            Log.e("GetData", "c " + c);
            if (c.moveToFirst()) {
                do {
                    Exam exam = new Exam();
                    exam.setExamId(c.getString(c.getColumnIndex("exam_id")));

                    exam.setKorean(cipher.decrypt(c.getString(c.getColumnIndex("exam_ko"))).replace("# ", ", "));
                    // Only the Korean column is decrypted; the English text is read as stored and
                    // only gets the "# " replacement.
                    exam.setEnglish(c.getString(c.getColumnIndex("exam_en")).replace("# ", ", "));
                    exams.add(exam);
                } while (c.moveToNext());
            }
            c.close();
            return exams;
        } catch (SQLException e) {
            throw e;
        }
    }

    public String getDescription(String id) {
        Cursor c;
        try {
            // Only the first matching row is used and "" comes back when none match. Because of
            // the substring pattern, id "2" can also match a row such as "12".
            c = database.rawQuery("SELECT * FROM desc where desc_id like ?", new String[]{"%" + id + "%"});
            Log.e("GetData", "c " + c);
            String value = "";
            if (c.moveToFirst()) {
                value = cipher.decrypt(c.getString(c.getColumnIndex("name"))).replace("# ", ", ");
            }
            c.close();
            return value;
        } catch (SQLException e) {
            throw e;
        }
    }

    public String getStructureName(String id) {
        Cursor c;
        try {
            c = database.rawQuery("SELECT * FROM structure where struc_id like ?", new String[]{"%" + id + "%"});
            Log.e("GetData", "c " + c);
            String value = "";
            if (c.moveToFirst()) {
                value = cipher.decrypt(c.getString(c.getColumnIndex("name"))).replace("# ", ", ");
            }
            c.close();
            return value;
        } catch (SQLException e) {
            throw e;
        }
    }

    /**
     * openDatabase() opens the file path directly with CREATE_IF_NECESSARY, and close() closes it
     * again. The database kept in the field comes from SQLiteOpenHelper.getReadableDatabase().
     * Until this runs the field is null and every query throws.
     */
    public ContentDao open() {
        try {
            helper.openDatabase();
            helper.close();
            database = helper.getReadableDatabase();
            return this;
        } catch (SQLException e) {
            throw e;
        }
    }
}
