package com.welrovan.sidebar;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.sidebar.view.SidebarInfoView;

import launcher.launcher.note.R;

/** The storage section; the sidebar sets what a tap on its content does. */
public class StorageHolder extends RecyclerView.ViewHolder {

    public StorageHolder(Context context, View itemView) {
        super(itemView);
    }

    public SidebarInfoView getInfoView() {
        return itemView.findViewById(R.id.sidebar_info);
    }

    public View getContentView() {
        return itemView;
    }
}
