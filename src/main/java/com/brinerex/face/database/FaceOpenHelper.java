package com.brinerex.face.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.inject.Inject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FaceOpenHelper extends SQLiteOpenHelper {
    /**
     * The usual databases directory of this package on a device. isDbExists and copyDataBase use
     * the path that SQLiteOpenHelper itself uses instead (getDatabasePath).
     */
    public static final String DATABASE_PATH = "/data/data/com.brinerex.face/databases/";
    /**
     * Raising this does not replace an existing database: onUpgrade only logs, and the asset is
     * copied only when no file exists.
     */
    private static int DATABASE_VERSION = 3;
    /**
     * The same name is used for the asset file and for the database on the device.
     */
    public static String DATABASE_NAME = "Face.png";
    private final Context myContext;

    @Inject
    public FaceOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        myContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("FaceOpenHelper","onUpgrade");
    }
    /**
     * Overridden so that a copied file with a higher version only logs. The framework's default
     * onDowngrade throws.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("FaceOpenHelper","onDowngrade");
    }

    /**
     * Creates a empty database on the system and rewrites it with your own
     * database.
     */
    public void createDataBaseIfNecessary() {

        if (this.isDbExists() == false) {

            // Crea la base de datos vacía (y su directorio) antes de copiarla.
            this.getReadableDatabase();

            // The copy overwrites the empty file created above.
            this.copyDataBase();

            // The helper caches the database opened before the copy. Closing it makes the next
            // open read the copied file.
            if (getReadableDatabase().isOpen())
                getReadableDatabase().close();
        }

    }


    /**
     * Check if the database already exist in order to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */

    private boolean isDbExists() {
        SQLiteDatabase checkDB = null;

        try {

            String myPath = myContext.getDatabasePath(DATABASE_NAME).getPath();
            // A missing or unreadable file throws here, leaving checkDB null, so the result is
            // false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);

        } catch (SQLiteException e) {

            Log.d("FaceOpenHelper", "checkDataBase: database not found.");

        }

        if (checkDB != null) {

            checkDB.close();

        }

        return checkDB == null ? false : true;
    }

    /**
     * Copies my database from the local assets-folder to the just created
     * empty database in the system folder, from where it can be accessed and
     * handled.
     */
    private void copyDataBase() {

        try {
            //get my database from assets
            InputStream myInput = myContext.getAssets().open(
                    DATABASE_NAME);
            // Get the file to copy
            String outFileName = myContext.getDatabasePath(DATABASE_NAME).getPath();

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            // Transfer bytes from the inputfile to the outputfile

            byte[] buffer = new byte[1024];

            int length;

            // read returns -1 at end of stream, which ends the loop. Each pass copies at most 1024
            // bytes.
            while ((length = myInput.read(buffer)) > 0) {

                myOutput.write(buffer, 0, length);

            }

            myOutput.flush();
            myOutput.close();
            myInput.close();
        } catch (IOException e) {
            Log.e("FaceOpenHelper", "copyDataBase error: " + e.getMessage());
        }
    }

}
