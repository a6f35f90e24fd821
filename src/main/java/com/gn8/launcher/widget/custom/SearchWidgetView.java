/*
 * Shows a launcher search bar whose look comes from saved preferences. Exactly one of three
 * layouts is made visible: a bar with a background for shapes 0 to 2, a bar with the date for
 * shapes 3 and 4, or a bar with no background for shape 5. On inflation it pulls in the default
 * view, caches its children and the logo and mic resource ids, wires the click handlers and
 * applies the style once. While attached, one receiver reapplies the style on a
 * "search_style_action" broadcast and another refreshes the date text on date, time and time-zone
 * changes. Clicks route to launcher search, voice search, the calendar or the apps view.
 */
package com.gn8.launcher.widget.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.example.search.PrefUtil;
import com.gn8.launcher.Launcher;
import com.gn8.launcher.Utilities;
import com.gn8.launcher.qsb.QsbWidgetHostView;
import com.gn8.launcher.setting.SearchDrawable;
import com.gn8.launcher.util.UIUtils;

import java.util.Calendar;

import launcher.launcher.note.R;

/**
 * Serves as its own click and long-click listener, so both handlers dispatch on the id of the view
 * that was touched.
 */
public class SearchWidgetView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Children of the bar layout shown for shapes 0 to 2.
     */
    private View mSearchContent;
    private View mSearchLogo;
    private ImageView mSearchVoice;

    /**
     * Children of the date layout shown for shapes 3 and 4; mDay and mYear receive the two
     * formatted lines from updateTime.
     */
    private View mPixelContent;
    private View mPixelBg;
    private View mPixelDate;
    private TextView mDay;
    private TextView mYear;

    /**
     * Children of the layout shown for shape 5, which has no background.
     */
    private View mSearchNoBgContent;
    private ImageView mSearchNoBgLogo;
    private ImageView mSearchNoBgVoice;
    private ImageView mSearchNoBgBox;

    /**
     * Rebuilt from the current shape, color and logo on every style change.
     */
    private SearchDrawable mDrawable;

    /**
     * Values reread from preferences by setSearchStyle; mLogo indexes both id arrays, and only
     * shape 5 checks it against their lengths.
     */
    private int mShape;
    private int mColor;
    private int mLogo;

    /**
     * Filled in onFinishInflate from typed arrays; the two arrays are read in parallel by logo
     * index.
     */
    private int[] mLogoIds;
    private int[] mVoiceIds;

    /**
     * Set on successful registration and cleared on successful unregistration, which keeps attach
     * and detach paired.
     */
    private boolean isRegisterSearchBR;
    private boolean isRegisterTimerBR;

    public SearchWidgetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchWidgetView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves each entry of a typed-array resource to its resource id, using 0 for entries that
     * are not resources, and recycles the array before returning. An array of three drawables
     * yields three ids in the same order.
     */
    private int[] getIds(int arrayId) {
        TypedArray a = getResources().obtainTypedArray(arrayId);
        int num = a.length();
        int[] ids = new int[num];
        for (int i = 0; i < num; ++i) {
            ids[i] = a.getResourceId(i, 0);
        }
        a.recycle();
        return ids;
    }

    /**
     * Returns early for logos 0, 2 and 4, the same logos that shape 5 shows untinted; for any
     * other logo it loads the logo and mic drawables and tints them with a fixed color.
     */
    private void resetDrawable(Context context) {
        if (mLogo == 0 || mLogo == 2 || mLogo == 4) {
            return;
        }
        // The small logo is picked only for shapes 0 to 2 combined with logo 6. For example, shape
        // 1 with logo 6 uses search_logo_small, while shape 3 with logo 6 uses mLogoIds[6].
        Drawable g = ContextCompat.getDrawable(context, mShape == 3 || mShape == 4 || mLogo != 6 ? mLogoIds[mLogo] : R.drawable.search_logo_small);
        Drawable mic = ContextCompat.getDrawable(context, mVoiceIds[mLogo]);
        tintDrawable(g, -4342339);
        tintDrawable(mic, -4342339);
    }

    /**
     * Called from onFinishInflate and from the style receiver, so each call rereads everything and
     * rebuilds the layouts from scratch. A shape outside 0 to 5 leaves all three layouts hidden.
     */
    private void setSearchStyle(Context context) {
        // The children are still null until onFinishInflate has looked them up, so a style
        // broadcast that arrives earlier does nothing.
        if (mSearchContent == null) {
            return;
        }
        // Defaults are shape 1, the color resource default and logo 0.
        mShape = PrefUtil.getIntCustomDefault(context, "ui_desktop_search_bar_background", 1);
        mColor = PrefUtil.getIntCustomDefault(context, "ui_desktop_search_bar_color", getResources().getColor(R.color.search_bar_default_color));
        mLogo = PrefUtil.getIntCustomDefault(context, "ui_desktop_search_bar_logo", 0);

        mDrawable = new SearchDrawable(context, mShape, mColor, mLogo);

        // All three layouts are hidden first, so only one is visible after any style change.
        mSearchContent.setVisibility(GONE);
        mPixelContent.setVisibility(GONE);
        mSearchNoBgContent.setVisibility(GONE);

        if (mShape == 0 || mShape == 1 || mShape == 2) {
            resetDrawable(context);

            mSearchContent.setVisibility(VISIBLE);
            mSearchContent.setBackground(mDrawable);
            // Logo 6 uses the small logo on this bar; every other logo uses its entry in mLogoIds.
            mSearchLogo.setBackground(mLogo == 6 ? ContextCompat.getDrawable(context, R.drawable.search_logo_small) : ContextCompat.getDrawable(context, mLogoIds[mLogo]));
            mSearchVoice.setImageResource(mVoiceIds[mLogo]);

        } else if (mShape == 3 || mShape == 4) {
            // Only shape 3 resizes its background. It is 50dp tall and 100dp wide for logos 2 to
            // 5, otherwise 80dp wide; logo 3 gives 100dp and logo 6 gives 80dp.
            if (mShape == 3) {
                ViewGroup.LayoutParams params = mPixelBg.getLayoutParams();
                params.width = (int) Utilities.pxFromDp((mLogo < 2 ||mLogo > 5 ? 80 : 100), getResources().getDisplayMetrics());
                params.height = (int) Utilities.pxFromDp(50, getResources().getDisplayMetrics());
                mPixelBg.setLayoutParams(params);
            }
            resetDrawable(context);

            mPixelContent.setVisibility(VISIBLE);
            mPixelBg.setBackground(mDrawable);

            // Fills the date lines right away; later refreshes come from mTimeReceiver.
            updateTime();

        } else if (mShape == 5) {
            // If mLogo is out of range, the three images keep what they showed before, but the
            // layout is still made visible.
            if (mLogo < mLogoIds.length && mLogo < mVoiceIds.length) {
                Drawable g = ContextCompat.getDrawable(context, mLogoIds[mLogo]);
                Drawable mic = ContextCompat.getDrawable(context, mVoiceIds[mLogo]);

                Drawable box;
                // Logos 0, 2 and 4 keep their own colors and use the colored box. Every other
                // logo, and the plain box, is tinted with the chosen bar color.
                if (mLogo == 0 || mLogo == 2 || mLogo == 4) {
                    box = ContextCompat.getDrawable(context, R.drawable.search_no_bg_color_box);

                    mSearchNoBgLogo.setImageDrawable(g);
                    mSearchNoBgVoice.setImageDrawable(mic);
                } else {
                    box = ContextCompat.getDrawable(context, R.drawable.search_no_bg_box);

                    mSearchNoBgLogo.setImageDrawable(tintDrawable(g, mColor));
                    mSearchNoBgVoice.setImageDrawable(tintDrawable(mic, mColor));
                    box = tintDrawable(box, mColor);
                }
                mSearchNoBgBox.setImageDrawable(box);
            }
            mSearchNoBgContent.setVisibility(VISIBLE);
        }
    }

    /**
     * Wraps the drawable so DrawableCompat can apply the tint and returns the wrapped drawable,
     * which callers must use in place of the one they passed in.
     */
    private Drawable tintDrawable(Drawable g, int color) {
        g = DrawableCompat.wrap(g);
        DrawableCompat.setTint(g, color);
        return g;
    }

    /** 时间、星期、几月等 */
    private void updateTime() {
        // mDay is null until inflation has bound the children.
        if (mDay == null) {
            return;
        }
        String month_day = null;
        String week_year = null;

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives 1 to 12, and month - 1 is the index into
        // the name arrays. DAY_OF_WEEK starts at 1 for Sunday, so week - 1 is likewise an index
        // from 0.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int week = calendar.get(Calendar.DAY_OF_WEEK);

        // Shape 3 writes month and day on the first line and weekday and year on the second. Shape
        // 4 writes weekday and day, then year and short month name. With month 3 and weekday 3,
        // index 2 picks the third name in each array. Any other shape leaves both strings null,
        // which clears the text.
        if (mShape == 3) {
            String[] weeks = getResources().getStringArray(R.array.weeks);
            String[] months = getResources().getStringArray(R.array.months);
            month_day = String.format(getResources().getString(R.string.month_and_day), months[month - 1], day);
            week_year = String.format(getResources().getString(R.string.week_and_year), weeks[week - 1], year);

        } else if (mShape == 4) {
            String[] weeks = getResources().getStringArray(R.array.first_weeks);
            String[] months = getResources().getStringArray(R.array.short_months);
            month_day = String.format(getResources().getString(R.string.week_and_day), weeks[week - 1], day);
            week_year = String.format(getResources().getString(R.string.year_and_month), year, months[month - 1]);
        }
        mDay.setText(month_day);
        mYear.setText(week_year);
    }

    @Override
    public void onClick(View v) {
        // The plain bar, the background of the date bar and the logo of the bar without a
        // background all open search with an empty query.
        if (v.getId() == R.id.search_content || v.getId() == R.id.search_g || v.getId() == R.id.search_no_bg_logo) {
            Launcher.getLauncher(v.getContext()).startSearch("", false, null, true);
        } else if (v.getId() == R.id.voice_button || v.getId() == R.id.search_no_bg_voice) {
            Launcher.getLauncher(v.getContext()).startVoice();
        } else if (v.getId() == R.id.search_date) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.parse("content://com.android.calendar/");
                intent.setDataAndType(uri, "time/epoch");
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.search_no_bg_box) {
            // The box in the layout without a background opens the apps view instead of search.
            Launcher.getLauncher(v.getContext()).showAppsView(true, true, false);
        }
    }

    /**
     * Each receiver is unregistered only when its flag is set, and the flag is cleared only if
     * unregistration succeeds, so a thrown exception leaves it set.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isRegisterSearchBR && mSearchStyleReceiver != null) {
            try {
                getContext().unregisterReceiver(mSearchStyleReceiver);
                isRegisterSearchBR = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isRegisterTimerBR && mTimeReceiver != null) {
            try {
                getContext().unregisterReceiver(mTimeReceiver);
                isRegisterTimerBR = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Discards the children inflated from XML and replaces them with the default view from
     * QsbWidgetHostView. The id arrays must be loaded before setSearchStyle, which indexes them,
     * and the style is applied before the view is added.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeAllViews();
        View view = QsbWidgetHostView.getDefaultView(this);

        mLogoIds = getIds(R.array.pref_search_logo);
        mVoiceIds = getIds(R.array.pref_mic_logo);

        mSearchContent = view.findViewById(R.id.search_content);
        mSearchLogo = view.findViewById(R.id.search_button);
        mSearchVoice = view.findViewById(R.id.voice_button);

        mPixelContent = view.findViewById(R.id.search_g_content);
        mPixelBg = view.findViewById(R.id.search_g);
        mPixelDate = view.findViewById(R.id.search_date);
        mDay = view.findViewById(R.id.month_day);
        mYear = view.findViewById(R.id.year_week);

        mSearchNoBgContent = view.findViewById(R.id.search_no_bg_content);
        mSearchNoBgLogo = view.findViewById(R.id.search_no_bg_logo);
        mSearchNoBgVoice = view.findViewById(R.id.search_no_bg_voice);
        mSearchNoBgBox = view.findViewById(R.id.search_no_bg_box);


        // The containers and the date view also take long-clicks, which go through the
        // desktop-lock check in onLongClick.
        mSearchContent.setOnClickListener(this);
        mSearchContent.setOnLongClickListener(this);

        mSearchVoice.setOnClickListener(this);


        mPixelContent.setOnLongClickListener(this);
        mPixelBg.setOnLongClickListener(this);
        mPixelBg.setOnClickListener(this);

        mPixelDate.setOnClickListener(this);
        mPixelDate.setOnLongClickListener(this);

        mSearchNoBgContent.setOnLongClickListener(this);
        mSearchNoBgLogo.setOnClickListener(this);
        mSearchNoBgVoice.setOnClickListener(this);
        mSearchNoBgBox.setOnClickListener(this);

        setSearchStyle(getContext());
        addView(view);
    }

    /** The receivers follow the window: registered here, unregistered in onDetachedFromWindow. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("search_style_action");
        try {
            // The flag prevents a second registration if the view is attached again without being
            // detached.
            if (!isRegisterSearchBR) {
                getContext().registerReceiver(mSearchStyleReceiver, intentFilter);
                isRegisterSearchBR = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The time receiver is registered whatever the shape, so switching to shape 3 or 4 later
        // still gets date updates; it skips the other shapes itself.
        if (!isRegisterTimerBR) {
            intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            try {
                getContext().registerReceiver(mTimeReceiver, intentFilter);
                isRegisterTimerBR = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reapplies the whole style using the receiving context.
     */
    private BroadcastReceiver mSearchStyleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "search_style_action")) {
                setSearchStyle(context);
            }
        }
    };

    /**
     * Reads the shape from preferences rather than mShape and refreshes only for shapes 3 and 4.
     * updateTime still formats according to mShape, which follows the preference once the style
     * has been reapplied.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int shape = PrefUtil.getIntCustomDefault(getContext(), "ui_desktop_search_bar_background", 1);
            if (shape == 3 || shape == 4) {
                updateTime();
            }
        }
    };

    /**
     * When the desktop-lock preference is on, it shows the lock dialog and returns false, leaving
     * the long-click unconsumed. Otherwise it returns true and consumes the long-click.
     */
    @Override
    public boolean onLongClick(View v) {
        Launcher launcher = Launcher.getLauncher(v.getContext());
        if (PrefUtil.getBooleanCustomDefault(launcher, "ui_desktop_lock_desktop", false)) {
            UIUtils.showDesktopLockDialog(launcher, launcher.isAlreadyOpenLockDialog);
            return false;
        } else {
            Rect pos = new Rect();
            v.getGlobalVisibleRect(pos);
            return true;
        }
    }
}
