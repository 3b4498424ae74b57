/*
 * Builds an OK/Cancel alert from a title id and a message id kept in the fragment arguments. It
 * calls the subclass hook onConfirm only when OK is pressed, while Cancel just closes the dialog.
 * Subclasses must set arguments made by createArguments before the dialog is shown, because
 * onCreateDialog reads both keys back.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class ConfirmDialog extends DialogFragment {
	
	protected static Bundle createArguments(int title, int message) {
		Bundle args = new Bundle();
		args.putInt("titleId", title);
		args.putInt("messageId", message);
		return args;
	}
	
	protected abstract void onConfirm();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Bundle.getInt returns 0 for a missing key, so arguments built without createArguments
		// read as 0 rather than the -1 skip value.
		int title = getArguments().getInt("titleId");
		int message = getArguments().getInt("messageId");
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity())
		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				    onConfirm();
				    dialog.dismiss();
			    }
		    })
			.setNegativeButton(android.R.string.cancel, null);
		
		// -1 leaves the title or message out
		if (title != -1)
			dialogBuilder.setTitle(title);
		if (message != -1)
			dialogBuilder.setMessage(message);
		
		return dialogBuilder.create();
	}

}
