/*
 * Drives the battery saver screen under Robolectric: each test fakes installed packages and
 * preferences, opens BatteryActivity from the intent its start method sends, waits for the
 * extended time to be filled, then checks the app rows, the extended-minute text, the dialogs and
 * settings pages for checked apps, the totals stored on return and the header collapse driven by
 * touches on the list. The main looper only advances when a test calls idle or idleFor, so delayed
 * messages and animations run at those points.
 */
package app.mireria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.battery.battery.BatteryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import launcher.launcher.note.R;

/** The battery saver, opened as the sidebar opens it: BatteryActivity hosting the fragment. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSavingTest {
	/**
	 * The same application the activity uses, so packages and preferences set here are what the
	 * screen reads.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private BatteryActivity activity;
	private AdvancedSavingFragment fragment;

	/**
	 * The label is the package name plus " app", which the row assertions read back; the flags
	 * decide whether the package is listed.
	 */
	private void install(String pkg, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = pkg + " app";
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Opens the screen and waits for ResumeTask's message 1 (it sets the extended time). */
	private void open() throws InterruptedException {
		BatteryActivity.start(app);
		// start only sends the intent, which Robolectric records instead of launching, so the
		// activity is built from that recorded intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		activity = Robolectric.buildActivity(BatteryActivity.class, started).setup().get();
		fragment = (AdvancedSavingFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// The text is set by a message from another thread, so each try sleeps to let that thread
		// run, then idles the main looper to deliver it; it gives up after 500 tries of 10 ms.
		for (int i = 0; i < 500 && text(R.id.extended_time).isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Advances the clock 20 ms so anything posted to run that soon has run before a test
		// continues.
		idle(20);
	}

	/** com.a and com.b can be restricted; a system app and a force-stopped one cannot. */
	private void openWithTwoApps() throws InterruptedException {
		install("com.a", 0);
		install("com.b", 0);
		install("com.sys", ApplicationInfo.FLAG_SYSTEM);
		install("com.stopped", ApplicationInfo.FLAG_STOPPED);
		// The assertions rest on this 20-minute lifetime plus 3 minutes per checked app: 20 + 2 ×
		// 3 = 26.
		prefs("battery_prefs").edit().putLong("battery_lifetime", 20).commit();
		open();
	}

	private View row(int position) {
		// getChildAt counts laid-out child views, so indexes match adapter positions only while no
		// row is scrolled off.
		return ((RecyclerView) activity.findViewById(R.id.background_app)).getChildAt(position);
	}

	@Test
	public void openListsRestrictableAppsWithLifetimePlusCheckedMinutes() throws InterruptedException {
		openWithTwoApps();
		assertEquals("2 apps can be restricted", text(R.id.tv_bottom));
		assertEquals("Extend battery life: + 26 min", text(R.id.extended_time));
		assertEquals("Apps are draining your battery", text(R.id.tv_top_titile));
		assertEquals("com.a app", ((TextView) row(0).findViewById(R.id.app_name)).getText().toString());
		// Rows start checked, which is why both apps count toward the 26 minutes.
		assertTrue(((android.widget.CheckBox) row(1).findViewById(R.id.app_check)).isChecked());
		assertEquals(2, ((RecyclerView) activity.findViewById(R.id.background_app)).getChildCount());
		// The circle goes round and starts again after its one-second pause.
		View circle = activity.findViewById(R.id.circle);
		// Clearing the flag first makes the later check see only redraws made during the following
		// second.
		shadowOf(circle).clearWasInvalidated();
		idle(1000);
		assertTrue(shadowOf(circle).wasInvalidated());
	}

	@Test
	public void openWithNoAppsShowsNormalStatus() throws InterruptedException {
		open();
		assertEquals("Battery status is normal", text(R.id.tv_top_titile));
		assertEquals("Extend battery life: + 0 min", text(R.id.extended_time));
	}

	@Test
	public void checkingRowsChangesExtendedTime() throws InterruptedException {
		openWithTwoApps();
		row(0).findViewById(R.id.app_check).performClick();
		// Unchecking com.a takes off its 3 minutes, 26 to 23; the text expected after a click is
		// written as "+23min".
		assertEquals("Extend battery life: +23min", text(R.id.extended_time));
		row(0).findViewById(R.id.app_check).performClick();
		assertEquals("Extend battery life: +26min", text(R.id.extended_time));
	}

	@Test
	public void assistDialogsLeadToDetailsOfCheckedApps() throws InterruptedException {
		openWithTwoApps();
		row(1).findViewById(R.id.app_check).performClick();
		// Tapping the extended time opens the assist dialog, whose enable button closes it and
		// opens the accessibility settings.
		activity.findViewById(R.id.extended_time).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.enable_now).performClick();
		assertFalse(dialog.isShowing());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
		// Back from the accessibility settings (request code 1): the not-enabled dialog.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
		Dialog notEnabled = ShadowDialog.getLatestDialog();
		// A second dialog must be showing, not the first one that was closed.
		assertTrue(notEnabled != dialog && notEnabled.isShowing());
		notEnabled.findViewById(R.id.cancel).performClick();
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		// Row 1 was unchecked above, so com.a is the only checked app and its details page is the
		// only one opened.
		assertEquals("package:com.a", details.getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With no app checked nothing opens; a toast says so.
		row(0).findViewById(R.id.app_check).performClick();
		AdvancedSavingFragment.launchSettingsForSelected(fragment);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("No app is checked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void returnFromSettingsStoresTotalAndCompletes() throws InterruptedException {
		openWithTwoApps();
		// Set after open, so the return adds to 10: 10 plus the 26 shown gives the 36 asserted
		// below.
		prefs("battery_prefs").edit().putInt("add_advanced_time", 10).commit();
		AdvancedSavingFragment.launchSettingsForSelected(fragment);
		Intent details = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.complete).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.advanced_content).getVisibility());
		assertEquals(36, prefs("battery_prefs").getInt("add_advanced_time", 0));
		assertTrue(prefs("feature_prefs").getBoolean("advanced_time", false));
		idle(800);
		assertEquals(1f, activity.findViewById(R.id.complete_icon).getAlpha(), 0f);
		// The flow has ended: the circle no longer turns.
		View circle = activity.findViewById(R.id.circle);
		shadowOf(circle).clearWasInvalidated();
		// Three seconds is longer than the one-second pause seen in the first test, so a circle
		// still turning would have redrawn.
		idle(3000);
		assertFalse(shadowOf(circle).wasInvalidated());
		// A second result is not counted again.
		shadowOf(activity).receiveResult(details, Activity.RESULT_OK, null);
		assertEquals(36, prefs("battery_prefs").getInt("add_advanced_time", 0));
		activity.findViewById(R.id.back_home).performClick();
		assertTrue(activity.isFinishing());
	}

	private void touch(RecyclerView list, int action, float y) {
		// Down time 0 and the current uptime as event time; x stays at 10 and only y changes
		// between calls.
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
	}

	@Test
	public void pullUpCollapsesHeaderAndPullDownRestoresIt() throws InterruptedException {
		openWithTwoApps();
		RecyclerView list = activity.findViewById(R.id.background_app);
		View icon = activity.findViewById(R.id.iv_top_pc);
		// The icon's height as measured by setup is the baseline for the drag amounts below.
		int full = icon.getMeasuredHeight();
		touch(list, MotionEvent.ACTION_DOWN, 200);
		touch(list, MotionEvent.ACTION_MOVE, 170);
		// Dragging up 30 px, from 200 to 170, shrinks the icon by those same 30 px while the
		// finger is down.
		assertEquals(full - 30, icon.getLayoutParams().height);
		touch(list, MotionEvent.ACTION_UP, 170);
		idle(200);
		// After release the header finishes collapsing on its own within 200 ms, down to height 0.
		assertEquals(0, icon.getLayoutParams().height);
		touch(list, MotionEvent.ACTION_DOWN, 100);
		touch(list, MotionEvent.ACTION_MOVE, 110);
		// This pull goes 10 px past the full height, yet the icon stops at full, so the height is
		// capped there.
		touch(list, MotionEvent.ACTION_MOVE, 100 + full + 10);
		assertEquals(full, icon.getLayoutParams().height);
	}
}
