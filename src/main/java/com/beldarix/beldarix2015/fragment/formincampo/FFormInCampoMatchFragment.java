/*
 * Shows one page of a paged match view: a header with the teams' names, kits, crests, goals or
 * position and points, and below it a RecyclerView that pairs the H and A players row by row.
 * onCreateView takes the LgFormazioniInCampo entry at this page's position from the
 * FormInCampoData singleton. populateList flattens that entry into CustomItem rows, feeding the
 * live LgCalcolo objects in FormInCampoData.mCalcoloLive when projections are live, and fillView
 * then fills the header from the same data. Between onAttach and onDetach the fragment observes
 * MainStatusData and rebuilds the list on each notification. headerAsImage and listAsImage render
 * the header and the whole list to bitmaps.
 */
package com.beldarix.beldarix2015.fragment.formincampo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CustomItem;
import com.beldarix.beldarix2015.data.FormInCampoData;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.fragment.guida.ScCalciatorePagerDialogFragment;
import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.formincampo.LgCalciatore;
import com.beldarix.beldarix2015.model.formincampo.LgCalcolo;
import com.beldarix.beldarix2015.model.formincampo.LgFormazione;
import com.beldarix.beldarix2015.model.formincampo.LgFormazioniInCampo;
import com.beldarix.beldarix2015.model.formincampo.LgRegole;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.DividerItemDecoration;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.shimmer.Shimmer;
import com.beldarix.beldarix2015.view.shimmer.ShimmerTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * The header and list are built from shared singletons (FormInCampoData, LegheData,
 * MainStatusData) and not from the fragment's own state, so every rebuild reflects whatever those
 * hold at that moment. Most fields are views found in onCreateView. The A-side view fields are
 * assigned only for tipo 0 layouts, and every use of them sits behind a tipo 0 or type 0 check.
 */
public class FFormInCampoMatchFragment extends Fragment implements Observer {

    public static final String ARG_PAGE = "page";
    /**
     * These four fields are filled in onCreate from the Bundle that create writes. squadraId is
     * the user's own team: the hidden-formation covers are lightened over it. position selects the
     * entry in FormInCampoData.mFormazioni.
     */
    private int idComp;
    private int idGiornata;
    private long squadraId;
    private int position;
    /**
     * This is the entry read from FormInCampoData.mFormazioni at this page's position.
     * onCreateView sets it and update reads it again. populateList, fillView, listAsImage and the
     * row click listeners all read it.
     */
    private LgFormazioniInCampo formazioni;
    private TextView nameH;
    private ImageView logoH;
    private ImageView shadowH;
    private ImageView crestH;
    private ImageView crestShadowH;
    private TextView golsH;
    private ShimmerTextView puntiH;
    /**
     * hiddenPanel holds one cover per side, hiddenPanelH and hiddenPanelA. populateList sets their
     * weight, visibility and alpha for formations whose invio.nascosta is 1 while the round's
     * timestamp has not yet been reached.
     */
    private LinearLayout hiddenPanel;
    private LinearLayout hiddenPanelH;
    private LinearLayout hiddenPanelA;
    private EmptyRecyclerView recyclerView;
    /**
     * The adapter receives this list by reference. populateList clears and refills it in place and
     * then notifies the adapter, so assigning a new list object here would leave the adapter
     * showing the old one.
     */
    private ArrayList<CustomItem> items;
    CoppiaCalciatoriListAdapter adapter;
    private LinearLayout headerLayout;
    private RelativeLayout squadraContH;
    private LinearLayout panelH;
    private BeldaRixHome activity;
    private TextView nameA;
    private ImageView logoA;
    private ImageView shadowA;
    private ImageView crestA;
    private ImageView crestShadowA;
    private TextView golsA;
    private ShimmerTextView puntiA;
    private LinearLayout panelA;
    private RelativeLayout squadraContA;
    /**
     * These hold the player ids of each side in row order, titolari first and then riserve;
     * placeholder rows add -1. They are cleared and refilled on every populateList. A row tap
     * hands the matching vector to GuidaData.doGetSchedeFormInCampo before the card dialog opens.
     */
    private Vector<Integer> idsTitolariH = new Vector<>();
    private Vector<Integer> idsTitolariA = new Vector<>();

    /**
     * Maps a vote to an opacity. A vote up to 4.5 gives 0.2, up to 5.5 gives 0.4, up to 6.5 gives
     * 0.6, below 8.5 gives 0.9, and 8.5 or more gives 1.0. For example, 6.0 gives 0.6 and 5.0
     * gives 0.4. A NaN vote fails every comparison and falls through to 0.6.
     */
    public static float getAlpha(double voto) {
        if (voto <= 4.5) {
            return 0.2f;
        } else if (voto <= 5.5) {
            return 0.4f;
        } else if (voto <= 6.5) {
            return 0.6f;
        } else if (voto < 8.5) {
            return 0.9f;
        } else if (voto >= 8.5) {
            return 1.0f;
        }
        return 0.6f;
    }

