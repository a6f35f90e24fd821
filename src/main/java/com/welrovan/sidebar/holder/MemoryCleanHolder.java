package com.welrovan.sidebar.holder;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.sidebar.view.SidebarInfoView;

import launcher.launcher.note.R;

/** The memory section: used and total memory, and a boost that frees background apps' memory. */
public class MemoryCleanHolder extends RecyclerView.ViewHolder {
    private final SidebarInfoView infoView;

    public MemoryCleanHolder(Context context, View itemView) {
        super(itemView);
        infoView = itemView.findViewById(R.id.sidebar_info);
        itemView.findViewById(R.id.memory_boost).setOnClickListener(v -> {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
                if (!app.packageName.equals(context.getPackageName())) {
                    am.killBackgroundProcesses(app.packageName);
                }
            }
            infoView.refreshMemoryInfo();
        });
    }

    public SidebarInfoView getInfoView() {
        return infoView;
    }
}
