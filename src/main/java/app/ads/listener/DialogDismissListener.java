/*
 * Click handler that sets the shared AdConfig.dialogDismissed flag to true and then dismisses the
 * dialog it was built with.
 */
package app.ads.listener;

import android.app.Dialog;
import android.view.View;

import config.AdConfig;

public final class DialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AdConfig.dialogDismissed = true;
        dialog.dismiss();
    }
}
