package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.DimenResources;

/**
 * For DialogFragments that show a dialog with a single EditText to allow the user to input custom text.
 * Implement {@link #onInputSubmitted(String)} to handle user input.
 * The user input String to that method will be NULL if the submitted String is blank.
 * <p>
 * Set up custom arguments using {@link #createArguments(int, int, int, String, int, String, int)}
 * </p>
 */
public abstract class InputDialog extends DialogFragment {
    /**
     * Read by the listeners and by onSaveInstanceState. Only assigned once onCreateDialog has run.
     */
    EditText inputField;

    protected abstract void onInputSubmitted(String input);

    /**
     * Creates a new Bundle that can be sent as an argument to this DialogFragment to
     * customize properties of the EditText.
     *
     * @param titleResId The string resource ID of the dialog's title.
     * @param inputType The type of characters accepted as input, according to {@link EditText#setInputType(int)}.
     * @param imeOptions IME options for the EditText, according to {@link EditText#setImeOptions(int)}.
     * @param imeLabel Optional customization for IME action button. Must be used with {@code imeActionId}.
     * @param imeActionId Optional customization for IME action button. Must be used with {@code imeLabel}.
     * @param defaultInput Default text for the dialog.
     * @param hintResId String resource for the hint text when the EditText is empty.
     * @return a new Bundle that can be used as an argument
     */
    static Bundle createArguments(int titleResId, int inputType, int imeOptions, String imeLabel, int imeActionId, String defaultInput, int hintResId) {
        // Zero or null values are left out, so the EditText keeps its defaults for them.
        Bundle args = new Bundle();
        args.putInt("titleId", titleResId);
        if (inputType != 0)
            args.putInt("inputType", inputType);
        if (imeOptions != 0)
            args.putInt("imeOptions", imeOptions);
        // The label and the action ID are stored together or not at all. Both must be set.
        if (imeLabel != null && imeActionId != 0) {
            args.putString("imeLabel", imeLabel);
            args.putInt("imeActionId", imeActionId);
        }
        if (defaultInput != null)
            args.putString("defaultInput", defaultInput);
        if (hintResId != 0)
            args.putInt("hintId", hintResId);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // set up the dialog
        Context ctx = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        Bundle args = getArguments();
        builder.setTitle(args.getInt("titleId"));
        // add customized input field
        inputField = new EditText(ctx);
        if (args.containsKey("inputType"))
            inputField.setInputType(args.getInt("inputType"));
        if (args.containsKey("imeOptions"))
            inputField.setImeOptions(args.getInt("imeOptions"));
        if (args.containsKey("imeLabel")
                && args.containsKey("imeActionId")) {
            inputField.setImeActionLabel(args.getString("imeLabel"), args.getInt("imeActionId"));
        }
        if (args.containsKey("hintId"))
            inputField.setHint(args.getInt("hintId"));
        // Default text is applied once and then removed from the arguments. On recreation the else
        // branch restores the saved currentInput instead of resetting to the default.
        if (args.containsKey("defaultInput")) {
            inputField.setText(args.getString("defaultInput"));
            inputField.selectAll();
            args.remove("defaultInput");
        } else {
            String input = (savedInstanceState == null) ? "" : savedInstanceState.getString("currentInput", "");
            inputField.setText(input);
            inputField.setSelection(input.length());
        }
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Zero means no custom action was set. Done then counts as the submit action.
                int imeActionId = inputField.getImeActionId();
                // supply default IME action ID if one is not customized for the input
                if (imeActionId == 0)
                    imeActionId = EditorInfo.IME_ACTION_DONE;
                // Other editor actions return false and fall through to default handling.
                if (actionId == imeActionId) {
                    // do not continue processing any subsequent listeners
                    dismiss();
                    // Input is trimmed, and blank input reaches onInputSubmitted as null, the same
                    // as with the OK button.
                    String input = inputField.getText().toString().trim();
                    if (input.length() > 0)
                        onInputSubmitted(input);
                    else
                        onInputSubmitted(null);
                    return true;
                }
                return false;
            }
        });
        // show the keyboard when the input box gains focus
        inputField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        DialogViews.applyTextStyle(inputField);

        // finish setting up the dialog
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = inputField.getText().toString().trim();
                if (input.length() > 0)
                    onInputSubmitted(input);
                else
                    onInputSubmitted(null);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // The view is set on the created dialog, not on the builder, so it can be added with zero
        // spacing and the padding comes from the wrapper layout.
        AlertDialog dialog = builder.create();

        // wrap the input EditText in a padded layout
        LinearLayout linearLayout = new LinearLayout(ctx);
        Resources resources = ctx.getResources();
        int padLeftRight = (int) resources.getDimension(DimenResources.dialog_input_horizontal_padding);
        int padTop = (int) resources.getDimension(DimenResources.dialog_padding_top);
        int padBottom = (int) resources.getDimension(DimenResources.dialog_padding_bottom);
        linearLayout.setPadding(padLeftRight, padTop, padLeftRight, padBottom);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(inputField);
        dialog.setView(linearLayout, 0, 0, 0, 0);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key when the dialog is recreated without defaultInput.
        outState.putString("currentInput", inputField.getText().toString());
    }
}
