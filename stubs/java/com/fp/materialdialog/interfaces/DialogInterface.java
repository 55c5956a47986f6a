// Stand-in for com.fp.materialdialog (a customised fork of Shreyas Patil's MaterialDialog-Android that no
// registry serves): the interface every dialog of the fork implements.
package com.fp.materialdialog.interfaces;

public interface DialogInterface {
    void cancel();

    void dismiss();
}