    /**
     * Writes the page arguments under the keys idsquadra, pos, idcomp and idgio, and onCreate
     * reads them back with matching getters. If a key is renamed on one side only, the other side
     * reads the Bundle default of 0.
     */
    public static FFormInCampoMatchFragment create(long squadraId, int pos, int idComp, int idGiornata) {
        final FFormInCampoMatchFragment pageFragment = new FFormInCampoMatchFragment();
        final Bundle args = new Bundle();
        args.putLong("idsquadra", squadraId);
        args.putInt("pos", pos);
        args.putInt("idcomp", idComp);
        args.putInt("idgio", idGiornata);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    /**
     * Prepares a player in place before it is bound. It copies the formation's ID_Squadra so that
     * the row's checkbox listener can find the team's LgCalcolo in mCalcoloLive. It then attaches
     * the calendar match, found by the player's id_club, when a calendar is loaded. populateList
     * calls it for every non-null titolare and riserva, so each rebuild overwrites these fields
     * with current values.
     */
    static public void fillInfoFCalciatore(LgCalciatore c, LgFormazione formazione) {
        c.ID_Squadra = formazione.ID_Squadra;
        if (FormInCampoData.getInstance().Calendar != null && FormInCampoData.getInstance().Calendar.partite != null) {
            c.partita = FormInCampoData.getInstance().Calendar.partite.get(c.id_club);
        }
        // The status map is read only while RisFin is 0; otherwise mainStatus keeps the value it
        // already had. A player missing from MainStatusMap gets a new MainStatus instead of null,
        // so the adapter's mainStatus != null branch runs for that player too.
        if (FormInCampoData.getInstance().RisFin == 0) {
            c.mainStatus = MainStatusData.getInstance().MainStatusMap.get(c.nid_calciatore) != null ? MainStatusData.getInstance().MainStatusMap.get(c.nid_calciatore) : new MainStatus();
        }
    }

    /**
     * Rebuilds every row from formazioni and then refreshes the header. It needs the views and the
     * adapter from onCreateView, since it writes to the hidden panels and notifies the adapter. It
     * is called from onCreateView, from update when MainStatusData changes, and from the checkbox
     * listeners after a titolare is added or removed. The row order it produces is what the
     * adapter's dialog-index offset relies on.
     */
    private void populateList() {
        items.clear();
        idsTitolariH.clear();
        idsTitolariA.clear();
        // For tipo 0 the hidden panel holds two halves of weight one each, so a weightSum of 2
        // splits it evenly; tipo 1 has one half. Both covers start invisible so that a rebuild
        // finding no hidden formation clears an earlier cover.
        hiddenPanel.setWeightSum(formazioni.tipo == 0 ? 2 : 1);
        hiddenPanelH.setVisibility(View.INVISIBLE);
        hiddenPanelA.setVisibility(View.INVISIBLE);

        // The H side is formazioneH for tipo 0 and formazione for tipo 1. formazioneA is read in
        // both cases, and the adapter draws an A column only when its type is 0.
        LgFormazione formazioneH = formazioni.tipo == 0 ? formazioni.formazioneH : formazioni.formazione, formazioneA = formazioni.formazioneA;
        // When neither side has a formation, the method returns before any row is added or the
        // adapter is notified. Only the header is refreshed.
        if (formazioneH == null && formazioneA == null) {
            fillView();
            return;
        }
        // A side's cover shows while its invio.nascosta is 1 and LegheData.tsNow is still before
        // the Giornata timestamp. For example, nascosta 1 with tsNow 1000 and timestamp 2000 gives
        // VISIBLE. Once tsNow reaches 2000, the next rebuild gives INVISIBLE.
        hiddenPanelH.setVisibility(formazioneH != null && formazioneH.invio.nascosta == 1 && LegheData.getInstance().tsNow < FormInCampoData.getInstance().Giornata.timestamp ? View.VISIBLE : View.INVISIBLE);
        hiddenPanelA.setVisibility(formazioneA != null && formazioneA.invio.nascosta == 1 && LegheData.getInstance().tsNow < FormInCampoData.getInstance().Giornata.timestamp ? View.VISIBLE : View.INVISIBLE);
        // Over the user's own team, where ID_Squadra equals the squadraId argument, the cover is
        // drawn at 0.2 alpha so the rows below show through. Other teams get a fully opaque cover.
        hiddenPanelH.setAlpha(formazioneH != null && formazioneH.ID_Squadra == squadraId ? 0.2F : 1.0F);
        hiddenPanelA.setAlpha(formazioneA != null && formazioneA.ID_Squadra == squadraId ? 0.2F : 1.0F);
        // placeholder rows for a missing formation
        final Calciatore nessunCalciatore = new LgCalciatore();
        nessunCalciatore.calciatore = "";
        nessunCalciatore.nid_calciatore = -1;
        // A missing side gets eleven titolari and as many riserve as the other side, so both
        // columns have the same length. Every slot points to the same nessunCalciatore instance,
        // and its nid_calciatore of -1 makes the adapter draw a dash. Only one side can be null at
        // this point, because the case where both are null has already returned.
        if (formazioneH == null) {
            formazioneH = new LgFormazione();
            formazioneH.titolari = new ArrayList<>();
            for (int i = 0; i < 11; ++i) formazioneH.titolari.add((LgCalciatore) nessunCalciatore);
            formazioneH.riserve = new ArrayList<>();
            for (int i = 0; i < formazioneA.riserve.size(); ++i) formazioneH.riserve.add((LgCalciatore) nessunCalciatore);
        }
        // This is the mirror of the H fallback. It takes its riserve count from formazioneH, which
        // here is always the real H formation: the case where both are null returned earlier.
        if (formazioneA == null) {
            formazioneA = new LgFormazione();
            formazioneA.titolari = new ArrayList<>();
            for (int i = 0; i < 11; ++i) formazioneA.titolari.add((LgCalciatore) nessunCalciatore);
            formazioneA.riserve = new ArrayList<>();
            for (int i = 0; i < formazioneH.riserve.size(); ++i) formazioneA.riserve.add((LgCalciatore) nessunCalciatore);
        }
        // Regole is read once and shared by the projection and bonus calculations below.
        final LgRegole Regole = FormInCampoData.getInstance().Regole;
        LgCalcolo CalcoloH, CalcoloA;
        // With live projections, each team has one LgCalcolo in mCalcoloLive, keyed by ID_Squadra.
        // It is created on first use and then reused across rebuilds, and across any other page
        // that shows the same team. The checkbox listeners reach the same object through the
        // player's ID_Squadra.
        if (FormInCampoData.getInstance().proiezioniLive()) {
            if (FormInCampoData.getInstance().mCalcoloLive.get(formazioneH.ID_Squadra) == null) {
                FormInCampoData.getInstance().mCalcoloLive.put(formazioneH.ID_Squadra, new LgCalcolo(formazioneH.ID_Squadra));
            }
            CalcoloH = FormInCampoData.getInstance().mCalcoloLive.get(formazioneH.ID_Squadra);
            // reset runs before the titolari are added again in the loop below. The round the
            // formation was sent for is passed on, or 0 when the formation has no invio.
            CalcoloH.reset();
            CalcoloH.idGiornataInviata(formazioneH.invio != null ? formazioneH.invio.ID_Giornata_inviata : 0);
            if (FormInCampoData.getInstance().mCalcoloLive.get(formazioneA.ID_Squadra) == null) {
                FormInCampoData.getInstance().mCalcoloLive.put(formazioneA.ID_Squadra, new LgCalcolo(formazioneA.ID_Squadra));
            }
            CalcoloA = FormInCampoData.getInstance().mCalcoloLive.get(formazioneA.ID_Squadra);
            CalcoloA.reset();
            CalcoloA.idGiornataInviata(formazioneA.invio != null ? formazioneA.invio.ID_Giornata_inviata : 0);
        } else {
            // Outside live projections both calcs stay null. Every later use of them is guarded by
            // proiezioniLive(), so that call must give the same answer for the whole of this
            // method.
            CalcoloH = null;
            CalcoloA = null;
        }
        // Rows are paired by index: the longer list sets the count, and the shorter side gets null
        // cells. For example, 11 H titolari and 10 A titolari give nt = 11, and row 10 holds an H
        // player next to a null A cell.
        int nt = Math.max(formazioneH.titolari.size(), formazioneA.titolari.size()), ir = Math.max(formazioneH.riserve.size(), formazioneA.riserve.size());
        for (int i = 0; i < nt; ++i) {
            LgCalciatore calcH = i < formazioneH.titolari.size() ? formazioneH.titolari.get(i) : null;
            if (calcH != null) {
                fillInfoFCalciatore(calcH, formazioneH);
                // The H ids are collected here for titolari and in the next loop for riserve, so
                // the vector lists every listed H player in row order. Only titolari are passed to
                // addTitolare.
                idsTitolariH.add(calcH.nid_calciatore);
                if (FormInCampoData.getInstance().proiezioniLive()) CalcoloH.addTitolare(calcH);
            }
            LgCalciatore calcA = i < formazioneA.titolari.size() ? formazioneA.titolari.get(i) : null;
            if (calcA != null) {
                fillInfoFCalciatore(calcA, formazioneA);
                idsTitolariA.add(calcA.nid_calciatore);
                if (FormInCampoData.getInstance().proiezioniLive()) CalcoloA.addTitolare(calcA);
            }
            // CustomItem type 0 marks a player pair. CalciatoreItem kind 0 marks a titolari row,
            // and kind 1, used below, marks a riserve row.
            items.add(new CustomItem(0, new CalciatoreItem(0, calcH, calcA)));
        }
        // The "Panchina" header always follows the last titolari row. With eleven titolari rows it
        // sits at adapter position 11, which the adapter's position offset assumes.
        items.add(new CustomItem(1, "Panchina"));
        // Riserve are listed and their ids collected, but they are not added to the calc as
        // titolari. They reach the calc only through the calcolaProiezione call below.
        for (int i = 0; i < ir; ++i) {
            LgCalciatore calcH = i < formazioneH.riserve.size() ? formazioneH.riserve.get(i) : null;
            if (calcH != null) {
                fillInfoFCalciatore(calcH, formazioneH);
                idsTitolariH.add(calcH.nid_calciatore);
            }
            LgCalciatore calcA = i < formazioneA.riserve.size() ? formazioneA.riserve.get(i) : null;
            if (calcA != null) {
                fillInfoFCalciatore(calcA, formazioneA);
                idsTitolariA.add(calcA.nid_calciatore);
            }
            items.add(new CustomItem(0, new CalciatoreItem(1, calcH, calcA)));
        }
        // The projection runs only after every titolare has been added. It receives the titolari,
        // the riserve and Regole for each side.
        if (FormInCampoData.getInstance().proiezioniLive()) {
            CalcoloH.calcolaProiezione(formazioneH.titolari, formazioneH.riserve, Regole);
            CalcoloA.calcolaProiezione(formazioneA.titolari, formazioneA.riserve, Regole);
        }
        // Missing bonus and correction lists are replaced by empty lists on the model itself, so
        // the size reads below, and those on later rebuilds, need no null check.
        if (formazioneH.bonusSquadra == null) formazioneH.bonusSquadra = new ArrayList<>();
        if (formazioneA.bonusSquadra == null) formazioneA.bonusSquadra = new ArrayList<>();
        ArrayList<LgFormazione.LgValue> bonusSquadraH = formazioneH.bonusSquadra, bonusSquadraA = formazioneA.bonusSquadra;
        // In live mode outside edit mode, calcolaBonus works on both calcs together, and their
        // bonusSquadra lists replace the formations' own lists for display. In edit mode, or
        // without live projections, the lists stored on the formations are shown.
        if (FormInCampoData.getInstance().proiezioniLive() && !FormInCampoData.getInstance().proiezioniEditMode) {
            LgCalcolo.calcolaBonus(CalcoloH, CalcoloA, Regole, idComp, idGiornata);
            bonusSquadraH = CalcoloH.bonusSquadra;
            bonusSquadraA = CalcoloA.bonusSquadra;
        }
        int ns = Math.max(bonusSquadraH.size(), bonusSquadraA.size());
        // The "Extra" header appears only when at least one side has a bonus row. Correction rows
        // are appended below with no header of their own, so when there are no bonuses they follow
        // the riserve directly.
        if (ns > 0) {
            items.add(new CustomItem(1, "Extra"));
        }
        for (int i = 0; i < ns; ++i) {
            LgFormazione.LgValue valH = i < bonusSquadraH.size() ? bonusSquadraH.get(i) : null, valA = i < bonusSquadraA.size() ? bonusSquadraA.get(i) : null;
            items.add(new CustomItem(2, new ExtraItem(valH, valA)));
        }
        if (formazioneH.correzioni == null) {
            formazioneH.correzioni = new ArrayList<>();
        }
        if (formazioneA.correzioni == null) {
            formazioneA.correzioni = new ArrayList<>();
        }
        // Corrections are paired by index, like bonuses, and a side with fewer entries gets null
        // cells. An nc of 0 adds nothing.
        int nc = Math.max(formazioneH.correzioni.size(), formazioneA.correzioni.size());
        for (int i = 0; i < nc; ++i) {
            LgFormazione.LgValue valH = i < formazioneH.correzioni.size() ? formazioneH.correzioni.get(i) : null, valA = i < formazioneA.correzioni.size() ? formazioneA.correzioni.get(i) : null;
            items.add(new CustomItem(2, new ExtraItem(valH, valA)));
        }
        // The list always ends with one row carrying both invio objects. Either of them may be
        // null, and the adapter checks each one.
        items.add(new CustomItem(3, new InvioItem(formazioneH.invio, formazioneA.invio)));
        // The adapter is notified before fillView, so the rows redraw first and the header then
        // reads the points that calcolaProiezione has just produced through getPunti.
        adapter.notifyDataSetChanged();
        fillView();
    }

    /**
     * Fills the header for the current formazioni. It can be called on its own, and populateList
     * calls it last so that the header points match the rebuilt calcs. In the locals below, -1 for
     * goals or points means there is nothing to show.
     */
    public void fillView() {
        if (formazioni.tipo == 0) {
            // Points depend on the phase. While RisFin is 0 they come from the live calc or from
            // the formation's fPunti. Otherwise they come from fpartita's fPuntiH and fPuntiA. A
            // NaN fPunti, or a NaN fPuntiH, leaves -1 and hides the points label.
            double puntiHRaw = -1, puntiARaw = -1;
            if (FormInCampoData.getInstance().RisFin == 0) {
                if (formazioni.formazioneH != null) {
                    if (FormInCampoData.getInstance().proiezioniLive()) {
                        // In live mode, a team with no calc in mCalcoloLive shows 0 instead of -1,
                        // so its points label stays visible and reads 0.
                        puntiHRaw = FormInCampoData.getInstance().mCalcoloLive.get(formazioni.formazioneH.ID_Squadra) != null ? FormInCampoData.getInstance().mCalcoloLive.get(formazioni.formazioneH.ID_Squadra).getPunti() : 0;
                    } else {
                        if (!Double.isNaN(formazioni.formazioneH.fPunti)) {
                            puntiHRaw = formazioni.formazioneH.fPunti;
                        }
                    }
                }
                if (formazioni.formazioneA != null) {
                    if (FormInCampoData.getInstance().proiezioniLive()) {
                        puntiARaw = FormInCampoData.getInstance().mCalcoloLive.get(formazioni.formazioneA.ID_Squadra) != null ? FormInCampoData.getInstance().mCalcoloLive.get(formazioni.formazioneA.ID_Squadra).getPunti() : 0;
                    } else {
                        if (!Double.isNaN(formazioni.formazioneA.fPunti)) {
                            puntiARaw = formazioni.formazioneA.fPunti;
                        }
                    }
                }
            } else if (formazioni.fpartita != null && !Double.isNaN(formazioni.fpartita.fPuntiH)) {
                puntiHRaw = formazioni.fpartita.fPuntiH;
                puntiARaw = formazioni.fpartita.fPuntiA;
            }
            // Without fpartita both goal counts are -1. With fpartita they are its golH and golA,
            // used as given.
            final int golH = formazioni.fpartita != null ? formazioni.fpartita.golH : -1, golA = formazioni.fpartita != null ? formazioni.fpartita.golA : -1;
            final double puntiH = puntiHRaw, puntiA = puntiARaw;
            // Without fpartita the header keeps its previous content, because the names, crests
            // and kits below all come from fpartita's squadraH and squadraA.
            if (formazioni.fpartita == null) return;
            Squadra squadraH = formazioni.fpartita.squadraH, squadraA = formazioni.fpartita.squadraA;
            final String nameH = squadraH.name, nameA = squadraA.name, crestH = squadraH.stemma, crestA = squadraA.stemma, logoH = squadraH.uniforme, logoA = squadraA.uniforme;

            this.nameH.setText(nameH);
            // The kit image is fitted into 30x80 dp. The shadow and the tap-to-enlarge dialog are
            // enabled only in onSuccess, so a failed load leaves neither. The dialog loads the
            // same URL again, unresized, into R.id.dialog_imageview.
            Picasso.get().load(logoH).resize(Utils.dpToPx(30), Utils.dpToPx(80)).centerInside().into(this.logoH, new Callback() {
                @Override
                public void onSuccess() {
                    shadowH.setVisibility(View.VISIBLE);
                    FFormInCampoMatchFragment.this.logoH.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.dialog_imageview);
                            final ImageView imageView = dialog.findViewById(R.id.dialog_imageview);
                            Picasso.get().load(logoH).into(imageView);
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // The crest is fitted into 30x30 dp and cut to a circle. Its shadow also appears only
            // after a successful load.
            Picasso.get().load(crestH).resize(Utils.dpToPx(30), Utils.dpToPx(30)).centerInside().transform(new CropCircleTransformation()).into(this.crestH, new Callback() {
                @Override
                public void onSuccess() {
                    crestShadowH.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            // The font weight shows whether a result exists: medium when real goals are known,
            // regular otherwise.
            this.golsH.setTypeface(ResourcesCompat.getFont(activity, golH != -1 ? R.font.montserrat_medium : R.font.montserrat_regular));
            // The goals text is the count when known, a dash when only points exist, and empty
            // otherwise. For example, golH -1 with puntiH 72.5 gives "-", and golH 3 gives "3".
            this.golsH.setText(golH != -1 ? String.valueOf(golH) : puntiH != -1 ? "-" : "");
            // With neither goals nor points, the panel is removed with GONE and the team column
            // widens from weight 2.5 to 4 to take the freed space.
            panelH.setVisibility(golH != -1 || puntiH != -1 ? View.VISIBLE : View.GONE);
            squadraContH.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, golH == -1 && puntiH == -1 ? 4 : 2.5F));
            this.puntiH.setTypeface(ResourcesCompat.getFont(activity, (puntiH != -1 && golH != -1 ? R.font.montserrat_medium : R.font.montserrat_regular)));
            // DecimalFormat "#.##" keeps at most two decimals and drops trailing zeros: 66.0 gives
            // "66", 72.5 gives "72.5" and 70.456 gives "70.46".
            this.puntiH.setText(puntiH != -1 ? new DecimalFormat("#.##").format(puntiH) : "");
            // While goals are unknown and projections are live, the points shimmer on the white
            // rounded background. Otherwise the shimmer is stopped and the background cleared.
            // Both branches are needed because fillView runs again on the same views after every
            // rebuild.
            if (golH == -1 && FormInCampoData.getInstance().proiezioniLive()) {
                new Shimmer().setStartDelay(0L).setDuration(1500).start(this.puntiH);
                this.puntiH.setBackgroundResource(R.drawable.rounded_shape_white);
            } else {
                this.puntiH.setShimmering(false);
                this.puntiH.setBackgroundDrawable(null); //trick per cancellare lo sfondo del textview
            }
            this.puntiH.setVisibility(puntiH != -1 ? View.VISIBLE : View.INVISIBLE);

            // The A side repeats the H steps using the A views, which exist only in tipo 0
            // layouts, and this branch is reached only for tipo 0.
            this.nameA.setText(nameA);
            Picasso.get().load(logoA).resize(Utils.dpToPx(30), Utils.dpToPx(80)).centerInside().into(this.logoA, new Callback() {
                @Override
                public void onSuccess() {
                    shadowA.setVisibility(View.VISIBLE);
                    FFormInCampoMatchFragment.this.logoA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.dialog_imageview);
                            final ImageView imageView = dialog.findViewById(R.id.dialog_imageview);
                            Picasso.get().load(logoA).into(imageView);
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {

                }
            });
            Picasso.get().load(crestA).resize(Utils.dpToPx(30), Utils.dpToPx(30)).centerInside().transform(new CropCircleTransformation()).into(this.crestA, new Callback() {
                @Override
                public void onSuccess() {
                    crestShadowA.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            this.golsA.setTypeface(ResourcesCompat.getFont(activity, golA != -1 ? R.font.montserrat_medium : R.font.montserrat_regular));
            this.golsA.setText(golA != -1 ? String.valueOf(golA) : puntiA != -1 ? "-" : "");
            panelA.setVisibility(golA != -1 || puntiA != -1 ? View.VISIBLE : View.GONE);
            squadraContA.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, golA == -1 && puntiA == -1 ? 4 : 2.5F));
            this.puntiA.setTypeface(ResourcesCompat.getFont(activity, (puntiA != -1 && golA != -1 ? R.font.montserrat_medium : R.font.montserrat_regular)));
            this.puntiA.setText(puntiA != -1 ? new DecimalFormat("#.##").format(puntiA) : "");
            if (golA == -1 && FormInCampoData.getInstance().proiezioniLive()) {
                new Shimmer().setStartDelay(0L).setDuration(1500).start(this.puntiA);
                this.puntiA.setBackgroundResource(R.drawable.rounded_shape_white);
            } else {
                this.puntiA.setShimmering(false);
                this.puntiA.setBackgroundDrawable(null); //trick per cancellare lo sfondo del textview
            }
            this.puntiA.setVisibility(puntiA != -1 ? View.VISIBLE : View.INVISIBLE);
        }
        // tipo 1 shows one team from formazioni.individuale. Points follow the same RisFin rule as
        // tipo 0, using individuale.fPunti once RisFin is no longer 0. The goals slot holds
        // individuale.pos, and a pos of 0 plays the part that -1 goals plays for tipo 0.
        if (formazioni.tipo == 1) {
            double puntiHRaw = -1;
            if (FormInCampoData.getInstance().RisFin == 0) {
                if (formazioni.formazione != null) {
                    if (FormInCampoData.getInstance().proiezioniLive()) {
                        puntiHRaw = FormInCampoData.getInstance().mCalcoloLive.get(formazioni.formazione.ID_Squadra) != null ? FormInCampoData.getInstance().mCalcoloLive.get(formazioni.formazione.ID_Squadra).getPunti() : 0;
                    } else {
                        if (!Double.isNaN(formazioni.formazione.fPunti)) {
                            puntiHRaw = formazioni.formazione.fPunti;
                        }
                    }
                }
            } else if (formazioni.individuale != null && !Double.isNaN(formazioni.individuale.fPunti)) {
                puntiHRaw = formazioni.individuale.fPunti;
            }
            final int golH = formazioni.individuale.pos;
            final double puntiH = puntiHRaw;
            Squadra squadra = formazioni.individuale.squadra;
            final String nameH = squadra.name, crestH = squadra.stemma, logoH = squadra.uniforme;

            this.nameH.setText(nameH);
            // For tipo 1 the kit loads without resize and without a shadow; onSuccess only wires
            // up the enlarge dialog.
            Picasso.get().load(logoH).into(this.logoH, new Callback() {
                @Override
                public void onSuccess() {
                    FFormInCampoMatchFragment.this.logoH.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(activity);
                            dialog.setContentView(R.layout.dialog_imageview);
                            final ImageView imageView = dialog.findViewById(R.id.dialog_imageview);
                            Picasso.get().load(logoH).into(imageView);
                            dialog.show();
                        }
                    });
                }

                @Override
                public void onError(Exception e) {

                }
            });
            Picasso.get().load(crestH).resize(Utils.dpToPx(30), Utils.dpToPx(30)).centerInside().transform(new CropCircleTransformation()).into(this.crestH, new Callback() {
                @Override
                public void onSuccess() {
                    crestShadowH.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {

                }
            });
            this.golsH.setTypeface(ResourcesCompat.getFont(activity, golH != 0 ? R.font.montserrat_medium : R.font.montserrat_regular));
            // A position is shown with a degree sign, so pos 3 gives "3°". With pos 0, the
            // dash-or-empty rule of tipo 0 applies.
            this.golsH.setText(golH != 0 ? String.valueOf(golH) + "°" : puntiH != -1 ? "-" : "");
            panelH.setVisibility(golH != 0 || puntiH != -1 ? View.VISIBLE : View.GONE);
            squadraContH.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, golH == 0 && puntiH == -1 ? 4 : 2.5F));
            this.puntiH.setTypeface(ResourcesCompat.getFont(activity, (puntiH != -1 && golH != 0 ? R.font.montserrat_medium : R.font.montserrat_regular)));
            this.puntiH.setText(puntiH != -1 ? new DecimalFormat("#.##").format(puntiH) : "");
            // The points shimmer while no position is set and projections are live.
            if (golH == 0 && FormInCampoData.getInstance().proiezioniLive()) {
                new Shimmer().setStartDelay(0L).setDuration(1500).start(this.puntiH);
                this.puntiH.setBackgroundResource(R.drawable.rounded_shape_white);
            } else {
                this.puntiH.setShimmering(false);
                this.puntiH.setBackgroundDrawable(null); //trick per cancellare lo sfondo del textview
            }
            this.puntiH.setVisibility(puntiH != -1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Draws the header view into a new ARGB_8888 bitmap at the view's current size, over a
     * colorSky fill. The header must already be laid out, because Bitmap.createBitmap rejects a
     * width or height of 0. The returned bitmap belongs to the caller.
     */
    public Bitmap headerAsImage() {
        Bitmap bmp = Bitmap.createBitmap(headerLayout.getWidth(), headerLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(ContextCompat.getColor(activity, R.color.colorSky));
        headerLayout.draw(canvas);
        return bmp;
    }

    /**
     * Builds one tall bitmap of every row, including rows not on screen. Each item is bound into a
     * fresh holder through bindItem, measured at the RecyclerView's width with unbounded height,
     * and the row images are stacked top to bottom on white. Covers for hidden formations are then
     * painted over the matching half. Returns null when the RecyclerView has no adapter.
     */
    public Bitmap listAsImage() {
        Bitmap bitmap = null;
        final CoppiaCalciatoriListAdapter adapter = (CoppiaCalciatoriListAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            int width, height, size = adapter.getItemCount();
            Paint paint = new Paint();
            int iHeight = 0;
            // LruCache's default sizeOf counts 1 per entry, so this capacity is a number of
            // entries. For example, a 256 MB heap gives 262144 KB / 8 = 32768 entries.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            final int cacheSize = maxMemory / 8;
            LruCache<String, Bitmap> bitmaCache = new LruCache<>(cacheSize);
            for (int i = 0; i < size; i++) {
                // createViewHolder goes through onCreateViewHolder with the row's view type, so
                // each row gets the same layout it would have on screen, and bindItem fills it
                // synchronously.
                final CoppiaCalciatoriListAdapter.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
                adapter.bindItem(holder, i);
                // Measuring EXACTLY at the list width and UNSPECIFIED in height gives each row its
                // natural height. layout then places the row at the origin so the drawing cache is
                // built at that size.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                holder.itemView.layout(0, 0, holder.itemView.getMeasuredWidth(), holder.itemView.getMeasuredHeight());
                // Each row's drawing cache is stored under its index as a string. The second loop
                // fetches the rows in the same index order and recycles each bitmap right after
                // drawing it.
                holder.itemView.setDrawingCacheEnabled(true);
                holder.itemView.buildDrawingCache();
                Bitmap drawingCache = holder.itemView.getDrawingCache();
                if (drawingCache != null) {
                    bitmaCache.put(String.valueOf(i), drawingCache);
                }
                iHeight += holder.itemView.getMeasuredHeight();
            }
            // Heights come from measurement. A total of 0 is raised to 1 because createBitmap
            // rejects a height of 0.
            iHeight = iHeight == 0 ? 1 : iHeight;
            width = recyclerView.getMeasuredWidth();
            height = iHeight;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            int totalHeight = 0;
            for (int i = 0; i < size; i++) {
                Bitmap drawingCache = bitmaCache.get(String.valueOf(i));
                // totalHeight advances by each row bitmap's own height: rows of 120, 40 and 120 px
                // are drawn at y = 0, 120 and 160.
                canvas.drawBitmap(drawingCache, 0f, totalHeight, paint);
                totalHeight += drawingCache.getHeight();
                drawingCache.recycle();
            }
            // The covers use the same choice of formations and the same nascosta and timestamp
            // test as populateList, so the bitmap hides the same rows as the screen.
            LgFormazione formazioneH = formazioni.tipo == 0 ? formazioni.formazioneH : formazioni.formazione, formazioneA = formazioni.formazioneA;
            paint.setColor(Color.LTGRAY);
            if (formazioneH != null && formazioneH.invio.nascosta == 1 && LegheData.getInstance().tsNow < FormInCampoData.getInstance().Giornata.timestamp) {
                // Alpha is 60 of 255 (about 0.24) over the own team and 255 over others. For tipo
                // 1 the H cover spans the full width; for tipo 0 it covers the left half, and the
                // A cover the right half starting at width / 2.
                paint.setAlpha(formazioneH.ID_Squadra == squadraId ? 60 : 255);
                canvas.drawRect(0, 0, formazioni.tipo == 0 ? width / 2 : width, height, paint);
            }
            if (formazioneA != null && formazioneA.invio.nascosta == 1 && LegheData.getInstance().tsNow < FormInCampoData.getInstance().Giornata.timestamp) {
                paint.setAlpha(formazioneA.ID_Squadra != squadraId ? 255 : 60);
                canvas.drawRect(width / 2, 0, width, height, paint);
            }
        }
        return bitmap;
    }

    /**
     * The host must be a BeldaRixHome. Any other Context raises a ClassCastException, whose
     * message text is as written. Registering as an observer here pairs with the removal in
     * onDetach, so updates arrive only while the fragment is attached.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            this.activity = (BeldaRixHome) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onViewSelected");
        }
        MainStatusData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is read without a null check, so the fragment has to be built through
        // create, which sets the Bundle these keys come from.
        squadraId = getArguments().getLong("idsquadra");
        idComp = getArguments().getInt("idcomp");
        idGiornata = getArguments().getInt("idgio");
        position = getArguments().getInt("pos");
        // items is created here, before onCreateView passes it to the adapter, and the same object
        // is kept for the fragment's lifetime.
        items = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A page whose position is past the end of mFormazioni gets no view: null is returned,
        // every view field stays null, and update skips the page because adapter is null.
        if (position < FormInCampoData.getInstance().mFormazioni.size()) {
            formazioni = FormInCampoData.getInstance().mFormazioni.get(position);
            // tipo 0 inflates the paired layout and tipo 1 the single layout. The adapter is built
            // with the same tipo, so the layouts and the view lookups agree.
            final ViewGroup rootView = (ViewGroup) inflater.inflate(formazioni.tipo == 0 ? R.layout.fragment_league_fformazioni_in_c_par : R.layout.fragment_league_fformazioni_in_c_ind, container, false);
            headerLayout = rootView.findViewById(R.id.fic_header);
            squadraContH = rootView.findViewById(R.id.squadra_cont_h);
            nameH = rootView.findViewById(R.id.squadra_h);
            logoH = rootView.findViewById(R.id.logo_h);
            shadowH = rootView.findViewById(R.id.ombra_h);
            crestH = rootView.findViewById(R.id.stemma_h);
            crestShadowH = rootView.findViewById(R.id.ombra_stemma_h);
            golsH = rootView.findViewById(R.id.gol_h);
            puntiH = rootView.findViewById(R.id.punti_h);
            panelH = rootView.findViewById(R.id.panel_h);
            // Only the paired layout has A views. For tipo 1 these fields stay null, and fillView
            // and the adapter never reach them.
            if (formazioni.tipo == 0) {
                squadraContA = rootView.findViewById(R.id.squadra_cont_a);
                nameA = rootView.findViewById(R.id.squadra_a);
                logoA = rootView.findViewById(R.id.logo_a);
                shadowA = rootView.findViewById(R.id.ombra_a);
                crestA = rootView.findViewById(R.id.stemma_a);
                crestShadowA = rootView.findViewById(R.id.ombra_stemma_a);
                golsA = rootView.findViewById(R.id.gol_a);
                puntiA = rootView.findViewById(R.id.punti_a);
                panelA = rootView.findViewById(R.id.panel_a);
            }
            hiddenPanel = rootView.findViewById(R.id.fform_in_campo_nascosta_panel);
            hiddenPanelH = rootView.findViewById(R.id.fform_in_campo_nascosta_h);
            hiddenPanelA = rootView.findViewById(R.id.fform_in_campo_nascosta_a);
            // The adapter gets the fragment's items list itself, so the in-place changes made by
            // populateList reach it without handing over a new list.
            adapter = new CoppiaCalciatoriListAdapter(activity, items, formazioni.tipo);
            recyclerView = rootView.findViewById(R.id.fform_in_campo_listview);
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The empty view shows the form_non_inviate string. The last argument is the inverse
            // of activity.purchaseNoAds().
            recyclerView.setEmptyView(rootView.findViewById(R.id.emptyPanel), R.string.form_non_inviate, !activity.purchaseNoAds());
            recyclerView.setAdapter(adapter);
            // The first population runs only after the adapter is attached and every view is
            // found, which populateList and fillView both require.
            populateList();
            return rootView;
        }
        return null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the addObserver in onAttach, so a detached fragment no longer receives
        // MainStatusData updates.
        MainStatusData.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (adapter != null && position < FormInCampoData.getInstance().mFormazioni.size()) {
            formazioni = FormInCampoData.getInstance().mFormazioni.get(position);
            populateList();
        }
    }

    /**
     * Returns the same value as getPosition: the pos argument given to create.
     */
    public int getPageNumber() {
        return position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * A callback shape that carries the tapped view, a position, a competition id, and whether the
     * A side was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int position, int idComp, boolean isA);
    }

    /**
     * Payload of a type 2 row: one bonus or correction value per side. Either value is null when
     * that side has fewer entries at this index.
     */
    class ExtraItem {

        public LgFormazione.LgValue valueH, valueA;

        public ExtraItem(LgFormazione.LgValue valueH, LgFormazione.LgValue valueA) {
            this.valueH = valueH;
            this.valueA = valueA;
        }
    }

    /**
     * Payload of the single type 3 row at the end of the list, holding each side's invio.
     */
    class InvioItem {

        public LgFormazione.LgInvio invioH, invioA;

        public InvioItem(LgFormazione.LgInvio invioH, LgFormazione.LgInvio invioA) {
            this.invioH = invioH;
            this.invioA = invioA;
        }
    }

    /**
     * Payload of a type 0 row. populateList sets kind to 0 for titolari and 1 for riserve. Either
     * player is null when that side's list is shorter.
     */
    class CalciatoreItem {

        public LgCalciatore calciatoreH, calciatoreA;
        public int kind;

        public CalciatoreItem(int kind, LgCalciatore calciatoreH, LgCalciatore calciatoreA) {
            this.kind = kind;
            this.calciatoreH = calciatoreH;
            this.calciatoreA = calciatoreA;
        }
    }

    /**
     * Binds the fragment's rows. type is the formazioni tipo: 0 draws both columns and 1 draws
     * only the H column. Its listeners read fragment state (activity, formazioni, the idsTitolari
     * vectors) and call populateList, so it works only inside this fragment.
     */
    class CoppiaCalciatoriListAdapter extends RecyclerView.Adapter<CoppiaCalciatoriListAdapter.ViewHolder> {

        private final Context context;
        private final List<CustomItem> items;
        private final int type;

        public CoppiaCalciatoriListAdapter(Context context, List<CustomItem> items, int type) {
            this.context = context;
            this.items = items;
            this.type = type;
        }

        /**
         * View types follow the CustomItem types: 3 is the invio row, 2 an extra row, 1 a header
         * shared by both tipi, and anything else a player pair. For 0, 2 and 3 the layout also
         * depends on type: the par variant for 0 and the ind variant for 1.
         */
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int res = 0;
            if (viewType == 3) {
                res = type == 0 ? R.layout.league_fcalciatori_par_list_invio : R.layout.league_fcalciatori_ind_list_invio;
            } else if (viewType == 2) {
                res = type == 0 ? R.layout.league_fcalciatori_par_list_extra : R.layout.league_fcalciatori_ind_list_extra;
            } else if (viewType == 1) {
                res = R.layout.league_fcalciatori_list_header;
            } else {
                res = type == 0 ? R.layout.league_fcalciatori_par_list_item : R.layout.league_fcalciatori_ind_list_item;
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
            return new ViewHolder(view, viewType);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final CustomItem item = items.get(position);
            if (item.getType() == 0) {
                final CalciatoreItem calciatoreItem = (CalciatoreItem) item.getItem();
                final LgCalciatore calciatoreH = calciatoreItem.calciatoreH;
                // | dettagli calciatore H
                holder.layCalciatoreHMainStatusPanel.setVisibility(View.GONE);
                holder.txtCalciatoreHNome.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHCapitano.setVisibility(View.GONE);
                holder.txtCalciatoreHRuolo.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHVoto.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHVotoIcon.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHVotoTick.setVisibility(View.INVISIBLE);
                holder.lotCalciatoreHVotoLive.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHVotoFlag.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMatch.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHAvatar.setVisibility(View.INVISIBLE);
                holder.chkCalciatoreHCheck.setVisibility(View.GONE);
                // The eight bonus slots are found by name, calciatore_H_bonus_icon_1 to _8, and
                // cleared, so icons from the holder's previous player do not stay visible.
                for (int i = 0; i < 8; ++i) {
                    ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + (i + 1)));
                    imgBonus.setImageDrawable(null);
                    imgBonus.setVisibility(View.INVISIBLE);
                }
                if (calciatoreH != null) {
                    // A nid_calciatore of 0 or less marks a placeholder; populateList uses -1. Its
                    // name is set to "-" on the model itself and drawn in light grey italics over
                    // two lines, and the status and match views are removed with GONE.
                    if (calciatoreH.nid_calciatore <= 0) {
                        calciatoreH.calciatore = "-";
                        holder.txtCalciatoreHNome.setLines(2);
                        holder.txtCalciatoreHNome.setTextColor(ContextCompat.getColor(context, R.color.greyLight));
                        holder.txtCalciatoreHMainStatusInfo.setVisibility(View.GONE);
                        holder.imgCalciatoreHMainStatus.setVisibility(View.GONE);
                        holder.txtCalciatoreHMatch.setVisibility(View.GONE);
                        holder.txtCalciatoreHNome.setTypeface(null, Typeface.ITALIC);
                    } else {
                        // A real player's name is bold grey on one line. The status, match and
                        // avatar views are switched back on here because the reset above hid them.
                        holder.txtCalciatoreHNome.setTypeface(null, Typeface.BOLD);
                        holder.txtCalciatoreHMainStatusInfo.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHMainStatus.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHNome.setLines(1);
                        holder.txtCalciatoreHNome.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        holder.txtCalciatoreHMatch.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHAvatar.setVisibility(View.VISIBLE);
                    }

                    holder.txtCalciatoreHNome.setText(calciatoreH.calciatore);
                    holder.txtCalciatoreHRuolo.setBackgroundColor(ContextCompat.getColor(context, Utils.getColorIDByRole(calciatoreH.id_ruolo)));
                    holder.txtCalciatoreHNome.setVisibility(View.VISIBLE);
                    holder.txtCalciatoreHRuolo.setVisibility(View.VISIBLE);
                    // isCapitano 1 shows the captain icon and 2 the vice icon. Any other value
                    // passes resource 0, which leaves the view visible but empty.
                    holder.imgCalciatoreHCapitano.setImageResource(calciatoreH.isCapitano == 1 ? R.drawable.icon_capitano : calciatoreH.isCapitano == 2 ? R.drawable.icon_vicecapitano : 0);
                    holder.imgCalciatoreHCapitano.setVisibility(View.VISIBLE);

                    // With an image URL, Picasso loads it asynchronously with the anonymous avatar
                    // as placeholder. Without one, any pending request for this ImageView is
                    // cancelled first, so a load started for the holder's previous player cannot
                    // replace the club avatar chosen by getIdClub.
                    if (calciatoreH.getImgUrl() != null && calciatoreH.getImgUrl().length() > 0) {
                        Picasso.get().load(calciatoreH.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo")).fit().centerInside().into(holder.imgCalciatoreHAvatar);
                    } else {
                        Picasso.get().cancelRequest(holder.imgCalciatoreHAvatar);
                        holder.imgCalciatoreHAvatar.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + calciatoreH.getIdClub()));
                    }
                    holder.imgCalciatoreHAvatar.setBackgroundResource(Utils.getResourceIDByRole(calciatoreH.id_ruolo));

                    // isTitolare starts as proiezioniLive(). A placeholder keeps that value; a
                    // real player gets it from the team's calc below. It then sets the checkbox
                    // state and the row alpha.
                    boolean isTitolare = FormInCampoData.getInstance().proiezioniLive();
                    if (calciatoreH.nid_calciatore > 0) {
                        // In edit mode the checkbox is shown and a tap on the row toggles it.
                        // Otherwise a tap opens the player card dialog.
                        holder.chkCalciatoreHCheck.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);
                        holder.layCalciatoreH.setOnClickListener(FormInCampoData.getInstance().proiezioniEditMode ? new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.chkCalciatoreHCheck.toggle();
                            }
                        } : new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The formation is taken from formazioni when the tap happens, not
                                // when the row was bound, so the check uses whatever entry update
                                // last stored.
                                final LgFormazione formazioneH = formazioni.tipo == 0 ? formazioni.formazioneH : formazioni.formazione;
                                // Cards open only when the formation is not hidden, or when tsNow
                                // has reached Giornata.timestamp. Before opening, every id in
                                // idsTitolariH is passed to GuidaData.doGetSchedeFormInCampo.
                                if ((formazioneH != null && formazioneH.invio.nascosta != 1) || (LegheData.getInstance().tsNow >= FormInCampoData.getInstance().Giornata.timestamp)) {
                                    GuidaData.doGetSchedeFormInCampo(activity, idsTitolariH.toArray(new Integer[idsTitolariH.size()]));
                                    // position here is the adapter position passed to
                                    // onBindViewHolder, which hides the fragment field of the same
                                    // name. Positions after 11 move back by one to skip the
                                    // "Panchina" header row: with eleven titolari rows, adapter
                                    // position 12 (the first riserva) maps to index 11 of
                                    // idsTitolariH.
                                    final ScCalciatorePagerDialogFragment dialog = ScCalciatorePagerDialogFragment.create(position + (position > 11 ? -1 : 0), 3);
                                    dialog.show(getChildFragmentManager(), "dialog");
                                }
                            }
                        });
                        // For a real H player, isTitolare is true only when the team's calc exists
                        // and lists the player's id as a string. This test does not depend on
                        // proiezioniLive().
                        if (FormInCampoData.getInstance().mCalcoloLive.get(calciatoreH.ID_Squadra) != null && FormInCampoData.getInstance().mCalcoloLive.get(calciatoreH.ID_Squadra).isTitolare(String.valueOf(calciatoreH.nid_calciatore))) {
                            isTitolare = true;
                        } else {
                            isTitolare = false;
                        }
                        // The checked state is set before this row's listener is attached, so the
                        // listener created below does not react to it.
                        holder.chkCalciatoreHCheck.setChecked(isTitolare);
                        holder.chkCalciatoreHCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                                LgCalcolo calcolo = FormInCampoData.getInstance().mCalcoloLive.get(calciatoreH.ID_Squadra);
                                if (checked) {
                                    // Checking a twelfth titolare is refused: with eleven already
                                    // in mTitolari, the box is unchecked again and a long toast is
                                    // shown. Every change ends in populateList, which rebuilds all
                                    // rows and the header points from the updated calc.
                                    if (calcolo.mTitolari.size() == 11) {
                                        cb.setChecked(false);
                                        Toast.makeText(activity, R.string.raggiunto_limite_titolari, Toast.LENGTH_LONG).show();
                                    } else {
                                        calcolo.addTitolare(calciatoreH);
                                    }
                                } else {
                                    calcolo.remTitolare(calciatoreH);
                                }
                                populateList();
                            }
                        });
                        // The status views are filled only for a real player that has a
                        // mainStatus. The status panel is made visible at the end of this block,
                        // so without a mainStatus it stays GONE from the reset.
                        if (calciatoreH.mainStatus != null) {
                            final LgRegole Regole = FormInCampoData.getInstance().Regole;
                            if (calciatoreH.mainStatus.min != null && calciatoreH.mainStatus.min.length() > 0) {
                                holder.txtCalciatoreHMainStatusInfo.setText(calciatoreH.mainStatus.min);
                                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtCalciatoreHMainStatusInfo.setText("");
                                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.INVISIBLE);
                            }
                            // The status icon is the drawable named ms_<mainstatus>_v2; for
                            // example, mainstatus 3 loads ms_3_v2.
                            holder.imgCalciatoreHMainStatus.setImageDrawable(Utils.loadDrawable(activity, "drawable/ms_" + calciatoreH.mainStatus.mainstatus + "_v2"));
                            if (FormInCampoData.getInstance().proiezioniLive()) {
                                // Without a final vote V (NaN or 0), a live row shows the
                                // projected vote from votoProiezione when it is a positive number,
                                // and otherwise mainStatus.voto when that is positive. With a
                                // final vote, both are skipped and the V block further down fills
                                // these views.
                                if ((Double.isNaN(calciatoreH.V) || calciatoreH.V == 0) && !Double.isNaN(calciatoreH.votoProiezione(Regole)) && calciatoreH.votoProiezione(Regole) > 0) {
                                    holder.txtCalciatoreHVoto.setText(Utils.getVoto(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                    holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, true)));
                                    holder.txtCalciatoreHVoto.setTextSize(11.0f);
                                    Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                    // When mainStatus.isVotoFuturo is not 0, the projected vote is
                                    // shown as text with no shape behind it.
                                    holder.imgCalciatoreHVotoIcon.setImageDrawable(calciatoreH.mainStatus.isVotoFuturo == 0 ? mVotoDrawable : null);
                                    holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                                    if (calciatoreH.mainStatus.isVotoCalciatoreEliminato == 1) {
                                        holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                                        holder.txtCalciatoreHVotoFlag.setText("E");
                                    }
                                    // Both flags share one view, so when both are 1 the later "U"
                                    // replaces "E".
                                    if (calciatoreH.mainStatus.isVotoUfficio == 1) {
                                        holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                                        holder.txtCalciatoreHVotoFlag.setText("U");
                                    }
                                } else if ((Double.isNaN(calciatoreH.V) || calciatoreH.V == 0) && !Double.isNaN(calciatoreH.mainStatus.voto) && calciatoreH.mainStatus.voto > 0) {
                                    holder.txtCalciatoreHVoto.setText(Utils.getVoto(calciatoreH.mainStatus.voto, FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                    holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, true)));
                                    holder.txtCalciatoreHVoto.setTextSize(11.0f);
                                    Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.imgCalciatoreHVotoIcon.setImageDrawable(mVotoDrawable);
                                    holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                                }
                                // Status bonus icons are shown only while the player has neither V
                                // nor bonus. A bonus gets an icon only when
                                // Regole.mBonusCalciatori holds its id and that entry's
                                // PuntiPerRuolo for the player's id_ruolo is non-zero. Slots keep
                                // the list index, so a skipped bonus leaves an empty slot.
                                if ((Double.isNaN(calciatoreH.V) || calciatoreH.V == 0) && (Double.isNaN(calciatoreH.bonus) || calciatoreH.bonus == 0) && calciatoreH.mainStatus.bonus.size() > 0) {
                                    for (int i = 0; i < calciatoreH.mainStatus.bonus.size(); ++i) {
                                        ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + (i + 1)));
                                        if (imgBonus != null) {
                                            imgBonus.setImageDrawable(null);
                                            imgBonus.setVisibility(View.INVISIBLE);
                                            if (i < calciatoreH.mainStatus.bonus.size()) {
                                                int bonus = calciatoreH.mainStatus.bonus.get(i);
                                                if (Regole.mBonusCalciatori.containsKey(bonus)) {
                                                    LgRegole.LgBonusCalciatori itemBonus = Regole.mBonusCalciatori.get(bonus);
                                                    if (itemBonus != null && itemBonus.PuntiPerRuolo[calciatoreH.id_ruolo] != 0) {
                                                        imgBonus.setImageDrawable(Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + bonus)));
                                                        imgBonus.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // With isPulsing at 1, the Lottie animation, picked from the
                                // projected vote by getVotoPulseColor, replaces the static vote
                                // shape, which is hidden.
                                if (calciatoreH.mainStatus.isPulsing == 1) {
                                    holder.lotCalciatoreHVotoLive.setAnimation(Utils.getVotoPulseColor(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico));
                                    holder.lotCalciatoreHVotoLive.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.INVISIBLE);
                                }
                            }
                            holder.layCalciatoreHMainStatusPanel.setVisibility(View.VISIBLE);
                        }
                    }
                    // The match text takes the first three characters of each club name and bolds
                    // the player's own club. For example, "Northfield" against "Southport", with
                    // the player at ID_ClubA, gives "Nor-<b>Sou</b>", rendered through
                    // Html.fromHtml.
                    if (calciatoreH.partita != null) {
                        final String clubH = calciatoreH.partita.clubH.substring(0, 3);
                        final String clubA = calciatoreH.partita.clubA.substring(0, 3);
                        holder.txtCalciatoreHMatch.setText(Html.fromHtml((calciatoreH.partita.ID_ClubH == calciatoreH.id_club ? "<b>" + clubH + "</b>" : clubH) + "-" + (calciatoreH.partita.ID_ClubA == calciatoreH.id_club ? "<b>" + clubA + "</b>" : clubA)));
                        holder.txtCalciatoreHMatch.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtCalciatoreHMatch.setText("");
                        holder.txtCalciatoreHMatch.setVisibility(View.INVISIBLE);
                    }
                    // A positive final vote V is applied last and overrides any projected or
                    // status vote set above. It adds the tick and uses the player's own E and U
                    // flags. getVoto gets false here instead of proiezioniMostraPiuMeno.
                    if (!Double.isNaN(calciatoreH.V) && calciatoreH.V > 0) {
                        holder.txtCalciatoreHVoto.setText(Utils.getVoto(calciatoreH.V, false));
                        holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.V, FormInCampoData.getInstance().votoPolitico, true)));
                        holder.txtCalciatoreHVoto.setTextSize(11.0f);
                        Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                        mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.V, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHVotoIcon.setImageDrawable(mVotoDrawable);
                        holder.imgCalciatoreHVotoTick.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                        if (calciatoreH.isVotoCalciatoreEliminato == 1) {
                            holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreHVotoFlag.setText("E");
                        }
                        if (calciatoreH.isVotoUfficio == 1) {
                            holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreHVotoFlag.setText("U");
                        }
                    }
                    // Final bonuses fill the slots from 1 upward with the drawable bonus_<id>,
                    // whatever each bonus is worth for the role. When this loop runs after the
                    // status-bonus loop, it overwrites the same slots.
                    if (!Double.isNaN(calciatoreH.bonus) && calciatoreH.bonuses != null) {
                        for (int i = 0; i < calciatoreH.bonuses.size(); ++i) {
                            ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + (i + 1)));
                            if (imgBonus != null) {
                                imgBonus.setImageDrawable(i < calciatoreH.bonuses.size() ? Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + ((LgCalciatore.LgBonus) calciatoreH.bonuses.get(i)).id)) : null);
                                imgBonus.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Row opacity: in live mode, 1.0 for a titolare and 0.6 otherwise; without
                    // live projections, 1.0 when titFin is non-zero and 0.3 when it is 0. A
                    // placeholder in live mode keeps isTitolare true and so stays at 1.0.
                    holder.layCalciatoreH.setAlpha(FormInCampoData.getInstance().proiezioniLive() ? (isTitolare == false ? 0.6f : 1.0f) : (calciatoreH.titFin != 0 ? 1.0f : 0.3f));
                }
                // The A half repeats the H binding with the A views. It is reached only for type
                // 0, whose holders found those views.
                if (type == 0) {
                    final LgCalciatore calciatoreA = calciatoreItem.calciatoreA;
                    // | dettagli calciatore A
                    holder.layCalciatoreAMainStatusPanel.setVisibility(View.GONE);
                    holder.txtCalciatoreANome.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreACapitano.setVisibility(View.GONE);
                    holder.txtCalciatoreARuolo.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAVoto.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAVotoIcon.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAVotoTick.setVisibility(View.INVISIBLE);
                    holder.lotCalciatoreAVotoLive.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAVotoFlag.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAMatch.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAAvatar.setVisibility(View.INVISIBLE);
                    holder.chkCalciatoreACheck.setVisibility(View.GONE);
                    for (int i = 0; i < 8; ++i) {
                        ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + (i + 1)));
                        imgBonus.setImageDrawable(null);
                        imgBonus.setVisibility(View.INVISIBLE);
                    }
                    if (calciatoreA != null) {
                        if (calciatoreA.nid_calciatore <= 0) {
                            calciatoreA.calciatore = "-";
                            holder.txtCalciatoreANome.setTextColor(ContextCompat.getColor(context, R.color.greyLight));
                            holder.txtCalciatoreANome.setTypeface(null, Typeface.ITALIC);
                            holder.txtCalciatoreANome.setLines(2);
                            holder.txtCalciatoreAMainStatusInfo.setVisibility(View.GONE);
                            holder.imgCalciatoreAMainStatus.setVisibility(View.GONE);
                            holder.txtCalciatoreAMatch.setVisibility(View.GONE);
                        } else {
                            holder.txtCalciatoreANome.setLines(1);
                            holder.txtCalciatoreANome.setTextColor(ContextCompat.getColor(context, R.color.grey));
                            holder.txtCalciatoreANome.setTypeface(null, Typeface.BOLD);
                            holder.txtCalciatoreAMainStatusInfo.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAMainStatus.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreAMatch.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAAvatar.setVisibility(View.VISIBLE);
                        }

                        holder.txtCalciatoreANome.setText(calciatoreA.calciatore);
                        holder.txtCalciatoreARuolo.setBackgroundColor(ContextCompat.getColor(context, Utils.getColorIDByRole(calciatoreA.id_ruolo)));
                        holder.txtCalciatoreANome.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreARuolo.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreACapitano.setImageResource(calciatoreA.isCapitano == 1 ? R.drawable.icon_capitano : calciatoreA.isCapitano == 2 ? R.drawable.icon_vicecapitano : 0);
                        holder.imgCalciatoreACapitano.setVisibility(View.VISIBLE);
                        if (calciatoreA.getImgUrl() != null && calciatoreA.getImgUrl().length() > 0) {
                            Picasso.get().load(calciatoreA.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo")).fit().centerInside().into(holder.imgCalciatoreAAvatar);
                        } else {
                            Picasso.get().cancelRequest(holder.imgCalciatoreAAvatar);
                            holder.imgCalciatoreAAvatar.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + calciatoreA.getIdClub()));
                        }
                        holder.imgCalciatoreAAvatar.setBackgroundResource(Utils.getResourceIDByRole(calciatoreA.id_ruolo));

                        boolean isTitolare = FormInCampoData.getInstance().proiezioniLive();
                        if (calciatoreA.nid_calciatore > 0) {
                            holder.chkCalciatoreACheck.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);
                            holder.layCalciatoreA.setOnClickListener(FormInCampoData.getInstance().proiezioniEditMode ? new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    holder.chkCalciatoreACheck.toggle();
                                }
                            } : new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The A tap test reads formazioni.formazioneA directly. When
                                    // formazioneA is null, cards open only once tsNow has reached
                                    // the round timestamp.
                                    if ((formazioni.formazioneA != null && formazioni.formazioneA.invio.nascosta != 1) || (LegheData.getInstance().tsNow >= FormInCampoData.getInstance().Giornata.timestamp)) {
                                        GuidaData.doGetSchedeFormInCampo(activity, idsTitolariA.toArray(new Integer[idsTitolariA.size()]));
                                        // The same header offset applies on the A side, with
                                        // idsTitolariA supplying the ids for the dialog.
                                        final ScCalciatorePagerDialogFragment dialog = ScCalciatorePagerDialogFragment.create(position + (position > 11 ? -1 : 0), 3);
                                        dialog.show(getChildFragmentManager(), "dialog");
                                    }
                                }
                            });
                            // Unlike the H side, the A test also requires the starting
                            // proiezioniLive() value. Outside live projections, a real A player's
                            // checkbox is unchecked and isTitolare is false.
                            if (isTitolare && FormInCampoData.getInstance().mCalcoloLive.get(calciatoreA.ID_Squadra) != null && FormInCampoData.getInstance().mCalcoloLive.get(calciatoreA.ID_Squadra).isTitolare(String.valueOf(calciatoreA.nid_calciatore))) {
                                isTitolare = true;
                            } else {
                                isTitolare = false;
                            }
                            holder.chkCalciatoreACheck.setChecked(isTitolare);
                            holder.chkCalciatoreACheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton cb, boolean checked) {
                                    LgCalcolo calcolo = FormInCampoData.getInstance().mCalcoloLive.get(calciatoreA.ID_Squadra);
                                    if (checked) {
                                        if (calcolo.mTitolari.size() == 11) {
                                            cb.setChecked(false);
                                            Toast.makeText(activity, R.string.raggiunto_limite_titolari, Toast.LENGTH_LONG).show();
                                        } else {
                                            calcolo.addTitolare(calciatoreA);
                                        }
                                    } else {
                                        calcolo.remTitolare(calciatoreA);
                                    }
                                    populateList();
                                }
                            });
                            if (calciatoreA.mainStatus != null) {
                                final LgRegole Regole = FormInCampoData.getInstance().Regole;
                                if (calciatoreA.mainStatus.min != null && calciatoreA.mainStatus.min.length() > 0) {
                                    holder.txtCalciatoreAMainStatusInfo.setText(calciatoreA.mainStatus.min);
                                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txtCalciatoreAMainStatusInfo.setText("");
                                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.INVISIBLE);
                                }
                                holder.imgCalciatoreAMainStatus.setImageDrawable(Utils.loadDrawable(activity, "drawable/ms_" + calciatoreA.mainStatus.mainstatus + "_v2"));
                                if (FormInCampoData.getInstance().proiezioniLive()) {
                                    if ((Double.isNaN(calciatoreA.V) || calciatoreA.V == 0) && !Double.isNaN(calciatoreA.votoProiezione(Regole)) && calciatoreA.votoProiezione(Regole) > 0) {
                                        holder.txtCalciatoreAVoto.setText(Utils.getVoto(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, true)));
                                        holder.txtCalciatoreAVoto.setTextSize(11.0f);
                                        Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                        mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                        holder.imgCalciatoreAVotoIcon.setImageDrawable(calciatoreA.mainStatus.isVotoFuturo == 0 ? mVotoDrawable : null);
                                        holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                                        if (calciatoreA.mainStatus.isVotoCalciatoreEliminato == 1) {
                                            holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                            holder.txtCalciatoreAVotoFlag.setText("E");
                                        }
                                        if (calciatoreA.mainStatus.isVotoUfficio == 1) {
                                            holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                            holder.txtCalciatoreAVotoFlag.setText("U");
                                        }
                                    } else if ((Double.isNaN(calciatoreA.V) || calciatoreA.V == 0) && !Double.isNaN(calciatoreA.mainStatus.voto) && calciatoreA.mainStatus.voto > 0) {
                                        holder.txtCalciatoreAVoto.setText(Utils.getVoto(calciatoreA.mainStatus.voto, FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, true)));
                                        holder.txtCalciatoreAVoto.setTextSize(11.0f);
                                        Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                        mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                        holder.imgCalciatoreAVotoIcon.setImageDrawable(mVotoDrawable);
                                        holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                                    }
                                    if ((Double.isNaN(calciatoreA.V) || calciatoreA.V == 0) && (Double.isNaN(calciatoreA.bonus) || calciatoreA.bonus == 0) && calciatoreA.mainStatus.bonus.size() > 0) {
                                        for (int i = 0; i < calciatoreA.mainStatus.bonus.size(); ++i) {
                                            ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + (i + 1)));
                                            if (imgBonus != null) {
                                                imgBonus.setImageDrawable(null);
                                                imgBonus.setVisibility(View.INVISIBLE);
                                                if (i < calciatoreA.mainStatus.bonus.size()) {
                                                    int bonus = calciatoreA.mainStatus.bonus.get(i);
                                                    if (Regole.mBonusCalciatori.containsKey(bonus)) {
                                                        LgRegole.LgBonusCalciatori itemBonus = Regole.mBonusCalciatori.get(bonus);
                                                        if (itemBonus != null && itemBonus.PuntiPerRuolo[calciatoreA.id_ruolo] != 0) {
                                                            imgBonus.setImageDrawable(Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + bonus)));
                                                            imgBonus.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (calciatoreA.mainStatus.isPulsing == 1) {
                                        holder.lotCalciatoreAVotoLive.setAnimation(Utils.getVotoPulseColor(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico));
                                        holder.lotCalciatoreAVotoLive.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.INVISIBLE);
                                    }
                                }
                                holder.layCalciatoreAMainStatusPanel.setVisibility(View.VISIBLE);
                            }
                        }
                        if (calciatoreA.partita != null) {
                            final String clubH = calciatoreA.partita.clubH.substring(0, 3);
                            final String clubA = calciatoreA.partita.clubA.substring(0, 3);
                            holder.txtCalciatoreAMatch.setText(Html.fromHtml((calciatoreA.partita.ID_ClubH == calciatoreA.id_club ? "<b>" + clubH + "</b>" : clubH) + "-" + (calciatoreA.partita.ID_ClubA == calciatoreA.id_club ? "<b>" + clubA + "</b>" : clubA)));
                            holder.txtCalciatoreAMatch.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtCalciatoreAMatch.setText("");
                            holder.txtCalciatoreAMatch.setVisibility(View.INVISIBLE);
                        }
                        if (!Double.isNaN(calciatoreA.V) && calciatoreA.V > 0) {
                            holder.txtCalciatoreAVoto.setText(Utils.getVoto(calciatoreA.V, false));
                            holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.V, FormInCampoData.getInstance().votoPolitico, true)));
                            holder.txtCalciatoreAVoto.setTextSize(11.0f);
                            Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                            mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.V, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                            holder.imgCalciatoreAVotoIcon.setImageDrawable(mVotoDrawable);
                            holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAVotoTick.setVisibility(View.VISIBLE);
                            if (calciatoreA.isVotoCalciatoreEliminato == 1) {
                                holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                holder.txtCalciatoreAVotoFlag.setText("E");
                            }
                            if (calciatoreA.isVotoUfficio == 1) {
                                holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                holder.txtCalciatoreAVotoFlag.setText("U");
                            }
                        }
                        if (!Double.isNaN(calciatoreA.bonus) && calciatoreA.bonuses != null) {
                            for (int i = 0; i < calciatoreA.bonuses.size(); ++i) {
                                ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + (i + 1)));
                                if (imgBonus != null) {
                                    imgBonus.setImageDrawable(i < calciatoreA.bonuses.size() ? Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + ((LgCalciatore.LgBonus) calciatoreA.bonuses.get(i)).id)) : null);
                                    imgBonus.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        holder.layCalciatoreA.setAlpha(FormInCampoData.getInstance().proiezioniLive() ? (isTitolare == false ? 0.6f : 1.0f) : (calciatoreA.titFin != 0 ? 1.0f : 0.3f));
                    }
                }
            }
            // A header row shows the string stored in its CustomItem: "Panchina" or "Extra" as
            // added by populateList.
            if (item.getType() == 1) {
                final String title = (String) item.getItem();
                holder.txtHeader.setText(title);
            }
            // An extra row clears the name and hides the value badge first, so a side with no
            // value at this index shows an empty cell.
            if (item.getType() == 2) {
                final ExtraItem extraItem = (ExtraItem) item.getItem();
                final LgFormazione.LgValue extraH = extraItem.valueH;
                holder.txtCalciatoreHExtraName.setText("");
                holder.txtCalciatoreHExtraValueText.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHExtraValueIcon.setVisibility(View.INVISIBLE);
                if (extraH != null) {
                    // Values of tipo 2 are labelled "Correzione manuale", followed by ": " and the
                    // descr rendered from HTML when descr is not empty, and carry a warning icon.
                    // Other tipi show descr as plain text, and the 0 drawable clears any icon left
                    // from earlier.
                    holder.txtCalciatoreHExtraName.setText(extraH.tipo == 2 ? "Correzione manuale" + (extraH.descr.length() > 0 ? ": " + Html.fromHtml(extraH.descr) : "") : extraH.descr);
                    holder.txtCalciatoreHExtraName.setCompoundDrawablesWithIntrinsicBounds(extraH.tipo == 2 ? R.drawable.icon_warning : 0, 0, 0, 0);
                    holder.txtCalciatoreHExtraName.setVisibility(View.VISIBLE);
                    // A valore of 0 shows only the name. Otherwise the badge is green for a
                    // positive value and red for a negative one, and only positive values get a
                    // "+" in front of getFormattedValore().
                    if (extraH.valore != 0) {
                        holder.txtCalciatoreHExtraValueText.setText((extraH.valore > 0 ? "+" : "") + extraH.getFormattedValore());
                        holder.txtCalciatoreHExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        holder.txtCalciatoreHExtraValueText.setTextSize(10.0f);
                        int color = FFormInCampoMatchFragment.this.getResources().getColor(extraH.valore > 0 ? R.color.voto_green : R.color.voto_red);
                        holder.txtCalciatoreHExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        Drawable mBonusDrawable = context.getResources().getDrawable(R.drawable.bg_bonus_shape);
                        mBonusDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHExtraValueIcon.setImageDrawable(mBonusDrawable);
                        holder.txtCalciatoreHExtraValueText.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHExtraValueIcon.setVisibility(View.VISIBLE);
                    }
                }
                if (type == 0) {
                    final LgFormazione.LgValue extraA = extraItem.valueA;
                    holder.txtCalciatoreAExtraName.setText("");
                    holder.txtCalciatoreAExtraValueText.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAExtraValueIcon.setVisibility(View.INVISIBLE);
                    if (extraA != null) {
                        holder.txtCalciatoreAExtraName.setText(extraA.tipo == 2 ? "Correzione manuale" + (extraA.descr.length() > 0 ? ": " + Html.fromHtml(extraA.descr) : "") : extraA.descr);
                        holder.txtCalciatoreAExtraName.setCompoundDrawablesWithIntrinsicBounds(extraA.tipo == 2 ? R.drawable.icon_warning : 0, 0, 0, 0);
                        holder.txtCalciatoreAExtraName.setVisibility(View.VISIBLE);
                        if (extraA.valore != 0) {
                            holder.txtCalciatoreAExtraValueText.setText((extraA.valore > 0 ? "+" : "") + extraA.getFormattedValore());
                            holder.txtCalciatoreAExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            holder.txtCalciatoreAExtraValueText.setTextSize(10.0f);
                            int color = FFormInCampoMatchFragment.this.getResources().getColor(extraA.valore > 0 ? R.color.voto_green : R.color.voto_red);
                            holder.txtCalciatoreAExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            Drawable mBonusDrawable = context.getResources().getDrawable(R.drawable.bg_bonus_shape);
                            mBonusDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            holder.imgCalciatoreAExtraValueIcon.setImageDrawable(mBonusDrawable);
                            holder.txtCalciatoreAExtraValueText.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAExtraValueIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // The invio row shows the sender's name and avatar when invio.user is set, the send
            // time in the "EEE. dd MMM - HH:mm" pattern, and the warnings. All three text views
            // are hidden first, so a null invio leaves an empty half.
            if (item.getType() == 3) {
                final InvioItem invioItem = (InvioItem) item.getItem();
                final LgFormazione.LgInvio invioH = invioItem.invioH;
                holder.txtCalciatoreHInvioName.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHInvioDate.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHInvioWarning.setVisibility(View.INVISIBLE);
                if (invioH != null) {
                    if (invioH.user != null) {
                        holder.txtCalciatoreHInvioName.setText("Inviata da: " + invioH.user.name);
                        Picasso.get().load(invioH.user.pictureUrl).resize((int) (Utils.dpToPx(32) + 0.5f), (int) (Utils.dpToPx(32) + 0.5f)).centerInside().transform(new RoundedCornersTransformation((int) (Utils.dpToPx(3) + 0.5f), 0)).into(holder.imgCalciatoreHInvioAvatar);
                    }
                    holder.txtCalciatoreHInvioDate.setText(Utils.DateTime.formatDate(invioH.timestamp, "EEE. dd MMM - HH:mm"));
                    holder.txtCalciatoreHInvioName.setVisibility(View.VISIBLE);
                    holder.txtCalciatoreHInvioDate.setVisibility(View.VISIBLE);
                    // days counts the rounds between the current Giornata and the one the
                    // formation was sent for. For example, current 12 and sent 10 give "Inviata 2
                    // giornate fa!"; a gap of 1 uses "giornata", and 0 or less adds no warning.
                    int days = FormInCampoData.getInstance().Giornata.ID_Giornata - invioH.ID_Giornata_inviata;
                    if (days >= 1) {
                        holder.txtCalciatoreHInvioWarning.setText(Html.fromHtml("<b> Inviata " + days + " " + (days == 1 ? "giornata" : "giornate") + " fa!</b>"));
                        holder.txtCalciatoreHInvioWarning.setVisibility(View.VISIBLE);
                    }
                    // An in_ritardo of 1 replaces any days warning with "Inviata oltre il limite!"
                    // in redLight, and turns the date red with white text and a white icon.
                    if (invioH.in_ritardo == 1) {
                        holder.txtCalciatoreHInvioWarning.setText(Html.fromHtml("<b> Inviata oltre il limite!<b>"));
                        holder.txtCalciatoreHInvioWarning.setTextColor(ContextCompat.getColor(context, R.color.redLight));
                        holder.txtCalciatoreHInvioWarning.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHInvioDate.setBackgroundResource(R.drawable.rounded_shape_filled_red);
                        holder.txtCalciatoreHInvioDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                        Utils.setTextViewDrawableColor(holder.txtCalciatoreHInvioDate, R.color.white, activity);
                    }
                }


                // The A half follows the same sender, date and warning rules with the A views, and
                // is bound only for type 0.
                if (type == 0) {
                    final LgFormazione.LgInvio invioA = invioItem.invioA;
                    holder.txtCalciatoreAInvioName.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAInvioDate.setVisibility(View.INVISIBLE);
                    if (invioA != null) {
                        if (invioA.user != null) {
                            holder.txtCalciatoreAInvioName.setText("Inviata da: " + invioA.user.name);
                            Picasso.get().load(invioA.user.pictureUrl).resize((int) (Utils.dpToPx(32) + 0.5f), (int) (Utils.dpToPx(32) + 0.5f)).centerInside().transform(new RoundedCornersTransformation((int) (Utils.dpToPx(3) + 0.5f), 0)).into(holder.imgCalciatoreAInvioAvatar);
                        }
                        holder.txtCalciatoreAInvioDate.setText(Utils.DateTime.formatDate(invioA.timestamp, "EEE. dd MMM - HH:mm"));
                        holder.txtCalciatoreAInvioName.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreAInvioDate.setVisibility(View.VISIBLE);
                        int days = FormInCampoData.getInstance().Giornata.ID_Giornata - invioA.ID_Giornata_inviata;
                        if (days >= 1) {
                            holder.txtCalciatoreAInvioWarning.setText(Html.fromHtml("<b> Inviata " + days + " " + (days == 1 ? "giornata" : "giornate") + " fa!</b>"));
                            holder.txtCalciatoreAInvioWarning.setVisibility(View.VISIBLE);
                        }
                        if (invioA.in_ritardo == 1) {
                            holder.txtCalciatoreAInvioWarning.setText(Html.fromHtml("<b> Inviata oltre il limite!<b>"));
                            holder.txtCalciatoreAInvioWarning.setTextColor(ContextCompat.getColor(context, R.color.redLight));
                            holder.txtCalciatoreAInvioWarning.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreAInvioDate.setBackgroundResource(R.drawable.rounded_shape_filled_red);
                            holder.txtCalciatoreAInvioDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                            Utils.setTextViewDrawableColor(holder.txtCalciatoreAInvioDate, R.color.white, activity);
                        }
                    }
                }
            }
        }

        // Synchronous variant of onBindViewHolder, used to render the list off-screen
        public void bindItem(final ViewHolder holder, int position) {
            // Follows onBindViewHolder step by step, so a change to one method needs the same
            // change in the other, or the bitmap will differ from the screen. The differences are
            // that avatars are fetched with Picasso's blocking get(), rows get no card dialog
            // listener, and there is no pulsing animation.
            final CustomItem item = items.get(position);
            if (item.getType() == 0) {
                final CalciatoreItem calciatoreItem = (CalciatoreItem) item.getItem();
                final LgCalciatore calciatoreH = calciatoreItem.calciatoreH;
                // | dettagli calciatore H
                holder.layCalciatoreHMainStatusPanel.setVisibility(View.GONE);
                holder.txtCalciatoreHNome.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHCapitano.setVisibility(View.GONE);
                holder.txtCalciatoreHRuolo.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHVoto.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHVotoIcon.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHVotoTick.setVisibility(View.INVISIBLE);
                holder.lotCalciatoreHVotoLive.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHVotoFlag.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMatch.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHAvatar.setVisibility(View.INVISIBLE);
                holder.chkCalciatoreHCheck.setVisibility(View.GONE);
                for (int i = 0; i < 8; ++i) {
                    ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + (i + 1)));
                    imgBonus.setImageDrawable(null);
                    imgBonus.setVisibility(View.INVISIBLE);
                }
                if (calciatoreH != null) {
                    if (calciatoreH.nid_calciatore <= 0) {
                        calciatoreH.calciatore = "-";
                        holder.txtCalciatoreHNome.setLines(2);
                        holder.txtCalciatoreHNome.setTextColor(ContextCompat.getColor(context, R.color.greyLight));
                        holder.txtCalciatoreHNome.setTypeface(null, Typeface.ITALIC);
                        holder.txtCalciatoreHMainStatusInfo.setVisibility(View.GONE);
                        holder.imgCalciatoreHMainStatus.setVisibility(View.GONE);
                        holder.txtCalciatoreHMatch.setVisibility(View.GONE);
                    } else {
                        holder.txtCalciatoreHNome.setTypeface(null, Typeface.BOLD);
                        holder.txtCalciatoreHNome.setLines(1);
                        holder.txtCalciatoreHNome.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        holder.txtCalciatoreHMatch.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHMainStatusInfo.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHMainStatus.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHAvatar.setVisibility(View.VISIBLE);
                    }

                    holder.txtCalciatoreHNome.setText(calciatoreH.calciatore);
                    holder.txtCalciatoreHRuolo.setBackgroundColor(ContextCompat.getColor(context, Utils.getColorIDByRole(calciatoreH.id_ruolo)));
                    holder.txtCalciatoreHNome.setVisibility(View.VISIBLE);
                    holder.txtCalciatoreHRuolo.setVisibility(View.VISIBLE);
                    holder.imgCalciatoreHCapitano.setImageResource(calciatoreH.isCapitano == 1 ? R.drawable.icon_capitano : calciatoreH.isCapitano == 2 ? R.drawable.icon_vicecapitano : 0);
                    holder.imgCalciatoreHCapitano.setVisibility(View.VISIBLE);

                    // Picasso's get() returns the bitmap on the calling thread, so the avatar is
                    // in place before listAsImage measures and draws the row. Any exception is
                    // printed, and the avatar keeps what it held.
                    if (calciatoreH.getImgUrl() != null && calciatoreH.getImgUrl().length() > 0) {
                        try {
                            final Bitmap bitmap = Picasso.get().load(calciatoreH.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo")).get();
                            holder.imgCalciatoreHAvatar.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.imgCalciatoreHAvatar.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + calciatoreH.getIdClub()));
                    }

                    holder.imgCalciatoreHAvatar.setBackgroundResource(Utils.getResourceIDByRole(calciatoreH.id_ruolo));

                    boolean isTitolare = FormInCampoData.getInstance().proiezioniLive();
                    if (calciatoreH.nid_calciatore > 0) {
                        holder.chkCalciatoreHCheck.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);
                        // Outside edit mode the row gets no click listener; the holder is only
                        // drawn into the bitmap.
                        holder.layCalciatoreH.setOnClickListener(FormInCampoData.getInstance().proiezioniEditMode ? new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.chkCalciatoreHCheck.toggle();
                            }
                        } : null);
                        if (FormInCampoData.getInstance().mCalcoloLive.get(calciatoreH.ID_Squadra) != null && FormInCampoData.getInstance().mCalcoloLive.get(calciatoreH.ID_Squadra).isTitolare(String.valueOf(calciatoreH.nid_calciatore))) {
                            isTitolare = true;
                        } else {
                            isTitolare = false;
                        }
                        holder.chkCalciatoreHCheck.setChecked(isTitolare);
                        holder.chkCalciatoreHCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton cb, boolean checked) {
                                LgCalcolo calcolo = FormInCampoData.getInstance().mCalcoloLive.get(calciatoreH.ID_Squadra);
                                if (checked) {
                                    if (calcolo.mTitolari.size() == 11) {
                                        cb.setChecked(false);
                                        Toast.makeText(activity, R.string.raggiunto_limite_titolari, Toast.LENGTH_LONG).show();
                                    } else {
                                        calcolo.addTitolare(calciatoreH);
                                    }
                                } else {
                                    calcolo.remTitolare(calciatoreH);
                                }
                                populateList();
                            }
                        });
                        if (calciatoreH.mainStatus != null) {
                            final LgRegole Regole = FormInCampoData.getInstance().Regole;
                            if (calciatoreH.mainStatus.min != null && calciatoreH.mainStatus.min.length() > 0) {
                                holder.txtCalciatoreHMainStatusInfo.setText(calciatoreH.mainStatus.min);
                                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtCalciatoreHMainStatusInfo.setText("");
                                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.INVISIBLE);
                            }
                            holder.imgCalciatoreHMainStatus.setImageDrawable(Utils.loadDrawable(activity, "drawable/ms_" + calciatoreH.mainStatus.mainstatus + "_v2"));
                            // This live block has no isPulsing step, so a bitmap row shows the
                            // static vote shape even where the list on screen shows the animation.
                            if (FormInCampoData.getInstance().proiezioniLive()) {
                                if ((Double.isNaN(calciatoreH.V) || calciatoreH.V == 0) && !Double.isNaN(calciatoreH.votoProiezione(Regole)) && calciatoreH.votoProiezione(Regole) > 0) {
                                    holder.txtCalciatoreHVoto.setText(Utils.getVoto(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                    holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, true)));
                                    holder.txtCalciatoreHVoto.setTextSize(11.0f);
                                    Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.imgCalciatoreHVotoIcon.setImageDrawable(calciatoreH.mainStatus.isVotoFuturo == 0 ? mVotoDrawable : null);
                                    holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                                    if (calciatoreH.mainStatus.isVotoCalciatoreEliminato == 1) {
                                        holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                                        holder.txtCalciatoreHVotoFlag.setText("E");
                                    }
                                    if (calciatoreH.mainStatus.isVotoUfficio == 1) {
                                        holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                                        holder.txtCalciatoreHVotoFlag.setText("U");
                                    }
                                } else if ((Double.isNaN(calciatoreH.V) || calciatoreH.V == 0) && !Double.isNaN(calciatoreH.mainStatus.voto) && calciatoreH.mainStatus.voto > 0) {
                                    holder.txtCalciatoreHVoto.setText(Utils.getVoto(calciatoreH.mainStatus.voto, FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                    holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, true)));
                                    holder.txtCalciatoreHVoto.setTextSize(11.0f);
                                    Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.imgCalciatoreHVotoIcon.setImageDrawable(mVotoDrawable);
                                    holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                                }
                                if ((Double.isNaN(calciatoreH.V) || calciatoreH.V == 0) && (Double.isNaN(calciatoreH.bonus) || calciatoreH.bonus == 0) && calciatoreH.mainStatus.bonus.size() > 0) {
                                    for (int i = 0; i < calciatoreH.mainStatus.bonus.size(); ++i) {
                                        ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + (i + 1)));
                                        if (imgBonus != null) {
                                            imgBonus.setImageDrawable(null);
                                            imgBonus.setVisibility(View.INVISIBLE);
                                            if (i < calciatoreH.mainStatus.bonus.size()) {
                                                int bonus = calciatoreH.mainStatus.bonus.get(i);
                                                if (Regole.mBonusCalciatori.containsKey(bonus)) {
                                                    LgRegole.LgBonusCalciatori itemBonus = Regole.mBonusCalciatori.get(bonus);
                                                    if (itemBonus != null && itemBonus.PuntiPerRuolo[calciatoreH.id_ruolo] != 0) {
                                                        imgBonus.setImageDrawable(Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + bonus)));
                                                        imgBonus.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            holder.layCalciatoreHMainStatusPanel.setVisibility(View.VISIBLE);
                        }
                    }
                    if (calciatoreH.partita != null) {
                        final String clubH = calciatoreH.partita.clubH.substring(0, 3);
                        final String clubA = calciatoreH.partita.clubA.substring(0, 3);
                        holder.txtCalciatoreHMatch.setText(Html.fromHtml((calciatoreH.partita.ID_ClubH == calciatoreH.id_club ? "<b>" + clubH + "</b>" : clubH) + "-" + (calciatoreH.partita.ID_ClubA == calciatoreH.id_club ? "<b>" + clubA + "</b>" : clubA)));
                        holder.txtCalciatoreHMatch.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtCalciatoreHMatch.setText("");
                        holder.txtCalciatoreHMatch.setVisibility(View.INVISIBLE);
                    }
                    if (!Double.isNaN(calciatoreH.V) && calciatoreH.V > 0) {
                        holder.txtCalciatoreHVoto.setText(Utils.getVoto(calciatoreH.V, false));
                        holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.V, FormInCampoData.getInstance().votoPolitico, true)));
                        holder.txtCalciatoreHVoto.setTextSize(11.0f);
                        Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                        mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreH.V, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHVotoIcon.setImageDrawable(mVotoDrawable);
                        holder.imgCalciatoreHVotoTick.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                        if (calciatoreH.isVotoCalciatoreEliminato == 1) {
                            holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreHVotoFlag.setText("E");
                        }
                        if (calciatoreH.isVotoUfficio == 1) {
                            holder.txtCalciatoreHVotoFlag.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreHVotoFlag.setText("U");
                        }
                    }
                    if (!Double.isNaN(calciatoreH.bonus) && calciatoreH.bonuses != null) {
                        for (int i = 0; i < calciatoreH.bonuses.size(); ++i) {
                            ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + (i + 1)));
                            if (imgBonus != null) {
                                imgBonus.setImageDrawable(i < calciatoreH.bonuses.size() ? Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + ((LgCalciatore.LgBonus) calciatoreH.bonuses.get(i)).id)) : null);
                                imgBonus.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The opacity rule is the same as on screen, so titolari and other players
                    // stand apart in the bitmap as they do in the list.
                    holder.layCalciatoreH.setAlpha(FormInCampoData.getInstance().proiezioniLive() ? (isTitolare == false ? 0.6f : 1.0f) : (calciatoreH.titFin != 0 ? 1.0f : 0.3f));
                }
                if (type == 0) {
                    final LgCalciatore calciatoreA = calciatoreItem.calciatoreA;
                    // | dettagli calciatore A
                    holder.layCalciatoreAMainStatusPanel.setVisibility(View.GONE);
                    holder.txtCalciatoreANome.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreACapitano.setVisibility(View.GONE);
                    holder.txtCalciatoreARuolo.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAVoto.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAVotoIcon.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAVotoTick.setVisibility(View.INVISIBLE);
                    holder.lotCalciatoreAVotoLive.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAVotoFlag.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAMatch.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAAvatar.setVisibility(View.INVISIBLE);
                    holder.chkCalciatoreACheck.setVisibility(View.GONE);
                    for (int i = 0; i < 8; ++i) {
                        ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + (i + 1)));
                        imgBonus.setImageDrawable(null);
                        imgBonus.setVisibility(View.INVISIBLE);
                    }
                    if (calciatoreA != null) {
                        if (calciatoreA.nid_calciatore <= 0) {
                            calciatoreA.calciatore = "-";
                            holder.txtCalciatoreANome.setTextColor(ContextCompat.getColor(context, R.color.greyLight));
                            holder.txtCalciatoreANome.setTypeface(null, Typeface.ITALIC);
                            holder.txtCalciatoreANome.setLines(2);
                            holder.txtCalciatoreAMainStatusInfo.setVisibility(View.GONE);
                            holder.imgCalciatoreAMainStatus.setVisibility(View.GONE);
                            holder.txtCalciatoreAMatch.setVisibility(View.GONE);
                        } else {
                            holder.txtCalciatoreANome.setLines(1);
                            holder.txtCalciatoreANome.setTextColor(ContextCompat.getColor(context, R.color.grey));
                            holder.txtCalciatoreANome.setTypeface(null, Typeface.BOLD);
                            holder.txtCalciatoreAMainStatusInfo.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAMainStatus.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreAMatch.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAAvatar.setVisibility(View.VISIBLE);
                        }

                        holder.txtCalciatoreANome.setText(calciatoreA.calciatore);
                        holder.txtCalciatoreARuolo.setBackgroundColor(ContextCompat.getColor(context, Utils.getColorIDByRole(calciatoreA.id_ruolo)));
                        holder.txtCalciatoreANome.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreARuolo.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreACapitano.setImageResource(calciatoreA.isCapitano == 1 ? R.drawable.icon_capitano : calciatoreA.isCapitano == 2 ? R.drawable.icon_vicecapitano : 0);
                        holder.imgCalciatoreACapitano.setVisibility(View.VISIBLE);
                        if (calciatoreA.getImgUrl() != null && calciatoreA.getImgUrl().length() > 0) {
                            try {
                                final Bitmap bitmap = Picasso.get().load(calciatoreA.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo")).get();
                                holder.imgCalciatoreAAvatar.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            holder.imgCalciatoreAAvatar.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + calciatoreA.getIdClub()));
                        }
                        holder.imgCalciatoreAAvatar.setBackgroundResource(Utils.getResourceIDByRole(calciatoreA.id_ruolo));

                        boolean isTitolare = FormInCampoData.getInstance().proiezioniLive();
                        if (calciatoreA.nid_calciatore > 0) {
                            holder.chkCalciatoreACheck.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);
                            holder.layCalciatoreA.setOnClickListener(FormInCampoData.getInstance().proiezioniEditMode ? new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    holder.chkCalciatoreACheck.toggle();
                                }
                            } : null);
                            // The A side keeps the extra proiezioniLive() condition used on
                            // screen, so both renderings give an A player the same checkbox state
                            // and alpha.
                            if (isTitolare && FormInCampoData.getInstance().mCalcoloLive.get(calciatoreA.ID_Squadra) != null && FormInCampoData.getInstance().mCalcoloLive.get(calciatoreA.ID_Squadra).isTitolare(String.valueOf(calciatoreA.nid_calciatore))) {
                                isTitolare = true;
                            } else {
                                isTitolare = false;
                            }
                            holder.chkCalciatoreACheck.setChecked(isTitolare);
                            holder.chkCalciatoreACheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton cb, boolean checked) {
                                    LgCalcolo calcolo = FormInCampoData.getInstance().mCalcoloLive.get(calciatoreA.ID_Squadra);
                                    if (checked) {
                                        if (calcolo.mTitolari.size() == 11) {
                                            cb.setChecked(false);
                                            Toast.makeText(activity, R.string.raggiunto_limite_titolari, Toast.LENGTH_LONG).show();
                                        } else {
                                            calcolo.addTitolare(calciatoreA);
                                        }
                                    } else {
                                        calcolo.remTitolare(calciatoreA);
                                    }
                                    populateList();
                                }
                            });
                            if (calciatoreA.mainStatus != null) {
                                final LgRegole Regole = FormInCampoData.getInstance().Regole;
                                if (calciatoreA.mainStatus.min != null && calciatoreA.mainStatus.min.length() > 0) {
                                    holder.txtCalciatoreAMainStatusInfo.setText(calciatoreA.mainStatus.min);
                                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txtCalciatoreAMainStatusInfo.setText("");
                                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.INVISIBLE);
                                }
                                holder.imgCalciatoreAMainStatus.setImageDrawable(Utils.loadDrawable(activity, "drawable/ms_" + calciatoreA.mainStatus.mainstatus + "_v2"));
                                if (FormInCampoData.getInstance().proiezioniLive()) {
                                    if ((Double.isNaN(calciatoreA.V) || calciatoreA.V == 0) && !Double.isNaN(calciatoreA.votoProiezione(Regole)) && calciatoreA.votoProiezione(Regole) > 0) {
                                        holder.txtCalciatoreAVoto.setText(Utils.getVoto(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, true)));
                                        holder.txtCalciatoreAVoto.setTextSize(11.0f);
                                        Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                        mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                        holder.imgCalciatoreAVotoIcon.setImageDrawable(calciatoreA.mainStatus.isVotoFuturo == 0 ? mVotoDrawable : null);
                                        holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                                        if (calciatoreA.mainStatus.isVotoCalciatoreEliminato == 1) {
                                            holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                            holder.txtCalciatoreAVotoFlag.setText("E");
                                        }
                                        if (calciatoreA.mainStatus.isVotoUfficio == 1) {
                                            holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                            holder.txtCalciatoreAVotoFlag.setText("U");
                                        }
                                    } else if ((Double.isNaN(calciatoreA.V) || calciatoreA.V == 0) && !Double.isNaN(calciatoreA.mainStatus.voto) && calciatoreA.mainStatus.voto > 0) {
                                        holder.txtCalciatoreAVoto.setText(Utils.getVoto(calciatoreA.mainStatus.voto, FormInCampoData.getInstance().proiezioniMostraPiuMeno));
                                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, true)));
                                        holder.txtCalciatoreAVoto.setTextSize(11.0f);
                                        Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                        mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                        holder.imgCalciatoreAVotoIcon.setImageDrawable(mVotoDrawable);
                                        holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                                    }
                                    if ((Double.isNaN(calciatoreA.V) || calciatoreA.V == 0) && (Double.isNaN(calciatoreA.bonus) || calciatoreA.bonus == 0) && calciatoreA.mainStatus.bonus.size() > 0) {
                                        for (int i = 0; i < calciatoreA.mainStatus.bonus.size(); ++i) {
                                            ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + (i + 1)));
                                            if (imgBonus != null) {
                                                imgBonus.setImageDrawable(null);
                                                imgBonus.setVisibility(View.INVISIBLE);
                                                if (i < calciatoreA.mainStatus.bonus.size()) {
                                                    int bonus = calciatoreA.mainStatus.bonus.get(i);
                                                    if (Regole.mBonusCalciatori.containsKey(bonus)) {
                                                        LgRegole.LgBonusCalciatori itemBonus = Regole.mBonusCalciatori.get(bonus);
                                                        if (itemBonus != null && itemBonus.PuntiPerRuolo[calciatoreA.id_ruolo] != 0) {
                                                            imgBonus.setImageDrawable(Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + bonus)));
                                                            imgBonus.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                holder.layCalciatoreAMainStatusPanel.setVisibility(View.VISIBLE);
                            }
                        }
                        if (calciatoreA.partita != null) {
                            final String clubH = calciatoreA.partita.clubH.substring(0, 3);
                            final String clubA = calciatoreA.partita.clubA.substring(0, 3);
                            holder.txtCalciatoreAMatch.setText(Html.fromHtml((calciatoreA.partita.ID_ClubH == calciatoreA.id_club ? "<b>" + clubH + "</b>" : clubH) + "-" + (calciatoreA.partita.ID_ClubA == calciatoreA.id_club ? "<b>" + clubA + "</b>" : clubA)));
                            holder.txtCalciatoreAMatch.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtCalciatoreAMatch.setText("");
                            holder.txtCalciatoreAMatch.setVisibility(View.INVISIBLE);
                        }
                        if (!Double.isNaN(calciatoreA.V) && calciatoreA.V > 0) {
                            holder.txtCalciatoreAVoto.setText(Utils.getVoto(calciatoreA.V, false));
                            holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.V, FormInCampoData.getInstance().votoPolitico, true)));
                            holder.txtCalciatoreAVoto.setTextSize(11.0f);
                            Drawable mVotoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                            mVotoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(calciatoreA.V, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                            holder.imgCalciatoreAVotoIcon.setImageDrawable(mVotoDrawable);
                            holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAVotoTick.setVisibility(View.VISIBLE);
                            if (calciatoreA.isVotoCalciatoreEliminato == 1) {
                                holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                holder.txtCalciatoreAVotoFlag.setText("E");
                            }
                            if (calciatoreA.isVotoUfficio == 1) {
                                holder.txtCalciatoreAVotoFlag.setVisibility(View.VISIBLE);
                                holder.txtCalciatoreAVotoFlag.setText("U");
                            }
                        }
                        if (!Double.isNaN(calciatoreA.bonus) && calciatoreA.bonuses != null) {
                            for (int i = 0; i < calciatoreA.bonuses.size(); ++i) {
                                ImageView imgBonus = holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + (i + 1)));
                                if (imgBonus != null) {
                                    imgBonus.setImageDrawable(i < calciatoreA.bonuses.size() ? Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + ((LgCalciatore.LgBonus) calciatoreA.bonuses.get(i)).id)) : null);
                                    imgBonus.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        holder.layCalciatoreA.setAlpha(FormInCampoData.getInstance().proiezioniLive() ? (isTitolare == false ? 0.6f : 1.0f) : (calciatoreA.titFin != 0 ? 1.0f : 0.3f));
                    }
                }
            }
            if (item.getType() == 1) {
                final String title = (String) item.getItem();
                holder.txtHeader.setText(title);
            }
            if (item.getType() == 2) {
                final ExtraItem extraItem = (ExtraItem) item.getItem();
                final LgFormazione.LgValue extraH = extraItem.valueH;
                holder.txtCalciatoreHExtraName.setText("");
                holder.txtCalciatoreHExtraValueText.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHExtraValueIcon.setVisibility(View.INVISIBLE);
                if (extraH != null) {
                    holder.txtCalciatoreHExtraName.setText(extraH.tipo == 2 ? "Correzione manuale" + (extraH.descr.length() > 0 ? ": " + Html.fromHtml(extraH.descr) : "") : extraH.descr);
                    holder.txtCalciatoreHExtraName.setCompoundDrawablesWithIntrinsicBounds(extraH.tipo == 2 ? R.drawable.icon_warning : 0, 0, 0, 0);
                    holder.txtCalciatoreHExtraName.setVisibility(View.VISIBLE);
                    if (extraH.valore != 0) {
                        holder.txtCalciatoreHExtraValueText.setText((extraH.valore > 0 ? "+" : "") + extraH.getFormattedValore());
                        holder.txtCalciatoreHExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        holder.txtCalciatoreHExtraValueText.setTextSize(10.0f);
                        int color = FFormInCampoMatchFragment.this.getResources().getColor(extraH.valore > 0 ? R.color.voto_green : R.color.voto_red);
                        holder.txtCalciatoreHExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        Drawable mBonusDrawable = context.getResources().getDrawable(R.drawable.bg_bonus_shape);
                        mBonusDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHExtraValueIcon.setImageDrawable(mBonusDrawable);
                        holder.txtCalciatoreHExtraValueText.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHExtraValueIcon.setVisibility(View.VISIBLE);
                    }
                }
                if (type == 0) {
                    final LgFormazione.LgValue extraA = extraItem.valueA;
                    holder.txtCalciatoreAExtraName.setText("");
                    holder.txtCalciatoreAExtraValueText.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAExtraValueIcon.setVisibility(View.INVISIBLE);
                    if (extraA != null) {
                        holder.txtCalciatoreAExtraName.setText(extraA.tipo == 2 ? "Correzione manuale" + (extraA.descr.length() > 0 ? ": " + Html.fromHtml(extraA.descr) : "") : extraA.descr);
                        holder.txtCalciatoreAExtraName.setCompoundDrawablesWithIntrinsicBounds(extraA.tipo == 2 ? R.drawable.icon_warning : 0, 0, 0, 0);
                        holder.txtCalciatoreAExtraName.setVisibility(View.VISIBLE);
                        if (extraA.valore != 0) {
                            holder.txtCalciatoreAExtraValueText.setText((extraA.valore > 0 ? "+" : "") + extraA.getFormattedValore());
                            holder.txtCalciatoreAExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            holder.txtCalciatoreAExtraValueText.setTextSize(10.0f);
                            int color = FFormInCampoMatchFragment.this.getResources().getColor(extraA.valore > 0 ? R.color.voto_green : R.color.voto_red);
                            holder.txtCalciatoreAExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            Drawable mBonusDrawable = context.getResources().getDrawable(R.drawable.bg_bonus_shape);
                            mBonusDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            holder.imgCalciatoreAExtraValueIcon.setImageDrawable(mBonusDrawable);
                            holder.txtCalciatoreAExtraValueText.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAExtraValueIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            if (item.getType() == 3) {
                final InvioItem invioItem = (InvioItem) item.getItem();
                final LgFormazione.LgInvio invioH = invioItem.invioH;
                holder.txtCalciatoreHInvioName.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHInvioDate.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHInvioWarning.setVisibility(View.INVISIBLE);
                if (invioH != null) {
                    if (invioH.user != null) {
                        holder.txtCalciatoreHInvioName.setText("Inviata da: " + invioH.user.name);
                        // The sender avatar is loaded synchronously at 32 dp square with 3 dp
                        // rounded corners, without the centerInside used on screen. An IOException
                        // is printed and leaves the avatar unchanged.
                        try {
                            final Bitmap bitmap = Picasso.get().load(invioH.user.pictureUrl).resize((int) (Utils.dpToPx(32) + 0.5f), (int) (Utils.dpToPx(32) + 0.5f)).transform(new RoundedCornersTransformation((int) (Utils.dpToPx(3) + 0.5f), 0)).get();
                            holder.imgCalciatoreHInvioAvatar.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    holder.txtCalciatoreHInvioDate.setText(Utils.DateTime.formatDate(invioH.timestamp, "EEE. dd MMM - HH:mm"));
                    holder.txtCalciatoreHInvioName.setVisibility(View.VISIBLE);
                    holder.txtCalciatoreHInvioDate.setVisibility(View.VISIBLE);
                    int days = FormInCampoData.getInstance().Giornata.ID_Giornata - invioH.ID_Giornata_inviata;
                    if (days >= 1) {
                        holder.txtCalciatoreHInvioWarning.setText(Html.fromHtml("<b> Inviata " + days + " " + (days == 1 ? "giornata" : "giornate") + " fa!</b>"));
                        holder.txtCalciatoreHInvioWarning.setVisibility(View.VISIBLE);
                    }
                    if (invioH.in_ritardo == 1) {
                        holder.txtCalciatoreHInvioWarning.setText(Html.fromHtml("<b> Inviata oltre il limite!<b>"));
                        holder.txtCalciatoreHInvioWarning.setTextColor(ContextCompat.getColor(context, R.color.redLight));
                        holder.txtCalciatoreHInvioWarning.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHInvioDate.setBackgroundResource(R.drawable.rounded_shape_filled_red);
                        holder.txtCalciatoreHInvioDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                        Utils.setTextViewDrawableColor(holder.txtCalciatoreHInvioDate, R.color.white, activity);
                    }
                }


                if (type == 0) {
                    final LgFormazione.LgInvio invioA = invioItem.invioA;
                    holder.txtCalciatoreAInvioName.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAInvioDate.setVisibility(View.INVISIBLE);
                    if (invioA != null) {
                        if (invioA.user != null) {
                            holder.txtCalciatoreAInvioName.setText("Inviata da: " + invioA.user.name);
                            try {
                                final Bitmap bitmap = Picasso.get().load(invioA.user.pictureUrl).resize((int) (Utils.dpToPx(32) + 0.5f), (int) (Utils.dpToPx(32) + 0.5f)).transform(new RoundedCornersTransformation((int) (Utils.dpToPx(3) + 0.5f), 0)).get();
                                holder.imgCalciatoreAInvioAvatar.setImageBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        holder.txtCalciatoreAInvioDate.setText(Utils.DateTime.formatDate(invioA.timestamp, "EEE. dd MMM - HH:mm"));
                        holder.txtCalciatoreAInvioName.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreAInvioDate.setVisibility(View.VISIBLE);
                        int days = FormInCampoData.getInstance().Giornata.ID_Giornata - invioA.ID_Giornata_inviata;
                        if (days >= 1) {
                            holder.txtCalciatoreAInvioWarning.setText(Html.fromHtml("<b> Inviata " + days + " " + (days == 1 ? "giornata" : "giornate") + " fa!</b>"));
                            holder.txtCalciatoreAInvioWarning.setVisibility(View.VISIBLE);
                        }
                        if (invioA.in_ritardo == 1) {
                            holder.txtCalciatoreAInvioWarning.setText(Html.fromHtml("<b> Inviata oltre il limite!<b>"));
                            holder.txtCalciatoreAInvioWarning.setTextColor(ContextCompat.getColor(context, R.color.redLight));
                            holder.txtCalciatoreAInvioWarning.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreAInvioDate.setBackgroundResource(R.drawable.rounded_shape_filled_red);
                            holder.txtCalciatoreAInvioDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                            Utils.setTextViewDrawableColor(holder.txtCalciatoreAInvioDate, R.color.white, activity);
                        }
                    }
                }
            }
        }

        /**
         * Removing the checkbox listeners when a holder is recycled keeps the next setChecked
         * during rebinding from reaching a listener that still refers to the previous row's
         * player.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (holder.chkCalciatoreHCheck != null) holder.chkCalciatoreHCheck.setOnCheckedChangeListener(null);
            if (holder.chkCalciatoreACheck != null) holder.chkCalciatoreACheck.setOnCheckedChangeListener(null);
            super.onViewRecycled(holder);
        }

        /**
         * The count is read from the list shared with the fragment, so it reflects populateList's
         * latest changes as soon as the adapter is notified.
         */
        public int getItemCount() {
            return items.size();
        }

        /**
         * The view type is the CustomItem type (0 player pair, 1 header, 2 extra, 3 invio), which
         * onCreateViewHolder maps to layouts.
         */
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        /**
         * Holds the views of one row type. The fields of other types, and the A fields when the
         * adapter's type is 1, stay null, so bind code may touch only the fields of its own view
         * type and side.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            // elementi H
            public View itemView;
            public RelativeLayout layCalciatoreHMainStatusPanel;
            public ImageView imgCalciatoreHMainStatus;
            public TextView txtCalciatoreHMainStatusInfo;
            public TextView txtCalciatoreHMatch;
            public TextView txtCalciatoreHNome;
            public ImageView imgCalciatoreHCapitano;
            public TextView txtCalciatoreHRuolo;
            public CheckBox chkCalciatoreHCheck;
            public ImageView imgCalciatoreHAvatar;
            public RelativeLayout layCalciatoreHVotoPanel;
            public TextView txtCalciatoreHVoto;
            public ImageView imgCalciatoreHVotoIcon;
            public ImageView imgCalciatoreHVotoTick;
            public LottieAnimationView lotCalciatoreHVotoLive;
            public TextView txtCalciatoreHVotoFlag;
            public RelativeLayout layCalciatoreH;

            // elementi A
            public RelativeLayout layCalciatoreA;
            public RelativeLayout layCalciatoreAMainStatusPanel;
            public ImageView imgCalciatoreAMainStatus;
            public TextView txtCalciatoreAMainStatusInfo;
            public TextView txtCalciatoreAMatch;
            public TextView txtCalciatoreANome;
            public ImageView imgCalciatoreACapitano;
            public TextView txtCalciatoreARuolo;
            public CheckBox chkCalciatoreACheck;
            public ImageView imgCalciatoreAAvatar;
            public RelativeLayout layCalciatoreAVotoPanel;
            public TextView txtCalciatoreAVoto;
            public ImageView imgCalciatoreAVotoIcon;
            public ImageView imgCalciatoreAVotoTick;
            public LottieAnimationView lotCalciatoreAVotoLive;
            public TextView txtCalciatoreAVotoFlag;
            public TextView txtHeader;
            public TextView txtCalciatoreHExtraName;
            public ImageView imgCalciatoreHExtraValueIcon;
            public TextView txtCalciatoreHExtraValueText;
            public TextView txtCalciatoreAExtraName;
            public ImageView imgCalciatoreAExtraValueIcon;
            public TextView txtCalciatoreAExtraValueText;
            public ImageView imgCalciatoreHInvioAvatar;
            public TextView txtCalciatoreHInvioName;
            public TextView txtCalciatoreHInvioDate;
            public TextView txtCalciatoreHInvioWarning;
            public ImageView imgCalciatoreAInvioAvatar;
            public TextView txtCalciatoreAInvioName;
            public TextView txtCalciatoreAInvioDate;
            public TextView txtCalciatoreAInvioWarning;

            /**
             * itemView is also stored in a public field of the same name, which hides
             * RecyclerView.ViewHolder's own field; both refer to the same view.
             */
            public ViewHolder(View itemView, int viewType) {
                super(itemView);
                this.itemView = itemView;
                if (viewType == 0) {
                    layCalciatoreH = this.itemView.findViewById(R.id.calciatore_H_layout);
                    layCalciatoreHMainStatusPanel = this.itemView.findViewById(R.id.calciatore_H_mainstatus_panel);
                    imgCalciatoreHMainStatus = this.itemView.findViewById(R.id.calciatore_H_mainstatus);
                    txtCalciatoreHMainStatusInfo = this.itemView.findViewById(R.id.calciatore_H_mainstatus_info);
                    txtCalciatoreHMatch = this.itemView.findViewById(R.id.calciatore_H_match);
                    txtCalciatoreHNome = this.itemView.findViewById(R.id.calciatore_H_name);
                    imgCalciatoreHCapitano = this.itemView.findViewById(R.id.calciatore_H_capitano);
                    txtCalciatoreHRuolo = this.itemView.findViewById(R.id.calciatore_H_ruolo);
                    chkCalciatoreHCheck = this.itemView.findViewById(R.id.calciatore_H_check);
                    imgCalciatoreHAvatar = this.itemView.findViewById(R.id.calciatore_H_avatar);
                    layCalciatoreHVotoPanel = this.itemView.findViewById(R.id.calciatore_H_voto_panel);
                    txtCalciatoreHVoto = this.itemView.findViewById(R.id.calciatore_H_voto);
                    imgCalciatoreHVotoIcon = this.itemView.findViewById(R.id.calciatore_H_voto_icon);
                    imgCalciatoreHVotoTick = this.itemView.findViewById(R.id.calciatore_H_voto_tick);
                    lotCalciatoreHVotoLive = this.itemView.findViewById(R.id.calciatore_H_voto_live);
                    txtCalciatoreHVotoFlag = this.itemView.findViewById(R.id.calciatore_H_voto_flag);
                    // type is the enclosing adapter's tipo. The A views are looked up only for the
                    // paired layouts, which are the only ones that contain them.
                    if (type == 0) {
                        layCalciatoreA = this.itemView.findViewById(R.id.calciatore_A_layout);
                        layCalciatoreAMainStatusPanel = this.itemView.findViewById(R.id.calciatore_A_mainstatus_panel);
                        imgCalciatoreAMainStatus = this.itemView.findViewById(R.id.calciatore_A_mainstatus);
                        txtCalciatoreAMainStatusInfo = this.itemView.findViewById(R.id.calciatore_A_mainstatus_info);
                        txtCalciatoreAMatch = this.itemView.findViewById(R.id.calciatore_A_match);
                        txtCalciatoreANome = this.itemView.findViewById(R.id.calciatore_A_name);
                        imgCalciatoreACapitano = this.itemView.findViewById(R.id.calciatore_A_capitano);
                        txtCalciatoreARuolo = this.itemView.findViewById(R.id.calciatore_A_ruolo);
                        chkCalciatoreACheck = this.itemView.findViewById(R.id.calciatore_A_check);
                        imgCalciatoreAAvatar = this.itemView.findViewById(R.id.calciatore_A_avatar);
                        layCalciatoreAVotoPanel = this.itemView.findViewById(R.id.calciatore_A_voto_panel);
                        txtCalciatoreAVoto = this.itemView.findViewById(R.id.calciatore_A_voto);
                        imgCalciatoreAVotoIcon = this.itemView.findViewById(R.id.calciatore_A_voto_icon);
                        imgCalciatoreAVotoTick = this.itemView.findViewById(R.id.calciatore_A_voto_tick);
                        lotCalciatoreAVotoLive = this.itemView.findViewById(R.id.calciatore_A_voto_live);
                        txtCalciatoreAVotoFlag = this.itemView.findViewById(R.id.calciatore_A_voto_flag);
                    }
                }
                if (viewType == 1) {
                    txtHeader = this.itemView.findViewById(R.id.league_fcalciatori_header_title);
                }
                if (viewType == 2) {
                    txtCalciatoreHExtraName = this.itemView.findViewById(R.id.calciatore_H_extra_name);
                    imgCalciatoreHExtraValueIcon = this.itemView.findViewById(R.id.calciatore_H_extra_value_icon);
                    txtCalciatoreHExtraValueText = this.itemView.findViewById(R.id.calciatore_H_extra_value_text);
                    if (type == 0) {
                        txtCalciatoreAExtraName = this.itemView.findViewById(R.id.calciatore_A_extra_name);
                        imgCalciatoreAExtraValueIcon = this.itemView.findViewById(R.id.calciatore_A_extra_value_icon);
                        txtCalciatoreAExtraValueText = this.itemView.findViewById(R.id.calciatore_A_extra_value_text);
                    }
                }
                if (viewType == 3) {
                    imgCalciatoreHInvioAvatar = this.itemView.findViewById(R.id.calciatore_H_invio_avatar);
                    txtCalciatoreHInvioName = this.itemView.findViewById(R.id.calciatore_H_invio_name);
                    txtCalciatoreHInvioDate = this.itemView.findViewById(R.id.calciatore_H_invio_date);
                    txtCalciatoreHInvioWarning = this.itemView.findViewById(R.id.calciatore_H_invio_warning);
                    if (type == 0) {
                        imgCalciatoreAInvioAvatar = this.itemView.findViewById(R.id.calciatore_A_invio_avatar);
                        txtCalciatoreAInvioName = this.itemView.findViewById(R.id.calciatore_A_invio_name);
                        txtCalciatoreAInvioDate = this.itemView.findViewById(R.id.calciatore_A_invio_date);
                        txtCalciatoreAInvioWarning = this.itemView.findViewById(R.id.calciatore_A_invio_warning);
                    }
                }
            }
        }
    }
}
