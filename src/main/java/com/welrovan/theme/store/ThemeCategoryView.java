/*
 * Lists the distinct first categories of the cached config JSON in a ListView built by onCreate.
 * onCreate must run before update, because update notifies the adapter. The adapter wraps the
 * categories list itself, so update and onDestroy change that list in place. onStart loads the
 * list on the first start only, and later reloads come from outside calls to update. Tapping a row
 * opens the category screen with that row's name as the extra.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welrovan.theme.store.config.ThemeConfigService;

import java.util.ArrayList;

/**
 * Tab page listing the categories of the config's themes (each theme's first category, in config
 * order); a tap opens that category's screen.
 */
public class ThemeCategoryView extends TabView implements AdapterView.OnItemClickListener {

    private final ArrayList<String> categories = new ArrayList<String>();

    private ArrayAdapter<String> adapter;

    private boolean isFirstStart = true;

    public ThemeCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        addView(listView);
    }

    @Override
    protected void onStart() {
        // Only the first start loads the list, so returning to the page keeps it as it was.
        if (isFirstStart) {
            update();
            isFirstStart = false;
        }
    }

    @Override
    protected void onStop() {
    }

    @Override
    protected void onDestroy() {
        // Clearing this flag means an onStart after destroy will not reload the list.
        isFirstStart = false;
        categories.clear();
    }

    @Override
    public void update() {
        // The list is cleared first, so a missing config leaves it empty rather than stale.
        categories.clear();
        String json = ThemeConfigService.getConfigJson();
        if (json != null) {
            // parse either returns every item or throws, so a bad config also leaves the list
            // empty.
            try {
                for (ThemeItem item : ThemeLatestLoadTask.parse(json)) {
                    // contains keeps the first appearance only: first categories A, B, A and null
                    // give [A, B].
                    if (item.firstCategory != null && !categories.contains(item.firstCategory)) {
                        categories.add(item.firstCategory);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), ThemeEachCategoryActivity.class);
        // The position indexes the same list the adapter shows.
        intent.putExtra("wallpaper_data", categories.get(position));
        getContext().startActivity(intent);
    }
}
