/*
 * Serves a read-only table of leftover-file entries through a content provider. onCreate only
 * builds the SQLiteOpenHelper. The database file is created, and the schema and CSV rows loaded,
 * the first time query asks for a readable database. The schema is split into statements on
 * semicolons, and each CSV line of exactly four cells becomes one row. Insert, update and delete
 * all throw, so reading is the only access.
 */
package com.battery.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import launcher.launcher.note.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Read-only provider of the leftover files that apps leave on external storage. The table is made
 * from res/raw/trash_schema.sql and filled from res/raw/trash_data.csv (name_cn, name_en,
 * package, path under external storage) when the database is first opened.
 */
public class TrashDatabase extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://launcher.launcher.note.trash/trash");
    /**
     * _id comes first, so COLUMNS[1] to COLUMNS[4] line up in order with the four CSV cells stored
     * in onCreate.
     */
    private static final String[] COLUMNS = {"_id", "name_cn", "name_en", "package", "path"};
    private SQLiteOpenHelper helper;

    /** All rows, columns _id, name_cn, name_en, package, path. */
    public static Cursor queryTrash(ContentResolver resolver) {
        return resolver.query(CONTENT_URI, COLUMNS, null, null, null);
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        // Version 1 with an empty onUpgrade, so the inner onCreate runs only when trash.db does
        // not yet exist on the device.
        helper = new SQLiteOpenHelper(context, "trash.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                try {
                    // Splitting on ';' and skipping blank pieces lets the schema hold several
                    // statements and a trailing semicolon.
                    for (String statement : read(context, R.raw.trash_schema).split(";")) {
                        if (!statement.trim().isEmpty()) {
                            db.execSQL(statement);
                        }
                    }
                    for (String line : read(context, R.raw.trash_data).split("\n")) {
                        // A line such as "x, y, com.a, dir/sub" gives four cells, trimmed into
                        // name_cn, name_en, package and path. A line with any other cell count, an
                        // empty one included, is skipped.
                        String[] cells = line.split(",");
                        if (cells.length == 4) {
                            ContentValues values = new ContentValues();
                            for (int i = 0; i < 4; i++) {
                                values.put(COLUMNS[i + 1], cells[i].trim());
                            }
                            db.insert("trash", null, values);
                        }
                    }
                } catch (IOException e) {
                    // A failed resource read surfaces as an unchecked exception from the query
                    // that opened the database.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String read(Context context, int rawId) throws IOException {
        StringBuilder text = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(rawId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops line endings, so each line gets '\n' back, which onCreate needs
                // in order to split rows.
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The uri is not examined: any uri this provider receives queries the trash table.
        return helper.getReadableDatabase().query("trash", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
