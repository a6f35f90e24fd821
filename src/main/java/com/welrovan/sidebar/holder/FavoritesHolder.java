package com.welrovan.sidebar.holder;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gn8.launcher.BubbleTextView;
import com.welrovan.sidebar.adapter.ToolsAdapter;

import java.util.ArrayList;
import java.util.List;

import launcher.launcher.note.R;

/** The favourite-apps section (layout tool_list): each app's icon and label; a tap starts it. */
public class FavoritesHolder extends RecyclerView.ViewHolder {
    private List<ComponentName> favorites = new ArrayList<>();
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public FavoritesHolder(Context context, View itemView) {
        super(itemView);
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new BubbleTextView(context)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ComponentName app = favorites.get(position);
                BubbleTextView view = (BubbleTextView) holder.itemView;
                PackageManager pm = context.getPackageManager();
                try {
                    ActivityInfo info = pm.getActivityInfo(app, 0);
                    view.setText(info.loadLabel(pm));
                    view.setCompoundDrawablesWithIntrinsicBounds(null, info.loadIcon(pm), null, null);
                } catch (PackageManager.NameNotFoundException e) {
                    view.setText(app.getPackageName());
                    view.setCompoundDrawablesWithIntrinsicBounds(null, pm.getDefaultActivityIcon(), null, null);
                }
                view.setOnClickListener(v -> ToolsAdapter.start(context, new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(app)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
            }

            @Override
            public int getItemCount() {
                return favorites.size();
            }
        };
        RecyclerView recyclerView = itemView.findViewById(R.id.tool_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        recyclerView.setAdapter(adapter);
    }

    /** Shows this list, which the sidebar refills in place; call again after it changes. */
    public void setFavorites(ArrayList<ComponentName> favorites) {
        this.favorites = favorites;
        adapter.notifyDataSetChanged();
    }
}
