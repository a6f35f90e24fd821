package com.welrovan.theme.store;

import java.util.Comparator;

/**
 * Orders the latest list by likes, most first; equal likes keep the config order (rank).
 */
public class ThemeSortComparator implements Comparator<ThemeItem> {

    public ThemeSortComparator(ThemeLatestView view) {
    }

    @Override
    public int compare(ThemeItem a, ThemeItem b) {
        if (a.likeCount != b.likeCount) {
            return a.likeCount > b.likeCount ? -1 : 1;
        }
        return Integer.compare(a.rank, b.rank);
    }
}
