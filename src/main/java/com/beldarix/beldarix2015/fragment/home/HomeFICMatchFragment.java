/*
 * Shows one fantasy-match card on the home screen: a head-to-head pairing of two line-ups, or a
 * single team's standing, depending on the tipo of an LgFormazioniInCampo taken by index from
 * FormInCampoData. Notifications from three observed singletons drive setupViews, which inflates
 * the card. They also drive rebuildItems, which flattens both line-ups into typed rows for the
 * nested adapter and then calls fillView to fill the header. Checking a matchday toggle asks the
 * data layer to reload formations and live status, and the results return through update. With
 * live projections on, per-team LgCalcolo objects in mCalcoloLive hold starters and points for
 * header and rows.
 */
package com.beldarix.beldarix2015.fragment.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CustomItem;
import com.beldarix.beldarix2015.data.FormInCampoData;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.InvFormData;
import com.beldarix.beldarix2015.data.LegheData;
import com.beldarix.beldarix2015.data.MainStatusData;
import com.beldarix.beldarix2015.data.NavigationData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.guida.ScCalciatorePagerDialogFragment;
import com.beldarix.beldarix2015.model.MainStatus;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.formincampo.LgCalciatore;
import com.beldarix.beldarix2015.model.formincampo.LgCalcolo;
import com.beldarix.beldarix2015.model.formincampo.LgCalendario.Partita;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;
import com.beldarix.beldarix2015.model.formincampo.LgFormazione;
import com.beldarix.beldarix2015.model.formincampo.LgFormazione.LgInvio;
import com.beldarix.beldarix2015.model.formincampo.LgFormazione.LgValue;
import com.beldarix.beldarix2015.model.formincampo.LgFormazioniInCampo;
import com.beldarix.beldarix2015.model.formincampo.LgRegole;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.shimmer.Shimmer;
import com.beldarix.beldarix2015.view.shimmer.ShimmerTextView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * The single update method receives every notification, each carrying an Integer code or none, and
 * tells the source apart with instanceof checks.
 */
public class HomeFICMatchFragment extends Fragment implements Observer {

    public static final String ARG_PAGE = "page";
    /**
     * Created in setupViews only when a formation exists. update checks it for null before
     * rebuilding rows on a MainStatusData change, so a status load that arrives before any
     * formation has been shown is ignored.
     */
    CoppiaCalciatoriListAdapter adapter;
    /**
     * Index into FormInCampoData.mFormazioni. Every read of that list first checks pos against its
     * size, so a shorter list leaves the previously shown formazioniInCampo in place rather than
     * throwing.
     */
    private int pos;
    /**
     * A null value means no data: setupViews then inflates the default layout and hides both
     * buttons. tipo 0 selects the paired home/away layout and any other tipo the individual one.
     */
    private LgFormazioniInCampo formazioniInCampo;
    /**
     * The same list instance is handed to the adapter, so rebuildItems clears and refills it in
     * place and then notifies. Assigning a new list here would leave the adapter drawing the old
     * one.
     */
    private ArrayList<CustomItem> items;
    private EmptyRecyclerView recyclerView;
    /**
     * Id of the user's selected team, or 0 when none is selected. fillView compares it with the
     * match's home and away ids to pick the colour of the result line.
     */
    private long mSquadraId;
    /**
     * Player ids of the home side in row order, starters first and then reserves. A row tap sends
     * them to GuidaData, and the pager index worked out from the adapter position is meant to line
     * up with this order.
     */
    private Vector<Integer> playerIdsH = new Vector<>();
    private Vector<Integer> playerIdsA = new Vector<>();
    /**
     * Bonus ids of players who took part, kept for the header icons. fillView uses them only when
     * live projections are off; the live path reads LgCalcolo.bonusTitolari instead.
     */
    private Vector<Integer> bonusIdsH = new Vector<>();
    private Vector<Integer> bonusIdsA = new Vector<>();
    /**
     * Matchday picked through the toggle group. The card click handlers, the competition name on
     * the error layout and calcolaBonus all read it, and each of them checks it for null first.
     */
    private LgFGiornata giornata;

    private MaterialButtonToggleGroup toggleGroup;
    private BeldaRixHome homeActivity;
    private MaterialButton btnFic, btnRefresh;
    private FrameLayout containerFic;
    private LinearLayout layFicMatch;
    private TextView txtStadium, txtDate, txtGiornata, txtGol, txtMatch;
    private View viewGolLine;
    private CardView cardMatch;

    // CASA
    private ImageView imgLogoH, imgAvatarH, imgOmbraH, imgStemmaH;
    private TextView txtUserH;
    private TableLayout tableBonusH;
    private ShimmerTextView shimmerPuntiH;

    // FUORI
    private ImageView imgLogoA, imgAvatarA, imgOmbraA, imgStemmaA;
    private TextView txtUserA;
    private TableLayout tableBonusA;
    private ShimmerTextView shimmerPuntiA;

