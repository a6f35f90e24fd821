package com.gn8.launcher.userevent.nano;

/** Where a logged event happened: the cell, or the type of the container holding it. */
public class LauncherLogProto$Target {

    public int gridX;
    public int gridY;
    public int containerType;
}
