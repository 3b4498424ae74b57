/*
 * Shows the last Spanned text passed to setText cut at a word boundary and ended with an ellipsis,
 * so that it fits a line limit. The limit is maxLines, or, when maxLines is Integer.MAX_VALUE, the
 * number of whole lines that fit in the view's height. Setters and size changes only set
 * pendingUpdate, and onDraw then runs updateEllipsis. Listeners are told whenever the text
 * switches between cut and uncut. The settingText flag keeps the shortened text from replacing
 * fullText.
 */
package me.lormerex.minecraftserverstatuslib.gui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class EllipsizingTextView extends TextView {
	private static final Spanned ELLIPSIS = new SpannedString("\u2026");

	/**
	 * Called in the order they were added, and only when the ellipsized state flips.
	 */
	private final List<OnEllipsizeListener> listeners = new ArrayList<OnEllipsizeListener>();

	private boolean ellipsized;
	private boolean pendingUpdate;
	/**
	 * True only while updateEllipsis calls setText, so its shortened text is not kept as fullText.
	 */
	private boolean settingText;

	/**
	 * Copies of the setLineSpacing values, passed to every StaticLayout so measured lines match
	 * the drawn ones.
	 */
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;
	/**
	 * Integer.MAX_VALUE means unlimited; getLinesCount then derives the limit from the height.
	 */
	private int maxLines;
	private Spanned fullText;
	
	public EllipsizingTextView(Context context) {
		this(context, null);
	}
	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Goes through super because this class's setEllipsize override ignores every call.
		super.setEllipsize(null);
		TypedArray attributes = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.maxLines });
		// An absent android:maxLines attribute reads as Integer.MAX_VALUE, the unlimited marker.
		setMaxLines(attributes.getInt(0, Integer.MAX_VALUE));
		attributes.recycle();
	}
	/**
	 * Wraps at the view width minus horizontal padding, so results only mean something once the
	 * view has a size.
	 */
	private Layout buildLayout(Spanned text) {
		return new StaticLayout(
			text,
			getPaint(),
			getWidth() - getPaddingLeft() - getPaddingRight(),
			Layout.Alignment.ALIGN_NORMAL,
			lineSpacingMultiplier,
			lineSpacingExtra,
			false /*includepad*/
		);
	}
	private void updateEllipsis() {
		boolean nowEllipsized = false;
		int maxLines = getLinesCount();
		Spanned text = fullText;
		
		Layout layout = buildLayout(text);
		if (layout.getLineCount() > maxLines) {
			// getLineEnd(maxLines - 1) is the character offset just past the last allowed line;
			// with maxLines 2 and four wrapped lines, the text keeps exactly what the first two
			// lines showed.
			text = (Spanned) fullText.subSequence(0, layout.getLineEnd(maxLines - 1));
			// cut words from the end until the text and the ellipsis fit
			while (buildLayout((Spanned) TextUtils.concat(text, ELLIPSIS)).getLineCount() > maxLines) {
				// A trailing space is found first, so "the quick brown " loses only its space, and
				// the next pass drops "brown".
				int lastSpace = text.toString().lastIndexOf(' ');
				// Text without any space is kept as is, even if it plus the ellipsis still needs
				// more lines.
				if (lastSpace == -1)
					break;
				text = (Spanned) text.subSequence(0, lastSpace);
			}
			nowEllipsized = true;
			text = (Spanned) TextUtils.concat(text, ELLIPSIS);
		}
		// Skips setText when the visible text would not change, avoiding another text update.
		if (!text.equals(getText())) {
			settingText = true;
			try {
				setText(text);
			} finally {
				settingText = false;
			}
		}
		pendingUpdate = false;
		// ellipsized starts false, so a first update that needs no cut notifies nobody.
		if (nowEllipsized != ellipsized) {
			ellipsized = nowEllipsized;
			for (OnEllipsizeListener listener : listeners) {
				listener.onEllipsizeChanged(nowEllipsized);
			}
		}
	}
	private int getFullyVisibleLinesCount() {
		Layout layout = buildLayout(new SpannedString(""));
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Integer division keeps whole lines only: a 100 px content height with 24 px lines gives
		// 4.
		return height / layout.getLineBottom(0);
	}
	private int getLinesCount() {
		if (isUnlimitedLines()) {
			int lines = getFullyVisibleLinesCount();
			if (lines == -1)
				lines = 1;
			return lines;
		}
		return maxLines;
	}
	boolean isUnlimitedLines() {
		return maxLines == Integer.MAX_VALUE;
	}
	public void addOnEllipsizeListener(OnEllipsizeListener listener) {
		listeners.add(listener);
	}
	@Override
	public int getMaxLines() {
		return maxLines;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// Deferred to drawing because measuring needs the final width and height. The setters only
		// mark the update as pending. Until Spanned text is set there is no full text to cut.
		if (pendingUpdate && fullText != null)
			updateEllipsis();
		super.onDraw(canvas);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (isUnlimitedLines())
			pendingUpdate = true;
	}
	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
	}
	@Override
	public void setLineSpacing(float add, float mult) {
		lineSpacingExtra = add;
		lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}
	@Override
	public void setMaxLines(int maxLines) {
		super.setMaxLines(maxLines);
		this.maxLines = maxLines;
		pendingUpdate = true;
	}
	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		super.setPadding(left, top, right, bottom);
		if (isUnlimitedLines())
			pendingUpdate = true;
	}
	@Override
	public void setText(CharSequence text, BufferType type) {
		// Only Spanned text is kept as the full text; a plain String is shown but not cut.
		if (!settingText && text instanceof Spanned) {
			fullText = (Spanned) text;
			pendingUpdate = true;
		}
		super.setText(text, type);
	}
}
