/*
 * Runs the launcher dock: a cell grid sized from the device profile, an optional search bar with
 * search and voice buttons, and an all-apps button that is placed in the grid and stored through
 * the favorites content provider. The constructor reads the device profile and sets up the
 * background, and onFinishInflate then finds and sizes the grid, inflates the search bar when
 * enabled and calls resetLayout. Any method that uses mContent needs onFinishInflate to have run
 * first. The rank helpers map a dock position onto a single column for a vertical bar or a single
 * row otherwise. setInsets and updateColor adjust margins, padding and color through the shared
 * mInsets, mNavHeight, mDrawable and mBackground fields.
 */
package com.gn8.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.graphics.ColorUtils;

import com.example.search.PrefUtil;
import com.gn8.launcher.config.FeatureFlags;
import com.gn8.launcher.dynamicui.ExtractedColors;
import com.gn8.launcher.logging.UserEventDispatcher;
import com.gn8.launcher.setting.SearchDrawable;
import com.gn8.launcher.setting.data.SettingData;
import com.gn8.launcher.setting.dock.DockShapeDrawable;
import com.gn8.launcher.userevent.nano.LauncherLogProto;
import com.gn8.launcher.util.AppUtil;
import com.tencent.mmkv.MMKV;

import launcher.launcher.note.R;

