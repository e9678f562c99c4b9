/*
 * Confirmation dialog for revoking a role that reports the user's choice to a
 * DeleteRoleConfirmListener. onCreate inflates the layout and shows or hides the cancel button.
 * Confirm passes along the access key given at construction. Cancel is reported both from the
 * button and when the dialog itself is cancelled, and either button dismisses the dialog.
 */
package com.obratix.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obratix.android.utils.BSGameSDKR;

public class BSRevokeRoleDialog extends Dialog implements View.OnClickListener{
    private Button btnConfirm;
    private TextView tvMessage;
    private Button btnCancel;


    private DeleteRoleConfirmListener confirmListener;
    /**
     * Fixed at construction and applied to the cancel button's visibility in onCreate.
     */
    private final boolean showCancelButton;
    private final String accessKey;


    public BSRevokeRoleDialog(Context context, boolean showCancelButton, String accessKey) {
        super(context);
        this.showCancelButton = showCancelButton;
        this.accessKey = accessKey;
    }

    public void setConfirmListener(DeleteRoleConfirmListener listener) { this.confirmListener = listener; }

    /**
     * The views exist only after onCreate, so a message set before the dialog is first shown is
     * dropped, not stored for later.
     */
    public void setMessage(String message) { if (tvMessage != null) tvMessage.setText(message); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(BSGameSDKR.layout.layout_delete_role_dialog);

        btnConfirm = findViewById(BSGameSDKR.id.gs_id_under_delete_revoke);
        tvMessage = findViewById(BSGameSDKR.id.gs_id_under_delete_message);
        btnCancel = findViewById(BSGameSDKR.id.gs_id_under_delete_cancel);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        if (showCancelButton) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // This covers cancelling without a button, such as a back press. The cancel button calls
        // dismiss rather than cancel, so a button cancel does not also fire this. The listener
        // field is read when the event occurs, so setting it after show still takes effect.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (confirmListener != null) confirmListener.onRevokeRoleCancel();
            }
        });
    }
    @Override
    public void onClick(View view) {
        // Clicks from any view other than the two buttons are ignored and leave the dialog open.
        if (view.equals(btnConfirm)) {
            if (confirmListener != null) {
                confirmListener.onRevokeRoleConfirm(accessKey);
            }
            dismiss();
        } else if (view.equals(btnCancel)) {
            if (confirmListener != null) {
                confirmListener.onRevokeRoleCancel();
            }
            dismiss();
        }
    }

    public interface DeleteRoleConfirmListener {

        void onRevokeRoleConfirm(String accessKey);

        void onRevokeRoleCancel();
    }
}
