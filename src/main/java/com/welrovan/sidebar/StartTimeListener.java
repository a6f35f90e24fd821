package com.welrovan.sidebar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

/** Stores the picked start time as "H:mm" and shows it in its row. */
public class StartTimeListener implements TimePickerDialog.OnTimeSetListener {

    private final EyeProtectionActivity activity;

    public StartTimeListener(EyeProtectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = String.format(Locale.US, "%d:%02d", hourOfDay, minute);
        EyeProtectionPrefs.setStartTime(activity, time);
        activity.turnOnTimeView.setSummary(time);
    }
}
