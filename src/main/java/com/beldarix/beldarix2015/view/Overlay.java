package com.beldarix.beldarix2015.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.beldarix.beldarix2015.R;

/**
 * Full-screen progress overlay over the current screen. One overlay at a time: showing it again
 * replaces the previous one.
 */
public class Overlay
{
    private static Dialog overlay;

    /**
     * cancelable lets the back key close the overlay; onCancel (may be null) is told when it does.
     */
    public static void showProgressOverlay(Context context, boolean cancelable, DialogInterface.OnCancelListener onCancel)
    {
        hideProgressOverlay();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.progress_overlay);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(onCancel);
        overlay = dialog;
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The screen has gone (e.g. the activity finished): nothing to cover.
            overlay = null;
        }
    }

    public static void hideProgressOverlay()
    {
        Dialog dialog = overlay;
        overlay = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // The window was already detached with its activity.
            }
        }
    }
}
