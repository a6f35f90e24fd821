/*
 * Shows the themes of one category in a grid. The category name comes from the launching intent,
 * and loadThemes parses the cached store config JSON into ThemeItem entries. Only entries whose
 * first category matches are put in the themes list that the grid adapter displays. refreshThemes
 * reloads that same list and notifies the adapter, showing a loading dialog with a ten-second
 * timeout when nothing has loaded yet. An install receiver is registered in onCreate, and
 * onDestroy removes it along with the pending timeout and the dialog.
 */
package com.welrovan.theme.store;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welrovan.theme.store.config.ThemeConfigService;
import com.welrovan.theme.store.util.ThemeStatsUtil;
import com.battery.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import common.theme.utils.ThemeNetUtil;
import launcher.launcher.note.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThemeEachCategoryActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout backIcon;

    private TextView titleText;

    private GridView gridView;

    /**
     * Created by the first loadThemes call and afterwards only cleared and refilled, so the list
     * object handed to the adapter in onCreate stays the one being updated.
     */
    private List<ThemeItem> themes;

    private ThemeGridAdapter adapter;

    /**
     * Assigned only in refreshThemes and never reset to null, so the loading dialog can be shown
     * at most once per activity instance.
     */
    private ProgressDialog loadingDialog;

    /**
     * Category name read from the "wallpaper_data" extra; it is both the screen title and the
     * filter key used by loadThemes.
     */
    private String category;

    /**
     * Rank counter shared by both JSON arrays and never reset here, so ranks keep rising across
     * reloads; for example two layer themes get 0 and 1, and the first plain theme then gets 2.
     */
    private int nextRank = 0;

    /**
     * Raw config JSON from the last load, or null when the config service returned nothing or
     * threw; refreshThemes treats null as data still missing.
     */
    private String themeJson;

    private BroadcastReceiver themeReceiver;

    boolean isLoaded;

    Handler handler = new Handler();

    /**
     * Rebuilds the filtered list in three steps: parse "layer_themes", then parse "themes" into a
     * temporary list while skipping any theme whose file already exists in the storage directory,
     * then copy the entries that match the category. The copy happens only after both arrays have
     * parsed. Any JSONException from a required field, such as a missing "category_name" array or
     * "themes" array, therefore leaves themes empty rather than partly filled.
     */
    private void loadThemes(){
        if(themes != null){
            themes.clear();
        }else{
            themes = new ArrayList<ThemeItem>();
        }
        // Cleared first so that a failed read leaves it null instead of still holding the previous
        // config.
        themeJson = null;
        try{
            themeJson = ThemeConfigService.getConfigJson();
        }catch (Exception e){
        }
        if(themeJson != null){
            ArrayList<ThemeItem> tmp = new ArrayList<ThemeItem>();
            try {
                JSONObject jsObj = new JSONObject(themeJson);
                // Optional array: when it is absent or empty, only the "themes" array below
                // contributes entries.
                JSONArray ta = jsObj.optJSONArray("layer_themes");
                if (ta != null && ta.length() > 0) {
                    for (int i = 0; i < ta.length(); i++) {
                        JSONObject jsonObject = ta.getJSONObject(i);
                        ThemeItem item = new ThemeItem();
                        item.name = jsonObject.optString("theme_name");
                        item.storageDir = ToastUtil.storageDir;
                        item.zipSize = jsonObject.optDouble("zip_size");
                        item.themeId = jsonObject.optInt("theme_id");
                        item.likeCount = jsonObject.optInt("theme_like");
                        item.primeTag = jsonObject.optInt("prime_tag") == 1;
                        item.previews.clear();
                        JSONArray themePreviews = jsonObject.optJSONArray("theme_preview");
                        if (themePreviews != null) {
                            for (int j = 0; j < themePreviews.length(); j++) {
                                String url = ThemeNetUtil.encodeUrl(themePreviews.getString(j));
                                item.previews.add(url);
                            }
                        }
                        // An entry without previews keeps a null first preview.
                        if (!item.previews.isEmpty()) {
                            item.firstPreview = item.previews.get(0);
                        }
                        item.categories.clear();
                        // Unlike the other fields this uses getJSONArray, which throws when the
                        // key is missing and so aborts the whole parse through the catch below.
                        JSONArray themeCategories = jsonObject.getJSONArray("category_name");
                        for (int j = 0; j < themeCategories.length(); j++) {
                            item.categories.add(themeCategories.getString(j));
                        }
                        if (!item.categories.isEmpty()) {
                            item.firstCategory = item.categories.get(0);
                        }
                        item.newHotTag = jsonObject.optInt("new_hot_tag");
                        item.zipUrl = ThemeNetUtil.encodeUrl(jsonObject.optString("zip_url"));
                        item.visible = true;
                        item.installed = false;
                        item.packageName = "com.welrovan.theme." + item.name;
                        // strip the "com.welrovan.theme." prefix
                        String fileName = item.packageName.substring(19);
                        // For a theme named "Ocean", fileName is "Ocean" and this checks
                        // storageDir + "Ocean"; a theme already present there is left out and
                        // takes no rank.
                        File file = new File(item.storageDir + fileName);
                        if (!file.exists()) {
                            item.rank = nextRank++;
                            tmp.add(item);

                        }
                    }
                }
                // Required array: getJSONArray throws when it is missing, which ends parsing
                // before any entry reaches themes.
                JSONArray jsonArray = jsObj.getJSONArray("themes");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    // Parsed with the same field rules as the layer entries above, and ranked
                    // after them.
                    ThemeItem item = new ThemeItem();
                    item.name = jsonObj.optString("theme_name");
                    item.storageDir = ToastUtil.storageDir;
                    item.zipSize = jsonObj.optDouble("zip_size");
                    item.themeId = jsonObj.optInt("theme_id");
                    item.likeCount = jsonObj.optInt("theme_like");
                    item.primeTag = jsonObj.optInt("prime_tag") == 1;
                    item.previews.clear();
                    JSONArray themePreviews = jsonObj.optJSONArray("theme_preview");
                    if (themePreviews != null){
                        for (int j = 0; j < themePreviews.length(); j++) {
                            String url = ThemeNetUtil.encodeUrl(themePreviews.getString(j));
                            item.previews.add(url);
                        }
                    }
                    if (!item.previews.isEmpty()) {
                        item.firstPreview = item.previews.get(0);
                    }
                    item.categories.clear();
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
                    String fileName = item.packageName.substring(19);
                    File file = new File(item.storageDir + fileName);
                    if (!file.exists()) {
                        item.rank = nextRank++;
                        tmp.add(item);
                    }
                }

                for (ThemeItem themeItem : tmp) {
                    // Matches only on the first category, ignoring case and the spaces around the
                    // extra's value; an entry without a category matches none.
                    if (category.trim().equalsIgnoreCase(themeItem.firstCategory)) {
                        themes.add(themeItem);
                    }
                }

                // Roughly one load in four shuffles the filtered list; otherwise layer themes come
                // first, in config order.
                if (new Random().nextInt(4) == 0) {
                    Collections.shuffle(themes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Assumes themes is non-null, which holds once onCreate has run loadThemes. The dialog path
     * runs only when no dialog exists yet, no config has loaded and the list is empty. After the
     * reload, the dialog is dismissed at once only if a config was found; otherwise the timeout
     * closes it.
     */
    public void refreshThemes(){
        if(loadingDialog == null && themeJson == null && themes.size() == 0){
            if(!ThemeNetUtil.isNetworkAvailable(this)){
                ToastUtil.makeText(this, "Network is not available, please check", Toast.LENGTH_SHORT).show();
            }else {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("Loading...");
                loadingDialog.show();
                // After 10000 ms the dialog closes, and a toast reports a time-out if the list is
                // still empty.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog(ThemeEachCategoryActivity.this);
                        if(themes != null && themes.size() <= 0){
                            ToastUtil.makeText(ThemeEachCategoryActivity.this, "Time out, please check later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 10000);
            }
        }
        loadThemes();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        // themeJson here is the value just set by the loadThemes call above.
        if(loadingDialog != null && loadingDialog.isShowing() && themeJson != null){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeStatsUtil.init();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_each_category_activity);
        // The status bar colour is set through Window methods that exist from API 21, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorAccent));
        }

        backIcon = findViewById(R.id.finish_icon);
        titleText = findViewById(R.id.wallpaper_each_category_title_text);
        gridView = findViewById(R.id.photo_grid);

        category = (String)getIntent().getSerializableExtra("wallpaper_data");

        titleText.setText(category);

        // Must run before the adapter is built so that the adapter receives a non-null list
        // already filtered for this category.
        loadThemes();

        backIcon.setOnClickListener(this);


        if (adapter != null) {
            adapter.release();
        }
        adapter = new ThemeGridAdapter(this, themes);
        adapter.setOnline(true);
        gridView.setNumColumns(getResources().getInteger(R.integer.theme_grid_columns_online));
        gridView.setAdapter(adapter);

        // The same receiver is registered for both the installed and the uninstalled theme
        // actions; the single unregisterReceiver call in onDestroy removes both registrations.
        themeReceiver = new ThemeInstallReceiver(this);
        registerReceiver(themeReceiver, new IntentFilter("com.welrovan.themeaction_uninstalled_theme"));
        registerReceiver(themeReceiver, new IntentFilter("com.welrovan.themeaction_installed_theme"));

        ThemeEventLogger.logEvent(getApplicationContext(), "theme_click_category_para");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (themes != null) {
            themes.clear();
        }
        if (adapter != null) {
            adapter.release();
        }
        unregisterReceiver(themeReceiver);
        // Cancels the pending timeout runnable so that it cannot show a toast or touch the dialog
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        dismissLoadingDialog(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.finish_icon:
                finish();
                break;
        }
    }

    /**
     * Static so the timeout runnable can close the dialog through the activity reference; it does
     * nothing when no dialog was ever created.
     */
    static void dismissLoadingDialog(ThemeEachCategoryActivity activity) {
        if(activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
