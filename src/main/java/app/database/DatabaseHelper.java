/*
 * Holds a prebuilt database that ships as an app asset and copies it into the app's databases
 * folder. createDatabase() deletes an existing copy when the version saved in Prefs is not 3, then
 * copies the asset again whenever the file is missing. The saved version is set to 3 only after a
 * full copy. onCreate and onUpgrade do nothing because the schema and rows come with the copied
 * file.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import app.core.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {

    // DB Name
    private static String DB_NAME = "dmgg.dat";
    private static int VERSION = 2;
    private static String TAG = "DataBaseHelper1";
    private static String DB_PATH = "";
    private final Context context;
    private SQLiteDatabase database;
    private Prefs prefs;

    public DatabaseHelper(final Context context) {
        super(context, DB_NAME, null, VERSION);

        // DB_PATH is static and each constructor rewrites it. Both branches point at a databases
        // folder inside the app's data directory.
        if (Build.VERSION.SDK_INT >= 4.2)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        this.context = context;
        prefs = new Prefs(context);
    }

    private boolean databaseExists() {
        final File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    private void copyDatabase() throws IOException {
        final InputStream inputStream = this.context.getAssets().open(DB_NAME);
        final String outputFilename = DB_PATH + DB_NAME;
        final OutputStream outputStream = new FileOutputStream(outputFilename);

        final byte[] buffer = new byte[1024];
        int length;
        // read() returns -1 at end of stream, so the loop stops there. Each pass writes only the
        // length bytes actually read into the 1024-byte buffer.
        while ((length = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
        // Runs only after a full copy. A failed copy throws first and leaves the old version
        // value, so the next createDatabase() tries again.
        prefs.setDbVersion(3);
    }

    public void createDatabase() {
        // A file copied under another version is deleted here, so the databaseExists() check below
        // sees no file and copies the asset again.
        if (databaseExists() && 3 != prefs.getDbVersion()) {
            if (!context.getDatabasePath(DB_NAME).delete())
                Log.w(TAG, "Unable to update database");
        }
        if (!databaseExists()) {
            // Opening and closing through SQLiteOpenHelper creates the databases folder and an
            // empty file first, so the FileOutputStream in copyDatabase can open the path. The
            // copy then overwrites that file.
            this.getReadableDatabase();
            this.close();
            try {
                copyDatabase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException ioException) {
                // The IOException is turned into an Error, which catch (Exception) blocks in
                // callers do not catch.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    public boolean openDatabase() {
        String mPath = DB_PATH + DB_NAME;
        database = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return database != null;
    }

    @Override
    public synchronized void close() {
        if (database != null)
            database.close();
        super.close();
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

    }
}
