package com.welrovan.sidebar.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** The news section: a plain card standing in for the news-feed ad service. */
public class NewsHolder extends RecyclerView.ViewHolder {

    public NewsHolder(Context context, View itemView) {
        super(itemView);
    }
}
