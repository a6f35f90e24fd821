/*
 * Builds and runs the home screen activity. onCreate reads the grid from DeviceProfile, places the
 * weather widget at the top and a full-width search bar below it, and turns the dock into a side
 * bar when the layout is vertical. It also turns window insets into padding, binds the dock icons
 * from the favorites table and adds the sidebar. A wallpaper receiver recolours the dock until
 * onDestroy releases it. Taps are logged and open an app-list dialog from the all-apps icon, and
 * long presses show the lock dialog while the desktop is locked.
 */
package com.gn8.launcher;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.search.PrefUtil;
import com.gn8.launcher.dynamicui.ExtractedColors;
import com.gn8.launcher.logging.UserEventDispatcher;
import com.gn8.launcher.setting.data.SettingData;
import com.gn8.launcher.util.AppUtil;
import com.gn8.launcher.util.UIUtils;
import com.gn8.launcher.widget.custom.WeatherWidget;
import com.welrovan.sidebar.SidebarContainerView;

import java.util.List;

import launcher.launcher.note.R;

/**
 * The home screen: the workspace with the search bar and the weather & time widget, the dock,
 * and the sidebar's panel at the left edge.
 */
public class Launcher extends Activity implements View.OnClickListener, View.OnLongClickListener {

    Workspace mWorkspace;
    /**
     * Every dock icon shares this listener, so an icon is marked selected exactly while it holds
     * focus.
     */
    View.OnFocusChangeListener mFocusHandler = (v, hasFocus) -> v.setSelected(hasFocus);
    /**
     * UIUtils.showDesktopLockDialog sets this flag and clears it on dismiss, so repeated long
     * presses open at most one dialog.
     */
    public boolean isAlreadyOpenLockDialog;

    private DeviceProfile mDeviceProfile;
    private ModelWriter mModelWriter;
    private Hotseat mHotseat;
    private View mAllAppsButton;
    private SidebarContainerView mSidebar;

