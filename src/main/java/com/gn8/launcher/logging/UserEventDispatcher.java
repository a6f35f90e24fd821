package com.gn8.launcher.logging;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import com.gn8.launcher.ItemInfo;
import com.gn8.launcher.userevent.nano.LauncherLogProto;

/** Logs taps on launcher items with the cell and container their parents report. */
public class UserEventDispatcher {

    /** A container (such as the dock) that tells where a logged item sits. */
    public interface LogContainerProvider {
        void fillInLogContainerData(View v, ItemInfo info, LauncherLogProto.Target target,
                LauncherLogProto.Target targetParent);
    }

    public static void logTap(View v) {
        LauncherLogProto.Target target = new LauncherLogProto.Target();
        LauncherLogProto.Target parent = new LauncherLogProto.Target();
        for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
            if (p instanceof LogContainerProvider && v.getTag() instanceof ItemInfo) {
                ((LogContainerProvider) p).fillInLogContainerData(v, (ItemInfo) v.getTag(), target, parent);
                break;
            }
        }
        Log.i("UserEvent", "tap " + v.getContentDescription() + " at cell " + target.gridX + ","
                + target.gridY + " in container type " + parent.containerType);
    }
}
