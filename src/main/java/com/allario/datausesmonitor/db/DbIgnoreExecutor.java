/*
 * Keeps a single-column SQLite table of package names in ignore.db. getInstance returns null until
 * init runs, which MyApplication.onCreate does. insertItem adds a package, and getIgnoredPackages
 * reads them all into a set that DataManager uses to skip those apps.
 */
package com.allario.datausesmonitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.allario.datausesmonitor.model.AppItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages the user chose to ignore, kept in SQLite.
 */
public class DbIgnoreExecutor extends SQLiteOpenHelper {

    private static final String TABLE = "ignore_list";
    private static final String PACKAGE_NAME = "package_name";
    private static DbIgnoreExecutor instance;

    private DbIgnoreExecutor(Context context) {
        super(context, "ignore.db", null, 1);
    }

    public static void init(Context context) {
        instance = new DbIgnoreExecutor(context);
    }

    public static DbIgnoreExecutor getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The package name is the primary key, so each package is stored at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (" + PACKAGE_NAME + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertItem(AppItem item) {
        ContentValues values = new ContentValues();
        values.put(PACKAGE_NAME, item.mPackageName);
        // Inserting a package that is already listed is silently skipped instead of failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public Set<String> getIgnoredPackages() {
        // A new set is built on each call; an empty table yields an empty set.
        Set<String> packages = new HashSet<>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{PACKAGE_NAME}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            packages.add(cursor.getString(0));
        }
        cursor.close();
        return packages;
    }
}
