package com.welrovan.theme.store;

import java.util.ArrayList;
import java.util.List;

/**
 * One theme of the store config, as parsed from a "themes" or "layer_themes" entry.
 */
public class ThemeItem {

    public String name;
    public String storageDir;
    public double zipSize;
    public int themeId;
    public int likeCount;
    public boolean primeTag;
    public List<String> previews = new ArrayList<String>();
    public String firstPreview;
    public List<String> categories = new ArrayList<String>();
    public String firstCategory;
    public int newHotTag;
    public String zipUrl;
    public boolean visible;
    public boolean installed;
    public String packageName;
    public int rank;
}
