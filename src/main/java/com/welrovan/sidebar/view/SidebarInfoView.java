/*
 * Shows one figure line at a time: each refresh method reads one system source and overwrites the
 * text, so whichever refresh ran last decides what is shown. Memory reads the activity manager,
 * storage reads the data partition's file system stats, and battery reads the sticky battery
 * broadcast. Memory and storage both go through showUsed, which fills a two-argument string
 * resource with used and total sizes. Battery fills one of two strings with a percentage.
 */
package com.welrovan.sidebar.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.widget.TextView;

import launcher.launcher.note.R;

/** The figure line of the sidebar's memory, storage and battery sections. */
public class SidebarInfoView extends TextView {

    public SidebarInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Used and total memory of the device. */
    public void refreshMemoryInfo() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Used is total minus available, so 4 GB total with 1.5 GB available shows 2.5 GB used.
        showUsed(R.string.sidebar_memory, info.totalMem - info.availMem, info.totalMem);
    }

    /** Used and total space of the data partition. */
    public void refreshStorageInfo() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        showUsed(R.string.sidebar_storage, stat.getTotalBytes() - stat.getAvailableBytes(), stat.getTotalBytes());
    }

    /** Level and charging state from the sticky battery broadcast. */
    public void refreshBatteryInfo() {
        // Registering a null receiver registers nothing and returns the current sticky intent, or
        // null if it has never been sent.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return;
        }
        // Integer division scales the raw level to a percent: level 37 of scale 50 gives 3700 / 50
        // = 74. A missing level counts as 0.
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Only the charging status picks the charging string; a full or discharging battery uses
        // the plain one.
        boolean charging = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0)
                == BatteryManager.BATTERY_STATUS_CHARGING;
        setText(getContext().getString(charging ? R.string.sidebar_battery_charging : R.string.sidebar_battery, level));
    }

    private void showUsed(int format, long used, long total) {
        Context context = getContext();
        // Both sizes are rendered in short units for the context's locale.
        setText(context.getString(format, Formatter.formatShortFileSize(context, used),
                Formatter.formatShortFileSize(context, total)));
    }
}
