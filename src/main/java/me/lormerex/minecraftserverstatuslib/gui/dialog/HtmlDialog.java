/*
 * Base for dialogs that render subclass HTML. It builds a padded TextView, parses the HTML into it
 * and makes links clickable. The TextView goes inside a ScrollView, which becomes the AlertDialog
 * body with no extra spacing. Subclasses supply only the title resource and the HTML.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ScrollView;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.DimenResources;

public abstract class HtmlDialog extends DialogFragment {
    protected abstract int getTitleId();
    protected abstract String getHtml(Context context);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // build the TextView
        final Context ctx = getActivity();
        TextView textView = new TextView(ctx);
        DialogViews.applyTextStyle(textView);
        Resources resources = ctx.getResources();
        // getDimension returns float pixels, and the cast truncates: 16.7 becomes 16.
        int paddingLeftRight = (int) resources.getDimension(DimenResources.dialog_horizontal_padding);
        int paddingTop = (int) resources.getDimension(DimenResources.dialog_padding_top);
        int paddingBottom = (int) resources.getDimension(DimenResources.dialog_padding_bottom);
        textView.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);
        textView.setText(Html.fromHtml(getHtml(ctx)));
        // Without LinkMovementMethod, anchor tags would show as links but not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // pass the view into a ScrollView
        ScrollView scrollView = DialogViews.createScrollView(ctx);
        scrollView.addView(textView);
        // add ScrollView to the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(getTitleId())
                .setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        // Zero view spacing, because the TextView already carries the dialog padding.
        dialog.setView(scrollView, 0, 0, 0, 0);
        return dialog;
    }
}
