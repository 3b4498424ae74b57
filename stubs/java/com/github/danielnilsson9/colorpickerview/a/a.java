/*
 * Stand-in for the colour picker library the widget settings were written against: the picker
 * dialog, written from its callers (gui/list/ColorRow, TextColorRow, which show it under the tag
 * "ColorPickerDialog", and gui/activity/WidgetConfigureActivity, which it calls back). It shows a
 * swatch and a bar for each channel of the colour; OK hands the colour to the activity.
 */
package com.github.danielnilsson9.colorpickerview.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;

public class a extends DialogFragment {
	private static final String ARG_ID = "id";
	private static final String ARG_TITLE = "title";
	private static final String ARG_OK = "ok";
	private static final String ARG_COLOR = "color";
	private static final String ARG_ALPHA = "alpha";

	private int color;
	private boolean chosen;

	/**
	 * A picker for color. okText may be null for the plain OK; without showAlpha the colour is
	 * opaque.
	 */
	public static a a(int dialogId, String title, String okText, int color, boolean showAlpha) {
		final a dialog = new a();
		final Bundle args = new Bundle();
		args.putInt(ARG_ID, dialogId);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_OK, okText);
		args.putInt(ARG_COLOR, color);
		args.putBoolean(ARG_ALPHA, showAlpha);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Bundle args = getArguments();
		final Context context = getActivity();
		final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		final boolean showAlpha = args.getBoolean(ARG_ALPHA);
		color = showAlpha ? args.getInt(ARG_COLOR) : args.getInt(ARG_COLOR) | 0xFF000000;

		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		final ColorPanelView preview = new ColorPanelView(context, null);
		preview.setColor(color);
		layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3 * padding));

		// One bar per channel: alpha (when shown), red, green and blue, each 0 to 255.
		final String[] names = { "A", "R", "G", "B" };
		for (int i = showAlpha ? 0 : 1; i < names.length; i++) {
			final int shift = 24 - 8 * i;
			final LinearLayout row = new LinearLayout(context);
			row.setPadding(0, padding / 2, 0, 0);
			final TextView label = new TextView(context);
			label.setText(names[i]);
			label.setMinWidth(padding * 2);
			row.addView(label);
			final SeekBar bar = new SeekBar(context);
			bar.setMax(255);
			bar.setProgress((color >>> shift) & 0xFF);
			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					color = (color & ~(0xFF << shift)) | (progress << shift);
					preview.setColor(color);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
			row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			layout.addView(row);
		}

		final String okText = args.getString(ARG_OK);
		return new AlertDialog.Builder(context)
				.setTitle(args.getString(ARG_TITLE))
				.setView(layout)
				.setPositiveButton(okText != null ? okText : getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chosen = true;
						if (getActivity() instanceof b)
							((b) getActivity()).a(getArguments().getInt(ARG_ID), color);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (!chosen && getActivity() instanceof b)
			((b) getActivity()).a(getArguments().getInt(ARG_ID));
	}
}
