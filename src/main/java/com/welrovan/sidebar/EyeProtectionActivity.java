/*
 * Screen that turns a colour-filter overlay on and off, sets how strong its tint is and how much
 * it dims, and sets an optional daily time window. Switch, seek-bar and time-row callbacks all
 * arrive at this activity. Each path that could show the overlay first runs a popup-window
 * permission check (only when Build.BRAND matches the checked brand) and a draw-over-apps check.
 * When either is missing, it opens a dialog and unchecks the switch. onCreate picks one of two
 * overlay singletons, and every later show, hide or setter call branches on xiaomiMode to reach
 * that one.
 */
package com.welrovan.sidebar;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.welrovan.sidebar.utils.SystemUiUtils;
import com.welrovan.sidebar.view.ColorFilterOverlay;
import com.welrovan.sidebar.view.SwitchView;
import com.welrovan.sidebar.view.XiaomiColorFilterOverlay;
import com.tencent.mmkv.MMKV;

import common.helper.permission.OverlayPermissionUtil;
import common.helper.prefs.NoActionPrefsEditor;

import java.util.Calendar;

import launcher.launcher.note.R;

public class EyeProtectionActivity extends AppCompatActivity
    implements SwitchView.OnSwitchClickListener, SeekBar.OnSeekBarChangeListener,
        CompoundButton.OnCheckedChangeListener {
  /**
   * Package-private so the static helpers at the end of the class can reach them through an
   * activity reference.
   */
  SwitchMaterial eyeProtectionSwitch, timingSwitch;
  SwitchView turnOnTimeView, endTimeView;
  private SeekBar protectionSeekBar, brightnessSeekBar;
  /**
   * After onCreate exactly one of colorOverlay and xiaomiOverlay is non-null. xiaomiMode says
   * which one, and every overlay call must branch on it.
   */
  private ColorFilterOverlay colorOverlay;
  private XiaomiColorFilterOverlay xiaomiOverlay;
  private boolean xiaomiMode;

  /**
   * Mirrors the main switch. The onCheckedChanged branch and the permission dialog's dismiss
   * listener both update it.
   */
  private boolean protectionEnabled = false;

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // This also runs for programmatic setChecked calls that change the state, including the one in
    // onCreate and the resets below. So unchecking a switch here re-enters this method with false.
    if (buttonView == eyeProtectionSwitch) {
      protectionEnabled = eyeProtectionSwitch.isChecked();
      // Permission gates run only when turning on. Turning off always goes ahead, so the overlay
      // can be hidden without any permission.
      if (protectionEnabled
              && TextUtils.equals("Xiaomi", Build.BRAND)
              && (SystemUiUtils.getMiuiVersion() > 8 || SystemUiUtils.needsOverlayPermission)
              && !SystemUiUtils.hasPopupWindowPermission(
              this)) {
        showXiaomiPermissionDialog();
        // Unchecking re-enters this method with false, which stores "off", hides the overlay and
        // broadcasts. The return skips the rest of the current pass.
        eyeProtectionSwitch.setChecked(false);
        return;
      }
      if (protectionEnabled && SystemUiUtils.needsOverlayPermission
          && !OverlayPermissionUtil.canDrawOverlays(this)) {
        showOverlayPermissionDialog();
        eyeProtectionSwitch.setChecked(false);
        return;
      }
      // Stored before the overlay changes, so the stored state follows the switch even if showing
      // the overlay fails.
      EyeProtectionPrefs.setProtectionEnabled(this, protectionEnabled);
      if (protectionEnabled) {
        // Turning on enables again the controls that a dismissed permission dialog disabled.
        setControlsEnabled(this, true);
        if (xiaomiMode) {
          xiaomiOverlay.show();
        } else {
          colorOverlay.enable();
        }
      } else {
        if (xiaomiMode) {
          xiaomiOverlay.hide();
        } else {
          colorOverlay.hide();
        }
      }
      // Broadcast limited to this app's package. The sidebar container registers for this action
      // so its tools view can follow the new state.
      final Intent intent = new Intent();
      intent.setAction("action_update_tools_view_eye_protection");
      intent.putExtra("eyeProtection", protectionEnabled);
      intent.setPackage(getPackageName());
      sendBroadcast(intent);
    } else if (buttonView == timingSwitch) {
      // Same two permission gates as the main switch. When either fails, the timing switch is
      // unchecked and nothing is stored.
      boolean checked = timingSwitch.isChecked();

      if (checked
              && TextUtils.equals("Xiaomi", Build.BRAND)
              && (SystemUiUtils.getMiuiVersion() > 8 || SystemUiUtils.needsOverlayPermission)
              && !SystemUiUtils.hasPopupWindowPermission(
              this)) {
        showXiaomiPermissionDialog();
        timingSwitch.setChecked(false);
        return;
      }

      if (checked && SystemUiUtils.needsOverlayPermission
          && !OverlayPermissionUtil.canDrawOverlays(this)) {
        showOverlayPermissionDialog();
        timingSwitch.setChecked(false);
        return;
      }
      // The timing flag goes straight to the default MMKV instance and is committed at once.
      MMKV prefs = MMKV.defaultMMKV();
      prefs.putBoolean("pref_protection_timing", checked);
      prefs.commit();
      // The filter is shown only inside the window, where the main switch is turned on below.
      if (checked && isInProtectionPeriod()) {
        if (xiaomiMode) {
          xiaomiOverlay.show();
        } else {
          colorOverlay.enabled = true;
          colorOverlay.show();
        }
      }

      // Checking the main switch runs the branch above, which stores protection as enabled and
      // broadcasts. Outside the window nothing changes yet, and turning timing off leaves the main
      // switch and overlay as they are.
      if (checked && isInProtectionPeriod()) {
        eyeProtectionSwitch.setChecked(true);
      }
    }
  }

  // True when the current time lies between the start and end time (the end may fall on the next day).
  final boolean isInProtectionPeriod() {
    // Both stored times are "HH:mm" strings parsed with Integer.valueOf. The current time is taken
    // from the default Calendar at minute precision.
    String startTimeStr = EyeProtectionPrefs.getStartTime(this);
    String endTimeStr = EyeProtectionPrefs.getEndTime(this);
    Calendar now = Calendar.getInstance();
    int hour = now.get(Calendar.HOUR_OF_DAY);
    int minute = now.get(Calendar.MINUTE);
    String[] today = startTimeStr.split(":");
    int todayHour = Integer.valueOf(today[0]);
    int todayMinute = Integer.valueOf(today[1]);
    String[] tomorrow = endTimeStr.split(":");
    int tomorrowHour = Integer.valueOf(tomorrow[0]);
    int tomorrowMinute = Integer.valueOf(tomorrow[1]);

    // isTimeAfter(a, b) is true when b is strictly later than a, so this asks whether the end is
    // later than the start, which makes a same-day window. For 08:00–18:00 at 12:00, the start is
    // not later than now and the end is, so the result is true. At 18:00 the end is no longer
    // later, so the result is false.
    if (isTimeAfter(todayHour, todayMinute, tomorrowHour, tomorrowMinute)) {
      if (isTimeAfter(hour, minute, todayHour, todayMinute)) {
        return false;
      }
      if (!isTimeAfter(hour, minute, tomorrowHour, tomorrowMinute)) {
        return false;
      }
    } else if (todayHour == tomorrowHour && todayMinute == tomorrowMinute) {
      return false;
    } else {
      // Overnight window, e.g. 22:00–07:00. The result is false only when now is before the start
      // and at or after the end. At 12:00 both hold, so false. At 23:00 or 06:00 one fails, so
      // true.
      if (isTimeAfter(hour, minute, todayHour, todayMinute)) {
        if (!isTimeAfter(hour, minute, tomorrowHour, tomorrowMinute)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * Compares hours first, then minutes, and equal times give false. For example, (10,30) against
   * (10,45) gives true, and (11,0) against (10,59) gives false.
   */
  private boolean isTimeAfter(int t1hour, int t1minute, int t2hour, int t2minute) {
    if (t2hour > t1hour) {
      return true;
    }
    return t1hour == t2hour && t2minute > t1minute;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.eye_protection_mode);
    eyeProtectionSwitch = findViewById(R.id.eye_protection_switch);
    eyeProtectionSwitch.setOnCheckedChangeListener(this);
    timingSwitch = findViewById(R.id.eye_protection_timing_switch);
    timingSwitch.setOnCheckedChangeListener(this);
    turnOnTimeView = findViewById(R.id.eye_turn_on_time);
    turnOnTimeView.setListener(this, turnOnTimeView.getId());
    endTimeView = findViewById(R.id.eye_end_time);
    endTimeView.setListener(this, endTimeView.getId());
    protectionSeekBar = findViewById(R.id.eye_protection_seekBar);
    brightnessSeekBar = findViewById(R.id.eye_protection_brightness_seekBar);
    protectionSeekBar.setOnSeekBarChangeListener(this);
    brightnessSeekBar.setOnSeekBarChangeListener(this);

    // Chosen once per activity: the alternate overlay only for that brand at version 8 below API
    // 25, and the generic overlay everywhere else.
    if (TextUtils.equals("Xiaomi", Build.BRAND)
            && SystemUiUtils.getMiuiVersion() == 8
            && Build.VERSION.SDK_INT < 25) {
      xiaomiOverlay = XiaomiColorFilterOverlay.getInstance(this);
      colorOverlay = null;
      xiaomiMode = true;
    } else {
      colorOverlay = ColorFilterOverlay.getInstance(this);
      xiaomiOverlay = null;
      xiaomiMode = false;
    }

    // The start-time row hides its own switch widget and acts only as a clickable setting.
    turnOnTimeView.setSwitchVisible(false);

    int backgroundColor = EyeProtectionPrefs.getColor(this);
    // The stored colour is 0–255 and the bar is 0–100, rounded: 128 * 100 / 255 gives 50. Going
    // back, 50 gives 127, which again shows as 50, so a reload keeps the value.
    int progress = Math.round(backgroundColor * 100 / 255f);
    // setProgress calls onProgressChanged when the value changes, which writes the value derived
    // from the bar back to preferences and pushes it to the overlay.
    protectionSeekBar.setProgress(progress);

    float backgroundBrightness = EyeProtectionPrefs.getBrightness(this);
    // Brightness is stored as an alpha and the bar shows its inverse, e.g. a stored 0.7 shows as
    // 30.
    brightnessSeekBar.setProgress(Math.round((1 - backgroundBrightness) * 100));

    boolean protectionEnabled = EyeProtectionPrefs.isProtectionEnabled(this);
    // A stored "on" fires onCheckedChanged here, which reruns the permission checks and shows the
    // overlay again.
    this.eyeProtectionSwitch.setChecked(protectionEnabled);
    this.protectionEnabled = protectionEnabled;

    boolean timingEnabled = EyeProtectionPrefs.isTimingEnabled(this);
    this.timingSwitch.setChecked(timingEnabled);

    String turnOn = EyeProtectionPrefs.getStartTime(this);
    turnOnTimeView.setSummary(turnOn);

    String end = EyeProtectionPrefs.getEndTime(this);
    endTimeView.setSummary(end);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(getResources().getString(R.string.eye_protection_mode));
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(false);
      // Looks up the platform's up-button view by id and swaps in the app's back icon with 17dp
      // side padding. If the view is absent, findViewById returns null and the exception from the
      // calls below is swallowed, leaving the default icon.
      int upId = Resources.getSystem().getIdentifier("up", "id", "android");
      if (upId > 0) {
        try {
          ImageView up = getWindow().findViewById(upId);
          up.setImageResource(R.drawable.back);
          up.setPadding(
                  SystemUiUtils.dpToPx(17, getResources().getDisplayMetrics()),
                  0,
                  SystemUiUtils.dpToPx(17, getResources().getDisplayMetrics()),
                  0);
        } catch (Exception e) {
        }
      }
      actionBar.setElevation(0);
    }

    // Tints the status bar and the action bar with the same background colour, so the top area
    // reads as one band.
    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      int statusBarColor =
          ContextCompat.getColor(this, R.color.eye_protection_bg_color);
      SystemUiUtils.tintStatusBar(getWindow(), statusBarColor, ab.getHeight());
      ab.setBackgroundDrawable(
          new ColorDrawable(
              ContextCompat.getColor(this, R.color.eye_protection_bg_color)));
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Closes the screen on the home arrow, then still falls through to the default handling.
      this.finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // fromUser is ignored, so changes made in code also write preferences. The tint maps 0–100 to
    // 0–255 by truncation: 40 gives (int) (255 * 0.4) = 102.
    if (seekBar == protectionSeekBar) {
      float alpha = (float) progress / 100;
      int newColor = (int) (255 * alpha);
      NoActionPrefsEditor.getInstance(this).putInt(NoActionPrefsEditor.getPrefName(this),
          "pref_eye_protection_color", newColor);
      if (xiaomiMode) {
        xiaomiOverlay.setColor(newColor);
      } else {
        colorOverlay.setColor(newColor);
      }
    } else if (seekBar == brightnessSeekBar) {
      // Inverse mapping with a floor. A value of 30 gives 0.7, while anything above 91 clamps to
      // 0.09 (95 gives 0.05, stored as 0.09), and a reload then shows 91.
      float alpha = Math.max(0.09f, 1f * (100 - progress) / 100);
      NoActionPrefsEditor.getInstance(this).putFloat(NoActionPrefsEditor.getPrefName(this),
          "pref_eye_protection_brightness", alpha);
      if (xiaomiMode) {
        xiaomiOverlay.setBrightness(alpha);
      } else {
        colorOverlay.setBrightness(alpha);
      }
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {}

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {}

  private void showOverlayPermissionDialog() {
    int dialogTheme;
    // Reads the dialog theme from the current theme's attribute. A result of -1 means the
    // attribute is unset, so the Material alert theme is used instead. The TypedArray is recycled
    // once the id has been read.
    TypedArray ta = getTheme().obtainStyledAttributes(ThemeAttrs.DIALOG_THEME_ATTRS);
    int index = ta.getIndex(0);
    dialogTheme = ta.getResourceId(index, -1);
    if (dialogTheme == -1) {
      dialogTheme = R.style.Theme_MaterialComponents_DayNight_Dialog_Alert;
    }
    ta.recycle();
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, dialogTheme);
    builder.setTitle(R.string.notice)
        .setMessage(R.string.request_draw_over_app);

    // Opens the system overlay settings for this package. There is no negative button, so
    // dismissing only closes the dialog.
    builder.setPositiveButton(
        R.string.got_it,
        (dialog, which) -> {
          startActivity(
              new Intent(
                  Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                  Uri.parse("package:" + getPackageName())));
        });
    // Rounds the corners only when the builder's background is a MaterialShapeDrawable.
    Drawable drawable = builder.getBackground();
    if (drawable instanceof MaterialShapeDrawable) {
      MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) drawable;
      shapeDrawable.setCornerSize(getResources().getDimension(R.dimen.card_radius_bg));
    }
    builder.show();
  }

  private void showXiaomiPermissionDialog() {
    // A one-element array lets the button lambda set a flag that the dismiss listener reads later.
    // The button's click handler runs before the dialog dismisses, both on the main thread.
    final boolean[] granted = {false};
    int dialogTheme;
    TypedArray ta = getTheme().obtainStyledAttributes(ThemeAttrs.DIALOG_THEME_ATTRS);
    dialogTheme = ta.getResourceId(0, -1);
    if (dialogTheme == -1) {
      dialogTheme = R.style.Theme_MaterialComponents_DayNight_Dialog_Alert;
    }
    ta.recycle();
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, dialogTheme);
    builder.setTitle(R.string.notice)
        .setMessage(R.string.set_popup_window_perm_on_xiaomi_text);

    builder.setPositiveButton(
        R.string.got_it,
        (dialog, which) -> {
          startActivity(
              new Intent(
                  Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                  Uri.parse("package:" + getPackageName())));
          granted[0] = true;
        });
    builder.setOnDismissListener(
        new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // Closing the dialog any other way, with the main switch still on, turns protection
            // off. It stores the change, greys out the controls and hides the overlay.
            if (!granted[0]) {
              protectionEnabled = eyeProtectionSwitch.isChecked();
              if (protectionEnabled) {
                protectionEnabled = false;
                eyeProtectionSwitch.setChecked(protectionEnabled);
                EyeProtectionPrefs.setProtectionEnabled(EyeProtectionActivity.this, protectionEnabled);
                setControlsEnabled(EyeProtectionActivity.this, protectionEnabled);
                applyOverlayOff(EyeProtectionActivity.this);
              }
            }
          }
        });
    Drawable drawable = builder.getBackground();
    if (drawable instanceof MaterialShapeDrawable) {
      MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) drawable;
      shapeDrawable.setCornerSize(getResources().getDimension(R.dimen.card_radius_bg));
    }
    builder.show();
  }

  public void onTimeSettingClick(View v, int id) {
    // One listener serves every SwitchView, and clicks carrying the two switch ids are ignored.
    if (id == R.id.eye_protection_switch || id == R.id.eye_protection_timing_switch) {
      return;
    }

    // Both time rows run the same permission gates as the switches before opening a picker.
    if (id == R.id.eye_turn_on_time) {
      if (TextUtils.equals("Xiaomi", Build.BRAND)
              && (SystemUiUtils.getMiuiVersion() > 8 || SystemUiUtils.needsOverlayPermission)
              && !SystemUiUtils.hasPopupWindowPermission(
              this)) {
        showXiaomiPermissionDialog();
        return;
      }

      if (SystemUiUtils.needsOverlayPermission && !OverlayPermissionUtil.canDrawOverlays(this)) {
        showOverlayPermissionDialog();
        return;
      }

      // Seeds a 24-hour picker with the stored start time and passes the chosen time to
      // StartTimeListener.
      String turnOn = EyeProtectionPrefs.getStartTime(this);
      String[] hourAndMinutes = turnOn.split(":");
      int hour = Integer.valueOf(hourAndMinutes[0]);
      int minutes = Integer.valueOf(hourAndMinutes[1]);
      TimePickerDialog timePickerDialog =
              new TimePickerDialog(
                      this,
                      new StartTimeListener(this),
                      hour,
                      minutes,
                      true);
      timePickerDialog.show();
    } else if (id == R.id.eye_end_time) {
      if (TextUtils.equals("Xiaomi", Build.BRAND)
              && (SystemUiUtils.getMiuiVersion() > 8 || SystemUiUtils.needsOverlayPermission)
              && !SystemUiUtils.hasPopupWindowPermission(
              this)) {
        showXiaomiPermissionDialog();
        return;
      }

      if (SystemUiUtils.needsOverlayPermission && !OverlayPermissionUtil.canDrawOverlays(this)) {
        showOverlayPermissionDialog();
        return;
      }

      // Same as the start row, but seeded from the stored end time and answered by
      // EndTimeListener.
      String end = EyeProtectionPrefs.getEndTime(this);
      String[] hourAndMinutes = end.split(":");
      int hour = Integer.valueOf(hourAndMinutes[0]);
      int minutes = Integer.valueOf(hourAndMinutes[1]);
      TimePickerDialog timePickerDialog =
              new TimePickerDialog(
                      this,
                      new EndTimeListener(this),
                      hour,
                      minutes,
                      true);
      timePickerDialog.show();
    }
  }

  /**
   * Greys out every control except the main switch, which stays usable so protection can be turned
   * back on.
   */
  static void setControlsEnabled(EyeProtectionActivity activity, boolean enabled) {
    activity.timingSwitch.setEnabled(enabled);
    activity.turnOnTimeView.setItemEnabled(enabled);
    activity.endTimeView.setItemEnabled(enabled);
    activity.protectionSeekBar.setEnabled(enabled);
    activity.brightnessSeekBar.setEnabled(enabled);
  }

  /**
   * For the generic overlay, sets the enabled flag before show, as the timing branch does. The
   * alternate overlay calls show alone.
   */
  static void applyOverlayOn(EyeProtectionActivity activity) {
    if (activity.xiaomiMode) {
      activity.xiaomiOverlay.show();
    } else {
      ColorFilterOverlay overlay = activity.colorOverlay;
      overlay.enabled = true;
      overlay.show();
    }
  }

  /**
   * Hides whichever overlay this activity picked in onCreate.
   */
  static void applyOverlayOff(EyeProtectionActivity activity) {
    if (activity.xiaomiMode) {
      activity.xiaomiOverlay.hide();
    } else {
      activity.colorOverlay.hide();
    }
  }
}
