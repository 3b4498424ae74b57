/*
 * Helpers that give dialog views a shared look: a scroll container sized to the dialog width and
 * the common dialog text appearance.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.StyleResources;

final class DialogViews {
    /** @return ScrollView with basic configuration applied */
    static ScrollView createScrollView(Context context) {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setFocusable(false);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // With clipping off, content can draw inside the scroll view's padding while scrolling.
        scrollView.setClipToPadding(false);
        return scrollView;
    }

    /** Set default dialog text styling to the target view. */
    static void applyTextStyle(TextView textView) {
        // Null views are ignored, so callers can pass findViewById results directly.
        if (textView != null)
            textView.setTextAppearance(textView.getContext(), StyleResources.DialogTextAppearance);
    }

    static void applyTextStyles(TextView... textViews) {
        // Each view gets the same appearance; null entries are skipped by applyTextStyle.
        for (TextView textView : textViews)
            applyTextStyle(textView);
    }
}
