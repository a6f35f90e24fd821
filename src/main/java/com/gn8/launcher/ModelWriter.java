/*
 * Saves a shortcut as a favorites row. It first copies the placement onto the item, then encodes
 * the item's bitmap as PNG and inserts every column through the content resolver.
 */
package com.gn8.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Writes home-screen items into the favorites table of LauncherProvider. */
public class ModelWriter {

    private final Context mContext;

    public ModelWriter(Context context) {
        mContext = context;
    }

    public void addItemToDatabase(ShortcutInfo item, int container, long screenId, int cellX, int cellY) {
        // The item is updated too, so the caller's object matches the stored row.
        item.container = container;
        item.screenId = screenId;
        item.cellX = cellX;
        item.cellY = cellY;
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        // PNG ignores the quality value. These bytes are what bindHotseatItems decodes back into a
        // dock icon.
        item.iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, icon);
        ContentValues values = new ContentValues();
        // Since _id is written explicitly, item.id must not match an existing row, or the
        // provider's insert returns null.
        values.put("_id", item.id);
        values.put("title", item.title.toString());
        values.put("intent", item.intent.toUri(0));
        values.put("container", container);
        values.put("screen", screenId);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", item.spanX);
        values.put("spanY", item.spanY);
        values.put("icon", icon.toByteArray());
        mContext.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
    }
}
