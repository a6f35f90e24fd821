package com.welrovan.sidebar.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import launcher.launcher.note.R;

/** The sidebar's tool grid (layout tool_list); the sidebar sets its adapter. */
public class ToolGridHolder extends RecyclerView.ViewHolder {
    public final RecyclerView recyclerView;
    public final View contentView;

    public ToolGridHolder(Context context, View itemView) {
        super(itemView);
        contentView = itemView;
        recyclerView = itemView.findViewById(R.id.tool_recycler);
    }
}
