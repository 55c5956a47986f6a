// Stand-in for com.fp.materialdialog.BottomSheetMaterialDialog (a customised fork of MaterialDialog-Android that
// no registry serves): the fork's bottom sheet, handed to Material's BottomSheetDialog.
package com.fp.materialdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetMaterialDialog extends AbstractDialog {
    protected BottomSheetMaterialDialog(Builder builder) {
        super(builder);
    }

    @Override
    protected Dialog createDialog(Activity activity, View view) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        dialog.setContentView(view);
        return dialog;
    }

    public static class Builder extends AbstractDialog.Builder<BottomSheetMaterialDialog, Builder> {
        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public BottomSheetMaterialDialog build() {
            return new BottomSheetMaterialDialog(this);
        }
    }
}
