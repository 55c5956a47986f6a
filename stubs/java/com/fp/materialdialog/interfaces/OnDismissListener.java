// Stand-in for com.fp.materialdialog (a customised fork of MaterialDialog-Android that no registry serves).
package com.fp.materialdialog.interfaces;

public interface OnDismissListener {
    void onDismiss(DialogInterface dialog);
}
