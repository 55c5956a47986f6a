/*
 * Builds and shows the app's modal prompts: bottom sheets for account, league, update, promo and
 * web content, and, in the nested Popup class, centred dialogs for market purchases and sales,
 * backup, app info and form results. Each bottom-sheet method inflates a layout, wires its buttons
 * to data-layer calls, preference writes or navigation on the home activity, and then shows the
 * sheet. That sheet is kept in one static field, which the click handlers use to dismiss it.
 * Several prompts read and write flags in one private preferences file so that later calls can
 * skip or suppress them. The market dialogs take their limits and team list from the shared
 * MercatoData singleton and pass the user's choice to its buy or sell calls.
 */
package com.beldarix.beldarix2015.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.BuildConfig;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixActivity;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.NewsCategoryAdapter;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.api.APIListener;
import com.beldarix.beldarix2015.data.FormInCampoData;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.data.NewsData;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.news.NewsCategoryFragment;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.model.news.NewsCategory;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.Overlay;
import com.fp.materialdialog.AbstractDialog;
import com.fp.materialdialog.BottomSheetMaterialDialog;
import com.fp.materialdialog.MaterialDialog;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.fp.materialdialog.interfaces.OnKeyListener;
import com.fp.materialdialog.interfaces.OnShowListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-instance state: every member is static, and the bottom-sheet methods share the
 * single currentDialog field below.
 */
public class Dialogs {

    /**
     * The most recent bottom sheet built by any show method here. Each show method overwrites it
     * before wiring listeners, and those listeners dismiss through this field rather than through
     * their own dialog reference. They therefore act on whichever sheet was built last, so opening
     * a second sheet while one is visible moves the first sheet's buttons onto the second.
     */
    private static BottomSheetMaterialDialog currentDialog;


