package com.welrovan.sidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewParent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The sidebar's receiver: the eye-protection state sent by EyeProtectionActivity, rebuilding the
 * sections from the store, and closing the drawer that holds the sidebar.
 */
public class SidebarBroadcastReceiver extends BroadcastReceiver {
    private final SidebarContainerView sidebar;

    public SidebarBroadcastReceiver(SidebarContainerView sidebar) {
        this.sidebar = sidebar;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_update_tools_view_eye_protection".equals(action)) {
            sidebar.toolsAdapter.setEyeProtection(intent.getBooleanExtra("eyeProtection", false));
        } else if ("action_update_sidebar".equals(action)) {
            sidebar.refreshSidebarItems();
            if (sidebar.favoritesHolder != null) {
                sidebar.favoritesHolder.setFavorites(sidebar.favorites);
            }
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            View child = sidebar.getSidebarView();
            for (ViewParent p = child.getParent(); p instanceof View; p = p.getParent()) {
                if (p instanceof DrawerLayout) {
                    ((DrawerLayout) p).closeDrawer(child, false);
                    return;
                }
                child = (View) p;
            }
        }
    }
}
