/*
 * Date field built on EditText that blocks keyboard editing and opens a DatePickerDialog when it
 * gains focus, when it is touched, or on the center or enter key. The dialog starts from the
 * field's current yyyy-MM-dd text, or from today when that text does not parse. A chosen date is
 * written back in the same format, and cancelling the dialog clears the field.
 */
package com.fenbenix.cgt.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日历控件
 * 直接继承于EditText，使用android自带的DatePickerDialog来选择日期
 */
public class DateFieldText extends EditText{

	public DateFieldText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DateFieldText(Context context) {
		super(context);
	}
	public DateFieldText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		createView();
		super.onFinishInflate();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 23 and 66 are KeyEvent.KEYCODE_DPAD_CENTER and KEYCODE_ENTER.
		if( keyCode == 23 || keyCode == 66 ){
			showDateSelectDialog();
			return true;
		}
		// Printing keys, delete, cut and paste are consumed so the text can only change through
		// the dialog; all other keys, such as navigation, still reach EditText.
		if( event.isPrintingKey() || keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL
				|| keyCode == KeyEvent.KEYCODE_CUT || keyCode == KeyEvent.KEYCODE_PASTE ){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		if( focused ){
			showDateSelectDialog();
		}
	}
    @SuppressWarnings("deprecation")
	@Override  
    public boolean onTouchEvent(MotionEvent event) {  
        switch (event.getAction()) {  
        case MotionEvent.ACTION_DOWN: {  
            showDateSelectDialog();
        }  
        }   
          
        // Every touch event is consumed, so only ACTION_DOWN has an effect and EditText never
        // handles the touch itself.
        return true;  
    }  
    
	private void createView(){
		// The field does not take focus from a touch, so touches open the dialog only through
		// onTouchEvent.
		setFocusableInTouchMode(false);
	}

	private DatePickerDialog dialog;
	private final String dateFormatParrent = "yyyy-MM-dd";
	
	@SuppressWarnings({ "deprecation" })
	private void showDateSelectDialog(){
		String dateString = getText().toString();

		SimpleDateFormat df = new SimpleDateFormat(dateFormatParrent);
		Date date = new Date();
		try {
			date = df.parse(dateString);
		} catch (Exception e) {
			// keep today's date when the text is empty or not a valid date
		}

		dialog = new DatePickerDialog(getContext(),new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// The picker passes the full year and a zero-based month, while this Date
				// constructor expects the year minus 1900; the initial values passed to the picker
				// add 1900 back for the same reason.
				Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
				SimpleDateFormat df = new SimpleDateFormat(dateFormatParrent);

				String dateString = df.format(date);
				setText(dateString);
			}
		}, date.getYear() + 1900, date.getMonth(), date.getDate());
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling erases any date that was already in the field.
				setText("");
			}
		});
		dialog.show();
	}
	
}