    /**
     * Puts the team id, page position, competition id and matchday id in the arguments Bundle
     * under idsquadra, pos, idcomp and idgio. Of these, onCreate reads back only pos.
     */
    public static HomeFICMatchFragment create(long id_squadra, int pos, int IDCompeticion, int IDGiornata) {
        HomeFICMatchFragment fragment = new HomeFICMatchFragment();
        Bundle args = new Bundle();

        args.putLong("idsquadra", id_squadra);
        args.putInt("pos", pos);
        args.putInt("idcomp", IDCompeticion);
        args.putInt("idgio", IDGiornata);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Fills the derived fields of a player from its formation and the shared singletons. The
     * player takes the formation's team id, and its real-world fixture is looked up by club id in
     * the calendar when one is loaded. rebuildItems calls this for every slot, placeholders
     * included, before any row is bound.
     */
    public static void fillInfoFCalciatore(LgCalciatore c, LgFormazione formazione) {
        c.ID_Squadra = formazione.ID_Squadra;
        if (FormInCampoData.getInstance().Calendar != null && FormInCampoData.getInstance().Calendar.partite != null) {
            c.partita = FormInCampoData.getInstance().Calendar.partite.get(c.id_club);
        }

        // The main status is attached only while RisFin is 0. A player missing from MainStatusMap
        // gets an empty MainStatus, so the binding code, which shows the status panel whenever
        // mainStatus is non-null, still has an object to read.
        if (FormInCampoData.getInstance().RisFin == 0) {
            c.mainStatus = (MainStatusData.getInstance().MainStatusMap.get(c.nid_calciatore) != null) ? MainStatusData.getInstance().MainStatusMap.get(c.nid_calciatore) : new MainStatus();
        }
    }

    private void setupViews() {
        // Picks the card body: the default layout when there is no formation, the paired layout
        // for tipo 0, the individual layout otherwise. The same choice decides which view ids can
        // be found below.
        int cnt_fic = (formazioniInCampo == null) ? R.layout.fragment_home_fic_default : (formazioniInCampo.tipo == 0) ? R.layout.fragment_home_fic_par : R.layout.fragment_home_fic_ind;

        // Clearing the container lets setupViews run again on every notification without stacking
        // layouts. Every view field below is looked up afresh in the newly inflated content, so
        // references from an earlier inflate are replaced.
        containerFic.removeAllViews();
        // Both buttons need a formation and a selected team. With either missing, the jump button
        // and the refresh button are both GONE, so the refresh handler only runs once a team has
        // been set.
        btnFic.setVisibility(((formazioniInCampo != null) && (NavigationData.getInstance().mSquadra != null)) ? View.VISIBLE : View.GONE);
        btnRefresh.setVisibility(((formazioniInCampo == null) || (NavigationData.getInstance().mSquadra == null)) ? View.GONE : View.VISIBLE);

        // The full card is shown when there is no data, no selected team, or the selected team
        // plays in this match. Example: team 42 selected and isSquadraIn(42) false, so the error
        // layout below is used instead.
        if ((formazioniInCampo == null) || (NavigationData.getInstance().mSquadra == null) || (formazioniInCampo.isSquadraIn(NavigationData.getInstance().mSquadra.ID_Squadra))) {
            LayoutInflater.from(getContext()).inflate(cnt_fic, containerFic, true);

            txtStadium = containerFic.findViewById(R.id.fic_stadium_name);
            txtDate = containerFic.findViewById(R.id.fic_match_date);
            txtGiornata = containerFic.findViewById(R.id.fic_match_giornata);

            txtGol = containerFic.findViewById(R.id.fic_gol);
            viewGolLine = containerFic.findViewById(R.id.fic_gol_line);
            layFicMatch = containerFic.findViewById(R.id.fic_match);
            txtMatch = containerFic.findViewById(R.id.fic_match_txt);

            // Without a selected team, a tap opens the league sign-up dialog. Otherwise it opens
            // the formation pager for the chosen matchday, and does nothing until a matchday has
            // been picked.
            layFicMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NavigationData.getInstance().mSquadra == null)
                        Dialogs.showIscrizioneLegaDialog(homeActivity, null);
                    else if (giornata != null)
                        Fragments.showFFormInCampoPagerFragment(homeActivity, LgSquadra.fromSquadra(NavigationData.getInstance().mSquadra), giornata);
                }
            });

            // The card itself carries the same handler, so a tap anywhere on it acts like a tap on
            // the match area.
            cardMatch = containerFic.findViewById(R.id.card_view);
            cardMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NavigationData.getInstance().mSquadra == null)
                        Dialogs.showIscrizioneLegaDialog(homeActivity, null);
                    else if (giornata != null)
                        Fragments.showFFormInCampoPagerFragment(homeActivity, LgSquadra.fromSquadra(NavigationData.getInstance().mSquadra), giornata);
                }
            });

            // CASA
            imgLogoH = containerFic.findViewById(R.id.logo_h);
            imgAvatarH = containerFic.findViewById(R.id.avatar_h);
            txtUserH = containerFic.findViewById(R.id.user_h);
            imgOmbraH = containerFic.findViewById(R.id.ombra_h);
            imgStemmaH = containerFic.findViewById(R.id.stemma_h);
            shimmerPuntiH = containerFic.findViewById(R.id.punti_h);

            tableBonusH = containerFic.findViewById(R.id.fic_H_bonus_panel);

            // FUORI
            if (formazioniInCampo != null && formazioniInCampo.tipo == 0) {
                imgLogoA = containerFic.findViewById(R.id.logo_a);
                imgAvatarA = containerFic.findViewById(R.id.avatar_a);
                txtUserA = containerFic.findViewById(R.id.user_a);
                imgOmbraA = containerFic.findViewById(R.id.ombra_a);
                imgStemmaA = containerFic.findViewById(R.id.stemma_a);
                shimmerPuntiA = containerFic.findViewById(R.id.punti_a);

                tableBonusA = containerFic.findViewById(R.id.fic_A_bonus_panel);

            }


            // The adapter is built only when a formation exists, because rebuildItems reads
            // formazioniInCampo.tipo. It must also be set before rebuildItems, which ends by
            // calling adapter.notifyDataSetChanged.
            recyclerView = containerFic.findViewById(R.id.fform_in_campo_listview);
            recyclerView.setLayoutManager(new LinearLayoutManager(homeActivity));
            if (formazioniInCampo != null) {
                adapter = new CoppiaCalciatoriListAdapter(homeActivity, items, formazioniInCampo.tipo);
                recyclerView.setAdapter(adapter);
                rebuildItems();
            }
        } else {
            // Shown when the selected team does not play in this match. The competition name comes
            // from InvFormData.COMPETIZIONI_STRING, indexed by the matchday's competition id, and
            // stays blank when no matchday is chosen.
            LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_fic_err, containerFic, true);
            TextView name = containerFic.findViewById(R.id.fic_nome_competizione);
            name.setText((giornata != null) ? InvFormData.COMPETIZIONI_STRING[giornata.ID_Competizione] : "");

            layFicMatch = containerFic.findViewById(R.id.fic_match);
            // Unlike the full card, this tap goes straight to the formation pager with the
            // selected team and does not show the sign-up dialog.
            layFicMatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (giornata != null)
                        Fragments.showFFormInCampoPagerFragment(homeActivity, LgSquadra.fromSquadra(NavigationData.getInstance().mSquadra), giornata);
                }
            });
        }
    }

    /**
     * Rebuilds the matchday toggles from FormInCampoData.mGiornateList. Every button is hidden and
     * unchecked first. Then one button is shown per matchday that follows the current index, and
     * the first one shown is checked, which in turn loads its formations through the checked
     * listener set up in onCreateView.
     */
    private void updateToggleButtons() {
        if (toggleGroup == null) return;
        for (int i = 0; i < toggleGroup.getChildCount(); i++) {
            toggleGroup.getChildAt(i).setVisibility(View.GONE);
        }
        toggleGroup.clearChecked();
        int tid, firstid = 0;
        // The scan starts right after mGiornataCorrenteIdx and stops at the first item of type 2
        // or at the end of the list. Only the run of matchdays up to that item gets a button.
        for (int i = FormInCampoData.getInstance().mGiornataCorrenteIdx + 1; i < FormInCampoData.getInstance().mGiornateList.size(); i++) {
            CustomItem item = FormInCampoData.getInstance().mGiornateList.get(i);
            if (item.getType() == 2) break;
            LgFGiornata g = (LgFGiornata) item.getItem();
            // The button id is looked up by resource name. Example: competition 3 gives
            // toggleComp_3. When the layout has no such button, findViewById returns null and that
            // matchday gets no toggle.
            tid = Utils.getIDFromString(homeActivity, "id", "toggleComp_" + g.ID_Competizione);
            MaterialButton btn = toggleGroup.findViewById(tid);
            if (btn != null) {
                btn.setVisibility(View.VISIBLE);
                // The tag keeps the list index, which the checked listener reads back to find the
                // matchday again.
                btn.setTag(i);
                if (firstid == 0) firstid = tid;
            }
        }
        // firstid stays 0 until a button is found, so when no toggle was shown nothing gets
        // checked. Because clearChecked ran above, checking here fires the listener again even if
        // the same id was checked before.
        if (firstid != 0) {
            toggleGroup.check(firstid);
        }
    }

    /**
     * Turns the formation pair into adapter rows and, when live projections are on, recomputes
     * each team's LgCalcolo. It runs from setupViews, from a MainStatusData change and after every
     * checkbox change. Order of rows: starters, the Panchina header, reserves, an optional Extra
     * header with extra rows, correction rows, and one row about who sent the line-ups.
     */
    private void rebuildItems() {
        items.clear();
        playerIdsH.clear();
        playerIdsA.clear();
        bonusIdsH.clear();
        bonusIdsA.clear();

        // For the paired layout the home side is formazioneH. For the individual layout the single
        // formazione sits on the left and formazioneA is normally absent, so the padding below
        // fills the right column.
        LgFormazione f1 = (formazioniInCampo.tipo == 0) ? formazioniInCampo.formazioneH : formazioniInCampo.formazione;
        LgFormazione f2 = formazioniInCampo.formazioneA;

        // With no line-up on either side there are no rows. The header is still filled, and the
        // adapter is not notified because the list did not change after clearing.
        if (f1 == null && f2 == null) {
            fillView();
            return;
        }

        // One shared placeholder fills every empty slot. Its nid_calciatore of -1 makes the binder
        // draw a grey italic dash, and fillInfoFCalciatore later stamps it with the padded
        // formation's team id.
        LgCalciatore e = new LgCalciatore();
        e.calciatore = "";
        e.nid_calciatore = -1;

        // A missing side gets 11 placeholder starters and as many placeholder reserves as the
        // other side. Example: the away side has 7 reserves, so the home side gets 11 plus 7
        // dashes and every row has two cells.
        if (f1 == null) {
            f1 = new LgFormazione();
            f1.titolari = new ArrayList<>();
            for (int i = 0; i < 11; i++) {
                f1.titolari.add(e);
            }
            f1.riserve = new ArrayList<>();
            for (int i = 0; i < f2.riserve.size(); i++) {
                f1.riserve.add(e);
            }
        }
        if (f2 == null) {
            f2 = new LgFormazione();
            f2.titolari = new ArrayList<>();
            for (int i = 0; i < 11; i++) {
                f2.titolari.add(e);
            }
            f2.riserve = new ArrayList<>();
            for (int i = 0; i < f1.riserve.size(); i++) {
                f2.riserve.add(e);
            }
        }

        // Each team's LgCalcolo is kept in mCalcoloLive under its team id and created on first
        // use. reset empties it before starters are added again, so a rebuild does not count a
        // player twice.
        LgCalcolo calcolo1 = null, calcolo2 = null;
        if (FormInCampoData.getInstance().proiezioniLive()) {
            if (FormInCampoData.getInstance().mCalcoloLive.get((int) f1.ID_Squadra) == null)
                FormInCampoData.getInstance().mCalcoloLive.put((int) f1.ID_Squadra, new LgCalcolo(f1.ID_Squadra));
            calcolo1 = FormInCampoData.getInstance().mCalcoloLive.get((int) f1.ID_Squadra);
            calcolo1.reset();
            // When a formation has no sending record, 0 is passed as the sent matchday id.
            calcolo1.idGiornataInviata((f1.invio != null) ? f1.invio.ID_Giornata_inviata : 0);

            if (FormInCampoData.getInstance().mCalcoloLive.get((int) f2.ID_Squadra) == null)
                FormInCampoData.getInstance().mCalcoloLive.put((int) f2.ID_Squadra, new LgCalcolo(f2.ID_Squadra));
            calcolo2 = FormInCampoData.getInstance().mCalcoloLive.get((int) f2.ID_Squadra);
            calcolo2.reset();
            calcolo2.idGiornataInviata((f2.invio != null) ? f2.invio.ID_Giornata_inviata : 0);
        }

        // Starters are paired by index, and a side with fewer entries yields null for the extra
        // rows. Example: 11 home and 10 away gives 11 rows, the last with an empty away cell.
        int maxTitolari = Math.max(f1.titolari.size(), f2.titolari.size());
        for (int i = 0; i < maxTitolari; i++) {
            LgCalciatore d = (i < f1.titolari.size()) ? f1.titolari.get(i) : null;
            if (d != null) {
                fillInfoFCalciatore(d, f1);
                playerIdsH.add(d.nid_calciatore);
                // Bonuses from a starter count toward the header icons only when titFin is above
                // 0, the bonus total is a number and a bonus list exists.
                if (d.titFin > 0 && !Double.isNaN(d.bonus) && d.bonuses != null) {
                    for (LgCalciatore.LgBonus b : d.bonuses) {
                        // Bonus ids above 10, and ids 6 and 7, are skipped. Example: [3, 6, 12, 1]
                        // adds 3 and 1.
                        if (b.id > 10 || b.id == 6 || b.id == 7) continue;
                        bonusIdsH.add(b.id);
                    }
                }
                // Every starter, placeholder included, is added to the projection before
                // calcolaProiezione runs below.
                if (FormInCampoData.getInstance().proiezioniLive())
                    calcolo1.addTitolare(d);
            }

            LgCalciatore c = (i < f2.titolari.size()) ? f2.titolari.get(i) : null;
            if (c != null) {
                fillInfoFCalciatore(c, f2);
                playerIdsA.add(c.nid_calciatore);
                if (c.titFin > 0 && !Double.isNaN(c.bonus) && c.bonuses != null) {
                    for (LgCalciatore.LgBonus b : c.bonuses) {
                        if (b.id > 10 || b.id == 6 || b.id == 7) continue;
                        bonusIdsA.add(b.id);
                    }
                }
                if (FormInCampoData.getInstance().proiezioniLive())
                    calcolo2.addTitolare(c);
            }

            // Row type 0 marks a starter pair; reserve pairs are built with type 1 below. Both
            // kinds are added as CustomItem type 0, so they share one view type.
            CalciatoriRow row = new CalciatoriRow(0, d, c);
            items.add(new CustomItem(0, row));
        }

        CustomItem item = new CustomItem(1, "Panchina");
        items.add(item);

        int maxRiserve = Math.max(f1.riserve.size(), f2.riserve.size());
        for (int i = 0; i < maxRiserve; i++) {
            LgCalciatore d = (i < f1.riserve.size()) ? f1.riserve.get(i) : null;
            if (d != null) {
                fillInfoFCalciatore(d, f1);
                playerIdsH.add(d.nid_calciatore);
                // For reserves the stricter test titFin == 1 applies. Reserves are not added to
                // the projection here; calcolaProiezione receives the whole reserve list instead.
                if (d.titFin == 1 && !Double.isNaN(d.bonus) && d.bonuses != null) {
                    for (LgCalciatore.LgBonus b : d.bonuses) {
                        if (b.id > 10 || b.id == 6 || b.id == 7) continue;
                        bonusIdsH.add(b.id);
                    }
                }
            }

            LgCalciatore c = (i < f2.riserve.size()) ? f2.riserve.get(i) : null;
            if (c != null) {
                fillInfoFCalciatore(c, f2);
                playerIdsA.add(c.nid_calciatore);
                if (c.titFin == 1 && !Double.isNaN(c.bonus) && c.bonuses != null) {
                    for (LgCalciatore.LgBonus b : c.bonuses) {
                        if (b.id > 10 || b.id == 6 || b.id == 7) continue;
                        bonusIdsA.add(b.id);
                    }
                }
            }

            CalciatoriRow row = new CalciatoriRow(1, d, c);
            items.add(new CustomItem(0, row));
        }

        // Projection runs once every starter has been added, so each team's total covers the full
        // line-up.
        if (FormInCampoData.getInstance().proiezioniLive()) {
            calcolo1.calcolaProiezione(f1.titolari, f1.riserve, FormInCampoData.getInstance().Regole);
            calcolo2.calcolaProiezione(f2.titolari, f2.riserve, FormInCampoData.getInstance().Regole);
        }

        /* Bonus */
        if (f1.bonusSquadra == null) f1.bonusSquadra = new ArrayList<>();
        if (f2.bonusSquadra == null) f2.bonusSquadra = new ArrayList<>();

        ArrayList<LgValue> extra1 = f1.bonusSquadra;
        ArrayList<LgValue> extra2 = f2.bonusSquadra;

        // With live projections on, outside edit mode and once a matchday is known, team bonuses
        // come from calcolaBonus over both calcolo objects. Otherwise the formations' own
        // bonusSquadra lists are shown.
        if (FormInCampoData.getInstance().proiezioniLive() && !FormInCampoData.getInstance().proiezioniEditMode && giornata != null) {
            LgCalcolo.calcolaBonus(calcolo1, calcolo2, FormInCampoData.getInstance().Regole, giornata.ID_Competizione, giornata.ID_Giornata);
            extra1 = calcolo1.bonusSquadra;
            extra2 = calcolo2.bonusSquadra;
        }

        // The Extra header appears only when at least one side has a bonus. Example: two home
        // bonuses and none away give the header plus two rows whose away cell is empty.
        int maxBonus = Math.max(extra1.size(), extra2.size());
        if (maxBonus > 0)
            items.add(new CustomItem(1, "Extra"));
        for (int i = 0; i < maxBonus; i++) {
            LgValue b1 = null, b2 = null;
            if (i < extra1.size()) b1 = extra1.get(i);
            if (i < extra2.size()) b2 = extra2.get(i);

            ExtraRow row = new ExtraRow(b1, b2);
            items.add(new CustomItem(2, row));
        }

        /* Correzioni */
        if (f1.correzioni == null) f1.correzioni = new ArrayList<>();
        if (f2.correzioni == null) f2.correzioni = new ArrayList<>();

        int maxCorrezioni = Math.max(f1.correzioni.size(), f2.correzioni.size());
        for (int i = 0; i < maxCorrezioni; i++) {
            LgValue b1 = null, b2 = null;
            if (i < f1.correzioni.size()) b1 = f1.correzioni.get(i);
            if (i < f2.correzioni.size()) b2 = f2.correzioni.get(i);

            ExtraRow row = new ExtraRow(b1, b2);
            items.add(new CustomItem(2, row));
        }

        // The sending row is always last, and either side of it may be null.
        InvioRow row = new InvioRow(f1.invio, f2.invio);
        items.add(new CustomItem(3, row));

        // Example: 11 starters and 7 reserves on both sides, 2 home bonuses and 1 correction give
        // 11 + 1 + 7 + 1 + 2 + 1 + 1 = 24 rows. The header is refreshed after the list so it reads
        // the newly computed totals.
        adapter.notifyDataSetChanged();

        fillView();
    }

    /**
     * Fills the card header: scores, match facts, images and bonus icons. It runs only when no
     * team is selected or the selected team plays in this match. formazioniInCampo must be
     * non-null, which both callers in this class ensure.
     */
    public void fillView() {
        if ((NavigationData.getInstance().mSquadra == null) || (formazioniInCampo.isSquadraIn(NavigationData.getInstance().mSquadra.ID_Squadra))) {
            if (formazioniInCampo.tipo == 0) {
                // A value of -1 means no points to show; it hides the points text and the bonus
                // table further down.
                double ptsh = -1, ptsa = -1;
                // While RisFin is 0, points come from the live LgCalcolo, or 0 when that team has
                // none yet, or otherwise from the formation's fPunti when it is a number.
                if (FormInCampoData.getInstance().RisFin == 0) {
                    if (formazioniInCampo.formazioneH != null) {
                        if (FormInCampoData.getInstance().proiezioniLive())
                            ptsh = (FormInCampoData.getInstance().mCalcoloLive.get((int) formazioniInCampo.formazioneH.ID_Squadra) != null) ? FormInCampoData.getInstance().mCalcoloLive.get((int) formazioniInCampo.formazioneH.ID_Squadra).getPunti() : 0;
                        else if (!Double.isNaN(formazioniInCampo.formazioneH.fPunti))
                            ptsh = formazioniInCampo.formazioneH.fPunti;
                    }
                    if (formazioniInCampo.formazioneA != null) {
                        if (FormInCampoData.getInstance().proiezioniLive())
                            ptsa = (FormInCampoData.getInstance().mCalcoloLive.get((int) formazioniInCampo.formazioneA.ID_Squadra) != null) ? FormInCampoData.getInstance().mCalcoloLive.get((int) formazioniInCampo.formazioneA.ID_Squadra).getPunti() : 0;
                        else if (!Double.isNaN(formazioniInCampo.formazioneA.fPunti))
                            ptsa = formazioniInCampo.formazioneA.fPunti;
                    }
                } else if ((formazioniInCampo.fpartita != null) && (!Double.isNaN(formazioniInCampo.fpartita.fPuntiH))) {
                    ptsh = formazioniInCampo.fpartita.fPuntiH;
                    ptsa = formazioniInCampo.fpartita.fPuntiA;
                }

                // punteggio e informazioni partita
                int golh = (formazioniInCampo.fpartita != null) ? formazioniInCampo.fpartita.golH : -1, golA = (formazioniInCampo.fpartita != null) ? formazioniInCampo.fpartita.golA : -1;
                if (formazioniInCampo.fpartita == null) return;
                // A president may be missing. The name then shows empty and Picasso receives a
                // null URL for the avatar.
                Squadra sh = formazioniInCampo.fpartita.squadraH, sa = formazioniInCampo.fpartita.squadraA;

                String nome_squadra_h = sh.name;
                String nome_squadra_a = sa.name;
                long id_squadra_h = sh.ID_Squadra, id_squadra_a = sa.ID_Squadra;

                String img_stemma_h = sh.stemma;
                String img_stemma_a = sa.stemma;

                String img_avatar_h = sh.uniformeShirt;
                String img_avatar_a = sa.uniformeShirt;
                String img_user_pic_h = (sh.presidente != null) ? sh.presidente.pictureUrl : null;
                String img_user_pic_a = (sa.presidente != null) ? sa.presidente.pictureUrl : null;

                String nompres_h = (sh.presidente != null) ? sh.presidente.name : "";
                String nompres_a = (sa.presidente != null) ? sa.presidente.name : "";

                String stadiumname = sh.stadiumName;
                // This local giornata is the matchday number and hides the giornata field of the
                // fragment for the rest of this branch.
                long ts = (FormInCampoData.getInstance().Giornata != null) ? FormInCampoData.getInstance().Giornata.timestamp : 0;
                int giornata = (FormInCampoData.getInstance().Giornata != null) ? FormInCampoData.getInstance().Giornata.nGiornata : 0;

                // An empty stadium name falls back to a fixed label. Example: matchday 5 shows 5°
                // giornata, and 0 leaves the label empty.
                txtStadium.setText((stadiumname != null) && (stadiumname.length() > 0) ? stadiumname : "Nome stadio");
                txtDate.setText(Utils.DateTime.formatDate(ts, "dd.MM.yy - HH:mm"));
                txtGiornata.setText(giornata > 0 ? (giornata + "° giornata") : "");

                txtMatch.setText(nome_squadra_h + "\n" + nome_squadra_a);

                txtUserH.setText(nompres_h);

                // Images: the president's avatar is drawn as a 67dp circle, the shirt at 160x260dp
                // with an anonymous-team placeholder, and the crest as a 30dp circle.
                Picasso.get().load(img_user_pic_h).resize(Utils.dpToPx(67), Utils.dpToPx(67)).centerInside().transform(new CropCircleTransformation()).into(imgAvatarH);
                Picasso.get().load(img_avatar_h).placeholder(R.drawable.squadra_anonima).resize(Utils.dpToPx(160), Utils.dpToPx(260)).centerInside().into(imgLogoH);
                Picasso.get().load(img_stemma_h).resize(Utils.dpToPx(30), Utils.dpToPx(30)).centerInside().transform(new CropCircleTransformation()).into(imgStemmaH);

                txtGol.setVisibility(View.VISIBLE);
                // Example: 2 - 1 with the selected team at home paints the line avocado, the same
                // score with it away paints coral, and 1 - 1 paints it dark. When the selected
                // team is neither side, every decided result paints coral.
                if ((golh != -1) && (golA != -1)) {
                    boolean win = ((mSquadraId == id_squadra_h) && (golh > golA) || ((mSquadraId == id_squadra_a) && (golh < golA)));
                    txtGol.setText(golh + " - " + golA);

                    viewGolLine.setBackgroundResource((golh == golA) ? R.drawable.rounded_shape_filled_dark : (win) ? R.drawable.rounded_shape_filled_avocado : R.drawable.rounded_shape_filled_coral);
                } else {
                    txtGol.setText("vs");
                    viewGolLine.setBackground(null);
                }

                // The #.## pattern uses the default locale. Example: 72.5 prints as 72.5, or 72,5
                // where a comma is the decimal sign. INVISIBLE rather than GONE keeps the space
                // reserved while there are no points.
                shimmerPuntiH.setTypeface(ResourcesCompat.getFont(homeActivity, R.font.hemi_head_bd_it));
                shimmerPuntiH.setText((ptsh != -1) ? new DecimalFormat("#.##").format(ptsh) : "");
                // The points shimmer only while the match has no home goals and projections are
                // live; otherwise any earlier shimmer is stopped.
                if ((golh == -1) && FormInCampoData.getInstance().proiezioniLive())
                    new Shimmer().setStartDelay(0).setDuration(1500).start(shimmerPuntiH);
                else
                    shimmerPuntiH.setShimmering(false);
                shimmerPuntiH.setVisibility((ptsh != -1) ? View.VISIBLE : View.INVISIBLE);

                tableBonusH.setVisibility((ptsh != -1) ? View.VISIBLE : View.GONE);
                // coloro bonus home
                Vector<Integer> b1 = null;
                // Live mode reads the starters' bonuses from the team's LgCalcolo, or draws none
                // when no calcolo exists. Otherwise it uses the ids gathered in rebuildItems.
                if (FormInCampoData.getInstance().proiezioniLive())
                    b1 = (FormInCampoData.getInstance().mCalcoloLive.get((int) id_squadra_h) != null) ? FormInCampoData.getInstance().mCalcoloLive.get((int) id_squadra_h).bonusTitolari : null;
                else b1 = bonusIdsH;
                if (b1 != null) {
                    // Slots are named fic_H_bonus_icon_1 to fic_H_bonus_icon_15. Example: b1 = [3,
                    // 1] shows bonus_3 and bonus_1 in slots 1 and 2 and hides slots 3 to 15. Ids
                    // past the fifteenth are not drawn.
                    for (int i = 0; i < 15; i++) {
                        ImageView tvBonus = (ImageView) tableBonusH.findViewById(Utils.getIDFromString(homeActivity, "id", "fic_H_bonus_icon_" + (i + 1)));
                        if (tvBonus != null) {
                            tvBonus.setImageDrawable((i < b1.size()) ? Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + b1.get(i))) : null);
                            tvBonus.setVisibility((i < b1.size()) ? View.VISIBLE : View.GONE);
                        }
                    }
                }

                // Away side, mirroring the home block, with the away team's points, goals and
                // bonus ids.
                txtUserA.setText(nompres_a);

                Picasso.get().load(img_user_pic_a).resize(Utils.dpToPx(67), Utils.dpToPx(67)).centerInside().transform(new CropCircleTransformation()).into(imgAvatarA);
                Picasso.get().load(img_avatar_a).placeholder(R.drawable.squadra_anonima).resize(Utils.dpToPx(160), Utils.dpToPx(260)).centerInside().into(imgLogoA);
                Picasso.get().load(img_stemma_a).resize(Utils.dpToPx(30), Utils.dpToPx(30)).centerInside().transform(new CropCircleTransformation()).into(imgStemmaA);

                shimmerPuntiA.setTypeface(ResourcesCompat.getFont(homeActivity, R.font.hemi_head_bd_it));
                shimmerPuntiA.setText((ptsa != -1) ? new DecimalFormat("#.##").format(ptsa) : "");
                if ((golA == -1) && FormInCampoData.getInstance().proiezioniLive())
                    new Shimmer().setStartDelay(0).setDuration(1500).start(shimmerPuntiA);
                else
                    shimmerPuntiA.setShimmering(false);
                shimmerPuntiA.setVisibility((ptsa != -1) ? View.VISIBLE : View.INVISIBLE);

                tableBonusA.setVisibility((ptsa != -1) ? View.VISIBLE : View.GONE);
                // coloro bonus away
                Vector<Integer> b2 = null;
                if (FormInCampoData.getInstance().proiezioniLive())
                    b2 = (FormInCampoData.getInstance().mCalcoloLive.get((int) id_squadra_a) != null) ? FormInCampoData.getInstance().mCalcoloLive.get((int) id_squadra_a).bonusTitolari : null;
                else b2 = bonusIdsA;
                if (b2 != null) {
                    for (int i = 0; i < 15; i++) {
                        ImageView tvBonus = (ImageView) tableBonusA.findViewById(Utils.getIDFromString(homeActivity, "id", "fic_A_bonus_icon_" + (i + 1)));
                        if (tvBonus != null) {
                            tvBonus.setImageDrawable((i < b2.size()) ? Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + b2.get(i))) : null);
                            tvBonus.setVisibility((i < b2.size()) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
            // The individual layout has no opponent. Its header shows one team's points and its
            // rank in place of a score.
            if (formazioniInCampo.tipo == 1) {
                double ptsh = -1;
                if (FormInCampoData.getInstance().RisFin == 0) {
                    if (formazioniInCampo.formazione != null) {
                        if (FormInCampoData.getInstance().proiezioniLive())
                            ptsh = (FormInCampoData.getInstance().mCalcoloLive.get((int) formazioniInCampo.formazione.ID_Squadra) != null) ? FormInCampoData.getInstance().mCalcoloLive.get((int) formazioniInCampo.formazione.ID_Squadra).getPunti() : 0;
                        else if (!Double.isNaN(formazioniInCampo.formazione.fPunti))
                            ptsh = formazioniInCampo.formazione.fPunti;
                    }
                } else if ((formazioniInCampo.individuale != null) && (!Double.isNaN(formazioniInCampo.individuale.fPunti)))
                    ptsh = formazioniInCampo.individuale.fPunti;

                // informazioni partita
                if (formazioniInCampo.individuale == null) return;
                int pos = formazioniInCampo.individuale.pos;
                Squadra sh = formazioniInCampo.individuale.squadra;
                String nome_squadra_h = sh.name;
                long id_squadra_h = sh.ID_Squadra;

                String img_user_pic_h = (sh.presidente != null) ? sh.presidente.pictureUrl : null;
                String img_avatar_h = sh.uniformeShirt;
                String stadiumname = sh.stadiumName;
                long ts = (FormInCampoData.getInstance().Giornata != null) ? FormInCampoData.getInstance().Giornata.timestamp : 0;
                int giornata = (FormInCampoData.getInstance().Giornata != null) ? FormInCampoData.getInstance().Giornata.nGiornata : 0;

                txtStadium.setText((stadiumname != null) && (stadiumname.length() > 0) ? stadiumname : "Nome stadio");
                txtDate.setText(Utils.DateTime.formatDate(ts, "dd.MM.yy - HH:mm"));
                txtGiornata.setText(giornata > 0 ? (giornata + "° giornata") : "");

                txtMatch.setText(nome_squadra_h);

                Picasso.get().load(img_user_pic_h).resize(Utils.dpToPx(67), Utils.dpToPx(67)).centerInside().transform(new CropCircleTransformation()).into(imgAvatarH);
                Picasso.get().load(img_avatar_h).resize(Utils.dpToPx(160), Utils.dpToPx(260)).centerInside().into(imgLogoH);
                Picasso.get().load(sh.stemma).resize(Utils.dpToPx(30), Utils.dpToPx(30)).centerInside().transform(new CropCircleTransformation()).into(imgStemmaH);

                // Example: rank 3 shows 3° and rank 0 shows a dash.
                txtGol.setText((pos != 0) ? (String.valueOf(pos) + "° ") : "-");

                shimmerPuntiH.setTypeface(ResourcesCompat.getFont(homeActivity, R.font.hemi_head_bd_it));
                shimmerPuntiH.setText((ptsh != -1) ? new DecimalFormat("#.##").format(ptsh) : "");
                // The shimmer marks points that are still live, meaning no rank is known yet and
                // projections are on.
                if ((pos == 0) && FormInCampoData.getInstance().proiezioniLive())
                    new Shimmer().setStartDelay(0).setDuration(1500).start(shimmerPuntiH);
                else
                    shimmerPuntiH.setShimmering(false);

                tableBonusH.setVisibility((ptsh != -1) ? View.VISIBLE : View.GONE);
                // coloro bonus home
                Vector<Integer> b1 = null;
                if (FormInCampoData.getInstance().proiezioniLive())
                    b1 = (FormInCampoData.getInstance().mCalcoloLive.get((int) id_squadra_h) != null) ? FormInCampoData.getInstance().mCalcoloLive.get((int) id_squadra_h).bonusTitolari : null;
                else b1 = null;
                if (b1 != null) {
                    // This layout has sixteen header slots, fic_H_bonus_icon_1 to
                    // fic_H_bonus_icon_16.
                    for (int i = 0; i < 16; i++) {
                        ImageView tvBonus = (ImageView) tableBonusH.findViewById(Utils.getIDFromString(homeActivity, "id", "fic_H_bonus_icon_" + (i + 1)));
                        if (tvBonus != null) {
                            tvBonus.setImageDrawable((i < b1.size()) ? Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + b1.get(i))) : null);
                            tvBonus.setVisibility((i < b1.size()) ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be a BeldaRixHome; any other context ends in a ClassCastException. The
        // three observers registered below are removed in onDetach.
        later:
        {
            try {
                homeActivity = (BeldaRixHome) context;
                break later;
            } catch (ClassCastException ex) {
            }
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }
        MainStatusData.getInstance().addObserver(this);
        FormInCampoData.getInstance().addObserver(this);
        // Preferences are loaded as soon as the activity reference is set, since loadPrefs
        // receives it.
        FormInCampoData.getInstance().loadPrefs(homeActivity);
        NavigationData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Fixes the selected team id and page index before any view exists. The row list is
        // created once here and reused by every later setupViews.
        super.onCreate(savedInstanceState);

        mSquadraId = (NavigationData.getInstance().mSquadra != null) ? NavigationData.getInstance().mSquadra.ID_Squadra : 0;

        // Get the arguments
        if (getArguments() != null) {
            pos = getArguments().getInt("pos");
        }
        items = new ArrayList<>();
        // The instance is kept across configuration changes, so items, the id vectors and the
        // chosen matchday survive while the views are built again.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the outer frame with the toggle row and buttons, wires their handlers, picks
        // the formation for this page if the list is long enough yet, and lets setupViews fill the
        // inner container.
        View v = inflater.inflate(R.layout.fragment_home_fic_cnt, container, false);

        toggleGroup = v.findViewById(R.id.toggleButtonGroup);
        // Checking a toggle loads formations and main status for its matchday. Both answers come
        // back through update. Unchecking only shrinks the icon.
        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                Log.v("AAAAAAA", " " + checkedId + " " + isChecked);
                MaterialButton button = toggleGroup.findViewById(checkedId);
                // Only buttons tagged by updateToggleButtons carry a list index; other ids, or an
                // untagged button, are ignored.
                if (button == null || button.getTag() == null) return;
                if (isChecked) {
                    int gidx = (int) button.getTag();
                    CustomItem item = FormInCampoData.getInstance().mGiornateList.get(gidx);
                    // Only matchday items of type 0 start loads. The formations request runs
                    // first, then the status request for the same matchday id.
                    if (item.getType() == 0) {
                        giornata = (LgFGiornata) item.getItem();
                        FormInCampoData.doGetFFormazioniInCampo(homeActivity, false, LgSquadra.fromSquadra(NavigationData.getInstance().mSquadra), giornata, null);
                        MainStatusData.doGetMainStatus(homeActivity, giornata.ID_Giornata);
                    }
                    // The checked button's icon is drawn at 36dp and the others at 24dp, which
                    // marks the selection.
                    button.setIconSize(Utils.dpToPx(36));
                } else {
                    button.setIconSize(Utils.dpToPx(24));
                }
            }
        });

        btnFic = v.findViewById(R.id.fic_button);
        btnFic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host activity to the full formations screen.
                homeActivity.onNavigationItemSelected(Fragments.Tag.FORM_IN_CAMPO);
            }
        });

        btnRefresh = v.findViewById(R.id.refresh_button);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced reload of the league's matchdays. The button is shown only when a team
                // was selected at the last setupViews, and the team's league is cast to LgLega.
                Squadra squadra = NavigationData.getInstance().mSquadra;
                FormInCampoData.doGetFGiornate(homeActivity, (LgLega) squadra.Lega, true);
            }
        });

        containerFic = v.findViewById(R.id.fic_container);

        // When the list is still shorter than pos, formazioniInCampo keeps its current value, null
        // on first creation, and setupViews shows the default layout until update brings data.
        if (pos < FormInCampoData.getInstance().mFormazioni.size()) {
            formazioniInCampo = FormInCampoData.getInstance().mFormazioni.get(pos);
        }
        setupViews();
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the three observers added in onAttach, so no notification reaches a detached
        // fragment.
        MainStatusData.getInstance().deleteObserver(this);
        FormInCampoData.getInstance().deleteObserver(this);
        NavigationData.getInstance().deleteObserver(this);
    }

    /**
     * Dispatches notifications by source. A FormInCampoData code of 1 re-reads this page's
     * formation and rebuilds the card, and 0 refreshes the matchday toggles. A NavigationData code
     * of 1 reacts to a new team. A MainStatusData change only rebuilds rows.
     */
    @Override
    public void update(Observable o, Object r) {
        if (o instanceof FormInCampoData) {
            // FormInCampoData and NavigationData must pass an Integer code, since it is unboxed
            // without a check.
            int res = ((Integer) r).intValue();
            if (res == 1 && pos < FormInCampoData.getInstance().mFormazioni.size()) { // formazioni modificate
                formazioniInCampo = FormInCampoData.getInstance().mFormazioni.get(pos);
                setupViews();
            }
            if (res == 0) {
                updateToggleButtons();
            }
        }
        if (o instanceof NavigationData) {
            int res = ((Integer) r).intValue();
            // A new team updates the id used for result colours. A remote team starts a matchday
            // load whose results come back here. A local team has no match data, so the card is
            // cleared to the default layout.
            if (res == 1) { // nuova squadra selezionata
                Squadra squadra = NavigationData.getInstance().mSquadra;
                if (squadra != null) {
                    mSquadraId = squadra.ID_Squadra;
                    if (!squadra.isLocal())
                        FormInCampoData.doGetFGiornate(homeActivity, (LgLega) squadra.Lega, false);
                    else {
                        formazioniInCampo = null;
                        setupViews();
                    }
                }
            }
        }
        // New status data changes the minutes, votes and bonuses drawn in rows. Rows are rebuilt
        // only after setupViews has built an adapter.
        if (o instanceof MainStatusData) {
            if (adapter != null && pos < FormInCampoData.getInstance().mFormazioni.size()) { // mainstatus caricato
                formazioniInCampo = FormInCampoData.getInstance().mFormazioni.get(pos);
                rebuildItems();
            }
        }
    }

    /**
     * Maps a vote to an opacity. Examples: 4.0 gives 0.2, 5.0 gives 0.4, 6.0 gives 0.6, 7.0 gives
     * 0.9 and 9.0 gives 1.0. Anything the comparisons do not catch, such as NaN, falls through to
     * 0.6.
     */
    public static float getAlpha(double voto) {
        if (voto <= 4.5)
            return 0.2F;
        else if (voto <= 5.5)
            return 0.4F;
        else if (voto <= 6.5)
            return 0.6F;
        else if (voto <= 7.5)
            return 0.9F;
        else if (voto >= 8.5)
            return 1.0F;
        return 0.6F;
    }

    /**
     * Both accessors return the page index given to create.
     */
    public int getPageNumber() {
        return pos;
    }

    public int getPosition() {
        return pos;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, int type, boolean isButton);
    }

    /**
     * One extra or correction line, with a home and an away value. Either side may be null when
     * the two lists differ in length.
     */
    class ExtraRow {
        public LgValue home;
        public LgValue away;

        public ExtraRow(LgValue home, LgValue away) {
            this.home = home;
            this.away = away;
        }
    }

    /**
     * One pair of players side by side. type is 0 for starters and 1 for reserves, and either
     * player may be null when one side has fewer entries.
     */
    class CalciatoriRow {
        public int type;
        public LgCalciatore home;
        public LgCalciatore away;

        public CalciatoriRow(int type, LgCalciatore home, LgCalciatore away) {
            this.type = type;
            this.home = home;
            this.away = away;
        }
    }

    /**
     * Sending record of each side's line-up, used for the single last row. Either side may be
     * null.
     */
    class InvioRow {
        public LgInvio home;
        public LgInvio away;

        public InvioRow(LgInvio home, LgInvio away) {
            this.home = home;
            this.away = away;
        }
    }

    /**
     * Draws the flattened rows in two columns for the paired layout or one column for the
     * individual layout. CustomItem types map to view types: 0 player pair, 1 section header, 2
     * extra or correction, 3 sending record.
     */
    class CoppiaCalciatoriListAdapter extends RecyclerView.Adapter<CoppiaCalciatoriListAdapter.ViewHolder> {

        private final Context context;
        private final List<CustomItem> items;
        /**
         * Copy of the formation's tipo; 0 means two columns, so away views are looked up and
         * bound.
         */
        private final int type;

        public class ViewHolder extends RecyclerView.ViewHolder {
            // Layouts
            public View itemView;

            public RelativeLayout layCalciatoreH, layCalciatoreA;
            public RelativeLayout layCalciatoreHMainStatusPanel, layCalciatoreAMainStatusPanel;
            public ImageView imgCalciatoreHMainStatus, imgCalciatoreAMainStatus;
            public TextView txtCalciatoreHMainStatusInfo, txtCalciatoreAMainStatusInfo;
            public TextView txtCalciatoreHMatch, txtCalciatoreAMatch;
            public TextView txtCalciatoreHNome, txtCalciatoreANome;
            public TextView txtCalciatoreHRuolo, txtCalciatoreARuolo;
            public CheckBox chkCalciatoreHCheck, chkCalciatoreACheck;
            public ImageView imgCalciatoreHAvatar, imgCalciatoreAAvatar;
            public TextView txtCalciatoreHVoto, txtCalciatoreAVoto;
            public ImageView imgCalciatoreHVotoIcon, imgCalciatoreAVotoIcon;
            public ImageView imgCalciatoreHVotoTick, imgCalciatoreAVotoTick;

            public TextView txtHeader;

            public TextView txtCalciatoreHExtraName, txtCalciatoreAExtraName;
            public ImageView imgCalciatoreHExtraValueIcon, imgCalciatoreAExtraValueIcon;
            public TextView txtCalciatoreHExtraValueText, txtCalciatoreAExtraValueText;

            public ImageView imgCalciatoreHInvioAvatar, imgCalciatoreAInvioAvatar;
            public TextView txtCalciatoreHInvioName, txtCalciatoreAInvioName;
            public TextView txtCalciatoreHInvioDate, txtCalciatoreAInvioDate;
            public TextView txtCalciatoreHInvioWarning, txtCalciatoreAInvioWarning;

            /**
             * Only views of the given view type are looked up, and away views only when type is 0.
             * Every other field stays null, which is why onViewRecycled checks the checkboxes for
             * null.
             */
            public ViewHolder(View v, int viewType) {
                super(v);
                itemView = v;

                if (viewType == 0) {
                    layCalciatoreH = itemView.findViewById(R.id.calciatore_H_layout);
                    layCalciatoreHMainStatusPanel = itemView.findViewById(R.id.calciatore_H_mainstatus_panel);
                    imgCalciatoreHMainStatus = itemView.findViewById(R.id.calciatore_H_mainstatus);
                    txtCalciatoreHMainStatusInfo = itemView.findViewById(R.id.calciatore_H_mainstatus_info);
                    txtCalciatoreHMatch = itemView.findViewById(R.id.calciatore_H_match);
                    txtCalciatoreHNome = itemView.findViewById(R.id.calciatore_H_name);
                    txtCalciatoreHRuolo = itemView.findViewById(R.id.calciatore_H_ruolo);
                    chkCalciatoreHCheck = itemView.findViewById(R.id.calciatore_H_check);
                    imgCalciatoreHAvatar = itemView.findViewById(R.id.calciatore_H_avatar);
                    txtCalciatoreHVoto = itemView.findViewById(R.id.calciatore_H_voto);
                    imgCalciatoreHVotoIcon = itemView.findViewById(R.id.calciatore_H_voto_icon);
                    imgCalciatoreHVotoTick = itemView.findViewById(R.id.calciatore_H_voto_tick);

                    if (type == 0) {
                        layCalciatoreA = itemView.findViewById(R.id.calciatore_A_layout);
                        layCalciatoreAMainStatusPanel = itemView.findViewById(R.id.calciatore_A_mainstatus_panel);
                        imgCalciatoreAMainStatus = itemView.findViewById(R.id.calciatore_A_mainstatus);
                        txtCalciatoreAMainStatusInfo = itemView.findViewById(R.id.calciatore_A_mainstatus_info);
                        txtCalciatoreAMatch = itemView.findViewById(R.id.calciatore_A_match);
                        txtCalciatoreANome = itemView.findViewById(R.id.calciatore_A_name);
                        txtCalciatoreARuolo = itemView.findViewById(R.id.calciatore_A_ruolo);
                        chkCalciatoreACheck = itemView.findViewById(R.id.calciatore_A_check);
                        imgCalciatoreAAvatar = itemView.findViewById(R.id.calciatore_A_avatar);
                        txtCalciatoreAVoto = itemView.findViewById(R.id.calciatore_A_voto);
                        imgCalciatoreAVotoIcon = itemView.findViewById(R.id.calciatore_A_voto_icon);
                        imgCalciatoreAVotoTick = itemView.findViewById(R.id.calciatore_A_voto_tick);
                    }
                }

                if (viewType == 1) {
                    txtHeader = itemView.findViewById(R.id.league_fcalciatori_header_title);
                }

                if (viewType == 2) {
                    txtCalciatoreHExtraName = itemView.findViewById(R.id.calciatore_H_extra_name);
                    imgCalciatoreHExtraValueIcon = itemView.findViewById(R.id.calciatore_H_extra_value_icon);
                    txtCalciatoreHExtraValueText = itemView.findViewById(R.id.calciatore_H_extra_value_text);

                    if (type == 0) {
                        txtCalciatoreAExtraName = itemView.findViewById(R.id.calciatore_A_extra_name);
                        imgCalciatoreAExtraValueIcon = itemView.findViewById(R.id.calciatore_A_extra_value_icon);
                        txtCalciatoreAExtraValueText = itemView.findViewById(R.id.calciatore_A_extra_value_text);
                    }
                }

                if (viewType == 3) {
                    imgCalciatoreHInvioAvatar = itemView.findViewById(R.id.calciatore_H_invio_avatar);
                    txtCalciatoreHInvioName = itemView.findViewById(R.id.calciatore_H_invio_name);
                    txtCalciatoreHInvioDate = itemView.findViewById(R.id.calciatore_H_invio_date);
                    txtCalciatoreHInvioWarning = itemView.findViewById(R.id.calciatore_H_invio_warning);

                    if (type == 0) {
                        imgCalciatoreAInvioAvatar = itemView.findViewById(R.id.calciatore_A_invio_avatar);
                        txtCalciatoreAInvioName = itemView.findViewById(R.id.calciatore_A_invio_name);
                        txtCalciatoreAInvioDate = itemView.findViewById(R.id.calciatore_A_invio_date);
                        txtCalciatoreAInvioWarning = itemView.findViewById(R.id.calciatore_A_invio_warning);
                    }
                }
            }
        }

        /**
         * Keeps the fragment's list itself, so refilling it in rebuildItems followed by a notify
         * is enough to refresh.
         */
        public CoppiaCalciatoriListAdapter(Context context, List<CustomItem> items, int type) {
            this.context = context;
            this.items = items;
            this.type = type;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int id;
            if (viewType == 3) {
                id = (type == 0) ? R.layout.league_fcalciatori_par_list_invio : R.layout.league_fcalciatori_ind_list_invio;
            } else if (viewType == 2) {
                id = (type == 0) ? R.layout.league_fcalciatori_par_list_extra : R.layout.league_fcalciatori_ind_list_extra;
            } else {
                if (viewType == 1) {
                    id = R.layout.league_fcalciatori_list_header;
                } else {
                    id = (type == 0) ? R.layout.league_fcalciatori_par_list_item : R.layout.league_fcalciatori_ind_list_item;
                }
            }
            View v = LayoutInflater.from(parent.getContext()).inflate(id, parent, false);
            return new ViewHolder(v, viewType);
        }

        /**
         * Listeners are dropped when a holder is recycled. Otherwise the setChecked in the next
         * bind would call a listener for the previous player, changing its starter state and
         * rebuilding the list.
         */
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.chkCalciatoreHCheck != null)
                holder.chkCalciatoreHCheck.setOnCheckedChangeListener(null);
            if (holder.chkCalciatoreACheck != null)
                holder.chkCalciatoreACheck.setOnCheckedChangeListener(null);
            super.onViewRecycled(holder);
        }

        /**
         * Fills one row by its CustomItem type. Holders are reused, so every branch first resets
         * the views it may change, and then shows only what the current data supports.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final CustomItem item = items.get(position);
            if (item.getType() == 0) {
                final CalciatoriRow cr = (CalciatoriRow) item.getItem();
                final LgCalciatore c1 = cr.home;

                /* === HOME === */

                holder.layCalciatoreHMainStatusPanel.setVisibility(View.GONE);
                holder.txtCalciatoreHNome.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHRuolo.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHVoto.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHVotoIcon.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHVotoTick.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMatch.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHAvatar.setVisibility(View.INVISIBLE);
                holder.chkCalciatoreHCheck.setVisibility(View.GONE);

                // All eight per-player bonus slots are cleared. The result is used without a null
                // check, so every player-row layout must contain calciatore_H_bonus_icon_1 to
                // calciatore_H_bonus_icon_8.
                for (int j = 0; j < 8; j++) {
                    ImageView imgCalciatoreBonus = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(homeActivity, "id", "calciatore_H_bonus_icon_" + (j + 1)));
                    imgCalciatoreBonus.setImageDrawable(null);
                    imgCalciatoreBonus.setVisibility(View.INVISIBLE);
                }

                if (c1 != null) {
                    // Placeholders have nid_calciatore of 0 or less. Their name is set to a dash
                    // and drawn grey, italic and two lines tall, with no status or match label.
                    if (c1.nid_calciatore <= 0) {
                        c1.calciatore = "-";
                        holder.txtCalciatoreHNome.setLines(2);
                        holder.txtCalciatoreHNome.setTextColor(ContextCompat.getColor(context, R.color.greyLight));
                        holder.txtCalciatoreHMainStatusInfo.setVisibility(View.GONE);
                        holder.imgCalciatoreHMainStatus.setVisibility(View.GONE);
                        holder.txtCalciatoreHMatch.setVisibility(View.GONE);
                        holder.txtCalciatoreHNome.setTypeface(null, Typeface.ITALIC);
                    } else {
                        holder.txtCalciatoreHNome.setTypeface(null, Typeface.BOLD);
                        holder.txtCalciatoreHMainStatusInfo.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHMainStatus.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHNome.setLines(1);
                        holder.txtCalciatoreHNome.setTextColor(ContextCompat.getColor(context, R.color.grey));
                        holder.txtCalciatoreHMatch.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHAvatar.setVisibility(View.VISIBLE);
                    }
                    holder.txtCalciatoreHNome.setText(c1.calciatore);
                    holder.txtCalciatoreHRuolo.setBackgroundColor(ContextCompat.getColor(context, Utils.getColorIDByRole(c1.id_ruolo)));

                    holder.txtCalciatoreHNome.setVisibility(View.VISIBLE);
                    holder.txtCalciatoreHRuolo.setVisibility(View.VISIBLE);

                    // A player with an image URL is loaded through Picasso with an anonymous
                    // placeholder; without one, a club-coloured avatar is chosen by club id.
                    if (c1.getImgUrl() != null && c1.getImgUrl().length() > 0) {
                        Picasso.get().load(c1.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo")).fit().centerInside().into(holder.imgCalciatoreHAvatar);
                    } else { // avatar coloratura squadra
                        // Any pending Picasso load is cancelled so that it cannot overwrite the
                        // club avatar when it finishes later.
                        Picasso.get().cancelRequest(holder.imgCalciatoreHAvatar);
                        holder.imgCalciatoreHAvatar.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + c1.getIdClub()));
                    }
                    holder.imgCalciatoreHAvatar.setBackgroundResource(Utils.getResourceIDByRole(c1.id_ruolo));

                    // Placeholders keep this default, which decides the row opacity at the end.
                    // Real players have it replaced by their state in the team's LgCalcolo.
                    boolean titolare = FormInCampoData.getInstance().proiezioniLive();
                    if (c1.nid_calciatore > 0) {
                        holder.chkCalciatoreHCheck.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);
                        // In edit mode a row tap toggles the starter checkbox. Otherwise it opens
                        // the player sheets, but only after the line-up is visible.
                        holder.layCalciatoreH.setOnClickListener(FormInCampoData.getInstance().proiezioniEditMode ? new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                holder.chkCalciatoreHCheck.toggle();
                            }
                        } : new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LgFormazione f = (formazioniInCampo.tipo == 0) ? formazioniInCampo.formazioneH : formazioniInCampo.formazione;
                                // Sheets open when the line-up was sent and is not marked hidden,
                                // or once the current time has reached the matchday's timestamp.
                                if (((f != null) && (f.invio != null) && (f.invio.nascosta != 1)) || (LegheData.getInstance().tsNow >= FormInCampoData.getInstance().Giornata.timestamp)) {
                                    GuidaData.doGetSchedeFormInCampo(homeActivity, playerIdsH.toArray(new Integer[playerIdsH.size()]));
                                    // Turns the adapter position into a player index by skipping
                                    // the Panchina header. Example with 11 starters: position 4
                                    // gives 4 and position 12, the first reserve, gives 11,
                                    // matching the order of playerIdsH.
                                    ScCalciatorePagerDialogFragment sdialog = ScCalciatorePagerDialogFragment.create(position + (position > 11 ? -1 : 0), 3); // recupero la scheda del giocatore
                                    sdialog.show(getChildFragmentManager(), "dialog");
                                }
                            }
                        });
                        // A real player counts as a starter when the team's LgCalcolo lists its
                        // id; the id is passed as a string.
                        if ((FormInCampoData.getInstance().mCalcoloLive.get(c1.ID_Squadra) != null) && FormInCampoData.getInstance().mCalcoloLive.get(c1.ID_Squadra).isTitolare(String.valueOf(c1.nid_calciatore)))
                            titolare = true;
                        else
                            titolare = false;
                        // The state is set before the new listener is attached, so restoring it
                        // does not count as a user change.
                        holder.chkCalciatoreHCheck.setChecked(titolare);
                        holder.chkCalciatoreHCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                LgCalcolo calc = FormInCampoData.getInstance().mCalcoloLive.get(c1.ID_Squadra);
                                if (isChecked) {
                                    // A team can hold eleven starters. Checking a twelfth is
                                    // undone and a toast explains the limit.
                                    if (calc.mTitolari.size() == 11) {
                                        buttonView.setChecked(false);
                                        Toast.makeText(homeActivity, R.string.raggiunto_limite_titolari, Toast.LENGTH_LONG).show();
                                    } else
                                        calc.addTitolare(c1);
                                } else
                                    calc.remTitolare(c1);
                                // Rebuilding recomputes projections and bonuses for both teams and
                                // refreshes the header points, so a single checkbox change updates
                                // the whole card.
                                rebuildItems();
                            }
                        });

                        // Shows the status panel: minutes text when present, an icon named after
                        // the status, and while live a projected or status vote with bonus icons.
                        // Real votes and bonuses bound after this block replace them.
                        if (c1.mainStatus != null) {
                            LgRegole Regole = FormInCampoData.getInstance().Regole;
                            if ((c1.mainStatus.min != null) && c1.mainStatus.min.length() > 0) {
                                holder.txtCalciatoreHMainStatusInfo.setText(c1.mainStatus.min);
                                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.VISIBLE);
                            } else {
                                holder.txtCalciatoreHMainStatusInfo.setText("");
                                holder.txtCalciatoreHMainStatusInfo.setVisibility(View.INVISIBLE);
                            }
                            holder.imgCalciatoreHMainStatus.setImageDrawable(Utils.loadDrawable(homeActivity, "drawable/ms_" + c1.mainStatus.mainstatus + "_v2"));
                            if (FormInCampoData.getInstance().proiezioniLive()) {
                                // A projected vote is used when no real vote exists yet and the
                                // projection is positive. Otherwise the status vote is used when
                                // the real vote is missing or zero. Example: V NaN and projection
                                // 6.5 gives 6.5, and V of 0 with no projection but status vote 6
                                // gives 6.
                                if ((Double.isNaN(c1.V) || (c1.V <= 0)) && (!Double.isNaN(c1.votoProiezione(Regole)) && (c1.votoProiezione(Regole) > 0))) {
                                    // The 0.## pattern with US symbols always prints a dot and
                                    // drops trailing zeros. Example: 6.0 prints 6 and 6.25 prints
                                    // 6.25.
                                    holder.txtCalciatoreHVoto.setText(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(c1.votoProiezione(Regole)));
                                    holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(c1.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, true)));
                                    holder.txtCalciatoreHVoto.setTextSize(12);

                                    Drawable bg = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    bg.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(c1.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                    // The coloured badge behind a projected vote is drawn only
                                    // when isVotoFuturo is 0.
                                    holder.imgCalciatoreHVotoIcon.setImageDrawable((c1.mainStatus.isVotoFuturo == 0) ? bg : null);
                                    holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                                } else if (((Double.isNaN(c1.V) || (c1.V == 0)) && (!Double.isNaN(c1.mainStatus.voto) && (c1.mainStatus.voto > 0)))) {
                                    holder.txtCalciatoreHVoto.setText(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(c1.mainStatus.voto));
                                    holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(c1.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, true)));
                                    holder.txtCalciatoreHVoto.setTextSize(12);

                                    Drawable bg = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                    bg.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(c1.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                    holder.imgCalciatoreHVotoIcon.setImageDrawable(bg);
                                    holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                                    holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                                }

                                // Provisional bonus icons are drawn from the status data only
                                // while the player has neither a real vote nor a bonus total, and
                                // the status lists at least one bonus.
                                if (((Double.isNaN(c1.V) || (c1.V == 0)) && (Double.isNaN(c1.bonus) || (c1.bonus == 0))) && (!(c1.mainStatus.bonus.size() <= 0))) {
                                    for (int j = 0; j < c1.mainStatus.bonus.size(); j++) {
                                        ImageView imgCalciatoreBonus = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(homeActivity, "id", "calciatore_H_bonus_icon_" + (j + 1)));
                                        if (imgCalciatoreBonus != null) {
                                            imgCalciatoreBonus.setImageDrawable(null);
                                            imgCalciatoreBonus.setVisibility(View.INVISIBLE);
                                            if (j < c1.mainStatus.bonus.size()) {
                                                int bonus = c1.mainStatus.bonus.get(j);
                                                if (FormInCampoData.getInstance().Regole.mBonusCalciatori.containsKey(bonus)) {
                                                    LgRegole.LgBonusCalciatori b = FormInCampoData.getInstance().Regole.mBonusCalciatori.get(bonus);
                                                    // A bonus gets an icon only when the league rules
                                                    // give it non-zero points for this player's role,
                                                    // indexed by id_ruolo.
                                                    if ((b != null) && (b.PuntiPerRuolo[c1.id_ruolo] != 0)) {
                                                        imgCalciatoreBonus.setImageDrawable(Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + bonus)));
                                                        imgCalciatoreBonus.setVisibility(View.VISIBLE);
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

                    // The fixture is shown as the first three letters of each club, with the
                    // player's club in bold. Example: Alpha against Bravo for a home-club player
                    // gives Alp in bold, a dash, then Bra. Club names need at least three
                    // characters.
                    Partita p1 = c1.partita;
                    if (p1 != null) {
                        String clubH = p1.clubH.substring(0, 3);
                        String clubA = p1.clubA.substring(0, 3);
                        clubH = ((p1.ID_ClubH == c1.id_club) ? ("<b>" + clubH + "</b>") : clubH);
                        clubA = ((p1.ID_ClubA == c1.id_club) ? ("<b>" + clubA + "</b>") : clubA);

                        holder.txtCalciatoreHMatch.setText(Html.fromHtml(clubH + "-" + clubA));
                        holder.txtCalciatoreHMatch.setVisibility(View.VISIBLE);
                    } else {
                        holder.txtCalciatoreHMatch.setText("");
                        holder.txtCalciatoreHMatch.setVisibility(View.INVISIBLE);
                    }
                    // A real vote above zero takes the place of any projected or status vote and
                    // also shows the tick.
                    if ((!Double.isNaN(c1.V)) && (c1.V > 0)) {
                        holder.txtCalciatoreHVoto.setText(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(c1.V));
                        holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(c1.V, FormInCampoData.getInstance().votoPolitico, true)));
                        holder.txtCalciatoreHVoto.setTextSize(12);

                        Drawable bg = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                        bg.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(c1.V, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHVotoIcon.setImageDrawable(bg);
                        holder.txtCalciatoreHVoto.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHVotoIcon.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHVotoTick.setVisibility(View.VISIBLE);
                    }
                    // Official bonuses replace provisional icons slot by slot, and all of a
                    // player's bonuses are drawn here without the id filter used for the header.
                    if (!(Double.isNaN(c1.bonus)) && (c1.bonuses != null)) {
                        for (int j = 0; j < c1.bonuses.size(); j++) {
                            ImageView imgCalciatoreBonus = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(homeActivity, "id", "calciatore_H_bonus_icon_" + (j + 1)));
                            if (imgCalciatoreBonus != null) {
                                imgCalciatoreBonus.setImageDrawable((j < c1.bonuses.size()) ? Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + c1.bonuses.get(j).id)) : null);
                                imgCalciatoreBonus.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // With projections live, non-starters are drawn at 0.6 opacity. Otherwise
                    // players with titFin of 0 are drawn at 0.3, and every other player fully
                    // opaque.
                    holder.layCalciatoreH.setAlpha(FormInCampoData.getInstance().proiezioniLive() ? ((!titolare) ? 0.6F : 1.0F) : (c1.titFin == 0) ? 0.3F : 1.0F);
                }

                /* === AWAY === */
                if (type == 0) {
                    final LgCalciatore c2 = cr.away;
                    holder.layCalciatoreAMainStatusPanel.setVisibility(View.GONE);
                    holder.txtCalciatoreANome.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreARuolo.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAVoto.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAVotoIcon.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAVotoTick.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAMatch.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAAvatar.setVisibility(View.INVISIBLE);
                    holder.chkCalciatoreACheck.setVisibility(View.GONE);

                    for (int j = 0; j < 8; j++) {
                        ImageView imgCalciatoreBonus = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(homeActivity, "id", "calciatore_A_bonus_icon_" + (j + 1)));
                        imgCalciatoreBonus.setImageDrawable(null);
                        imgCalciatoreBonus.setVisibility(View.INVISIBLE);
                    }
                    if (c2 != null) {
                        if (c2.nid_calciatore <= 0) {
                            c2.calciatore = "-";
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
                        holder.txtCalciatoreANome.setText(c2.calciatore);
                        holder.txtCalciatoreARuolo.setBackgroundColor(ContextCompat.getColor(context, Utils.getColorIDByRole(c2.id_ruolo)));

                        holder.txtCalciatoreANome.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreARuolo.setVisibility(View.VISIBLE);

                        if (c2.getImgUrl() != null && c2.getImgUrl().length() > 0) {
                            Picasso.get().load(c2.getImgUrl()).placeholder(Utils.loadDrawable(getContext(), "drawable/avatar_anonimo")).fit().centerInside().into(holder.imgCalciatoreAAvatar);
                        } else { // avatar coloratura squadra
                            Picasso.get().cancelRequest(holder.imgCalciatoreAAvatar);
                            holder.imgCalciatoreAAvatar.setImageDrawable(Utils.loadDrawable(context, "drawable/avatar_club_" + c2.getIdClub()));
                        }
                        holder.imgCalciatoreAAvatar.setBackgroundResource(Utils.getResourceIDByRole(c2.id_ruolo));

                        boolean titolare = FormInCampoData.getInstance().proiezioniLive();
                        if (c2.nid_calciatore > 0) {
                            holder.chkCalciatoreACheck.setVisibility(FormInCampoData.getInstance().proiezioniEditMode ? View.VISIBLE : View.GONE);
                            holder.layCalciatoreA.setOnClickListener(FormInCampoData.getInstance().proiezioniEditMode ? new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    holder.chkCalciatoreACheck.toggle();
                                }
                            } : new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The away tap checks formazioneA and sends playerIdsA, so the
                                    // pager index lines up with the away order.
                                    LgFormazione f = formazioniInCampo.formazioneA;
                                    if (((f != null) && (f.invio != null) && (f.invio.nascosta != 1)) || (LegheData.getInstance().tsNow >= FormInCampoData.getInstance().Giornata.timestamp)) {
                                        GuidaData.doGetSchedeFormInCampo(homeActivity, playerIdsA.toArray(new Integer[playerIdsA.size()]));
                                        ScCalciatorePagerDialogFragment sdialog = ScCalciatorePagerDialogFragment.create(position + (position > 11 ? -1 : 0), 3); // recupero la scheda del giocatore
                                        sdialog.show(getChildFragmentManager(), "dialog");
                                    }
                                }
                            });
                            // Here the starter state also requires projections to be live, so
                            // outside live mode every real away player reads as not a starter in
                            // the checkbox and the opacity.
                            if (FormInCampoData.getInstance().proiezioniLive() && (FormInCampoData.getInstance().mCalcoloLive.get(c2.ID_Squadra) != null) && FormInCampoData.getInstance().mCalcoloLive.get(c2.ID_Squadra).isTitolare(String.valueOf(c2.nid_calciatore))) {
                                titolare = true;
                            } else
                                titolare = false;
                            holder.chkCalciatoreACheck.setChecked(titolare);
                            holder.chkCalciatoreACheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    LgCalcolo calc = FormInCampoData.getInstance().mCalcoloLive.get(c2.ID_Squadra);
                                    if (isChecked) {
                                        if (calc.mTitolari.size() == 11) {
                                            buttonView.setChecked(false);
                                            Toast.makeText(homeActivity, R.string.raggiunto_limite_titolari, Toast.LENGTH_LONG).show();
                                        } else
                                            calc.addTitolare(c2);
                                    } else
                                        calc.remTitolare(c2);
                                    rebuildItems();
                                }
                            });
                            if (c2.mainStatus != null) {
                                LgRegole Regole = FormInCampoData.getInstance().Regole;
                                if ((c2.mainStatus.min != null) && c2.mainStatus.min.length() > 0) {
                                    holder.txtCalciatoreAMainStatusInfo.setText(c2.mainStatus.min);
                                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.VISIBLE);
                                } else {
                                    holder.txtCalciatoreAMainStatusInfo.setText("");
                                    holder.txtCalciatoreAMainStatusInfo.setVisibility(View.INVISIBLE);
                                }
                                holder.imgCalciatoreAMainStatus.setImageDrawable(Utils.loadDrawable(homeActivity, "drawable/ms_" + c2.mainStatus.mainstatus + "_v2"));

                                if (FormInCampoData.getInstance().proiezioniLive()) {
                                    if ((Double.isNaN(c2.V) || (c2.V <= 0)) && (!Double.isNaN(c2.votoProiezione(Regole)) && (c2.votoProiezione(Regole) > 0))) {
                                        holder.txtCalciatoreAVoto.setText(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(c2.votoProiezione(Regole)));
                                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(c2.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, true)));
                                        holder.txtCalciatoreAVoto.setTextSize(12);

                                        Drawable bg = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                        bg.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(c2.votoProiezione(Regole), FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                        holder.imgCalciatoreAVotoIcon.setImageDrawable((c2.mainStatus.isVotoFuturo == 0) ? bg : null);
                                        holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                                    } else if (((Double.isNaN(c2.V) || (c2.V == 0)) && (!Double.isNaN(c2.mainStatus.voto) && (c2.mainStatus.voto > 0)))) {
                                        holder.txtCalciatoreAVoto.setText(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(c2.mainStatus.voto));
                                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(c2.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, true)));
                                        holder.txtCalciatoreAVoto.setTextSize(12);

                                        Drawable bg = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                                        bg.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(c2.mainStatus.voto, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                                        holder.imgCalciatoreAVotoIcon.setImageDrawable(bg);
                                        holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                                        holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                                    }

                                    if (((Double.isNaN(c2.V) || (c2.V == 0)) && (Double.isNaN(c2.bonus) || (c2.bonus == 0))) && (!(c2.mainStatus.bonus.size() <= 0))) {
                                        for (int j = 0; j < c2.mainStatus.bonus.size(); j++) {
                                            ImageView imgCalciatoreBonus = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(homeActivity, "id", "calciatore_A_bonus_icon_" + (j + 1)));
                                            if (imgCalciatoreBonus != null) {
                                                imgCalciatoreBonus.setImageDrawable(null);
                                                imgCalciatoreBonus.setVisibility(View.INVISIBLE);
                                                if (j < c2.mainStatus.bonus.size()) {
                                                    int bonus = c2.mainStatus.bonus.get(j);
                                                    if (FormInCampoData.getInstance().Regole.mBonusCalciatori.containsKey(bonus)) {
                                                        LgRegole.LgBonusCalciatori b = FormInCampoData.getInstance().Regole.mBonusCalciatori.get(bonus);
                                                        if ((b != null) && (b.PuntiPerRuolo[c2.id_ruolo] != 0)) {
                                                            imgCalciatoreBonus.setImageDrawable(Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + bonus)));
                                                            imgCalciatoreBonus.setVisibility(View.VISIBLE);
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

                        Partita p2 = c2.partita;
                        if (p2 != null) {
                            String clubH = p2.clubH.substring(0, 3);
                            String clubA = p2.clubA.substring(0, 3);
                            clubH = (p2.ID_ClubH == c2.id_club) ? ("<b>" + clubH + "</b>") : clubH;
                            clubA = (p2.ID_ClubA == c2.id_club) ? ("<b>" + clubA + "</b>") : clubA;

                            holder.txtCalciatoreAMatch.setText(Html.fromHtml(clubH + "-" + clubA));
                            holder.txtCalciatoreAMatch.setVisibility(View.VISIBLE);
                        } else {
                            holder.txtCalciatoreAMatch.setText("");
                            holder.txtCalciatoreAMatch.setVisibility(View.INVISIBLE);
                        }
                        if ((!Double.isNaN(c2.V)) && (c2.V > 0)) {
                            holder.txtCalciatoreAVoto.setText(new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US)).format(c2.V));
                            holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(c2.V, FormInCampoData.getInstance().votoPolitico, true)));
                            holder.txtCalciatoreAVoto.setTextSize(12);

                            Drawable bg = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                            bg.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(c2.V, FormInCampoData.getInstance().votoPolitico, false)), PorterDuff.Mode.SRC_ATOP);
                            holder.imgCalciatoreAVotoIcon.setImageDrawable(bg);
                            holder.txtCalciatoreAVoto.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAVotoIcon.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAVotoTick.setVisibility(View.VISIBLE);
                        }
                        if (!(Double.isNaN(c2.bonus)) && (c2.bonuses != null)) {
                            for (int j = 0; j < c2.bonuses.size(); j++) {
                                ImageView imgCalciatoreBonus = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(homeActivity, "id", "calciatore_A_bonus_icon_" + (j + 1)));
                                if (imgCalciatoreBonus != null) {
                                    imgCalciatoreBonus.setImageDrawable((j < c2.bonuses.size()) ? Utils.loadDrawable(homeActivity, Utils.getIDFromString(homeActivity, "drawable", "drawable/bonus_" + c2.bonuses.get(j).id)) : null);
                                    imgCalciatoreBonus.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        holder.layCalciatoreA.setAlpha(FormInCampoData.getInstance().proiezioniLive() ? ((!titolare) ? 0.6F : 1.0F) : (c2.titFin == 0) ? 0.3F : 1.0F);
                    }
                }
            }
            // A section header, Panchina or Extra, whose text is the item itself.
            if (item.getType() == 1) {
                String txtHeader = (String) item.getItem();
                holder.txtHeader.setText(txtHeader);
            }
            // An extra or correction row. Entries of tipo 2 are manual corrections and carry a
            // warning icon; the others show their description.
            if (item.getType() == 2) {
                final ExtraRow er = (ExtraRow) item.getItem();
                final LgFormazione.LgValue e1 = er.home;

                /* === HOME === */

                holder.txtCalciatoreHExtraName.setText("");
                holder.txtCalciatoreHExtraValueText.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHExtraValueIcon.setVisibility(View.INVISIBLE);
                if (e1 != null) {
                    // Html.fromHtml is joined to a String here, so only the plain text of the
                    // description remains.
                    holder.txtCalciatoreHExtraName.setText(e1.tipo == 2 ? ("Correzione manuale" + ((e1.descr.length() > 0) ? (": " + Html.fromHtml(e1.descr)) : "")) : e1.descr);
                    holder.txtCalciatoreHExtraName.setCompoundDrawablesWithIntrinsicBounds(e1.tipo == 2 ? R.drawable.icon_warning : 0, 0, 0, 0);
                    holder.txtCalciatoreHExtraName.setVisibility(View.VISIBLE);
                    // A zero value draws no badge. Example: 1.5 shows +1.5 on green and -2 shows
                    // -2 on red, with the text coming from getFormattedValore.
                    if (e1.valore != 0) {
                        holder.txtCalciatoreHExtraValueText.setText(((e1.valore > 0) ? "+" : "") + e1.getFormattedValore());
                        holder.txtCalciatoreHExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        holder.txtCalciatoreHExtraValueText.setTextSize(10);

                        int pcolor = getResources().getColor((e1.valore > 0) ? R.color.voto_green : R.color.voto_red);
                        holder.txtCalciatoreHExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                        Drawable bg = context.getResources().getDrawable(R.drawable.bg_bonus_shape);
                        bg.setColorFilter(pcolor, PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHExtraValueIcon.setImageDrawable(bg);
                        holder.txtCalciatoreHExtraValueText.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHExtraValueIcon.setVisibility(View.VISIBLE);
                    }
                }

                /* === AWAY === */
                if (type == 0) {
                    final LgFormazione.LgValue e2 = er.away;

                    holder.txtCalciatoreAExtraName.setText("");
                    holder.txtCalciatoreAExtraValueText.setVisibility(View.INVISIBLE);
                    holder.imgCalciatoreAExtraValueIcon.setVisibility(View.INVISIBLE);
                    if (e2 != null) {
                        holder.txtCalciatoreAExtraName.setText(e2.tipo == 2 ? ("Correzione manuale" + ((e2.descr.length() > 0) ? (": " + Html.fromHtml(e2.descr)) : "")) : e2.descr);
                        holder.txtCalciatoreAExtraName.setCompoundDrawablesWithIntrinsicBounds(e2.tipo == 2 ? R.drawable.icon_warning : 0, 0, 0, 0);
                        holder.txtCalciatoreAExtraName.setVisibility(View.VISIBLE);
                        if (e2.valore != 0) {
                            holder.txtCalciatoreAExtraValueText.setText(((e2.valore > 0) ? "+" : "") + e2.getFormattedValore());
                            holder.txtCalciatoreAExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            holder.txtCalciatoreAExtraValueText.setTextSize(10);

                            int pcolor = getResources().getColor((e2.valore > 0) ? R.color.voto_green : R.color.voto_red);
                            holder.txtCalciatoreAExtraValueText.setTextColor(ContextCompat.getColor(context, android.R.color.white));
                            Drawable bg = context.getResources().getDrawable(R.drawable.bg_bonus_shape);
                            bg.setColorFilter(pcolor, PorterDuff.Mode.SRC_ATOP);
                            holder.imgCalciatoreAExtraValueIcon.setImageDrawable(bg);
                            holder.txtCalciatoreAExtraValueText.setVisibility(View.VISIBLE);
                            holder.imgCalciatoreAExtraValueIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // Sending record row: sender name and avatar, sending time, and warnings about stale
            // or late line-ups.
            if (item.getType() == 3) {
                InvioRow ir = (InvioRow) item.getItem();
                final LgFormazione.LgInvio i1 = ir.home;

                /* === HOME === */

                holder.txtCalciatoreHInvioName.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHInvioDate.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHInvioWarning.setVisibility(View.INVISIBLE);
                if (i1 != null) {
                    if (i1.user != null) {
                        holder.txtCalciatoreHInvioName.setText("Inviata da: " + i1.user.name);
                        // Adding 0.5 before the int cast rounds a fractional pixel size to the
                        // nearest whole number.
                        Picasso.get().load(i1.user.pictureUrl).resize((int) (Utils.dpToPx(32) + 0.5f), (int) (Utils.dpToPx(32) + 0.5f)).centerInside().transform(new RoundedCornersTransformation((int) (Utils.dpToPx(3) + 0.5f), 0)).into(holder.imgCalciatoreHInvioAvatar);
                    }
                    holder.txtCalciatoreHInvioDate.setText(Utils.DateTime.formatDate(i1.timestamp, "EEE. dd MMM - HH:mm"));
                    holder.txtCalciatoreHInvioName.setVisibility(View.VISIBLE);
                    holder.txtCalciatoreHInvioDate.setVisibility(View.VISIBLE);

                    // Matchdays between sending and now. Example: current id 12 and sent id 10
                    // show sent 2 giornate ago, and 11 shows the singular form. Nothing is shown
                    // for 0 or less.
                    int ngiorni = FormInCampoData.getInstance().Giornata.ID_Giornata - i1.ID_Giornata_inviata;
                    if (ngiorni >= 1) {
                        holder.txtCalciatoreHInvioWarning.setText(Html.fromHtml("<b> Inviata " + ngiorni + " " + ((ngiorni == 1) ? "giornata" : "giornate") + " fa!</b>"));
                        holder.txtCalciatoreHInvioWarning.setVisibility(View.VISIBLE);
                    }
                    // A late line-up replaces any stale-line-up warning text, turns the warning
                    // red and gives the date a red background with white text and icon.
                    if (i1.in_ritardo == 1) {
                        holder.txtCalciatoreHInvioWarning.setText(Html.fromHtml("<b> Inviata oltre il limite!<b>"));
                        holder.txtCalciatoreHInvioWarning.setTextColor(ContextCompat.getColor(context, R.color.redLight));
                        holder.txtCalciatoreHInvioWarning.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreHInvioDate.setBackgroundResource(R.drawable.rounded_shape_filled_red);
                        holder.txtCalciatoreHInvioDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                        Utils.setTextViewDrawableColor(holder.txtCalciatoreHInvioDate, R.color.white, homeActivity);
                    }
                }

                /* === AWAY === */
                if (type == 0) {
                    final LgFormazione.LgInvio i2 = ir.away;

                    holder.txtCalciatoreAInvioName.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAInvioDate.setVisibility(View.INVISIBLE);
                    holder.txtCalciatoreAInvioWarning.setVisibility(View.INVISIBLE);
                    if (i2 != null) {
                        if (i2.user != null) {
                            holder.txtCalciatoreAInvioName.setText("Inviata da: " + i2.user.name);
                            Picasso.get().load(i2.user.pictureUrl).resize((int) (Utils.dpToPx(32) + 0.5f), (int) (Utils.dpToPx(32) + 0.5f)).centerInside().transform(new RoundedCornersTransformation((int) (Utils.dpToPx(3) + 0.5f), 0)).into(holder.imgCalciatoreAInvioAvatar);
                        }
                        holder.txtCalciatoreAInvioDate.setText(Utils.DateTime.formatDate(i2.timestamp, "EEE. dd MMM - HH:mm"));
                        holder.txtCalciatoreAInvioName.setVisibility(View.VISIBLE);
                        holder.txtCalciatoreAInvioDate.setVisibility(View.VISIBLE);

                        int ngiorni = FormInCampoData.getInstance().Giornata.ID_Giornata - i2.ID_Giornata_inviata;
                        if (ngiorni >= 1) {
                            holder.txtCalciatoreAInvioWarning.setText(Html.fromHtml("<b> Inviata " + ngiorni + " " + ((ngiorni == 1) ? "giornata" : "giornate") + " fa!</b>"));
                            holder.txtCalciatoreAInvioWarning.setVisibility(View.VISIBLE);
                        }
                        if (i2.in_ritardo == 1) {
                            holder.txtCalciatoreAInvioWarning.setText(Html.fromHtml("<b> Inviata oltre il limite!<b>"));
                            holder.txtCalciatoreAInvioWarning.setTextColor(ContextCompat.getColor(context, R.color.redLight));
                            holder.txtCalciatoreAInvioWarning.setVisibility(View.VISIBLE);
                            holder.txtCalciatoreAInvioDate.setBackgroundResource(R.drawable.rounded_shape_filled_red);
                            holder.txtCalciatoreAInvioDate.setTextColor(ContextCompat.getColor(context, R.color.white));
                            Utils.setTextViewDrawableColor(holder.txtCalciatoreAInvioDate, R.color.white, homeActivity);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Counts every row in the shared list, headers included.
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The CustomItem type becomes the view type, so rows of one kind reuse holders built
            // for that kind.
            return items.get(position).getType();
        }
    }
}
