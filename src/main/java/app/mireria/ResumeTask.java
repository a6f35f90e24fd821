package app.mireria;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.battery.battery.BatteryPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.mireria.model.AppInfo;

/**
 * Loads, off the main thread, the apps the saver can restrict: installed apps other than this one
 * and the system's that have run since they were installed or last force-stopped (not
 * FLAG_STOPPED). On the main thread it then fills the fragment's lists (an app seen before keeps
 * its check, a new one starts checked; each counts MINUTES), sets the extension to the stored
 * battery_lifetime plus the checked minutes and sends message 1.
 */
class ResumeTask implements Runnable {
	/** Minutes of battery life that restricting one background app is reckoned to add. */
	static final int MINUTES = 3;
	private final AdvancedSavingFragment fragment;

	ResumeTask(AdvancedSavingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Activity activity = fragment.activity;
		PackageManager pm = activity.getPackageManager();
		final List<AppInfo> apps = new ArrayList<AppInfo>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			if ((info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_STOPPED)) == 0
					&& !info.packageName.equals(activity.getPackageName())) {
				apps.add(new AppInfo(info.packageName, pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info)));
			}
		}
		final int lifetime = (int) BatteryPrefs.getLong(activity, "battery_lifetime", 15L);
		fragment.handler.post(new Runnable() {
			@Override
			public void run() {
				Map<String, AppInfo> before = new HashMap<String, AppInfo>();
				for (AppInfo app : fragment.allApps) {
					before.put(app.packageName, app);
				}
				fragment.appTimeMap.clear();
				fragment.checkedStates.clear();
				fragment.addedTime = lifetime;
				for (int i = 0; i < apps.size(); i++) {
					AppInfo app = apps.get(i);
					if (before.containsKey(app.packageName)) {
						app.checked = before.get(app.packageName).checked;
					}
					fragment.appTimeMap.put(i, MINUTES);
					fragment.checkedStates.put(i, app.checked);
					if (app.checked) {
						fragment.addedTime += MINUTES;
					}
				}
				fragment.allApps = apps;
			}
		});
		fragment.handler.sendEmptyMessage(1);
	}
}
