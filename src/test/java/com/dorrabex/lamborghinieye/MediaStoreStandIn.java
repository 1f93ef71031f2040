package com.dorrabex.lamborghinieye;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the phone's media store (Android's own media provider, which Robolectric lacks):
 * video rows in SQLite, each file written under the shared storage at its relative path.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * Set in `onCreate` and in memory only, so rows last as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers it for the "media" authority, as the phone has it. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each installed provider starts with no rows.
        db = SQLiteDatabase.create(null);
        // `_id INTEGER PRIMARY KEY` lets SQLite pick the id on insert; the other column names
        // match the MediaStore constants the methods read.
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _display_name TEXT, mime_type TEXT,"
                + " relative_path TEXT, is_pending INTEGER, _data TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only a row without `_data` gets a path: for example, relative path "Movies/X" and name
        // "a.mp4" become `<external storage>/Movies/X/a.mp4`. The directories are made here, but
        // the file is only created once a writer opens it through `openFile`.
        if (!values.containsKey(MediaStore.MediaColumns.DATA)) {
            File file = new File(Environment.getExternalStorageDirectory(), values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)
                    + File.separator + values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
        }
        // The new row id is appended to the caller's uri, so the first insert returns the
        // collection uri plus "/1".
        return ContentUris.withAppendedId(uri, db.insert("video", null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not used, so only the selection narrows the rows.
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection is ignored and only the row named by the uri's id changes, so the result
        // is 0 or 1.
        return db.update("video", values, "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The file goes before the row, because `file` reads its path from that row.
        File file = file(uri);
        if (file != null) {
            file.delete();
        }
        return db.delete("video", "_id = ?", new String[]{String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        // `parseMode` turns the caller's mode string, such as "r" or "w", into the open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Null when no row has this id.
        try (Cursor row = db.query("video", new String[]{"mime_type"}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }

    /**
     * Returns the file stored in the row's `_data` column, or null when no row has the uri's id.
     */
    private File file(Uri uri) {
        try (Cursor row = db.query("video", new String[]{"_data"}, "_id = ?",
                new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
            return row.moveToFirst() ? new File(row.getString(0)) : null;
        }
    }
}
