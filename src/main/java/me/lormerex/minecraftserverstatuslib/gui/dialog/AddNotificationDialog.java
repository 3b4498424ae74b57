/*
 * Lets the user add an event notification rule to one server. The server comes from setServer, or
 * from saved instance state when none was set. The spinner position becomes the rule's notify
 * type. Positions 0 and 1 need a typed player count, and position 2 hides that field. The rule is
 * saved on OK or on any IME action, and onDismiss forwards to the caller's listener so a list such
 * as NotificationsDialog can refresh.
 */
package me.lormerex.minecraftserverstatuslib.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import me.lormerex.minecraftserverstatuslib.LayoutIds;
import me.lormerex.minecraftserverstatuslib.StringResources;
import me.lormerex.minecraftserverstatuslib.ViewIds;
import me.lormerex.minecraftserverstatuslib.cache.NotificationRule;
import me.lormerex.minecraftserverstatuslib.server.ServerInfo;

public final class AddNotificationDialog extends DialogFragment {
    /**
     * Set in onCreateDialog and used later by saveNotification.
     */
    private Context context;
    /**
     * Not written to the fragment arguments, so after recreation it is restored from the bundle
     * that onSaveInstanceState filled.
     */
    private ServerInfo server;
    /**
     * Called after this dialog's own dismissal; may stay null.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private Spinner typeSpinner;
    private EditText playerCountInput;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setServer(ServerInfo server) {
        this.server = server;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // Server is null when the framework recreated this fragment without setServer. The saved
        // state then holds what onSaveInstanceState wrote.
        if (server == null)
            server = ServerInfo.fromBundle(context, savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(StringResources.notification_add_event);
        // Inflated with no parent because the AlertDialog hosts the view through setView.
        View contentView = getActivity().getLayoutInflater().inflate(LayoutIds.dialog_add_notification, null);
        final LinearLayout playersLayout = contentView.findViewById(ViewIds.layout_players);
        final TextView playerCountInfo = contentView.findViewById(ViewIds.text_player_count_info);
        typeSpinner = contentView.findViewById(ViewIds.spinner_type);
        playerCountInput = contentView.findViewById(ViewIds.edit_player_count);
        // show the keyboard when the input box gains focus
        playerCountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });
        // setup IME listener
        playerCountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action saves and dismisses, whatever its actionId. Returning true
                // consumes it, and the explicit dismiss is needed because no dialog button was
                // pressed.
                saveNotification();
                dismiss();
                return true;
            }
        });
        TextView playersOnlineInfo = contentView.findViewById(ViewIds.text_players_online_info);
        // applyTextStyles skips null views.
        DialogViews.applyTextStyles(playerCountInput, playerCountInfo, playersOnlineInfo);
        // edit info based on spinner selection
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner positions are the condition values saved at setNotifyType, so the
                // spinner entries must keep this order.
                switch (position) {
                    case 0: // minimum player count
                        playerCountInfo.setText(StringResources.notification_when_min_players); break;
                    case 1: // maximum player count
                        playerCountInfo.setText(StringResources.notification_when_max_players); break;
                }
                // the third type takes no player count
                playersLayout.setVisibility((position == 2) ? View.GONE : View.VISIBLE);
            }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        });
        builder.setView(contentView);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                saveNotification();
            }
        });
        // A null listener means Cancel only closes the dialog and saves nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /** Called when the OK button is pressed, or when an IME action is submitted. */
    final void saveNotification() {
        // Empty or non-integer input returns without creating a notification, except for the
        // error type, which takes no player count.
        int playerCount = 0;
        try {
            // Parses the raw text: "5" gives 5 and "-3" gives -3, while "", "abc", " 5" or a value
            // beyond int range throws.
            playerCount = Integer.parseInt(playerCountInput.getText().toString());
        } catch (Exception e) {
            // For type 2 the failure is ignored, so the rule is saved with a level of 0.
            if (typeSpinner.getSelectedItemPosition() != 2)
                return;
        }
        NotificationRule notification = new NotificationRule();
        // Type 0 marks an event rule; NotificationsDialog creates ongoing rules with type 1.
        notification.setType(0); // event notification
        notification.setServerId(server.getId());
        // The spinner index is stored as is: 0 minimum players, 1 maximum players, 2 the type with
        // no count.
        notification.setNotifyType(typeSpinner.getSelectedItemPosition());
        // The parsed count, or 0 for type 2, becomes the rule's level.
        notification.setLevel(playerCount);
        server.addNotification(context, notification);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The fragment's own dismissal runs first, then the caller's listener.
        super.onDismiss(dialogInterface);
        if (dismissListener != null)
            dismissListener.onDismiss(dialogInterface);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the server so onCreateDialog can rebuild it after recreation; skipped when no
        // server is set.
        if (server != null)
            server.saveToBundle(outState);
    }
}
