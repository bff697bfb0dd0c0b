/*
 * Builds an SQLite database from the SQL script in assets the first time, then opens it for raw
 * queries. createDataBase must run before anything else opens the helper, because onCreate
 * executes the script that it loads. openDataBase must run before rawQuery, which uses the
 * database that openDataBase opens.
 */
package com.mironia.cat63.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The shipped animal database: built once from the SQL script in assets, then opened as it is.
 */
public class AnimalDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "animal.db";
    private static final String DB_SCRIPT = "animal.sql";

    private Context myContext;
    private String script;
    private SQLiteDatabase myDataBase;

    public AnimalDbHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
    }

    /**
     * Reads the script and builds the database from it when there is none yet.
     */
    public void createDataBase() throws IOException {
        InputStream in = myContext.getAssets().open(DB_SCRIPT);
        try {
            // The \A delimiter makes next() return the whole script as one token.
            script = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
        // Creates the file and runs onCreate only when no database exists yet; otherwise the
        // script is read and left unused.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : script.split(";")) {
            if (statement.trim().length() > 0)
                db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDataBase() {
        myDataBase = getReadableDatabase();
    }

    public Cursor rawQuery(String sql) {
        return myDataBase.rawQuery(sql, null);
    }
}
