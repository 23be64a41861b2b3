package com.obsator.taxi.driver.helper;

import android.app.ProgressDialog;
import android.content.Context;

/** A progress dialog shown while a server call runs. Made on first use, since its owner builds it before onCreate. */
public class Loading {
    private final Context context;
    private ProgressDialog dialog;

    public Loading(Context context) {
        this.context = context;
    }

    public void showLoading(String message) {
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            // The dialog is not cancelable, so Back cannot close it; only dismissDialog does.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismissDialog() {
        // The check lets dismissDialog be called twice or before any show without error.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
