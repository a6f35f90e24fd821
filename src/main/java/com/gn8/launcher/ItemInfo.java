package com.gn8.launcher;

/** An item on the home screen: its row in the favorites table and its cell. */
public class ItemInfo {

    public long id;
    public CharSequence title;
    public int container;
    public long screenId;
    public int cellX;
    public int cellY;
    public int spanX = 1;
    public int spanY = 1;
}
