package com.welrovan.sidebar;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Locale;

/** Stores the picked end time as "H:mm" and shows it in its row. */
public class EndTimeListener implements TimePickerDialog.OnTimeSetListener {

    private final EyeProtectionActivity activity;

    public EndTimeListener(EyeProtectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String time = String.format(Locale.US, "%d:%02d", hourOfDay, minute);
        EyeProtectionPrefs.setEndTime(activity, time);
        activity.endTimeView.setSummary(time);
    }
}
