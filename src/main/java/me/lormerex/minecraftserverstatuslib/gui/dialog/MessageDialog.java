/*
 * Base for plain dialogs whose title and message come from string resources, with an OK button
 * that only closes.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public abstract class MessageDialog extends DialogFragment {
    protected abstract int getTitleId();
    protected abstract int getMessageId();

    private AlertDialog.Builder createBuilder() {
        // Each creation asks the subclass for its resource ids again.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getTitleId())
                .setMessage(getMessageId())
                .setPositiveButton(android.R.string.ok, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createBuilder().create();
    }
}
