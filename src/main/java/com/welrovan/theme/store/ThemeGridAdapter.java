/*
 * Adapts a theme list to grid cells, reusing convertView, and downloads each first preview at most
 * once per URL while online. The previews map also tracks loading: getView starts a download only
 * for URLs not yet keyed, and loadPreview keys a URL with null. The main-thread callback then
 * stores the bitmap and redraws, or removes the key after a failure so a later getView retries.
 * release empties the map and makes later callbacks drop their results.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.base.task.TaskExecutor;
import common.theme.utils.ThemeNetUtil;
import launcher.launcher.note.R;

/**
 * Grid of themes: each cell shows the theme's name and its first preview image, which is
 * downloaded once while online and kept until {@link #release()}.
 */
public class ThemeGridAdapter extends BaseAdapter {

    private final Context context;

    private final List<ThemeItem> themes;

    /** Loaded previews by URL; a URL mapped to null is still loading. Used on the UI thread. */
    private final Map<String, Bitmap> previews = new HashMap<String, Bitmap>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private boolean online;

    /**
     * Once set, this is never reset, so downloads that finish later are discarded.
     */
    private boolean released;

    public ThemeGridAdapter(Context context, List<ThemeItem> themes) {
        this.context = context;
        this.themes = themes;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void release() {
        released = true;
        previews.clear();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.theme_grid_item, parent, false);
        ThemeItem item = themes.get(position);
        ((TextView) cell.findViewById(R.id.theme_name)).setText(item.name);
        ImageView preview = (ImageView) cell.findViewById(R.id.theme_preview);
        // A null entry or a missing key clears the image, so a reused cell never keeps another
        // theme's preview.
        preview.setImageBitmap(previews.get(item.firstPreview));
        // containsKey is checked rather than get, so a URL still loading (mapped to null) is not
        // fetched twice.
        if (online && item.firstPreview != null && !previews.containsKey(item.firstPreview)) {
            loadPreview(item.firstPreview);
        }
        return cell;
    }

    /** Downloads a preview, then redraws the grid: the cell that asked may show another theme by then. */
    private void loadPreview(final String url) {
        // The URL is marked on the UI thread before the task starts, so the next getView sees it
        // as loading.
        previews.put(url, null);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] data = ThemeNetUtil.download(url);
                    // decodeByteArray returns null for data it cannot decode, which takes the
                    // failure path below.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap loaded = bitmap;
                // The map and the adapter are touched only on the main thread, so the result is
                // posted back there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released) {
                            return;
                        }
                        if (loaded == null) {
                            // Removing the key lets a later getView try the download again.
                            previews.remove(url);
                            return;
                        }
                        previews.put(url, loaded);
                        // The whole grid is redrawn, because the cell that asked may have been
                        // recycled for another theme.
                        notifyDataSetChanged();
                    }
                });
            }
        }, null);
    }
}