public class Hotseat extends FrameLayout
        implements UserEventDispatcher.LogContainerProvider, Insettable {

    /**
     * The dock's cell grid, found in onFinishInflate; the rank helpers, setOnLongClickListener and
     * resetLayout all read it.
     */
    private CellLayout mContent;
    /**
     * Set once at construction from the device profile; it decides whether ranks run along Y in
     * one column or along X in one row, and it turns off the search bar and updateColor.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private final boolean mHasVerticalHotseat;

    Launcher mLauncher;
    /**
     * Color drawable set as the view background in the constructor; setBackgroundTransparent and
     * updateColor change its alpha and color.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private ColorDrawable mBackground;
    /**
     * Last color requested through updateColor, used as the start value of the next color
     * animation.
     */
    @ViewDebug.ExportedProperty(category = "launcher")
    private int mBackgroundColor;
    /**
     * The running color animation, or null when none is running.
     */
    private ValueAnimator mBackgroundColorAnimator;

    private ViewGroup mSearchContainer;

    /**
     * Insets applied by the last setInsets call; only the difference from these is added, so
     * repeating the same insets changes nothing.
     */
    private Rect mInsets = new Rect();

    private View mSearchButtonView;
    private View mMicButtonView;

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mLauncher = Launcher.getLauncher(context);
        mHasVerticalHotseat = mLauncher.getDeviceProfile().isVerticalBarLayout();

        int color = PrefUtil.getAttrColor(context, R.attr.colorPrimary);
        // Keeps the RGB of the theme's colorPrimary but sets alpha to 0, so the dock starts
        // invisible.
        mBackgroundColor = ColorUtils.setAlphaComponent(color, 0);
        mBackground = new ColorDrawable(mBackgroundColor);
        this.setBackground(mBackground);
        // Replaces the background just set with the dock shape drawable when that setting is on,
        // or with null when it is off.
        setDrawable();
    }

    @Override
    public void fillInLogContainerData(View v, ItemInfo info, LauncherLogProto.Target target,
            LauncherLogProto.Target targetParent) {
        target.gridX = info.cellX;
        target.gridY = info.cellY;
        targetParent.containerType = 2;
    }

    public int getBackgroundDrawableColor() {
        return mBackgroundColor;
    }

    /**
     * Registers the specified listener on the content container.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Forwards to the grid rather than this frame, so it throws if called before
        // onFinishInflate has set mContent.
        mContent.setOnLongClickListener(l);
    }

    int getCellXFromOrder(int rank) {
        // Example: rank 2 gives x = 2 in a horizontal dock and x = 0 in a vertical one.
        return mHasVerticalHotseat ? 0 : rank;
    }

    int getCellYFromOrder(int rank) {
        // Vertical ranks count up from the bottom: with mCountY = 5, rank 0 gives y = 4 and rank 4
        // gives y = 0.
        return mHasVerticalHotseat ? (mContent.mCountY - (rank + 1)) : 0;
    }

    /**
     * Inverse of the two helpers above: vertical y = 4 with 5 rows gives rank 0; horizontal
     * returns x and ignores y.
     */
    int getOrderInHotseat(int x, int y) {
        if (mHasVerticalHotseat) {
            return mContent.mCountY - y - 1;
        }
        return x;

    }

    /**
     * Returns the content container.
     */
    public CellLayout getLayout() {
        return mContent;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        DeviceProfile grid = mLauncher.getDeviceProfile();

        // Get the individual components
        mContent = findViewById(R.id.layout);

        InvariantDeviceProfile idp = grid.inv;
        // A stored count in MMKV overrides the profile's icon count and is written into the shared
        // InvariantDeviceProfile, so every later reader of numHotseatIcons sees it; when the key
        // is absent the current value is kept. The cast requires Utilities.getPrefs to return an
        // MMKV instance.
        idp.numHotseatIcons = ((MMKV) Utilities.getPrefs()).getInt("migration_src_hotseat_count", idp.numHotseatIcons);

        // A vertical bar gets one column of numHotseatIcons rows; otherwise the grid is one row of
        // numHotseatIcons columns.
        if(grid.isVerticalBarLayout()){
            mContent.setGridSize(1, grid.inv.numHotseatIcons);
        } else{
            mContent.setGridSize(grid.inv.numHotseatIcons, 1);
        }

        if (PrefUtil.getBoolean(
                mLauncher, "pref_hotseat_search",
                R.bool.show_hotseat_search)
                && !grid.isVerticalBarLayout()) {
            LayoutInflater inflater = LayoutInflater.from(mLauncher);
            // Passing true adds the inflated container as a child of this frame, so the
            // findViewById calls below can reach its views.
            inflater.inflate(R.layout.hotseat_qsb_container, this, true);

            mSearchContainer = findViewById(R.id.search_content);
            // Each lookup is null-checked, so the search layout may leave out the container or
            // either button.
            if(mSearchContainer != null) {
                SearchDrawable searchDrawable = new SearchDrawable(mLauncher, 1, getResources().getColor(R.color.search_bar_default_color), 1);
                mSearchContainer.setBackground(searchDrawable);
            }

            mSearchButtonView = findViewById(R.id.search_button_container);
            if(mSearchButtonView != null ){
                mSearchButtonView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLauncher.onSearchRequested();
                    }
                });
            }

            mMicButtonView = findViewById(R.id.voice_button_container);
            if(mMicButtonView != null){
                mMicButtonView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        mLauncher.startVoice();
                    }
                });
            }
        }

        // Runs last because resetLayout reads the grid size set above.
        resetLayout();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Swallow touches unless the workspace is in normal or spring-loaded mode.
        Workspace.State state = mLauncher.mWorkspace.mState;
        // Intercepting sends no touches to the icons while the workspace is in any other state,
        // unless an accessibility drag is in progress.
        boolean respondsToTouch = state == Workspace.State.NORMAL || state == Workspace.State.SPRING_LOADED;
        return !respondsToTouch
                && !mLauncher.getAccessibilityDelegate().isInAccessibleDrag();
    }

    void resetLayout() {
        mContent.removeAllViewsInLayout();

        // A static flag refreshed from settings on each reset, so other code reading it sees the
        // current setting.
        FeatureFlags.NO_ALL_APPS_ICON = SettingData.isNoAllAppButton(getContext());


        Context context = getContext();
        ContentResolver resolver = context.getContentResolver();
        String s_allapp_intenturi = AppUtil.getAllAppsIntentURI(getContext().getPackageName(), "launcher_all_apps");
        // Looks up favorites rows whose intent matches the all-apps button's intent URI.
        Cursor cursor = resolver.query(LauncherSettings.Favorites.CONTENT_URI , null ,  "intent = ?" , new String[]{s_allapp_intenturi}, null);

        if(cursor != null && cursor.getCount()>0) {
            boolean isRemove = false;
            DeviceProfile profile = mLauncher.getDeviceProfile();
            // Only the first matching row is checked, even if there are several.
            cursor.moveToNext();
            int i_x = cursor.getInt(cursor.getColumnIndex("cellX"));
            int i_y = cursor.getInt(cursor.getColumnIndex("cellY"));
            int i_c = cursor.getInt(cursor.getColumnIndex("container"));
            if (i_c == -100) { // desktop
                // Example: with 4 columns a stored cellX of 4 gives 5 > 4, so the entry is marked
                // for removal.
                if( (i_x + 1) >  profile.inv.numColumns ||  (i_y + 1) > profile.inv.numRows){
                    isRemove = true;
                }
            } else if(i_c == -101) { // hotseat
                if (mHasVerticalHotseat) {
                    // A vertical dock checks cellY against the row count, a horizontal one checks
                    // cellX against the column count.
                    if (i_y > (mContent.mCountY) - 1) {
                        isRemove = true;
                    }
                } else {
                    if (i_x > (mContent.mCountX) - 1) {
                        isRemove = true;
                    }
                }
            }
            cursor.close();
            // A stored entry that is in range makes the method return here, before the all-apps
            // block, so this call adds no button view. Only an out-of-range entry is deleted and
            // then built again below.
            if (!isRemove) return;

            resolver.delete(LauncherSettings.Favorites.CONTENT_URI, "intent = ?", new String[]{s_allapp_intenturi});

        }else{
            if(cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

        if(!FeatureFlags.NO_ALL_APPS_ICON){
            DeviceProfile grid = mLauncher.getDeviceProfile();
            int allAppsButtonRank = grid.inv.getAllAppsButtonRank();

            int i_cellx = 0;
            int i_celly = 0;

            BubbleTextView allAppsButton = (BubbleTextView) LayoutInflater.from(context).inflate(R.layout.app_icon,
                    mContent, false);
            Drawable d = context.getResources().getDrawable(R.drawable.all_apps_button_icon);
            d.setBounds(0, 0, grid.iconSizePx, grid.iconSizePx);

            int i_scale_down_px = getResources().getDimensionPixelSize(R.dimen.all_apps_button_scale_down);

            Rect r_bound = d.getBounds();
            // Example: iconSizePx 96 and a scale-down of 12 give bounds (0, 6, 84, 90). Width and
            // height each shrink by 12, with the vertical loss split between top and bottom.
            d.setBounds(r_bound.left, r_bound.top + i_scale_down_px/2, r_bound.right - i_scale_down_px, r_bound.bottom - i_scale_down_px/2);

            allAppsButton.setCompoundDrawables(null, d, null, null);
            allAppsButton.setAllAppsIcon(d);

            ShortcutInfo info = new ShortcutInfo();
            info.title = getResources().getString(R.string.all_apps_button_label);
            // Requires the drawable's current state to be a BitmapDrawable, otherwise the cast
            // throws.
            info.iconBitmap  = ((BitmapDrawable)d.getCurrent()).getBitmap();
            // The item id comes from the settings provider's generate_new_item_id call, so it does
            // not clash with ids already in the database.
            info.id = resolver.call(LauncherSettings.Settings.CONTENT_URI, "generate_new_item_id", null, null).getLong("value");
            // Same container value that the cursor check above treats as the dock.
            info.container = -101;

            if(SettingData.getShowDockAppLabel(mLauncher)) {
                // The label text is shown only in a horizontal dock, but the drawable padding is
                // applied in both layouts.
                if (!grid.isVerticalBarLayout()) {
                    allAppsButton.setText(info.title);
                }
                allAppsButton.setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
            }
            allAppsButton.setContentDescription(context.getString(R.string.all_apps_button_label));
            allAppsButton.setOnKeyListener(new HotseatIconKeyEventListener());
            if (mLauncher != null) {
                mLauncher.setAllAppsButton(allAppsButton);
                allAppsButton.setOnTouchListener(mLauncher.getHapticFeedbackTouchListener());
                allAppsButton.setOnClickListener(mLauncher);
                allAppsButton.setOnLongClickListener(mLauncher);
                allAppsButton.setOnFocusChangeListener(mLauncher.mFocusHandler);
            }
            // Same mapping as getCellXFromOrder and getCellYFromOrder, applied to the profile's
            // all-apps rank.
            if (mHasVerticalHotseat) {
                i_cellx = 0;
                i_celly = (mContent.mCountY) - (allAppsButtonRank + 1);
            } else {
                i_cellx = allAppsButtonRank;
                i_celly = 0;
            }

            info.cellX = i_cellx;
            info.cellY = i_celly;

            info.spanX = 1;
            info.spanY = 1;
            // The screen id stored for the item is the grid view's id.
            info.screenId = mContent.getId();
            info.iconResource = new Intent.ShortcutIconResource();
            info.iconResource.packageName = getContext().getPackageName();
            info.iconResource.resourceName = "ic_allapps";
            info.intent = AppUtil.getIntentURI(getContext().getPackageName(), "launcher_all_apps");


            allAppsButton.setTag(info);

            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(i_cellx, i_celly, 1, 1);
            lp.canReorder = true;
            InvariantDeviceProfile idp = grid.inv;
            // With zero dock icons the grid has no cell for the button. The count is raised to 1,
            // saved in MMKV so onFinishInflate reads 1 next time, and the grid is resized to 1x1.
            if(idp.numHotseatIcons == 0) {
                info.cellX = 0;
                info.cellY = 0;
                lp.cellX = 0;
                lp.cellY = 0;
                idp.numHotseatIcons = 1;
                MMKV.defaultMMKV().putInt("migration_src_hotseat_count", 1);
                mContent.setGridSize(1,1);
            }
            mContent.addViewToCellLayout(allAppsButton, -1, allAppsButton.getId(), lp, true);

            // The item is saved only after it is placed, so the database gets the final, possibly
            // reset, coordinates.
            mLauncher.getModelWriter().addItemToDatabase(info, -101, info.screenId, info.cellX, info.cellY);
        }
    }


    public void setBackgroundTransparent(boolean transparent) {
        if (transparent) {
            // Changes only mBackground's alpha; the dock shape drawable from setDrawable is left
            // as it is.
            mBackground.setAlpha(0);
        } else {
            mBackground.setAlpha(0xFF);
        }
    }

    /**
     * Dock shape background built by setDrawable when the setting is on; setInsets updates its
     * navigation bar height.
     */
    private DockShapeDrawable mDrawable;
    /**
     * Bottom inset taken by setInsets and passed to the dock drawable.
     */
    private int mNavHeight = 0;

    public void setDrawable(){
        DockShapeDrawable drawable = null;
        if(PrefUtil.getBoolean(getContext(), "ui_dock_background_enable", R.bool.default_dock_bg_enable)){

            int i_dock_shape = PrefUtil.getIntCustomDefault(getContext(), "ui_dock_background_shape", 5);

            int defaultColor = PrefUtil.getColor(getContext(), "ui_dock_background_color", R.color.hotseat_bg);
            int i_opacity = PrefUtil.getIntCustomDefault(getContext(), "ui_dock_background_alpha", 88);
            boolean b_navigation = PrefUtil.getBooleanCustomDefault(getContext(), "ui_dock_navigation_bar_bg_enable", false);
            // The stored value is turned into an alpha so that a higher value gives less alpha: 88
            // gives (12/100) * 255 = 30.6, which truncates to 30.
            int i_drawable_alpha = (int) (((float) (100-i_opacity)/100f) * 255f);
            mDrawable = new DockShapeDrawable(getContext(), i_dock_shape, defaultColor, i_drawable_alpha, b_navigation);
            mDrawable.setIsSetting(false);
            mDrawable.setNavHeight(mNavHeight);
            drawable = mDrawable;
        }

        // Passing null clears the background when the dock shape is off.
        setBackgroundDrawable(drawable);
    }

    @Override
    public void setInsets(Rect insets) {

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();

        // Put the buttons in the empty space
        lp.topMargin += insets.top - mInsets.top;
        lp.leftMargin += insets.left - mInsets.left;
        lp.rightMargin += insets.right - mInsets.right;

        boolean hasMenuKey = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
        String brand = Build.BRAND;

        DeviceProfile dp = mLauncher.getDeviceProfile();
        // The navigation bar adjustments run only on devices without a permanent menu key and not
        // of the excluded brand.
        if(!hasMenuKey && !"Meizu".equals(brand)) {
            mNavHeight = insets.bottom;
            if(dp != null && dp.isVerticalBarLayout()) {
                // In a vertical bar the dock grows right by the change in the right inset: padding
                // and width grow while the right margin shrinks by the same amount, so the dock
                // reaches under the navigation bar.
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + (insets.right - mInsets.right), getPaddingBottom());
                lp.width += insets.right - mInsets.right;
                lp.rightMargin -= (insets.right - mInsets.right);
            }else{
                // In a horizontal dock, height and bottom padding grow by the change in the bottom
                // inset.
                setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (insets.bottom - mInsets.bottom));
                lp.height += insets.bottom - mInsets.bottom;
            }
            if(dp != null) {
                if( lp.height > 0){
                    if(mDrawable != null) {
                        // A height equal to the profile's bar height means no navigation space was
                        // added, so 0 is used. Example: bar 200 plus a 48 inset gives 248, so
                        // mNavHeight becomes 48.
                        mNavHeight = ((lp.height == dp.hotseatBarHeightPx) ? 0 : insets.bottom);
                        mDrawable.setNavHeight(mNavHeight);
                    }
                }
            }
        }

        // Stores the caller's Rect itself; the next call computes its differences from it.
        mInsets = insets;
    }

    /**
     * Updates the background color, animating the change if requested.
     */
    public void updateColor(ExtractedColors extractedColors, boolean animated) {
        // A vertical dock ignores extracted colors.
        if (!mHasVerticalHotseat) {
            int color = extractedColors.getColor(1, 0);
            if (mBackgroundColorAnimator != null) {
                // Cancelling also runs onAnimationEnd, which sets the field to null before a new
                // animator is made.
                mBackgroundColorAnimator.cancel();
            }
            if (!animated) {
                // Colours the same drawable as the animation, so the dock shape background stays.
                mBackground.setColor(color);
            } else {
                mBackgroundColorAnimator = ValueAnimator.ofInt(mBackgroundColor, color);
                // ArgbEvaluator blends each channel separately; ofInt alone would step through the
                // packed integer and give wrong colors in between.
                mBackgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                mBackgroundColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        mBackground.setColor((Integer) valueAnimator.getAnimatedValue());
                    }
                });
                mBackgroundColorAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mBackgroundColorAnimator = null;
                    }
                });
                mBackgroundColorAnimator.start();
            }

            // Recorded at once, so a later call starts from this target even if this animation was
            // cut short.
            mBackgroundColor = color;
        }
    }

}
