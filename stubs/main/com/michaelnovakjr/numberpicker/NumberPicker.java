/*
 * Stand-in for the old number-picker widget (com.michaelnovakjr.numberpicker), which no registry
 * serves: a small working replacement, a value between a minus and a plus button, kept in its range.
 */
package com.michaelnovakjr.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final TextView text;
	private int start;
	private int end;
	private int current;
	private OnChangedListener listener;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		text = new TextView(context);
		text.setTextSize(24);
		text.setPadding(24, 0, 24, 0);
		addView(button("-", -1));
		addView(text);
		addView(button("+", 1));
	}

	private Button button(String label, final int step) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int old = current;
				setCurrent(current + step);
				if (listener != null && old != current) {
					listener.onChanged(NumberPicker.this, old, current);
				}
			}
		});
		return button;
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		setCurrent(current);
	}

	public void setCurrent(int value) {
		current = Math.max(start, Math.min(end, value));
		text.setText(String.valueOf(current));
	}

	public int getCurrent() {
		return current;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}
}
