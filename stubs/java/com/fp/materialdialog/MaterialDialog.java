// Stand-in for com.fp.materialdialog.MaterialDialog (a customised fork of MaterialDialog-Android that no
// registry serves): the fork's centred dialog, handed to an androidx AlertDialog.
package com.fp.materialdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class MaterialDialog extends AbstractDialog {
    protected MaterialDialog(Builder builder) {
        super(builder);
    }

    @Override
    protected Dialog createDialog(Activity activity, View view) {
        return new AlertDialog.Builder(activity).setView(view).create();
    }

    public static class Builder extends AbstractDialog.Builder<MaterialDialog, Builder> {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
