/*
 * Click handler that closes the NFC scan dialog held statically by NfcNdefTagManager.
 */
package com.e1c.mobile;

import android.view.View;

public final class DismissOnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        NfcNdefTagManager.scanDialog.dismiss();
    }
}
