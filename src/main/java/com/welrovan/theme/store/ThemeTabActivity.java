/*
 * Theme store screen with two pages, latest themes and categories, shown in a ViewPager under a
 * ThemeTab indicator. onCreate loads the store config when permission is already held or the
 * platform is below M. It also flags small screens, builds both TabViews, wires tabs, pager and
 * sort button, and registers one receiver for install, uninstall and config-loaded broadcasts.
 * Lifecycle calls are forwarded to both pages, and needsRefresh makes the next onStart update each
 * page. The sort button is shown only on the latest page and opens a single-choice dialog for that
 * page's sort mode.
 */
package com.welrovan.theme.store;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.welrovan.theme.store.config.ThemeConfigService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import common.theme.utils.ThemeNetUtil;
import common.theme.utils.ThemePermissionUtil;
import launcher.launcher.note.R;

public class ThemeTabActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ImageView sortIcon;
    private ThemeTab indicator;
    private ViewPager viewPager;

    private int currentPage;

    TabView latestView;
    TabView categoryView;
    private BroadcastReceiver themeReceiver;
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Static and only ever set to true here, so once a small screen is detected the flag stays
     * true for the process.
     */
    public static boolean isSmallScreen;
    /**
     * When set, the next onStart calls update on both pages and then clears the flag.
     */
    boolean needsRefresh;

    boolean isWinnerApp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_tab_activity);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            boolean granted = ThemePermissionUtil.hasPermission(this);
            // Without permission, only the explanation dialog is shown and the config is not
            // loaded here.
            if (!granted) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.theme_request_permission_toast)
                        .setCancelable(false)
                        .setPositiveButton(R.string.got_it, new ThemePermissionDialogListener(this))
                        .show();
            } else {
                try{
                    ThemeConfigService.loadConfig(this);
                }catch (Exception ignored){
                }
            }
        }else{
            try{
                ThemeConfigService.loadConfig(this);
            }catch (Exception ignored){
            }
        }
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int densityDpi = displayMetrics.densityDpi;
        int width = display.getWidth();
        int height = display.getHeight();
        double d = Math.sqrt(height * height + width * width);      //note: inch=√sqrt(H×H+W×W)/dpi;
        float inch = (float) d / densityDpi;
        // Example: 1080 × 1920 at 480 dpi gives a diagonal of about 2203 pixels, or 4.59 inches,
        // so the screen is not flagged.
        if(inch < 4.1){
            isSmallScreen = true;
        }
        final Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(null);
        }
        ThemeNetUtil.getThemePackageName(this);
        latestView = new ThemeLatestView(this);
        // Each page's onCreate runs right after construction so its grid view is found before
        // onStart uses it.
        latestView.onCreate(savedInstanceState);
        categoryView = new ThemeCategoryView(this, null, 0);
        categoryView.onCreate(savedInstanceState);
        isWinnerApp = "com.winner.launcher".equals(this.getPackageName());

        indicator = findViewById(R.id.indicator_layout);
        viewPager = findViewById(R.id.viewpage);
        sortIcon = findViewById(R.id.theme_sort);

        if(isWinnerApp){
            Drawable drawable = DrawableCompat.wrap(sortIcon.getDrawable().mutate());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.winner_theme_primary_color));
            sortIcon.setImageDrawable(drawable);
        }

        pageViews.add(latestView);
        // Tabs are added in the same order as pageViews, so tab index, page index and
        // setSelectedTab positions line up.
        indicator.addTab(0, this.getString(R.string.theme_latest_tab_name), new ThemeLatestTabListener(this));

        pageViews.add(categoryView);
        indicator.addTab(1, this.getString(R.string.theme_categories_tab_name), new ThemeCategoryTabListener(this));

        currentPage = 0;

        viewPager.setAdapter(new ThemePagerAdapter(pageViews));
        viewPager.setCurrentItem(currentPage);
        indicator.setSelectedTab(currentPage);
        // The activity takes the pager's single setOnPageChangeListener slot, while attachPager
        // adds the tab strip through addOnPageChangeListener, so both receive page changes.
        viewPager.setOnPageChangeListener(this);
        indicator.attachPager(viewPager);

        sortIcon.setOnClickListener(new ThemeSortIconListener(this));

        themeReceiver = new ThemeTabReceiver(this);
        registerReceiver(themeReceiver, new IntentFilter("com.welrovan.themeaction_uninstalled_theme"));
        registerReceiver(themeReceiver, new IntentFilter("com.welrovan.themeaction_installed_theme"));
        // One receiver serves three actions; the single unregisterReceiver call in onDestroy
        // removes all of them.
        registerReceiver(themeReceiver, new IntentFilter(ThemeConfigService.ACTION_CONFIG_LOADED));
        ThemeEventLogger.logEventWithValue(getApplicationContext(), "ThemeStore", "themeStoreOnCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(categoryView != null) {
            categoryView.onDestroy();
        }
        if(latestView != null) {
            latestView.onDestroy();
        }
        unregisterReceiver(themeReceiver);
        ThemePermissionUtil.release(this);
    }

    /**
     * currentPage and the tab colours change only when the index differs, but the page's onStart
     * runs every time; ThemeLatestView ignores starts after its first load. Index 0 shows the sort
     * button and index 1 hides it.
     */
    protected void selectPage(int index){
        if(currentPage != index) {
            if(viewPager != null) {
                currentPage = index;
                viewPager.setCurrentItem(index);
                indicator.setSelectedTab(currentPage);
            }
        }
        if(index == 0){
            if(latestView != null){
                latestView.onStart();
                sortIcon.setVisibility(View.VISIBLE);
            }
        }
        if(index == 1){
            if(categoryView != null){
                categoryView.onStart();
                sortIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    /**
     * Starts both pages on every activity start. With needsRefresh set, update reloads both pages
     * and the flag is cleared, so this happens once per request.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(categoryView != null){
            categoryView.onStart();
        }
        if(latestView != null){
            latestView.onStart();
        }
        if(needsRefresh){
            latestView.update();
            categoryView.update();
            needsRefresh = false;
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(categoryView != null){
            categoryView.onStop();
        }
        if(latestView != null){
            latestView.onStop();
        }
    }

    /**
     * The checked item is the saved mode from ThemeLatestView, and the choice listener receives
     * the mode values 0, 1 and 2; applySort neither shuffles nor sorts for mode 2.
     */
    static void showSortDialog(ThemeTabActivity activity){
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.LibTheme_MD_Dialog);
        dialogBuilder.setTitle(R.string.theme_sort);
        dialogBuilder.setSingleChoiceItems(activity.getResources().getStringArray(R.array.theme_sort_array)
                , ThemeLatestView.getSortMode(activity), new ThemeSortChoiceListener(activity, new int[]{0, 1, 2}));
        Drawable drawable = dialogBuilder.getBackground();
        if(drawable instanceof MaterialShapeDrawable){
            ((MaterialShapeDrawable)drawable).setCornerSize(activity.getResources().getDimension(R.dimen.theme_card_round_corner));
        }
        dialogBuilder.show();
    }
}