    /**
     * The intent is never read, which lets onCreate call this directly with null to colour the
     * dock at start.
     */
    private final BroadcastReceiver mWallpaperReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHotseat.updateColor(new ExtractedColors(context), true);
        }
    };

    /**
     * The context must be this activity or a ContextWrapper whose base is the activity, because
     * only one level of wrapping is undone.
     */
    public static Launcher getLauncher(Context context) {
        return context instanceof Launcher ? (Launcher) context
                : (Launcher) ((ContextWrapper) context).getBaseContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceProfile = new DeviceProfile(getResources());
        mModelWriter = new ModelWriter(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.launcher);
        mWorkspace = findViewById(R.id.workspace);
        mHotseat = findViewById(R.id.hotseat);
        mHotseat.setOnLongClickListener(this);

        InvariantDeviceProfile inv = mDeviceProfile.inv;
        mWorkspace.setGridSize(inv.numColumns, inv.numRows);
        CustomAppWidget weather = new WeatherWidget();
        // Both views start at column 0. The search bar goes on the row just below the weather
        // widget, across every column and one row high, so a widget two rows high puts the search
        // bar at cellY 2.
        addToWorkspace(weather.getWidgetLayout(), 0, weather.getSpanX(), weather.getSpanY());
        addToWorkspace(R.layout.search_widget, weather.getSpanY(), inv.numColumns, 1);

        // For a vertical bar the dock's bar-height value becomes its width. The dock then fills
        // the screen height at the end edge, and its inner cell layout stretches to match.
        if (mDeviceProfile.isVerticalBarLayout()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHotseat.getLayoutParams();
            lp.width = mDeviceProfile.hotseatBarHeightPx;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.END;
            mHotseat.getLayout().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        setInsets(new Rect());
        // Each inset change is copied into a Rect and pushed to the dock and the workspace.
        // Consuming the insets stops them from being dispatched further down.
        findViewById(R.id.drawer_layout).setOnApplyWindowInsetsListener((v, insets) -> {
            setInsets(new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
            return insets.consumeSystemWindowInsets();
        });

        bindHotseatItems();
        mSidebar = new SidebarContainerView(this, null);
        ((ViewGroup) findViewById(R.id.sidebar_panel)).addView(mSidebar.getSidebarView());
        // The receiver is called once by hand after registering, so the dock gets the current
        // wallpaper colour without waiting for a change.
        registerReceiver(mWallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        mWallpaperReceiver.onReceive(this, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWallpaperReceiver);
        mSidebar.unregisterReceiver(this);
    }

    /**
     * The view is inflated without being attached, then placed at column 0 of row cellY with the
     * given span, and its own id is reused as the child id.
     */
    private void addToWorkspace(int layout, int cellY, int spanX, int spanY) {
        View view = getLayoutInflater().inflate(layout, mWorkspace, false);
        mWorkspace.addViewToCellLayout(view, -1, view.getId(),
                new CellLayout.LayoutParams(0, cellY, spanX, spanY), true);
    }

    /** Gives the dock room for the system bars, and the workspace room for them and the dock. */
    private void setInsets(Rect insets) {
        mHotseat.setInsets(insets);
        ViewGroup.LayoutParams lp = mHotseat.getLayoutParams();
        boolean vertical = mDeviceProfile.isVerticalBarLayout();
        // On the dock's side the workspace pads by the dock's size instead of the inset. For
        // example, a bottom dock 100 px high gives a bottom padding of 100 whatever the navigation
        // bar inset is, while a side dock gives a right padding equal to its width.
        mWorkspace.setPadding(insets.left, insets.top, vertical ? lp.width : insets.right,
                vertical ? insets.bottom : lp.height);
    }

    /** The loader: binds the dock's stored rows into the free cells of its grid. */
    private void bindHotseatItems() {
        CellLayout layout = mHotseat.getLayout();
        // This is built the same way as the stored intent column, so a plain string compare finds
        // the all-apps row.
        String allApps = AppUtil.getAllAppsIntentURI(getPackageName(), "launcher_all_apps");
        // The query reads only the dock's rows (container -101), and the six projected columns are
        // read by index below. Try-with-resources closes the cursor.
        try (Cursor c = getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[] {"_id", "title", "cellX", "cellY", "icon", "intent"}, "container = ?",
                new String[] {"-101"}, null)) {
            while (c.moveToNext()) {
                ShortcutInfo info = new ShortcutInfo();
                info.id = c.getLong(0);
                info.title = c.getString(1);
                info.container = -101;
                info.cellX = c.getInt(2);
                info.cellY = c.getInt(3);
                // Rows outside the dock's grid or on a cell that is already filled are skipped, so
                // when two rows share a cell the first one returned wins.
                if (info.cellX >= layout.mCountX || info.cellY >= layout.mCountY
                        || layout.getChildAt(info.cellX, info.cellY) != null) {
                    continue;
                }
                // The stored PNG bytes are decoded and bounded to the icon size, which
                // setCompoundDrawables needs in order to draw the icon.
                byte[] icon = c.getBlob(4);
                Drawable d = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(icon, 0, icon.length));
                d.setBounds(0, 0, mDeviceProfile.iconSizePx, mDeviceProfile.iconSizePx);
                BubbleTextView v = (BubbleTextView) getLayoutInflater().inflate(R.layout.app_icon, layout, false);
                v.setCompoundDrawables(null, d, null, null);
                // The label shows only when the setting allows it and the dock is horizontal. The
                // content description is set either way so the icon keeps a spoken name.
                if (SettingData.getShowDockAppLabel(this) && !mDeviceProfile.isVerticalBarLayout()) {
                    v.setText(info.title);
                }
                v.setContentDescription(info.title);
                v.setTag(info);
                // Arrow keys move focus between icons, and a touch down plays haptic feedback.
                // Taps and long presses reach this activity's onClick and onLongClick.
                v.setOnKeyListener(new HotseatIconKeyEventListener());
                v.setOnTouchListener(getHapticFeedbackTouchListener());
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
                v.setOnFocusChangeListener(mFocusHandler);
                // The matching icon becomes the all-apps button, and onClick recognises it by
                // reference.
                if (allApps.equals(c.getString(5))) {
                    v.setAllAppsIcon(d);
                    setAllAppsButton(v);
                }
                layout.addViewToCellLayout(v, -1, v.getId(),
                        new CellLayout.LayoutParams(info.cellX, info.cellY, 1, 1), true);
            }
        }
    }

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    ModelWriter getModelWriter() {
        return mModelWriter;
    }

    void setAllAppsButton(View allAppsButton) {
        mAllAppsButton = allAppsButton;
    }

    /** This launcher has no drag and drop, so no accessible drag is ever running. */
    Launcher getAccessibilityDelegate() {
        return this;
    }

    boolean isInAccessibleDrag() {
        return false;
    }

    /**
     * The listener returns false, so the touch still goes on to click and long-click handling
     * after the haptic plays.
     */
    View.OnTouchListener getHapticFeedbackTouchListener() {
        return (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            return false;
        };
    }

    @Override
    public void onClick(View v) {
        // Every tap is logged, but only the all-apps button leads to an action here.
        UserEventDispatcher.logTap(v);
        if (v == mAllAppsButton) {
            showAppsView(true, false, false);
        }
    }

    /** A long press on the dock or its icons shows the desktop-lock dialog while it is locked. */
    @Override
    public boolean onLongClick(View v) {
        boolean locked = PrefUtil.getBooleanCustomDefault(this, "ui_desktop_lock_desktop", false);
        if (locked) {
            UIUtils.showDesktopLockDialog(this, isAlreadyOpenLockDialog);
        }
        // The lock flag is the result, so a long press counts as handled only while the desktop is
        // locked.
        return locked;
    }

    /** The search bars search with the device's search app (onSearchRequested lands here too). */
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
            boolean globalSearch) {
        // Starting through startActivitySafely means that a device with no global-search handler
        // shows a toast instead of throwing.
        startActivitySafely(new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH)
                .putExtra(SearchManager.QUERY, initialQuery));
    }

    public void startVoice() {
        startActivitySafely(new Intent(RecognizerIntent.ACTION_WEB_SEARCH));
    }

    /** Opens the list of launchable apps; tapping one starts it, back closes the list. */
    public void showAppsView(boolean animated, boolean updatePredictedApps, boolean focusSearchBar) {
        // The list is queried fresh on every call, so apps installed since the last call appear.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> apps = pm.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        GridView grid = new GridView(this);
        grid.setNumColumns(mDeviceProfile.inv.numColumns);
        grid.setAdapter(new ArrayAdapter<ResolveInfo>(this, 0, apps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row view is reused when one is given, and otherwise the dock's icon
                // layout is inflated. The icon and label are reloaded from PackageManager on every
                // bind.
                TextView v = (TextView) (view != null ? view
                        : getLayoutInflater().inflate(R.layout.app_icon, parent, false));
                Drawable icon = getItem(position).loadIcon(pm);
                icon.setBounds(0, 0, mDeviceProfile.iconSizePx, mDeviceProfile.iconSizePx);
                v.setCompoundDrawables(null, icon, null, null);
                v.setText(getItem(position).loadLabel(pm));
                return v;
            }
        });
        // The position indexes the same list the adapter shows. NEW_TASK starts the chosen app in
        // its own task.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ActivityInfo app = apps.get(position).activityInfo;
            startActivitySafely(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(app.packageName, app.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
        Dialog appsView = new Dialog(this, android.R.style.Theme_Material_NoActionBar);
        appsView.setContentView(grid);
        appsView.show();
    }

    /**
     * When no activity matches, the activity_not_found toast replaces the exception.
     */
    private void startActivitySafely(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }
}
