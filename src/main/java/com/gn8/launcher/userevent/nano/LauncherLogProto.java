package com.gn8.launcher.userevent.nano;

/** The messages of the launcher's event log. */
public class LauncherLogProto {

    /** Where a logged event happened: the cell, or the type of the container holding it. */
    public static final class Target {

        public int gridX;
        public int gridY;
        public int containerType;
    }
}
