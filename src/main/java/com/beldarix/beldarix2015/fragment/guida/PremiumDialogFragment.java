/*
 * Shows a modal dialog with two unlock options for the guide: an in-app purchase and a rewarded
 * ad. The host activity is captured in onAttach and used by both button handlers, and by onCancel,
 * which sends a back press when the dialog is cancelled. A purchase request is followed by an
 * analytics event, a back press and a dismiss. An ad failure is broadcast to GuidaData observers
 * with payload 1.
 */
package com.beldarix.beldarix2015.fragment.guida;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.IabData;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.MaterialDialog;
import com.google.android.material.button.MaterialButton;

import org.jetbrains.annotations.NotNull;

/**
 * Dialog offering to unlock the guide by in-app purchase or by watching a rewarded ad. The host
 * must be BeldaRixHome.
 */
public class PremiumDialogFragment extends DialogFragment {
	/**
	 * Valid between onAttach and onDetach; both button handlers and onCancel rely on it.
	 */
	private BeldaRixHome activity;

	public interface DialogClickListener {
		void onSbloccaGuidaClick();

		void onSbloccaRewardedClick();

		void onChiudiClick();
	}

	protected boolean isActionBarBlurred() {
		return true;
	}

	protected boolean isDimmingEnable() {
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			activity = (BeldaRixHome) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement onViewSelected");
		}
	}

	@Override
	public void onCancel(@NonNull @NotNull DialogInterface dialog) {
		// Cancelling, for example with the system back key, also sends a back press to the host.
		super.onCancel(dialog);
		activity.onBackPressed();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AbstractDialog dialog = new MaterialDialog.Builder(activity)
				.showCloseBtn(true)
				.setCustomLayout(R.layout.dialog_premium)
				.build();

		View customView = dialog.getCustomView();

		MaterialButton sbloccaPagamento = customView.findViewById(R.id.sblocca_pagamento);
		// Starts the purchase flow, logs the event, sends a back press to the host and dismisses,
		// in that order, without waiting for the purchase result.
		sbloccaPagamento.setOnClickListener(view -> {
			IabData.getInstance(activity).doPurchaseInApp(activity, "com.beldarix.gaf_2021", "");
			Analytics.Event.with(activity).name("e_premium_guida").send();
			activity.onBackPressed();
			dismiss();
		});

		MaterialButton sbloccaRewarded = customView.findViewById(R.id.sblocca_rewarded);
		// The label embeds the unlock duration in minutes taken from the rewarded-ad singleton.
		sbloccaRewarded.setText(getString(R.string.sblocca_rewarded, Ads._Rewarded.getInstance(activity).sbloccoInMin));
		sbloccaRewarded.setOnClickListener(view -> {
			// Apart from logging, this listener only acts on failure, telling GuidaData observers
			// with payload 1; the dialog is dismissed as soon as loading starts.
			Ads._Rewarded.getInstance(activity).withListener(new Ads.AdsListener() {
				@Override
				public void onAdLoaded() {
					Log.v("PremiumDialogFragment", "onAdLoaded");
				}

				@Override
				public void onAdCompleted() {
					Log.v("PremiumDialogFragment", "onAdCompleted");
				}

				@Override
				public void onAdFailed() {
					Log.v("PremiumDialogFragment", "onAdFailed");
					GuidaData.getInstance().notifyObservers(1);
				}
			}).load(1);

			dismiss();
		});

		// Outside touches do not close the dialog, so the buttons, the close button and back are
		// the ways out.
		dialog.getDialog().setCanceledOnTouchOutside(false);

		// The wrapper's inner Dialog is what DialogFragment displays and manages.
		return dialog.getDialog();
	}

	@Override
	public void onDetach() {
		super.onDetach();

		activity = null;
	}
}
