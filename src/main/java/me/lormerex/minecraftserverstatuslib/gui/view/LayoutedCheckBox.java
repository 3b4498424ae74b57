/*
 * A checkbox that remembers its line spacing multiplier and calls a single OnLayoutListener after
 * every layout pass. Setting another listener replaces the previous one, and null stops the calls.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public final class LayoutedCheckBox extends AppCompatCheckBox {
	private float lineSpacingMultiplier = 1.0f;
	private OnLayoutListener layoutListener;

	public LayoutedCheckBox(Context context) {
		super(context);
	}
	public LayoutedCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public LayoutedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	@Override
	public float getLineSpacingMultiplier() {
		// Returns the multiplier last given to setLineSpacing, or 1.0 if it was never called.
		return lineSpacingMultiplier;
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super.onLayout, so the listener sees the final size and position.
		if (layoutListener != null)
			layoutListener.onLayout(this);
	}
	@Override
	public void setLineSpacing(float add, float mult) {
		lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}
	public void setOnLayoutListener(OnLayoutListener listener) {
		layoutListener = listener;
	}
}