    /**
     * Asks the user to confirm leaving the currently navigated team and, on confirmation, sends
     * the request to remove the current user as that team's manager. The caller's onDismiss runs
     * however the sheet closes: close button, cancel, or after the request is sent.
     */
    public static void showAbbandonaSquadraDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_abbandona_squadra)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        // getCustomView can return null; when it does the sheet is still shown below, but with no
        // button wiring.
        if (dialogView != null) {

            final MaterialCheckBox confirmCheckBox = dialogView.findViewById(R.id.ho_capito);

            MaterialButton abbandona = dialogView.findViewById(R.id.abbandona);
            abbandona.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The checkbox acts as a guard: without it ticked, the request is never built
                    // and the sheet stays open, showing only a long toast.
                    if (!confirmCheckBox.isChecked()) {
                        Toast.makeText(home, R.string.devi_selezionare_la_checkbox_per_confermare, Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // Both ids are sent as strings, not numbers, so an id of 42 goes out
                            // as "42". The team comes from NavigationData and the user id from the
                            // current session, both read at click time rather than when the sheet
                            // was built.
                            JSONObject request = new JSONObject();
                            request.put("ID_Squadra", String.valueOf(NavigationData.getInstance().mSquadra.ID_Squadra));
                            request.put("uidGestore", String.valueOf(UserData.getInstance(home).UserSessionInfo.user_id));
                            LegheData.doEliminaGestore(home, request);
                        }
                        catch (JSONException je) {
                            je.printStackTrace();
                        }

                        // The sheet closes right after the request is handed to LegheData, without
                        // waiting for its outcome. It also closes if building the JSON failed,
                        // because the JSONException is caught before this step.
                        try {
                            currentDialog.dismiss();
                        } catch (NullPointerException exception) {
                            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                        }
                    }
                }
            });

            MaterialButton annulla = dialogView.findViewById(R.id.annulla);
            annulla.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Shows an update notice whose message is HTML with web links made clickable. With forced
     * true, the close button and the "later" button are hidden, the badge is tinted coral instead
     * of aquamarine, the title says the update is mandatory, and dismissing the sheet finishes the
     * home activity. With forced false, the user can dismiss it freely.
     */
    public static void showAggiornamentoDialog(final BeldaRixHome home, final String message, String imgUrl, final boolean forced) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(!forced)
                .setCustomLayout(R.layout.popup_aggiornamento)
                .build();

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton aggiornaora = dialogView.findViewById(R.id.aggiorna_ora);
            MaterialButton aggiornadopo = dialogView.findViewById(R.id.aggiorna_dopo);

            TextView titoloTextView = dialogView.findViewById(R.id.title);
            TextView tag = dialogView.findViewById(R.id.update);
            ImageView imgImageView = dialogView.findViewById(R.id.img);
            ImageView imgCoverImageView = dialogView.findViewById(R.id.img_cover);

            // The tint is picked from forced: aquamarine for an optional update, coral for a
            // forced one.
            ViewCompat.setBackgroundTintList(tag, ColorStateList.valueOf(ContextCompat.getColor(home, !forced? R.color.dark_aquamarine : R.color.coral)));

            String title = "Aggiornamento disponibile!";
            if (forced) {
                title = "Aggiornamento obbligatorio";
            }

            titoloTextView.setText(title);

            TextView messageTextView = dialogView.findViewById(R.id.message);
            // Html.fromHtml turns the markup into styled text first. Linkify then scans that text
            // for plain web URLs and adds link spans, so addresses written as text become tappable
            // too.
            messageTextView.setText(Html.fromHtml(message));
            Linkify.addLinks(messageTextView, Linkify.WEB_URLS);

            // The image is optional: a null or empty imgUrl skips loading entirely and leaves the
            // cover placeholder visible.
            if (imgUrl != null && imgUrl.length() > 0) {
                // The image is resized to 320x160 dp, converted to pixels, then centre-cropped and
                // given 20 dp rounded corners. On a 3x-density screen that is a 960x480 px bitmap
                // with 60 px corners.
                Picasso.get()
                        .load(imgUrl).resize(Utils.dpToPx(320), Utils.dpToPx(160)).centerCrop()
                        .transform(new RoundedCornersTransformation(Utils.dpToPx(20), 0))
                        .into(imgImageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // The cover view is removed only once the image has actually
                                    // loaded; on error it stays visible and covers the empty
                                    // ImageView.
                                    imgCoverImageView.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) { }
                        });


            }

            aggiornaora.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The update itself is handled by the home activity; this sheet does not
                    // dismiss itself here.
                    home.continueUpdate(1, null);
                }
            });

            aggiornadopo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

            // In forced mode there is no way to postpone, leaving only the update button (and
            // system dismissal, which ends the activity).
            aggiornadopo.setVisibility(forced ? View.GONE : View.VISIBLE);
        }

        // Set after the custom view is wired and, unlike the other sheets, it ignores any caller
        // listener. In forced mode any dismissal, whether by back key or by swipe, finishes the
        // home activity, so the app cannot be used without updating.
        currentDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (forced) {
                    home.finish();
                }
            }
        });

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Offers one-click ways to populate the rosters of the currently navigated league, each saving
     * a default market mode on the server, plus a shortcut to the free-agents market screen.
     */
    public static void showCreaRoseDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_crea_rose)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        // The league is captured once when the sheet is built and reused by all three buttons. The
        // cast assumes the navigated team's league is an LgLega.
        LgLega lega = (LgLega) NavigationData.getInstance().mSquadra.Lega;

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton astalive = dialogView.findViewById(R.id.astalive_sel);
            astalive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Each of the three buttons sends the same call, differing only in the mode
                    // number: 1, 2 or 3 according to the button. The sheet closes only in
                    // onSuccess; on error or while starting nothing happens, so the user stays on
                    // the sheet and can retry.
                    LegheData.doSaveMercatoDefault(home, lega.ID_Lega, 1, new APIListener() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            currentDialog.dismiss();
                        }

                        @Override
                        public void onError() { }

                        @Override
                        public void onStart() { }
                    });
                }
            });

            MaterialButton bustachiusa = dialogView.findViewById(R.id.bustachiusa_sel);
            bustachiusa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LegheData.doSaveMercatoDefault(home, lega.ID_Lega, 2, new APIListener() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            currentDialog.dismiss();
                        }

                        @Override
                        public void onError() { }

                        @Override
                        public void onStart() { }
                    });
                }
            });

            MaterialButton astacasa = dialogView.findViewById(R.id.astaacasa_sel);
            astacasa.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    LegheData.doSaveMercatoDefault(home, lega.ID_Lega, 3, new APIListener() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            currentDialog.dismiss();
                        }

                        @Override
                        public void onError() { }

                        @Override
                        public void onStart() { }
                    });
                }
            });

            MaterialButton svincolati = dialogView.findViewById(R.id.svincolati_mercato);
            svincolati.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Dismissing before navigating means the caller's onDismiss runs before the
                    // market screen is selected.
                    currentDialog.dismiss();
                    home.onNavigationItemSelected(Fragments.Tag.AREA_MERCATO);
                }
            });

        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Same confirm-by-checkbox flow as showAbbandonaSquadraDialog, but it deletes the current team
     * outright and sends only the team id, with no user id.
     */
    public static void showEliminaSquadraDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_elimina_squadra)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {

            final MaterialCheckBox confirmCheckBox = dialogView.findViewById(R.id.ho_capito);

            MaterialButton elimina = dialogView.findViewById(R.id.elimina);
            elimina.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Without the checkbox ticked, no request is sent and the sheet stays open.
                    if (!confirmCheckBox.isChecked()) {
                        Toast.makeText(home, R.string.devi_selezionare_la_checkbox_per_confermare, Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONObject request = new JSONObject();
                            request.put("ID_Squadra", String.valueOf(NavigationData.getInstance().mSquadra.ID_Squadra));
                            LegheData.doEliminaSquadra(home, request);
                        }
                        catch (JSONException je) {
                            je.printStackTrace();
                        }

                        // As in the leave-team sheet, it closes straight after the request is
                        // handed over, not when the server answers.
                        try {
                            currentDialog.dismiss();
                        } catch (NullPointerException exception) {
                            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                        }
                    }
                }
            });

            MaterialButton annulla = dialogView.findViewById(R.id.annulla);
            annulla.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Promotional sheet whose continue button opens an external page in the browser, with a
     * checkbox to stop the promo from being shown again.
     */
    public static void showFantaballottaggiDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_fantaballottaggi)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton annulla = dialogView.findViewById(R.id.continua_su_fantaballottaggi);
            annulla.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The home activity's browser helper opens the page, and the sheet is
                    // dismissed right after, so onDismiss runs while the browser is launching.
                    home.startBrowserIntent("https://lineup-partner.example/promo");

                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

            MaterialCheckBox nonmostrare = dialogView.findViewById(R.id.non_mostrare);
            nonmostrare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    // The flag stores the inverse of the checkbox: ticking "don't show" writes
                    // false and unticking writes true. Each change is written with apply, which
                    // saves asynchronously. Code reading "fantaballottaggiPopup" decides whether
                    // to call this method again.
                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dashPrefsEditor;
                    dashPrefsEditor = dashPrefs.edit();
                    dashPrefsEditor.putBoolean("fantaballottaggiPopup", !checked);
                    dashPrefsEditor.apply();
                }
            });
        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Promo sheet for a settings-area feature. Continue closes the sheet, switches the bottom
     * navigation to the settings tab and then opens the feature's fragment. That order lets the
     * fragment be shown on top of the settings tab rather than the current one.
     */
    public static void showFantapazzistiDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_fantapazzisti)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton annulla = dialogView.findViewById(R.id.continua);
            annulla.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    currentDialog.dismiss();
                    home.selectTab("settings");
                    Fragments.showFantapazzistiNeiParaggi(home);
                }
            });

            MaterialCheckBox nonmostrare = dialogView.findViewById(R.id.non_mostrare);
            nonmostrare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    // Same inverse-flag pattern as the previous promo, under the
                    // "showFantapazzistiPopup" key.
                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dashPrefsEditor;
                    dashPrefsEditor = dashPrefs.edit();
                    dashPrefsEditor.putBoolean("showFantapazzistiPopup", !checked);
                    dashPrefsEditor.apply();
                }
            });
        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Explains how to invite players to a league. The acknowledgement is stored per league, so it
     * can be shown again for a different league id.
     */
    public static void showInvitoLegaDialog(final BeldaRixHome home, final long legaId, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_invito_lega)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton hocapito = dialogView.findViewById(R.id.ho_capito);
            hocapito.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The key embeds the league id, e.g. legaId 42 writes "showInvita_42" = false.
                    // Only the acknowledgement button writes it, so closing the sheet by other
                    // means leaves the flag unchanged.
                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dashPrefsEditor;
                    dashPrefsEditor = dashPrefs.edit();
                    dashPrefsEditor.putBoolean("showInvita_" + legaId, false);
                    dashPrefsEditor.apply();

                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });
        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Invites the user to enter a contest. Both buttons take their URL from preferences written
     * elsewhere, so the sheet only works after those keys have been stored.
     */
    public static void showIscrizioneConcorsoDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_iscrizione_concorso)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton iscriviti = dialogView.findViewById(R.id.iscriviti);
            MaterialButton regolamentoEPremi = dialogView.findViewById(R.id.regolamento_e_premi);
            iscriviti.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    final LgLega lega = (LgLega) NavigationData.getInstance().mSquadra.Lega;

                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    // When "linkIscrizioneConcorso" is missing the button does nothing at all and
                    // the sheet stays open.
                    String url = dashPrefs.getString("linkIscrizioneConcorso", null);
                    if (url != null) {
                        // The signup page opens in the activity's web dialog. Once that dialog
                        // closes, the league teams are reloaded so any new contest entry appears.
                        home.showWebDialogWithOTT(url, new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                LegheData.doGetLgSquadre(home, true, false);
                            }
                        });
                        try {
                            currentDialog.dismiss();
                        } catch (NullPointerException exception) {
                            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                        }
                    }
                }
            });

            regolamentoEPremi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    // The rules page opens in the external browser, not inside the app. As above,
                    // a missing preference makes the click a no-op.
                    String url = dashPrefs.getString("urlRegolamentoEPremiConcorso", null);
                    if (url != null) {
                        home.startBrowserIntent(url);
                        try {
                            currentDialog.dismiss();
                        } catch (NullPointerException exception) {
                            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                        }
                    }
                }
            });

        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Shown when the user has no leagues. One button goes to the leagues screen to create or join
     * one; the other just reloads the user's league teams and closes.
     */
    public static void showIscrizioneLegaDialog(final BeldaRixHome home, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_iscrizione_lega)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            MaterialButton creaAccedi = dialogView.findViewById(R.id.crea_accedi);
            MaterialButton aggiorna = dialogView.findViewById(R.id.aggiorna);
            creaAccedi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The string is passed through to showLegheFragment, which receives it
                    // together with home.
                    Fragments.showLegheFragment(home, "dashHomeNoLeghe");
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

            aggiorna.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Refreshes the league teams from the server. The sheet closes immediately
                    // instead of waiting for the result.
                    LegheData.doGetLgSquadre(home, true, false);
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });
        }

        currentDialog.show();
    }

    /**
     * Lets the user pick a news category from a list built by NewsCategoryFragment. This sheet has
     * a title but no close button and no caller listener.
     */
    public static void showNewsCategoryDialog(final BeldaRixHome home) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .setTitle(home.getString(R.string.categoria_articoli))
                .setCustomLayout(R.layout.fragment_recyclerview)
                .build();

        View dialogView = currentDialog.getCustomView();
        // Unlike the other sheets, the custom view is used without a null check.
        RecyclerView mNewsCategoryListView = dialogView.findViewById(R.id.recyclerview_list);

        final NewsCategoryAdapter mNewsCategoryAdapter = new NewsCategoryAdapter(home, NewsCategoryFragment.buildCategories());
        mNewsCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // On a tap, the category is first saved to preferences so it persists, then items
                // are requested for it with arguments 0 and true, and finally the sheet is
                // dismissed.
                NewsCategory selectedCategory = mNewsCategoryAdapter.getItemAt(position);
                NewsData.saveCategoryToSP(home, selectedCategory);
                NewsData.doGetRssItems(home, selectedCategory, 0, true);
                currentDialog.dismiss();
            }
        });

        mNewsCategoryListView.setLayoutManager(new LinearLayoutManager(home));
        mNewsCategoryListView.setAdapter(mNewsCategoryAdapter);

        currentDialog.show();
    }

    /**
     * Settings sheet for live projections. showPanel decides whether the extra "show plus/minus"
     * option is visible, and the main button flips the projections on or off.
     */
    public static void showProiezioniLiveDialog(final BeldaRixHome home, boolean showPanel, final OnDismissListener onDismiss) {
        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.dialog_proiezioni_live)
                .build();
        currentDialog.setOnDismissListener(onDismiss);

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            LinearLayout panel = dialogView.findViewById(R.id.proiezioni_mostra_piu_meno_panel);
            panel.setVisibility(showPanel ? View.VISIBLE : View.GONE);

            MaterialCheckBox proiezioniMostraPiuMeno = dialogView.findViewById(R.id.proiezioni_mostra_piu_meno);
            // The checkbox is seeded before its listener is attached, so setting the initial state
            // does not trigger a redundant save.
            proiezioniMostraPiuMeno.setChecked(FormInCampoData.getInstance().proiezioniMostraPiuMeno);
            proiezioniMostraPiuMeno.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    // The change is written to the singleton and persisted straight away; the
                    // sheet stays open.
                    FormInCampoData.getInstance().proiezioniMostraPiuMeno = checked;
                    FormInCampoData.getInstance().savePrefs(home);
                }
            });

            MaterialButton close = dialogView.findViewById(R.id.proiezioni_live_close);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) { currentDialog.dismiss(); }
            });

            MaterialButton proiezioniLive = dialogView.findViewById(R.id.proiezioni_live_button);
            // Label and colours reflect the current state: when projections are on, the button
            // reads "disable" and is red; otherwise it reads "enable" and is petrol blue.
            proiezioniLive.setText( FormInCampoData.getInstance().proiezioniLive? R.string.disattiva_pl : R.string.attiva_pl);
            Utils.setButtonTint(proiezioniLive, ContextCompat.getColor(home, FormInCampoData.getInstance().proiezioniLive? R.color.colorRed : R.color.fp_petrolio_3),
                    ContextCompat.getColor(home, !FormInCampoData.getInstance().proiezioniLive? R.color.fp_petrolio_3 : R.color.colorRed));
            proiezioniLive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Toggles the stored flag and saves it. invalidateOptionsMenu makes the
                    // activity rebuild its action bar menu so that the change appears there. The
                    // sheet then closes.
                    FormInCampoData.getInstance().proiezioniLive = !FormInCampoData.getInstance().proiezioniLive;
                    FormInCampoData.getInstance().savePrefs(home);
                    home.invalidateOptionsMenu();
                    currentDialog.dismiss();
                }
            });

        }
        currentDialog.show();
    }

    /**
     * Promo sheet that appears at most once every two hours and can be switched off for good. Its
     * show time is stored as epoch seconds under "mondialePopupTs".
     */
    public static void showPromoMondialeDialog(final BeldaRixHome home) {
        SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
        long currentTs = System.currentTimeMillis() / 1000L;
        long mondialePopupTs = dashPrefs.getLong("mondialePopupTs", 0);
        Log.v("Dialogs", "Mondiale " + currentTs + " " + mondialePopupTs);

        // A negative value means the user opted out, so the promo never shows again. Otherwise it
        // is skipped if fewer than 7200 seconds have passed: stored 1000 and now 8000 gives 7000,
        // which is skipped, while now 8300 gives 7300, which shows. The default 0 makes the gap
        // huge, so the first call always shows.
        if (mondialePopupTs < 0 || (currentTs - mondialePopupTs) <= (60 * 120)) {
            return;
        }

        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_promo_mondiale)
                .build();
        // A null listener means the caller is never told when this promo closes.
        currentDialog.setOnDismissListener(null);
        // The timestamp is written only when the sheet actually appears, so a call that returns
        // early does not restart the two-hour window.
        currentDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                SharedPreferences.Editor dashPrefsEditor = dashPrefs.edit();
                dashPrefsEditor.putLong("mondialePopupTs", (System.currentTimeMillis() / 1000L));
                dashPrefsEditor.apply();

                // The sheet is forced to fully expanded so the whole promo is visible without
                // dragging; if the design bottom-sheet container isn't found the default state
                // stays.
                FrameLayout bottomSheet = ((BottomSheetMaterialDialog)dialog).getDialog().findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            TextView promoMondialeDesc = dialogView.findViewById(R.id.promo_mondiale_desc);
            promoMondialeDesc.setText(home.getText(R.string.promo_mondiale_desc));

            MaterialButton scaricaora = dialogView.findViewById(R.id.scarica_ora);
            scaricaora.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Asks Utils.openApp to open the app with the given package name, then closes
                    // the sheet.
                    Utils.openApp(home, "com.beldarix.nations");
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

            MaterialButton hocapito = dialogView.findViewById(R.id.ho_capito);
            hocapito.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        currentDialog.dismiss();
                    } catch (NullPointerException exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }
            });

            MaterialCheckBox nonmostrare = dialogView.findViewById(R.id.non_mostrare);
            nonmostrare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dashPrefsEditor = dashPrefs.edit();
                    // Ticking stores -1, which the gate above treats as permanent opt-out.
                    // Unticking stores the current time, so the promo can return after another two
                    // hours rather than at once.
                    dashPrefsEditor.putLong("mondialePopupTs", checked? -1 : (System.currentTimeMillis() / 1000L));
                    dashPrefsEditor.apply();
                }
            });
        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Same two-hour, opt-out-able promo flow as showPromoMondialeDialog, using the
     * "serieaChampionsPopupTs" key. This sheet has only the opt-out checkbox and the close button
     * for interaction.
     */
    public static void showPromoSerieAChampionsDialog(final BeldaRixHome home) {
        SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
        long currentTs = System.currentTimeMillis() / 1000L;
        long serieaChampionsPopupTs = dashPrefs.getLong("serieaChampionsPopupTs", 0);
        Log.v("Dialogs", "SerieA " + currentTs + " " + serieaChampionsPopupTs);

        // Same gate: a negative value blocks it for good, and a gap of 7200 seconds or less since
        // the last show skips it.
        if (serieaChampionsPopupTs < 0 || (currentTs - serieaChampionsPopupTs) <= (60 * 120)) {
            return;
        }

        currentDialog = new BottomSheetMaterialDialog.Builder(home)
                .showCloseBtn(true)
                .setCustomLayout(R.layout.popup_promo_seriea_champions)
                .build();
        currentDialog.setOnDismissListener(null);
        currentDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                SharedPreferences.Editor dashPrefsEditor = dashPrefs.edit();
                // Records the show time as epoch seconds only when the sheet is displayed, then
                // expands it fully below.
                dashPrefsEditor.putLong("serieaChampionsPopupTs", (System.currentTimeMillis() / 1000L));
                dashPrefsEditor.apply();

                FrameLayout bottomSheet = ((BottomSheetMaterialDialog)dialog).getDialog().findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            TextView promoSerieAChampionsDesc = dialogView.findViewById(R.id.promo_seriea_champions_desc);
            promoSerieAChampionsDesc.setText(home.getText(R.string.promo_seriea_champions_desc));

            MaterialCheckBox nonmostrare = dialogView.findViewById(R.id.non_mostrare);
            nonmostrare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean checked) {
                    SharedPreferences dashPrefs = home.getSharedPreferences("dash_prefs202324", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dashPrefsEditor = dashPrefs.edit();
                    // Ticking stores -1 (never show again); unticking restarts the two-hour window
                    // from now.
                    dashPrefsEditor.putLong("serieaChampionsPopupTs", checked? -1 : (System.currentTimeMillis() / 1000L));
                    dashPrefsEditor.apply();
                }
            });
        }

        try {
            currentDialog.show();
        } catch (NullPointerException exception) {
            Log.i("Dialogs", "Dialog doesn't exist:" + exception);
        }
    }

    /**
     * Loads a URL in a WebView inside a bottom sheet. The sheet is not shown here: a progress
     * overlay is displayed and loading starts, and the sheet only appears from onPageFinished once
     * the page has loaded. The sheet cannot be cancelled the usual way, so back presses go through
     * the key listener below.
     */
    public static void showWebDialog(final BeldaRixActivity activity, final OnDismissListener onDismiss, final String url) {
        currentDialog = new BottomSheetMaterialDialog.Builder(activity)
                .showCloseBtn(true)
                .setCancelable(false)
                .setCustomLayout(R.layout.fragment_webview)
                .build();
        currentDialog.setOnDismissListener(onDismiss);
        currentDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the release of the back key is acted on. A back press first walks back
                // through the WebView's history; only when there is no history left is the sheet
                // cancelled, which also triggers onDismiss.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
                    final View dialogView = ((BottomSheetMaterialDialog)dialog).getCustomView();
                    WebView wv = dialogView.findViewById(R.id.webview);
                    if (wv.canGoBack()) {
                        wv.goBack();
                        return false;
                    }
                    dialog.cancel();
                }
                // Back key events, including the press that cancelled the sheet, are reported as
                // consumed; every other key goes on to the WebView.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        View dialogView = currentDialog.getCustomView();
        if (dialogView != null) {
            WebView wv = dialogView.findViewById(R.id.webview);
            WebSettings webSettings = wv.getSettings();
            // JavaScript, DOM storage and the database API are on so interactive web pages work,
            // and LOAD_NO_CACHE makes every load go to the network instead of the HTTP cache.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            wv.setScrollbarFadingEnabled(false);
            // A default WebChromeClient is set so the WebView can handle browser-level UI
            // callbacks such as JavaScript dialogs, which it otherwise ignores.
            wv.setWebChromeClient(new WebChromeClient());
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Fires for every finished page, including later in-sheet navigations, so the
                    // overlay is hidden and show is called each time. A failure to show, for
                    // example once the activity is gone, is only logged.
                    Overlay.hideProgressOverlay();
                    try {
                        currentDialog.show();
                    } catch (Exception exception) {
                        Log.i("Dialogs", "Dialog doesn't exist:" + exception);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Returning false for a null URL lets the WebView handle it itself.
                    if(url == null) return false;

                    Log.v("Dialogs", url);

                    // Web links are reloaded in this same WebView, and returning true tells it the
                    // load was handled. So every http or https link, including ones meant to open
                    // a new window, stays inside the sheet.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        webView.loadUrl(url);
                        return true;
                    } else {
                        // non-web schemes are handed over to an external app
                        webView.stopLoading();

                        try {
                            // Other schemes such as mailto or tel go to whatever app handles
                            // ACTION_VIEW for that URI. If no app is found, the exception is only
                            // logged and the click does nothing.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            activity.startActivity(intent);
                        } catch(Exception e) {
                            Log.i("Dialogs", "shouldOverrideUrlLoading Exception:" + e);
                        }
                        return true;
                    }
                }
            });

            // The overlay is shown before loadUrl and hidden in onPageFinished; if the page never
            // finishes, the overlay stays and the sheet never appears.
            Overlay.showProgressOverlay(activity, true, null);



            wv.loadUrl(url);
            Log.v("WebDialog", url);
        }
    }


    /**
     * Centred MaterialDialog helpers. Unlike the bottom sheets above, they hold no shared state
     * and each method keeps its dialog local.
     */
    public static class Popup {

        /**
         * Delegates with title 0, which the overload below turns into the app name.
         */
        public static MaterialDialog getDialog(Activity activity, CharSequence message) {
            return getDialog(activity, 0, message);
        }

        /**
         * Builds, but does not show, a message dialog with a close button. A title id of 0 means
         * "no specific title" and falls back to the app name. message must be non-null, as
         * toString is called on it.
         */
        public static MaterialDialog getDialog(Activity activity, int title, CharSequence message) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .setMessage(message.toString())
                    .setNegativeButton(R.string.close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            builder.setTitle(title == 0 ? R.string.app_name : title);

            return builder.build();
        }

        /**
         * Passes a null title, so the resulting dialog has no title at all (unlike getDialog,
         * which falls back to the app name).
         */
        public static MaterialDialog.Builder getDialogBuilder(Activity activity, CharSequence message) {
            return getDialogBuilder(activity, null, message);
        }

        /**
         * Returns the builder rather than a dialog so callers can add a positive button or change
         * the negative one before building. The close button set here dismisses on click.
         */
        public static MaterialDialog.Builder getDialogBuilder(Activity activity, String title, CharSequence message) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                    .setMessage(message.toString())
                    .setNegativeButton(R.string.close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            if (title != null) {
                builder.setTitle(title);
            }

            return builder;
        }

        /**
         * Assigns a free player to a fantasy team. In the single-team, fixed-price case the
         * purchase is made at once; otherwise a dialog asks for the team and the price.
         */
        public static void showAssegnaDialog(final BeldaRixHome home, final SchedaCalciatore calciatore) {
            // Direct purchase only when all four hold: exactly one team in the market, purchase
            // type 2, price source "quotazione", and prices not editable. There is then nothing to
            // choose, so the player goes to that team at his quotazione with no dialog.
            if (MercatoData.getInstance().mSquadre.size() == 1 && MercatoData.getInstance().mLega.tipoAcquisti == 2 && MercatoData.getInstance().mRegole.acquistiSorgente.equals("quotazione") && !MercatoData.getInstance().mRegole.acquistiEditable) {

                // Copies the fields from the catalogue entry into a Calciatore for the purchase
                // call. The role comes through the league's custom role mapping rather than the
                // default role.
                Calciatore cal = new Calciatore();
                cal.nid_calciatore = calciatore.getId();
                cal.id_ruolo = calciatore.getIdRuoloCustom(MercatoData.getInstance().mRuoliCustomIds);
                cal.calciatore = calciatore.getCalciatore();
                cal.id_club = calciatore.getIdClub();
                cal.nome_club = calciatore.nome_club;
                cal.quotazione = calciatore.quotazione;

                MercatoData.doAcquistaCalciatore(home, cal, MercatoData.getInstance().mSquadre.get(0), calciatore.quotazione);
                Analytics.Event.with(home).name("e_svincolatiAssegna").send();
            } else {

                MaterialDialog confirmDialog = new MaterialDialog.Builder(home)
                        .setTitle(home.getString(R.string.acquista) + " " + calciatore.getCalciatore())
                        .setCustomLayout(R.layout.asta_assign_cedi_calciatore_dialog)
                        .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Team and price are read from the views when OK is pressed, not
                                // tracked as they change. The spinner position indexes straight
                                // into mSquadre because the adapter below is backed by that same
                                // list.
                                MaterialDialog mainDialog  = (MaterialDialog) dialogInterface;
                                View dialogView = mainDialog.getCustomView();
                                Spinner spinner = dialogView.findViewById(R.id.assign_fanta_team_spinner);
                                int squadraIdx = spinner.getSelectedItemPosition();
                                NumberPicker np = dialogView.findViewById(R.id.assign_fanta_credit);
                                int crediti = np.getValue();

                                Calciatore cal = new Calciatore();
                                cal.nid_calciatore = calciatore.getId();
                                cal.id_ruolo = calciatore.getIdRuoloCustom(MercatoData.getInstance().mRuoliCustomIds);
                                cal.calciatore = calciatore.getCalciatore();
                                cal.id_club = calciatore.getIdClub();
                                cal.nome_club = calciatore.nome_club;
                                cal.quotazione = calciatore.quotazione;
                                Squadra sel = MercatoData.getInstance().mSquadre.get(squadraIdx);
                                MercatoData.doAcquistaCalciatore(home, cal, sel, crediti);
                                Analytics.Event.with(home).name("e_svincolatiAssegna").send();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build();
                View dialogView = confirmDialog.getCustomView();

                final NumberPicker np = dialogView.findViewById(R.id.assign_fanta_credit);
                // Starting range is min_credits to the league's credits. The spinner listener then
                // lowers the maximum to what the chosen team can spend. The picker accepts input
                // only when the rules make prices editable.
                np.setMaxValue(MercatoData.getInstance().mLega.credits);
                np.setMinValue(MercatoData.getInstance().mLega.min_credits);
                np.setEnabled(MercatoData.getInstance().mRegole.acquistiEditable);
                final TextView fantaCreditError = dialogView.findViewById(R.id.assign_fanta_credit_error);
                fantaCreditError.setText(R.string.crediti_insuff);
                final LinearLayout npPanel = dialogView.findViewById(R.id.numberpicker_panel);

                Spinner spinner = dialogView.findViewById(R.id.assign_fanta_team_spinner);
                ArrayAdapter<Squadra> adapter = new ArrayAdapter<>(home, android.R.layout.simple_spinner_item, android.R.id.text1, MercatoData.getInstance().mSquadre);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);

                // Preselects the team chosen last time by matching against a Squadra built from
                // the stored id; when nothing matches, indexOf gives -1 and the first team is
                // used.
                int idx = MercatoData.getInstance().mSquadre.indexOf(new Squadra(MercatoData.getInstance().SelectedSquadraId));
                if (idx == -1) { idx = 0; }
                spinner.setSelection(idx);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        Squadra sel = (Squadra)parent.getItemAtPosition(pos);
                        // The chosen team is remembered in MercatoData so the next assign dialog
                        // preselects it.
                        MercatoData.getInstance().SelectedSquadraId = sel.getID();

                        // The team's maximum bid is worked out from the cart's net player count
                        // (purchases minus sales) and its credits. For example, 3 purchases and 1
                        // sale pass 2. A negative result is clamped to 0.
                        int maxOfferta = sel.getMaxOfferta(MercatoData.getInstance().mCarrello.Acquisti.size() - MercatoData.getInstance().mCarrello.Cessioni.size(), MercatoData.getInstance().mCarrello.Crediti);
                        if (maxOfferta < 0) { maxOfferta = 0; }
                        np.setMaxValue(maxOfferta);
                        // With nothing to spend, the picker is hidden and the insufficient-credits
                        // message is shown instead, but OK stays enabled and would submit the
                        // picker's current value.
                        if (maxOfferta == 0) {
                            fantaCreditError.setVisibility(View.VISIBLE);
                            npPanel.setVisibility(View.GONE);
                        } else {
                            fantaCreditError.setVisibility(View.GONE);
                            npPanel.setVisibility(View.VISIBLE);
                        }

                        // When prices come from the quotazione, the picker is reset to it after
                        // each team change.
                        if (MercatoData.getInstance().mRegole.acquistiSorgente.equals("quotazione")) {
                            np.setValue(calciatore.quotazione);
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) { }
                });

                Button setQuotazioneButton = dialogView.findViewById(R.id.set_quotazione);
                Utils.setButtonTint(setQuotazioneButton, ContextCompat.getColor(home, R.color.quota), ContextCompat.getColor(home, R.color.quota_sel));
                // Shows the player's quotazione as the button label, or "-" when it is 0 or less.
                setQuotazioneButton.setText(calciatore.quotazione > 0? Html.fromHtml(calciatore.quotazione + "") : "-");
                setQuotazioneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies the quotazione into the picker only if it fits the current range
                        // and the picker is editable. For example, quotazione 15 with a range of 1
                        // to 10 is ignored.
                        if (calciatore.quotazione >= np.getMinValue() && calciatore.quotazione <= np.getMaxValue() && np.isEnabled()) {
                            np.setValue(calciatore.quotazione);
                        }
                    }
                });

                confirmDialog.show();
            }
        }

        /**
         * Backup and restore sheet. Each action asks for a yes/no confirmation before UserData
         * uploads or downloads the user's data, and an analytics event is sent after each
         * confirmed action.
         */
        public static void showBackupDialog(final BeldaRixHome home) {
            MaterialDialog backupDialog = new MaterialDialog.Builder(home)
                    .setTitle(home.getString(R.string.backup_restore))
                    .setMessage(R.string.backup_intro)
                    .setCustomLayout(R.layout.dialog_backup)
                    .setNegativeButton(R.string.close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();
            View dialogView = backupDialog.getCustomView();

            Button backupButton = dialogView.findViewById(R.id.backup);
            backupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation text is passed as the message with no title, through
                    // getDialogBuilder. Its negative button is then replaced with a "no" button.
                    Dialogs.Popup.getDialogBuilder(home, home.getString(R.string.backup_confirm))
                            .setPositiveButton(R.string.yes, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    UserData.doBackup(home);
                                    Analytics.Event.with(home).name("e_backupUpload").send();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.no, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
            });

            Button restoreButton = dialogView.findViewById(R.id.restore);
            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Dialogs.Popup.getDialogBuilder(home, home.getString(R.string.restore_confirm))
                            .setPositiveButton(R.string.yes, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    UserData.doRestore(home);
                                    Analytics.Event.with(home).name("e_backupDownload").send();
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(R.string.no, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
            });

            backupDialog.show();
            // The screen view is logged once the dialog is shown, not when it is closed.
            Analytics.Screen.with(home).name("s_backup").send();
        }

        /**
         * Sells a player owned by the given team. With purchase type 2 and non-editable sale
         * prices the sale is made immediately; otherwise a dialog lets the user set the price.
         */
        public static void showCediDialog(final BeldaRixHome home, final IfCalciatore calciatore, final Squadra squadra) {
            if (MercatoData.getInstance().mLega.tipoAcquisti == 2 && !MercatoData.getInstance().mRegole.cessioniEditable) {

                int prezzo = 0;
                // The immediate sale price follows the rules' source: the price paid for "prezzo",
                // the quotazione for "quotazione", and 0 for any other source.
                if (MercatoData.getInstance().mRegole.cessioniSorgente.equals("prezzo")) {
                    prezzo = calciatore.prezzo;
                } else if (MercatoData.getInstance().mRegole.cessioniSorgente.equals("quotazione")) {
                    prezzo = calciatore.quotazione;
                }

                Calciatore cal = calciatore.toCalciatore();
                MercatoData.doCediCalciatore(home, cal, squadra, prezzo);
                Analytics.Event.with(home).name("e_svincolatiCedi").send();

            } else {

                MaterialDialog confirmDialog = new MaterialDialog.Builder(home)
                        .setTitle(home.getString(R.string.cedi) + " " + calciatore.calciatore)
                        .setCustomLayout(R.layout.asta_assign_cedi_calciatore_dialog)
                        .setPositiveButton(android.R.string.ok, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                MaterialDialog mainDialog  = (MaterialDialog) dialogInterface;
                                View dialogView = mainDialog.getCustomView();
                                NumberPicker np = dialogView.findViewById(R.id.assign_fanta_credit);
                                int crediti = np.getValue();

                                // The player is converted to a Calciatore again here rather than
                                // reusing an earlier copy, and the picker's value at OK time is
                                // the sale price.
                                MercatoData.doCediCalciatore(home, calciatore.toCalciatore(), squadra, crediti);
                                Analytics.Event.with(home).name("e_svincolatiCedi").send();
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build();

                View dialogView = confirmDialog.getCustomView();
                LinearLayout clubPanel = dialogView.findViewById(R.id.club_panel);
                // The team choice is hidden because a sale always concerns the team passed in.
                clubPanel.setVisibility(View.GONE);

                final NumberPicker np = dialogView.findViewById(R.id.assign_fanta_credit);
                // The upper bound is the league credits plus 500, so a sale price can be set above
                // the league's starting budget. For example, 1000 credits allows up to 1500.
                np.setMaxValue(MercatoData.getInstance().mLega.credits+500);
                np.setMinValue(MercatoData.getInstance().mLega.min_credits);

                // The initial value follows the same source rule as the immediate path. With any
                // other source the picker keeps its default.
                if (MercatoData.getInstance().mRegole.cessioniSorgente.equals("prezzo")) {
                    np.setValue(calciatore.prezzo);
                } else if (MercatoData.getInstance().mRegole.cessioniSorgente.equals("quotazione")) {
                    np.setValue(calciatore.quotazione);
                }

                np.setEnabled(MercatoData.getInstance().mRegole.cessioniEditable);

                Button setQuotazioneButton = dialogView.findViewById(R.id.set_quotazione);
                Utils.setButtonTint(setQuotazioneButton, ContextCompat.getColor(home, R.color.quota), ContextCompat.getColor(home, R.color.quota_sel));
                // The label shows the quotazione followed by the last digit of the player's id in
                // small type: quotazione 12 and id 347 give "12." followed by a small 7. It shows
                // "-" when there is no quotazione.
                setQuotazioneButton.setText(calciatore.quotazione > 0? Html.fromHtml(calciatore.quotazione + ".<small>" + (calciatore.getId() % 10) + "</small>") : "-");
                setQuotazioneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // As in the assign dialog, this only sets the picker when the quotazione
                        // is in range and editing is allowed.
                        if (calciatore.quotazione >= np.getMinValue() && calciatore.quotazione <= np.getMaxValue() && np.isEnabled()) {
                            np.setValue(calciatore.quotazione);
                        }
                    }
                });

                confirmDialog.show();
            }
        }

        /**
         * Shows an HTML fragment in a custom layout with no title, message or close button. The
         * layout's own button is the way to dismiss it, and the caller's listener runs on
         * dismissal.
         */
        public static void showHtmlDialog(final BeldaRixHome home, String html_text, OnDismissListener onDismissListener) {
            final MaterialDialog html_dialog = new MaterialDialog.Builder(home)
                    .setTitle(null)
                    .setMessage(null)
                    .showCloseBtn(false)
                    .setCustomLayout(R.layout.html_dialog)
                    .build();
            html_dialog.setOnDismissListener(onDismissListener);

            View dialogView = html_dialog.getCustomView();
            ImageView icon = dialogView.findViewById(R.id.icon);
            TextView msg = dialogView.findViewById(R.id.content);
            MaterialButton button = dialogView.findViewById(R.id.button);

            msg.setText(Html.fromHtml(html_text));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    html_dialog.dismiss();
                }
            });

            html_dialog.show();
        }

        public static void showInfoDialog(final BeldaRixHome home) {
            // The version text is written out as a literal in both the message and the clipboard
            // copy, so the two must be edited together. Only the build time comes from
            // BuildConfig.
            new MaterialDialog.Builder(home)
                    .setMessage(Html.fromHtml("Versione: <i>11.3.2 (2024051500)</i><br>Data: <i>"+ Utils.DateTime.getDateFull(BuildConfig.BUILD_TIME) +"</i>"))
                    .setNegativeButton(R.string.copy_to_clipboard, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Copies a plain-text version of the same details; the copy button
                            // does not dismiss the dialog.
                            Utils.setClipboard(home, "Versione: 11.3.2 (2024051500)\nData: "+ Utils.DateTime.getDateFull(BuildConfig.BUILD_TIME));
                            Toast.makeText(home, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setPositiveButton(R.string.close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setTitle(R.string.app_name)
                    .build()
                    .show();

            Analytics.Screen.with(home).name("s_infoApp").send();
        }

        /**
         * Result dialog after a lineup form is sent: retCode 1 means success and anything else
         * failure. On success it may add a panel for the league's partner contest, depending on
         * the league flags.
         */
        public static void showInvFormResDialog(final BeldaRixHome home, final Squadra squadra, int retCode, final String retMessage, OnDismissListener onDismissListener) {
            LgLega lega = null;
            // squadra may be null, in which case there is no league and the partner panel is
            // hidden.
            if (squadra != null) { lega = (LgLega) squadra.Lega; }

            // On success in a league with corrierefun set to 1, the server message is left out and
            // the partner panel shows text instead. Otherwise retMessage is shown as the message.
            AbstractDialog invFormResDialog = new MaterialDialog.Builder(home)
                    .setTitle(home.getString(retCode == 1? R.string.invio_form_success : R.string.invio_form_fail))
                    .setMessage(retCode == 1 && lega != null && lega.corrierefun == 1? null : retMessage)
                    .setCustomLayout(R.layout.inv_form_res_dialog)
                    .setAnimation( retCode == 1 ? R.raw.success_icon : R.raw.fail_icon)
                    .setNegativeButton(R.string.close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();
            invFormResDialog.setOnDismissListener(onDismissListener);
            // A repeat count of 0 plays the success or failure animation once instead of looping.
            invFormResDialog.getAnimationView().setRepeatCount(0);

            View invFormResDialogView = invFormResDialog.getCustomView();
            CardView corriereFunPanel = invFormResDialogView.findViewById(R.id.corrierefun_panel);
            TextView corriereFunTxt = invFormResDialogView.findViewById(R.id.corrierefun_txt);
            MaterialButton corriereFunBtn = invFormResDialogView.findViewById(R.id.corrierefun_btn);

            // First branch: a remote (not local) team, a league with corrierefun 1 that is already
            // exported, and a successful send. In this case the button opens the partner's entry
            // widget for this league.
            if (squadra != null && !squadra.isLocal() && lega != null && lega.corrierefun == 1 && lega.corrierefunExported == 1 && retCode == 1) {
                corriereFunTxt.setText(R.string.corrierefun_msg);
                corriereFunBtn.setText("Invia Schedina");

                final LgLega finalLega = lega;
                corriereFunBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String email = "";
                        if (UserData.getInstance(home).isValidSession()) {
                            try { email = "&email=" + URLEncoder.encode(UserData.getInstance(home).UserSessionInfo.user_mail, "UTF-8"); } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                        }

                        // Opens the partner page in the in-app web dialog, with no dismiss
                        // listener; this result dialog stays underneath.
                        Dialogs.showWebDialog(home, null, "https://corrieredellosport.fun/leghe/" + finalLega.ID_Lega + "?fonte=5&schedina=true&widget=true" + email);
                    }
                });

                corriereFunPanel.setVisibility(View.VISIBLE);

                Window w = invFormResDialog.getDialog().getWindow();
                // The window fills the screen width and is 1.05 times the screen height, so a 2000
                // px tall display gives 2100 px.
                w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  (int) (home.getResources().getDisplayMetrics().heightPixels * 1.05));
            } else if (squadra != null && !squadra.isLocal() && lega != null && lega.corrierefun == 1 && lega.corrierefunExported == 0 && retCode == 1) {
                corriereFunTxt.setText("Non hai ancora esportato la lega");
                corriereFunBtn.setText("Esporta Ora");

                final LgLega finalLega = lega;
                corriereFunBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The export page goes through the activity's web dialog with
                        // one-time-token handling. Once it closes, the league teams are reloaded
                        // so the new export flag is seen.
                        home.showWebDialogWithOTT("https://www.league-portal.example/partners/corrierefun/export-lega/"+ finalLega.ID_Lega, new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                LegheData.doGetLgSquadre(home, true, false);
                            }
                        });
                    }
                });
            } else {
                // Every other case (failure, local team, no league, or other flag values) hides
                // the partner panel.
                corriereFunPanel.setVisibility(View.GONE);
            }

            invFormResDialog.show();
            Analytics.Screen.with(home).name("s_invform_res").send();
        }

        /**
         * Simpler centred update prompt. The update button opens the store listing for this app's
         * package and does not dismiss the dialog; with forced set, any dismissal finishes the
         * activity.
         */
        public static void showUpdateDialog(final BeldaRixHome home, CharSequence message, final boolean forced) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(home)
                    .setMessage(message)
                    .setPositiveButton(R.string.aggiorna, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            final String appPackageName = home.getPackageName();
                            try {
                                // The market URI opens the store app directly. If no app handles
                                // it, the ActivityNotFoundException falls back to the same listing
                                // over https in a browser.
                                home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNegativeButton(R.string.close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setTitle(R.string.info);

            MaterialDialog dialog = builder.build();
            // Registered after build so that both the close button and a back-key dismissal go
            // through it. In forced mode the app cannot continue without updating.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (forced) {
                        home.finish();
                    }
                }
            });
            dialog.show();
        }
    }
}
