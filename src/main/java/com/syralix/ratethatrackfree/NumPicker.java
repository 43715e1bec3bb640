package com.syralix.ratethatrackfree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A digit wheel of the game screen: the increment and decrement buttons step the current value
 * within [start, end], wrapping at both ends, and the field shows it.
 */
public class NumPicker extends LinearLayout implements View.OnClickListener {
	/**
	 * mStart, mEnd and mCurrent are set only through setRange, so a picker shows nothing
	 * meaningful until setRange has run.
	 */
	private final TextView mText;
	private String[] mDisplayedValues;
	private int mStart;
	private int mEnd;
	private int mCurrent;

	public NumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.number_picker, this, true);

		findViewById(R.id.increment).setOnClickListener(this);
		findViewById(R.id.decrement).setOnClickListener(this);
		mText = (TextView) findViewById(R.id.timepicker_input);
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/**
	 * Where displayedValues are given, the field shows displayedValues[current - start] instead of
	 * the number.
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		mDisplayedValues = displayedValues;
		mStart = start;
		mEnd = end;
		// setRange drops any earlier value and shows start, so with labels the field shows
		// displayedValues[0].
		setCurrent(start);
	}

	public void setFieldFocusable(boolean focusable) {
		mText.setFocusable(focusable);
	}

	public int getCurrent() {
		return mCurrent;
	}

	/**
	 * The value is not checked against [start, end]; with labels it must stay in range or the
	 * array index fails.
	 */
	public void setCurrent(int current) {
		mCurrent = current;
		if (mDisplayedValues == null) {
			mText.setText(Integer.toString(mCurrent));
		} else {
			// displayedValues needs end - start + 1 entries; for 0..7 eight labels, and 7 shows
			// the eighth label.
			mText.setText(mDisplayedValues[mCurrent - mStart]);
		}
	}

	@Override
	public void onClick(View v) {
		int next = mCurrent + (v.getId() == R.id.increment ? 1 : -1);
		// Wraps both ways: for 0..9, 9 + 1 gives 0 and 0 - 1 gives 9.
		if (next > mEnd) {
			next = mStart;
		} else if (next < mStart) {
			next = mEnd;
		}
		setCurrent(next);
	}
}
