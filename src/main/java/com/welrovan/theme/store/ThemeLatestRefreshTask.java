package com.welrovan.theme.store;

/**
 * Shows the loaded and sorted latest list; posted to the UI thread.
 */
public class ThemeLatestRefreshTask implements Runnable {

    private final ThemeLatestView view;

    public ThemeLatestRefreshTask(ThemeLatestView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.adapter != null) {
            view.adapter.notifyDataSetChanged();
        }
    }
}
