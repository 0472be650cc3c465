/*
 * Shows a dialog with a date picker above a 24-hour time picker, both seeded by parsing
 * initDateTime with FORMAT. Pressing the positive button formats the picked moment with the same
 * FORMAT and writes it into the given EditText; the negative button only closes the dialog. The
 * pickers are kept in fields so the button's callback can read them, and each showPicker call
 * replaces them with new ones.
 */
package com.beldavia.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date and time picker dialog. It starts at initDateTime ("yyyy年MM月dd日 HH:mm") and writes the
 * picked moment into the input in the same form.
 */
public class DateTimePickDialogUtil {
    private static final String FORMAT = "yyyy年MM月dd日 HH:mm";

    private Activity activity;
    private String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    public AlertDialog showPicker(final EditText input) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If initDateTime does not match FORMAT, the exception is only printed, and the
            // calendar keeps the current time, so the pickers start at now.
            calendar.setTime(new SimpleDateFormat(FORMAT).parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(activity);
        // Calendar.MONTH and DatePicker both count months from 0, so the value passes through
        // unchanged. No change listener is attached.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The input is written only on the positive button, and it is written in
                        // FORMAT, so the text can seed a later dialog.
                        input.setText(getPickedDateTime());
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        dialog.show();
        return dialog;
    }

    private String getPickedDateTime() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0, and FORMAT drops them anyway. For example, month index 2 comes out
        // as 03 under MM, and hour 9 as 09 under HH.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return new SimpleDateFormat(FORMAT).format(calendar.getTime());
    }
}
