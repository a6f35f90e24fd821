package com.welrovan.theme.store;

import com.battery.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import common.theme.utils.ThemeNetUtil;

/**
 * Parses the config JSON for the latest page off the UI thread, ranks the themes in config order
 * and hands them to {@link ThemeLatestView#applySort}.
 */
public class ThemeLatestLoadTask implements Runnable {

    private final ThemeLatestView view;

    private final String json;

    public ThemeLatestLoadTask(ThemeLatestView view, String json) {
        this.view = view;
        this.json = json;
    }

    @Override
    public void run() {
        List<ThemeItem> items = new ArrayList<ThemeItem>();
        try {
            items = parse(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (ThemeItem item : items) {
            item.rank = view.nextRank++;
        }
        // One load at a time fills and sorts the list; the newest replaces what an earlier one,
        // still running when the list was cleared, has added.
        synchronized (view.themes) {
            view.themes.clear();
            view.themes.addAll(items);
            ThemeLatestView.applySort(view);
        }
    }

    /**
     * The config's themes as the category screen reads them: "layer_themes" first, then
     * "themes"; themes whose file already lies in the storage folder are left out. As there, a
     * missing "themes" array or an entry without "category_name" throws; an entry without
     * previews or categories keeps a null first one.
     */
    static List<ThemeItem> parse(String json) throws JSONException {
        JSONObject jsObj = new JSONObject(json);
        List<ThemeItem> items = new ArrayList<ThemeItem>();
        addThemes(jsObj.optJSONArray("layer_themes"), items);
        addThemes(jsObj.getJSONArray("themes"), items);
        return items;
    }

    private static void addThemes(JSONArray array, List<ThemeItem> items) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            ThemeItem item = new ThemeItem();
            item.name = jsonObj.optString("theme_name");
            item.storageDir = ToastUtil.storageDir;
            item.zipSize = jsonObj.optDouble("zip_size");
            item.themeId = jsonObj.optInt("theme_id");
            item.likeCount = jsonObj.optInt("theme_like");
            item.primeTag = jsonObj.optInt("prime_tag") == 1;
            JSONArray themePreviews = jsonObj.optJSONArray("theme_preview");
            for (int j = 0; themePreviews != null && j < themePreviews.length(); j++) {
                item.previews.add(ThemeNetUtil.encodeUrl(themePreviews.getString(j)));
            }
            if (!item.previews.isEmpty()) {
                item.firstPreview = item.previews.get(0);
            }
            JSONArray themeCategories = jsonObj.getJSONArray("category_name");
            for (int j = 0; j < themeCategories.length(); j++) {
                item.categories.add(themeCategories.getString(j));
            }
            if (!item.categories.isEmpty()) {
                item.firstCategory = item.categories.get(0);
            }
            item.newHotTag = jsonObj.optInt("new_hot_tag");
            item.zipUrl = ThemeNetUtil.encodeUrl(jsonObj.optString("zip_url"));
            item.visible = true;
            item.installed = false;
            item.packageName = "com.welrovan.theme." + item.name;
            if (!new File(item.storageDir + item.name).exists()) {
                items.add(item);
            }
        }
    }
}
