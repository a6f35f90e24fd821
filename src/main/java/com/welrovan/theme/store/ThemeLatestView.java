/*
 * Tab page listing the latest themes. initThemeData reads the store config JSON and hands it to
 * ThemeLatestLoadTask through TaskExecutor. applySort orders the filled list by the saved sort
 * mode and posts ThemeLatestRefreshTask to the view. The host must call onCreate to find the grid
 * and then onStart, which builds the list and adapter only the first time. update reloads later
 * on, showing a loading dialog with a five-second timeout while the list is empty; the sort mode
 * lives in the "theme_latest_sort" preference of "store_pref_file".
 */
package com.welrovan.theme.store;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.Toast;

import com.welrovan.theme.store.config.ThemeConfigService;
import com.welrovan.theme.store.util.ThemeLoadingDialog;
import com.battery.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import common.helper.prefs.PrefsEditor;
import common.base.task.TaskExecutor;
import common.theme.utils.ThemeNetUtil;
import launcher.launcher.note.R;

public class ThemeLatestView extends TabView {

    /**
     * Package-visible so static helpers and tasks can fill and reorder it; created on the first
     * initThemeData call and afterwards only cleared, so the adapter keeps the same list object.
     */
    List<ThemeItem> themes;

    private Activity activity;

    ThemeLatestAdapter adapter;

    private GridView gridView;

    private ProgressDialog loadingDialog;

    private boolean isFirstStart = true;

    int nextRank = 0;

    Handler handler = new Handler();

    /**
     * Each of the three constructors casts the context to Activity, so a non-Activity context
     * throws ClassCastException; each also inflates the layout, so the grid exists before onCreate
     * looks it up.
     */
    public ThemeLatestView(Context context) {
        super(context);
        activity = (Activity) context;
        initView();
    }

    public ThemeLatestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initView();
    }

    public ThemeLatestView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initView();
    }

    private void initView(){
        LayoutInflater.from(activity).inflate(R.layout.theme_latest_view, this, true);
    }

    /**
     * Returns early, closing any showing dialog, when the config is null or reading it throws; the
     * list is then left empty. Otherwise parsing is handed to ThemeLatestLoadTask through
     * TaskExecutor.
     */
    public void initThemeData(){
        if(themes != null){
            themes.clear();
        }else{
            themes = new ArrayList<>();
        }
        String themeJson = null;
        try{
            themeJson = ThemeConfigService.getConfigJson();
            if(themeJson == null){
                if(loadingDialog != null && loadingDialog.isShowing()){
                    dismissLoadingDialog();
                }
                return;
            }
        }catch (Exception e){
            if(loadingDialog != null && loadingDialog.isShowing()){
                dismissLoadingDialog();
            }
            return;
        }
        TaskExecutor.execute(new ThemeLatestLoadTask(this, themeJson), null);
    }

    /**
     * Mode 0 shuffles, mode 1 sorts with ThemeSortComparator, and any other mode, such as 2, keeps
     * the loaded order. The refresh task is posted even when the list is empty or null.
     */
    static void applySort(ThemeLatestView view){
        if(view.themes != null && view.themes.size() > 0){
            int sort = view.activity.getSharedPreferences("store_pref_file", Context.MODE_PRIVATE).getInt("theme_latest_sort", 0);
            if(sort == 0){
                Collections.shuffle(view.themes);
            }else if(sort == 1){
                Collections.sort(view.themes, new ThemeSortComparator(view));
            }
        }
        view.post(new ThemeLatestRefreshTask(view));
    }

    /**
     * Only stores the mode that applySort and getSortMode read back; it does not reorder the
     * current list.
     */
    public static void setSortMode(Context context, int sort){
        PrefsEditor editor = PrefsEditor.getInstance(context);
        editor.putInt("store_pref_file", "theme_latest_sort", sort);
        editor.commit();
    }

    public static int getSortMode(Context context){
        return context.getSharedPreferences("store_pref_file", Context.MODE_PRIVATE).getInt("theme_latest_sort", 0);
    }

    private void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Must run before onStart, which uses gridView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gridView = findViewById(R.id.grid_view);
    }

    @Override
    protected void onDestroy() {
        // Marks the page as started, so a later onStart after destruction does not rebuild the
        // adapter.
        isFirstStart = false;
        if (themes != null) {
            themes.clear();
        }
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Only the first call does any work; initThemeData creates the list before the adapter is
     * built, so the adapter never receives null.
     */
    @Override
    protected void onStart() {
        if(isFirstStart) {
            initThemeData();
            if (adapter != null) {
                adapter.release();
            }
            adapter = new ThemeLatestAdapter(activity, themes);
            adapter.setOnline(true);
            gridView.setNumColumns(activity.getResources().getInteger(R.integer.theme_grid_columns_online));
            gridView.setAdapter(adapter);

            isFirstStart = false;
        }
    }

    @Override
    protected void onStop() {
    }

    @Override
    public void update() {
        // Needs themes to be non-null, so onStart must have run first. The dialog is created once
        // and never reset to null, so later empty reloads show no dialog.
        if(loadingDialog == null && themes.size() == 0){
            if(!ThemeNetUtil.isNetworkAvailable(activity)){
                ToastUtil.makeText(activity, "Network is not available, please check", Toast.LENGTH_SHORT).show();
            }else {
                loadingDialog = new ThemeLoadingDialog(activity, R.style.ThemeCustomDialog);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setCancelable(true);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                        if (themes != null && themes.size() <= 0) {
                            ToastUtil.makeText(activity, "Time out, please check later", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 5000);
            }
        }
        initThemeData();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
}
