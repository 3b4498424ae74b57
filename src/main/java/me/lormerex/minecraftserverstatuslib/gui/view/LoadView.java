/*
 * A centered text view that, while loading, shows its text in white with a gray row of dots
 * beneath it, stepping to the next frame every 100 ms. Becoming visible calls startLoading and
 * anything else calls stopLoading; detaching also stops. text holds the caption without any frame,
 * and renderFrame rebuilds the shown text from text, loading and frame. frameTicker reposts itself
 * through handler only while loading is true.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.gui.util.ChatColor;
import me.lormerex.minecraftserverstatuslib.gui.util.ChatFormatter;
import me.lormerex.minecraftserverstatuslib.gui.util.FontHelper;

public final class LoadView extends TextView {
	/**
	 * Index 4 equals index 0 and the ticker wraps from 4 to 0, so the sequence is 0,1,2,3,4,0 and
	 * the left position stays lit for two ticks, 200 ms.
	 */
	static final String[] FRAMES = new String[] {
		"O o o",
		"o O o",
		"o o O",
		"o O o",
		"O o o"
	};

	private String text;
	boolean loading;
	int frame;
	Handler handler;

	/**
	 * Advances and reposts only while loading; a run after loading ends still renders once,
	 * showing the plain text.
	 */
	private final Runnable frameTicker = new Runnable() {
		@Override
		public void run() {
			if (loading) {
				if (++frame >= FRAMES.length)
					frame = 0;
				handler.postDelayed(this, 100);
			}
			renderFrame();
		}
	};

	public LoadView(Context context) {
		super(context);
		init();
	}
	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public LoadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	private void init() {
		FontHelper.applyFont(this);
		setGravity(Gravity.CENTER);
		setLineSpacing(0.0f, 1.3f);
	}
	/**
	 * Cuts text at the first occurrence of any frame string and trims, so a caption read back from
	 * getText after an earlier run loses its old dots.
	 */
	final void renderFrame() {
		// strip a previously appended animation frame
		for (String frameText : FRAMES) {
			int idx = text.indexOf(frameText);
			if (idx != -1)
				text = text.substring(0, idx).trim();
		}
		if (loading) {
			String loadingText = ChatColor.WHITE + text + ChatColor.NEW_LINE;
			loadingText += ChatColor.GRAY + FRAMES[frame];
			setText(ChatFormatter.toSpanned(loadingText));
		} else
			setText(text);
	}
	public void startLoading() {
		if (handler == null)
			handler = new Handler();
		loading = true;
		frame = 0;
		text = getText().toString();
		renderFrame();
		// Removing before posting keeps repeated starts from running two tickers, which would
		// double the speed.
		handler.removeCallbacks(frameTicker);
		handler.postDelayed(frameTicker, 100);
	}
	public void stopLoading() {
		if (handler != null)
			handler.removeCallbacks(frameTicker);
		loading = false;
		// The ticker's final run was removed above, so the plain text is rendered here.
		if (text != null)
			renderFrame();
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Attaching again reports the visibility, which starts the animation again.
		stopLoading();
	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE)
			startLoading();
		else
			stopLoading();
	}
}
