// Stand-in for com.fp.materialdialog (a customised fork of MaterialDialog-Android that no registry serves).
package com.fp.materialdialog.interfaces;

import android.view.KeyEvent;

public interface OnKeyListener {
    boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event);
}
