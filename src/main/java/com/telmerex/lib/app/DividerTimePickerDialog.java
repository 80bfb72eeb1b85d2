/*
 * Shows a TimePicker in a CustomDialog with a single done button, and recolors the picker's wheel
 * dividers through reflection on NumberPicker's private mSelectionDivider field. The chosen time
 * goes to the OnTimeSetListener from onStop, not from the button. The button only dismisses, so
 * any dismissal that stops the dialog reports the time. Hour, minute and 24-hour mode are saved to
 * and restored from the instance-state Bundle.
 */
package com.telmerex.lib.app;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.telmerex.lib.R;
import com.telmerex.lib.LibConfig;

import com.telmerex.lib.log.FileLogger;

import java.lang.reflect.Field;

/**
 * A simple dialog containing an {@link android.widget.TimePicker}.
 */
public final class DividerTimePickerDialog extends CustomDialog implements
		DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {

	private static final String TAG = LibConfig.logTagPrefix
			+ "MyTimePickerDialog";

	private final TimePicker timePicker;
	private final TimePickerDialog.OnTimeSetListener listener;
	/**
	 * These keep the constructor's values only; the reported time is always read back from
	 * timePicker.
	 */
	int hour;
	int minute;
	boolean is24Hour;

	public DividerTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView) {
		this(context, callBack, hourOfDay, minute, is24HourView, (byte)0);
	}

	private DividerTimePickerDialog(Context context,
			TimePickerDialog.OnTimeSetListener callBack, int hourOfDay,
			int minute, boolean is24HourView, byte pad) {
		super(context);
		this.listener = callBack;
		this.hour = hourOfDay;
		this.minute = minute;
		this.is24Hour = is24HourView;

		CustomDialogBuilder builder = new CustomDialogBuilder(context)
				.setTitle(R.string.time_picker_dialog_title)
				.setPositiveButton(R.string.date_time_done, this);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.time_picker_dialog, null);
		builder.setView(view);
		builder.apply(this);

		// The picker is looked up in the view inflated above, after apply has configured the
		// dialog.
		timePicker = (TimePicker) view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(is24HourView);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(this);
		
		// The walk expects the picker's first child to be a container holding a row of
		// NumberPickers and possibly a lone picker. Any cast failure, null child or reflection
		// error lands in the catch and leaves the default dividers.
		try {
			ViewGroup timePickerDelegate = (ViewGroup) timePicker.getChildAt(0);
			View singleNPRow;
			ViewGroup doubleNPRow = (ViewGroup) timePickerDelegate.getChildAt(0);
			ColorDrawable gray = new ColorDrawable(getContext().getResources().getColor(R.color.telmerex_divider));
			
			// If child 0 is itself a picker, the row of pickers is taken from child 1 instead.
			if (doubleNPRow instanceof NumberPicker) { // the first child may already be a picker
				doubleNPRow = (ViewGroup) timePickerDelegate.getChildAt(1);
			}
			int childCnt = doubleNPRow.getChildCount();
			for (int i=0; i<childCnt; i++) {
				View npChild = doubleNPRow.getChildAt(i);
				if (npChild instanceof NumberPicker) {
					setDividerDrawable(npChild, gray);
				}
			}
			// get single num picker row
			singleNPRow = timePickerDelegate.getChildAt(1);
			// Covers layouts where child 1 is a single picker rather than a row.
			if (singleNPRow instanceof NumberPicker) {
				setDividerDrawable(singleNPRow, gray);
			}
		} catch (Exception e) {
			FileLogger.warn(TAG, "Couldn't change divider drawable", e);
		}
	}

	private static void setDividerDrawable(View view, Drawable divider) 
			throws IllegalAccessException, NoSuchFieldException {
		if (LibConfig.tracing) {
			Log.d(TAG, "Updating divider drawable: " + view);
		}
		
		Class<?> clazz = view.getClass();

		// getDeclaredField searches only the runtime class itself, so a NumberPicker subclass
		// throws NoSuchFieldException, which the constructor's catch logs.
		Field f = clazz.getDeclaredField("mSelectionDivider");
		f.setAccessible(true);
		f.set(view, divider);
	}

	/**
	 * Nothing is done here; the time is read from the picker when it is reported.
	 */
	@Override
	public final void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
	}

	private void notifyTimeSet() {
		if (listener != null) {
			// Clearing focus first ends any edit in progress in a wheel before the current hour
			// and minute are read.
			timePicker.clearFocus();
			listener.onTimeSet(timePicker, timePicker.getCurrentHour(),
					timePicker.getCurrentMinute());
		}
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// dismiss() stops the dialog, and onStop reports the time.
		dismiss();
	}

	@Override
	public final void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keys match those written in onSaveInstanceState; a missing key gives 0 or false.
		int hourOfDay = savedInstanceState.getInt("hour");
		int minute = savedInstanceState.getInt("minute");
		timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
	}

	@Override
	public final Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("hour", timePicker.getCurrentHour());
		state.putInt("minute", timePicker.getCurrentMinute());
		state.putBoolean("is24hour", timePicker.is24HourView());
		return state;
	}

	@Override
	protected final void onStop() {
		// Reports before the superclass stop runs, so the listener sees the picker while the
		// dialog is still intact.
		notifyTimeSet();
		super.onStop();
	}

}
