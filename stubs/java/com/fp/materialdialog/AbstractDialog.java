// Stand-in for com.fp.materialdialog.AbstractDialog, from a customised fork of Shreyas Patil's
// MaterialDialog-Android that no registry serves. It builds the dialog's view from
// res/layout/fp_materialdialog_dialog.xml (title, message, Lottie animation, the caller's custom layout, close
// button, negative/positive buttons) and hands it to an androidx/Material dialog made by the subclass.
// The layout lives in the app's resources, hence the app's R.
package com.fp.materialdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.beldarix.beldarix2015.R;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.fp.materialdialog.interfaces.OnKeyListener;
import com.fp.materialdialog.interfaces.OnShowListener;

public abstract class AbstractDialog implements DialogInterface {
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEGATIVE = -1;

    public interface OnClickListener {
        void onClick(DialogInterface dialog, int which);
    }

    /** A button as the builder described it: its label and listener. */
    public static class DialogButton {
        private final CharSequence title;
        private final OnClickListener onClickListener;

        public DialogButton(CharSequence title, OnClickListener onClickListener) {
            this.title = title;
            this.onClickListener = onClickListener;
        }

        public CharSequence getTitle() {
            return title;
        }

        public OnClickListener getOnClickListener() {
            return onClickListener;
        }
    }

    protected final Activity mActivity;
    protected final View mView;
    protected final Dialog mDialog;
    private final View mCustomView;
    private final LottieAnimationView mAnimationView;
    private final DialogButton mPositiveButton;

    protected AbstractDialog(Builder<?, ?> builder) {
        mActivity = builder.activity;
        mPositiveButton = builder.positiveButton;
        mView = LayoutInflater.from(mActivity).inflate(R.layout.fp_materialdialog_dialog, null);

        setText(R.id.fp_materialdialog_title, builder.title);
        setText(R.id.fp_materialdialog_message, builder.message);

        mAnimationView = (LottieAnimationView) mView.findViewById(R.id.fp_materialdialog_animation);
        if (builder.animationRes != 0) {
            mAnimationView.setVisibility(View.VISIBLE);
            mAnimationView.setAnimation(builder.animationRes);
            mAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            mAnimationView.playAnimation();
        }

        ViewGroup customContainer = (ViewGroup) mView.findViewById(R.id.fp_materialdialog_custom);
        mCustomView = builder.customLayoutRes == 0 ? null
                : LayoutInflater.from(mActivity).inflate(builder.customLayoutRes, customContainer, false);
        if (mCustomView != null) {
            customContainer.addView(mCustomView);
        }

        View close = mView.findViewById(R.id.fp_materialdialog_close);
        close.setVisibility(builder.showCloseBtn ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        bindButton(R.id.button_positive, mPositiveButton, BUTTON_POSITIVE);
        bindButton(R.id.button_negative, builder.negativeButton, BUTTON_NEGATIVE);

        mDialog = createDialog(mActivity, mView);
        mDialog.setCancelable(builder.cancelable);
    }

    /** The androidx/Material dialog that shows {@code view}. */
    protected abstract Dialog createDialog(Activity activity, View view);

    private void setText(int id, CharSequence text) {
        TextView textView = (TextView) mView.findViewById(id);
        textView.setText(text);
        textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private void bindButton(int id, final DialogButton button, final int which) {
        TextView buttonView = (TextView) mView.findViewById(id);
        if (button == null) {
            return;
        }
        buttonView.setText(button.getTitle());
        buttonView.setVisibility(View.VISIBLE);
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.getOnClickListener() != null) {
                    button.getOnClickListener().onClick(AbstractDialog.this, which);
                }
            }
        });
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void cancel() {
        mDialog.cancel();
    }

    public void setOnDismissListener(final OnDismissListener listener) {
        mDialog.setOnDismissListener(listener == null ? null : new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface dialog) {
                listener.onDismiss(AbstractDialog.this);
            }
        });
    }

    public void setOnShowListener(final OnShowListener listener) {
        mDialog.setOnShowListener(listener == null ? null : new android.content.DialogInterface.OnShowListener() {
            @Override
            public void onShow(android.content.DialogInterface dialog) {
                listener.onShow(AbstractDialog.this);
            }
        });
    }

    public void setOnKeyListener(final OnKeyListener listener) {
        mDialog.setOnKeyListener(listener == null ? null : new android.content.DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
                return listener.onKey(AbstractDialog.this, keyCode, event);
            }
        });
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /** The dialog's own root view (buttons included). */
    public View getView() {
        return mView;
    }

    /** The view inflated from the builder's custom layout, or null without one. */
    public View getCustomView() {
        return mCustomView;
    }

    public LottieAnimationView getAnimationView() {
        return mAnimationView;
    }

    public DialogButton getPositiveButton() {
        return mPositiveButton;
    }

    /** Settings shared by both dialogs; every setter returns the concrete builder B. */
    public abstract static class Builder<D extends AbstractDialog, B extends Builder<D, B>> {
        protected final Activity activity;
        private CharSequence title;
        private CharSequence message;
        private DialogButton positiveButton;
        private DialogButton negativeButton;
        private int customLayoutRes;
        private int animationRes;
        private boolean showCloseBtn;
        private boolean cancelable = true;

        protected Builder(Activity activity) {
            this.activity = activity;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setTitle(int titleRes) {
            return setTitle(activity.getString(titleRes));
        }

        public B setTitle(String title) {
            this.title = title;
            return self();
        }

        public B setMessage(int messageRes) {
            return setMessage(activity.getText(messageRes));
        }

        public B setMessage(CharSequence message) {
            this.message = message;
            return self();
        }

        public B setPositiveButton(int titleRes, OnClickListener listener) {
            return setPositiveButton(activity.getText(titleRes), listener);
        }

        public B setPositiveButton(CharSequence title, OnClickListener listener) {
            this.positiveButton = new DialogButton(title, listener);
            return self();
        }

        public B setNegativeButton(int titleRes, OnClickListener listener) {
            return setNegativeButton(activity.getText(titleRes), listener);
        }

        public B setNegativeButton(CharSequence title, OnClickListener listener) {
            this.negativeButton = new DialogButton(title, listener);
            return self();
        }

        public B setCustomLayout(int layoutRes) {
            this.customLayoutRes = layoutRes;
            return self();
        }

        /** A Lottie animation from res/raw, looping until the caller says otherwise. */
        public B setAnimation(int rawRes) {
            this.animationRes = rawRes;
            return self();
        }

        public B showCloseBtn(boolean show) {
            this.showCloseBtn = show;
            return self();
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public abstract D build();
    }
}
