/*
 * Reads Korean vocabulary rows from the korean table of the bundled database and updates their
 * favorite flag. As with the other DAO, createDatabase() then open() must run before any query,
 * and close() closes the helper. Each row's korean column is decrypted and has its apostrophes
 * removed. The other columns are copied into Word as stored. A decrypt failure is printed and
 * leaves that word's korean null, but the word is still added to the list.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.core.AppUtils;
import app.core.ObfuscatedString;
import app.core.Prefs;
import app.core.TripleDesCipher;
import app.model.Word;

import java.util.ArrayList;

public class WordDao {
    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;
    private TripleDesCipher cipher;

    /**
     * Each WordDao creates its own DatabaseHelper, so it opens and closes its own connection.
     */
    public WordDao(final Context context) {
        helper = new DatabaseHelper(context);
        this.context = context;
        try {
            // If building the cipher fails, it stays null. Each row's decrypt then throws
            // and is caught, leaving korean null.
            final String key = new ObfuscatedString(new long[]{78936074265516034L, -6961002041073811898L, -7755289179866201584L, 1923528563958638632L}).toString();
            cipher = new TripleDesCipher(key);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        helper.close();
    }

    /**
     * Both values are concatenated into the SQL. For example, favorite 1 and id 42 give "UPDATE
     * korean SET favorite=1 WHERE id=42". True means execSQL did not throw; any exception gives
     * false.
     */
    public boolean updateFavorite(int favorite, int id) {
        // Note the argument order: the favorite value comes first, then the id of the row.
        final String sql = "UPDATE korean SET favorite=" + favorite + " WHERE id=" + id;
        boolean isUpdated;
        try {
            database.execSQL(sql);
            isUpdated = true;
        } catch (Exception exp) {
            exp.printStackTrace();
            isUpdated = false;
        }
        return isUpdated;
    }

    public WordDao createDatabase() {
        helper.createDatabase();
        return this;
    }

    public ArrayList<Word> getFavoriteWords() {
        final ArrayList<Word> words = new ArrayList<Word>();
        Cursor cursor = null;
        try {
            final String sql = "SELECT * FROM korean where favorite=1";
            cursor = database.rawQuery(sql, null);
            // An empty result skips the loop and returns an empty list.
            if (cursor.moveToFirst()) {
                do {
                    final Word word = new Word();

                    word.id = cursor.getInt(cursor.getColumnIndex("id"));
                    word.cateId = (cursor.getString(cursor.getColumnIndex("cateId")));
                    try {
                        word.korean = cipher.decrypt(cursor.getString(cursor.getColumnIndex("korean"))).replace("'", "");
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    word.korean1 = (cursor.getString(cursor.getColumnIndex("korean1")));

                    word.english = (cursor.getString(cursor.getColumnIndex("english")));
                    word.favorite = (cursor.getInt(cursor.getColumnIndex("favorite")));
                    word.audio = (cursor.getString(cursor.getColumnIndex("audio")));

                    words.add(word);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return words;
        } catch (final SQLException exp) {
            Log.e("DataDAO", "getTestData >>" + exp.toString());
            throw exp;
        }
    }

    public ArrayList<Word> getWordsByCategory(final int category) {
        final ArrayList<Word> words = new ArrayList<Word>();
        Cursor cursor = null;
        try {
            // -1 means every row; any other value filters on cateId. For example, 3 gives "SELECT
            // * FROM korean where cateId=3".
            final String sql = (category != -1) ? "SELECT * FROM korean where cateId=" + category : "SELECT * FROM korean";
            cursor = database.rawQuery(sql, null);
            // Prefs is created once per call, and its version is read again for each row.
            Prefs prefs = new Prefs(context);
            if (cursor.moveToFirst()) {
                do {
                    final Word word = new Word();
                    // english is read before the other columns because the filter below needs it.
                    // Inside a do-while, continue jumps to the moveToNext() check, so a skipped
                    // row is neither filled in nor added.
                    word.english = (cursor.getString(cursor.getColumnIndex("english")));
                    // Skip these words while the stored version is 31 or lower
                    if ((prefs.getVersion() <= 31) && (!AppUtils.isBlank(word.english) && (word.english.contains("Alcohol") || word.english.contains("condom"))))
                        continue;

                    word.id = cursor.getInt(cursor.getColumnIndex("id"));
                    word.cateId = (cursor.getString(cursor.getColumnIndex("cateId")));

                    try {
                        word.korean = cipher.decrypt(cursor.getString(cursor.getColumnIndex("korean"))).replace("'", "");
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    word.korean1 = (cursor.getString(cursor.getColumnIndex("korean1")));
                    word.favorite = (cursor.getInt(cursor.getColumnIndex("favorite")));
                    word.audio = (cursor.getString(cursor.getColumnIndex("audio")));

                    words.add(word);
                } while (cursor.moveToNext());
            }
            cursor.close();
            return words;
        } catch (final SQLException exp) {
            Log.e("DataDAO", "getTestData >>" + exp.toString());
            throw exp;
        }
    }

    /**
     * open() first opens and closes the file directly, then keeps the connection from
     * getReadableDatabase(). Queries before this call throw because database is still null.
     */
    public WordDao open() {
        try {
            helper.openDatabase();
            helper.close();
            database = helper.getReadableDatabase();
            return this;
        } catch (final SQLException sqle) {
            Log.e("DataDAO", "open >>" + sqle.toString());
            throw sqle;
        }
    }
}
