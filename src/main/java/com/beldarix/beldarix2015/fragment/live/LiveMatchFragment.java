/*
 * Shows one live match, chosen by its page index in the LiveData calendar, as a header with teams,
 * crests and score or status, and a list below it. The list pairs home and away starters row by
 * row, then shows a bench header and bench pairs, then an events header and the match events. The
 * fragment observes the LiveData singleton from attach to detach; each notification re-reads the
 * match at the same index, refills the shared items list in place and tells the adapter that
 * everything changed. The adapter holds that same ArrayList, so the list must be mutated and never
 * replaced. Tapping a player with a positive id requests data for that team's id list and opens a
 * pager dialog on that player's position in it.
 */
package com.beldarix.beldarix2015.fragment.live;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CustomItem;
import com.beldarix.beldarix2015.adapter.OnItemClickListener;
import com.beldarix.beldarix2015.data.GuidaData;
import com.beldarix.beldarix2015.data.LiveData;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.fragment.guida.ScCalciatorePagerDialogFragment;
import com.beldarix.beldarix2015.model.core.Calendario;
import com.beldarix.beldarix2015.model.live.LvCalciatore;
import com.beldarix.beldarix2015.model.live.LvEvento;
import com.beldarix.beldarix2015.model.live.LvFormazione;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.DividerItemDecoration;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.beldarix.beldarix2015.view.shimmer.Shimmer;
import com.beldarix.beldarix2015.view.shimmer.ShimmerTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * One page of a match pager. It holds parallel per-team id vectors that the row click listeners
 * read at click time, so they always reflect the last rebuild.
 */
public class LiveMatchFragment extends Fragment implements Observer {
    /**
     * Argument key for the index into LiveData's Calendar.Partite list that this page shows.
     */
    public static final String ARG_PAGE = "page";

    /**
     * Read from the arguments in onCreate. When it is not below the calendar size, match stays
     * null and no adapter or layout manager is ever set.
     */
    private int pageNumber;
    /**
     * Set in onAttach by casting the host. It serves as the context for drawables, resource ids,
     * data requests and the no-ads purchase check.
     */
    private BeldaRixHome activity;
    private EmptyRecyclerView recyclerView;
    private ImageButton refreshButton;
    private ImageButton backButton;
    private ImageButton notificationsButton;

    /**
     * Created in onCreate and handed to the adapter by reference. buildLineupItems clears and
     * refills it, so the adapter always sees the current rows.
     */
    private ArrayList<CustomItem> items;

    /**
     * Stays null until onCreateView or update finds a valid page. Both builder methods return at
     * once while it is null.
     */
    private Calendario.Partita match;

    /**
     * Only created when the page index is in range, which is why update checks it for null before
     * notifying.
     */
    CoppiaCalciatoriListAdapter adapter;

    public TextView txtTeamH;
    public TextView txtTeamA;
    public ImageView imgLogoH;
    public ImageView imgLogoA;
    public ImageView imgStemmaH;
    public ImageView imgStemmaA;
    public TextView txtMatchDate;
    public ShimmerTextView txtMatchStatus;
    public ImageView imgMatchTv;

    /**
     * Ids of the home players in list order: starters first, then bench, skipping empty slots. A
     * click sends the whole vector in one request and uses indexOf on it as the dialog's starting
     * page.
     */
    private Vector<Integer> homeCalciatoriIds = new Vector<Integer>();
    private Vector<Integer> awayCalciatoriIds = new Vector<Integer>();


    /**
     * Stores the page index in the fragment arguments, which the framework restores when it
     * recreates the fragment. Use this instead of the bare constructor, because onCreate reads the
     * argument unconditionally.
     */
    public static LiveMatchFragment create(int pageNumber) {
        LiveMatchFragment fragment = new LiveMatchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a live rating to an opacity in bands: up to 4.5 gives 0.2, up to 5.5 gives 0.4, up to
     * 6.5 gives 0.6, and up to 7.5 gives 0.9. Above 7.5, only ratings of 8.5 or more give 1.0; for
     * example, 8.0 falls through to 0.6. A NaN rating fails every comparison and also returns 0.6.
     */
    public static float getAlpha(double votoLive){
        if(votoLive <= 4.5)
            return 0.2f;
        if(votoLive <= 5.5)
            return 0.4f;
        if(votoLive <= 6.5)
            return 0.6f;
        if(votoLive <= 7.5)
            return 0.9f;
        return votoLive >= 8.5 ? 1.0f:0.6f;
    }

    /**
     * Rebuilds all rows. Type 0 rows pair players, type 1 rows are header strings and type 2 rows
     * are events. The id vectors are rebuilt alongside the rows, so both stay in step. Returns
     * without touching anything while match is null.
     */
    private void buildLineupItems(){

        if(match == null)
            return;

        // Clearing happens before the formation lookups. If a formation is missing, the list ends
        // up empty and the empty panel can show, rather than the previous rows staying on screen.
        items.clear();
        homeCalciatoriIds.clear();
        awayCalciatoriIds.clear();

        // Formations are keyed by club id. Either one may be missing, for example before lineups
        // are published.
        LvFormazione lvHome = LiveData.getInstance().Clubs.get(match.idClubH);
        LvFormazione lvAway = LiveData.getInstance().Clubs.get(match.idClubA);

        if(lvHome == null || lvAway == null)
            return;

        // The longer starter list sets the row count, and the shorter side is padded with null.
        // For example, 11 home and 10 away starters give 11 rows, and the last row has a null away
        // player.
        int tmax = Math.max(lvHome.titolari.size(), lvAway.titolari.size());

        for(int t=0; t< tmax; t++){

            LvCalciatore homeCalciatore = t<lvHome.titolari.size() ? lvHome.titolari.get(t) : null;
            LvCalciatore awayCalciatore = t<lvAway.titolari.size() ? lvAway.titolari.get(t) : null;

            // Kind 0 marks starters. For a player with a minute value, the adapter shows the
            // substitution-out icon for kind 0 and the substitution-in icon for kind 1.
            items.add(new CustomItem(0, new CoppiaCalciatori(0, homeCalciatore, awayCalciatore)));

            // Only real players get ids. A player's index in the vector is therefore their
            // position among that team's players, not the row position.
            if(homeCalciatore != null)
                homeCalciatoriIds.add(homeCalciatore.nidCalciatore);

            if(awayCalciatore != null)
                awayCalciatoriIds.add(awayCalciatore.nidCalciatore);
        }

        // The bench header is added whenever both formations exist, even if both bench lists are
        // empty.
        items.add(new CustomItem(1, "Panchina"));

        // Same padding rule as the starters: the longer bench list sets the row count, and the
        // missing side is null.
        tmax = Math.max(lvHome.panchinari.size(), lvAway.panchinari.size());

        for(int t=0; t< tmax; t++){

            LvCalciatore homeCalciatore = t<lvHome.panchinari.size() ? lvHome.panchinari.get(t) : null;
            LvCalciatore awayCalciatore = t<lvAway.panchinari.size() ? lvAway.panchinari.get(t) : null;

            // Kind 1 marks bench rows. Their ids are appended after the starters, so a bench
            // player's dialog page follows all the starters of that team.
            items.add(new CustomItem(0, new CoppiaCalciatori(1, homeCalciatore, awayCalciatore)));

            if(homeCalciatore != null)
                homeCalciatoriIds.add(homeCalciatore.nidCalciatore);

            if(awayCalciatore != null)
                awayCalciatoriIds.add(awayCalciatore.nidCalciatore);
        }

        // Events are keyed by match id, and null means none are stored. The events header is added
        // only for a non-empty list, so an empty list adds no rows at all.
        ArrayList<LvEvento> eventi = LiveData.getInstance().Eventi.get(match.idPartita);

        if(eventi != null){
            if(eventi.size() > 0)
                items.add(new CustomItem(1, "Eventi"));

            for(int e=0; e<eventi.size(); e++){
                items.add(new CustomItem(2, eventi.get(e)));
            }
        }
    }

    /**
     * Fills the header from match. It first resets the date and status views to a neutral state,
     * because update calls it again on the same views. It then picks one presentation from the
     * status string.
     */
    private void bindMatchHeader(){

        if(match == null)
            return;

        txtTeamH.setText(match.nomeClubH);
        // One drawable name, built from the club id, feeds both the large logo and the small crest
        // that the app-bar listener resizes.
        String imgLogoHName = "drawable/img_scheda_club_" + String.valueOf(match.idClubH);
        imgLogoH.setImageDrawable(Utils.loadDrawable(activity, imgLogoHName));
        imgStemmaH.setImageDrawable(Utils.loadDrawable(activity, imgLogoHName));
        imgStemmaH.setVisibility(View.VISIBLE);

        txtTeamA.setText(match.nomeClubA);
        String imgLogoAName = "drawable/img_scheda_club_" + String.valueOf(match.idClubA);
        imgLogoA.setImageDrawable(Utils.loadDrawable(activity, imgLogoAName));
        imgStemmaA.setImageDrawable(Utils.loadDrawable(activity, imgLogoAName));
        imgStemmaA.setVisibility(View.VISIBLE);

        // This reset clears the previous status text, background and shimmer. A status change from
        // live to final would otherwise keep the green background and the animation.
        txtMatchDate.setTextSize(12);
        txtMatchDate.setText("");
        txtMatchStatus.setText("");
        txtMatchStatus.setShimmering(false);
        txtMatchStatus.setBackground(null);

        // "FP", "PT" and "SOSP" show the status in white. The score is shown bold at 14sp only
        // when neither goal count is -1. status must not be null, because this first equals call
        // would throw.
        if(match.status.equals("FP") == true){

            txtMatchStatus.setTextColor(ContextCompat.getColor(activity, R.color.white));
            txtMatchStatus.setText(match.status);
            txtMatchStatus.setTextSize(12);

            if(match.golA != -1 && match.golH != -1){
                txtMatchDate.setText(match.golH + " - " + match.golA);
                txtMatchDate.setTypeface(null, Typeface.BOLD);
                txtMatchDate.setTextSize(14);
            }
        }
        else
        if(match.status.equals("PT") == true){

            txtMatchStatus.setTextColor(ContextCompat.getColor(activity, R.color.white));
            txtMatchStatus.setText(match.status);
            txtMatchStatus.setTextSize(12);

            if(match.golA != -1 && match.golH != -1){
                txtMatchDate.setText(match.golH + " - " + match.golA);
                txtMatchDate.setTypeface(null, Typeface.BOLD);
                txtMatchDate.setTextSize(14);
            }
        }
        else if(match.status.equals("SOSP") == true){

            txtMatchStatus.setTextColor(ContextCompat.getColor(activity, R.color.white));
            txtMatchStatus.setText(match.status);
            txtMatchStatus.setTextSize(12);

            if(match.golA != -1 && match.golH != -1){
                txtMatchDate.setText(match.golH + " - " + match.golA);
                txtMatchDate.setTypeface(null, Typeface.BOLD);
                txtMatchDate.setTextSize(14);
            }
            else{
                txtMatchDate.setTextSize(12);
                txtMatchDate.setText("Sospesa");
                txtMatchDate.setTypeface(null, Typeface.ITALIC);
            }

        }
        else if(match.status.equals("RNV") == true){

            txtMatchStatus.setTextColor(ContextCompat.getColor(activity, R.color.white));
            txtMatchStatus.setText(match.status);
            txtMatchStatus.setTextSize(12);

            txtMatchDate.setText("Rinviata");
            txtMatchDate.setTextSize(12);
            txtMatchDate.setTypeface(null, Typeface.ITALIC);

        }
        else if(match.status.isEmpty() == false){

            txtMatchStatus.setTextColor(ContextCompat.getColor(activity, R.color.fp_navy_scuro));
            txtMatchStatus.setBackgroundResource(R.drawable.rounded_shape_filled_verde_chiaro);
            txtMatchStatus.setText(match.status);
            Shimmer shimmer = new Shimmer().setStartDelay(0).setDuration(1500);
            shimmer.start(txtMatchStatus);

            if(match.golA != -1 && match.golH != -1){
                txtMatchDate.setText(match.golH + " - " + match.golA);
                txtMatchDate.setTypeface(null, Typeface.BOLD);
                txtMatchDate.setTextSize(14);
            }
        }
        else{

            txtMatchStatus.setText("");
            txtMatchStatus.setBackground(null);
            txtMatchStatus.setShimmering(false);
            txtMatchDate.setText(Utils.DateTime.formatDate(match.timestamp, "EEE. dd MMM\nHH:mm"));
            txtMatchDate.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * The host must be BeldaRixHome; any other context fails here with a ClassCastException. The
     * observer registration made here is paired with the removal in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            activity = (BeldaRixHome) context;
        }
        catch (ClassCastException exception) {
            throw new ClassCastException(context.toString() + " must implement onViewSelected");
        }

        LiveData.getInstance().addObserver(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was built without arguments, so pages must come from create().
        pageNumber = getArguments().getInt(ARG_PAGE);
        // Allocated before onCreateView, which passes this same instance to the adapter.
        items = new ArrayList<CustomItem>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_live, container, false);

        recyclerView = rootView.findViewById(R.id.live_listview);
        refreshButton = rootView.findViewById(R.id.live_refresh_btn);
        notificationsButton = rootView.findViewById(R.id.live_notifiche_btn);
        backButton = rootView.findViewById(R.id.live_back_btn);

        txtTeamH = rootView.findViewById(R.id.live_match_team_h);
        imgLogoH = rootView.findViewById(R.id.live_match_logo_h);
        imgStemmaH = rootView.findViewById(R.id.live_match_stemma_h);

        txtTeamA = rootView.findViewById(R.id.live_match_team_a);
        imgLogoA = rootView.findViewById(R.id.live_match_logo_a);
        imgStemmaA = rootView.findViewById(R.id.live_match_stemma_a);

        txtMatchDate = rootView.findViewById(R.id.live_match_date);
        txtMatchStatus = rootView.findViewById(R.id.live_match_status);

        imgMatchTv = rootView.findViewById(R.id.live_match_tv);

        // Starts a live data request. The page redraws only when LiveData notifies its observers,
        // through update.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LiveData.doGetLive(activity);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragments.showNotificationPrefsFragment(activity, "live");
            }
        });

        AppBarLayout layBarHeader = rootView.findViewById(R.id.appbar);
        // The offset runs from 0 when the bar is fully expanded down to minus the total scroll
        // range when it is collapsed. alpha therefore grows from 0 to 1, and the crests fade in
        // and widen as the header collapses.
        layBarHeader.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {

                // collapse ratio of the app bar drives the crest size and opacity
                final float alpha = Math.abs(offset/(appBarLayout.getTotalScrollRange() * 1.0f));
                // Maximum crest width in dp. For example, a range of 200 and an offset of -100
                // give alpha 0.5 and a width of 17 dp after the int cast of 17.5.
                final float dim = 35f;
                final float dimAlpha = dim * alpha;
                // every layout reports the offset again: resizing for an unchanged one would lay out forever
                if (alpha == imgStemmaH.getAlpha()) return;

                // The new alpha and layout params are posted, so they are applied after the
                // current callback rather than from inside the layout pass that reported the
                // offset.
                imgStemmaH.post(new Runnable() {
                    @Override
                    public void run() {
                        imgStemmaH.setAlpha(alpha);
                        // Width follows the collapse ratio, converted from dp to pixels. Height
                        // wraps the drawable.
                        imgStemmaH.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx((int)dimAlpha), LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                });

                imgStemmaA.post(new Runnable() {
                    @Override
                    public void run() {
                        imgStemmaA.setAlpha(alpha);
                        imgStemmaA.setLayoutParams(new LinearLayout.LayoutParams(Utils.dpToPx((int)dimAlpha), LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                });
            }
        });

        // Out-of-range pages keep an empty view with no adapter, and match stays null.
        if(pageNumber < LiveData.getInstance().Calendar.Partite.size()) {

            match = LiveData.getInstance().Calendar.Partite.get(pageNumber);

            bindMatchHeader();

            buildLineupItems();

            // The divider and adapter are set once per created view. Later data changes go through
            // update and notifyDataSetChanged.
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));
            adapter = new CoppiaCalciatoriListAdapter(getActivity(), items);

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);

            // The empty panel shows the lineups-not-official message while items is empty. The
            // last argument is true when the no-ads purchase has not been made.
            recyclerView.setEmptyView(rootView.findViewById(R.id.emptyPanel), R.string.form_non_ufficializzate, !activity.purchaseNoAds());
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    /**
     * Stops notifications once the fragment leaves its host, matching the registration in
     * onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LiveData.getInstance().deleteObserver(this);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Ignores both arguments and re-reads the calendar entry at pageNumber, so a changed match
     * object is picked up. The whole data set is reported as changed, because rows can appear or
     * disappear anywhere in the list.
     */
    @Override
    public void update(Observable o, Object arg) {

        if(pageNumber >= LiveData.getInstance().Calendar.Partite.size())
            return;

        // When the index falls out of range the early return above keeps the last match and rows
        // on screen.
        match = LiveData.getInstance().Calendar.Partite.get(pageNumber);
        buildLineupItems();
        bindMatchHeader();

        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * One list row: the home and away player at the same index of a starter or bench list. Either
     * player may be null when one side is shorter. kind is 0 for starters and 1 for bench.
     */
    class CoppiaCalciatori{

        public int kind;
        public LvCalciatore homePlayer;
        public LvCalciatore awayPlayer;

        public CoppiaCalciatori(int kind, LvCalciatore homePlayer, LvCalciatore awayPlayer){

            this.kind = kind;
            this.homePlayer = homePlayer;
            this.awayPlayer = awayPlayer;
        }
    }

    /**
     * Adapter over the fragment's shared items. The CustomItem type drives the view type, the
     * layout, which views the holder looks up, and how the row is bound.
     */
    class CoppiaCalciatoriListAdapter extends RecyclerView.Adapter<CoppiaCalciatoriListAdapter.ViewHolder> {

        private final Context context;
        private final List<CustomItem> items;
        /**
         * Stays null unless a listener is assigned; while it is null, the holder's row clicks do
         * nothing.
         */
        private OnItemClickListener listener;

        @Override
        public int getItemCount() {
            return items.size();
        }

        public CoppiaCalciatoriListAdapter(Context context, List<CustomItem> items) {

            this.context = context;
            this.items = items;
        }

        /**
         * Any type other than 0 or 2 gets the header layout. The layout variant with a banner is
         * chosen when the no-ads purchase has not been made at the time the holder is created.
         */
        @Override
        public CoppiaCalciatoriListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            Boolean purchase = activity.purchaseNoAds();
            int resourceH = (!purchase) ? R.layout.live_calciatore_list_header_banner : R.layout.live_calciatore_list_header;

            if(viewType == 0)
                resourceH = R.layout.live_calciatore_list_item;
            else if (viewType == 2)
            {
                resourceH = R.layout.live_calciatore_list_event;
            }

            View v = LayoutInflater.from(parent.getContext()).inflate(resourceH, parent, false);
            ViewHolder vh = new ViewHolder(v, viewType);
            return vh;
        }

        /**
         * Rows are recycled, so each side of a pair row is first reset to hidden, then filled only
         * where data exists. Without the reset, a recycled row would keep the previous player's
         * name, rating, bonuses, minute or click listener.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            CustomItem item = items.get(position);

            if(item.getType() == 0){

                final CoppiaCalciatori coppia = (CoppiaCalciatori)item.getItem();
                final LvCalciatore homeCalciatore = coppia.homePlayer;
                final LvCalciatore awayCalciatore = coppia.awayPlayer;

                // INVISIBLE keeps the space of the name, role and minute so the columns stay
                // aligned on empty sides. The rating panel is GONE because it is only shown for
                // rated players.
                holder.txtCalciatoreHNome.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHRuolo.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreHMin.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHSostIcon.setVisibility(View.INVISIBLE);
                holder.layCalciatoreHVotoPanel.setVisibility(View.GONE);

                // Ten bonus slots are found by generated id names, from calciatore_H_bonus_icon_1
                // to calciatore_H_bonus_icon_10. All are cleared and hidden before any are filled.
                for(int b=0; b<10; b++){
                    ImageView img = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + String.valueOf(b+1)));
                    img.setImageDrawable(null);
                    img.setVisibility(View.GONE);
                }

                holder.layCalciatoreHAvatarPanel.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreHAvatar.setImageDrawable(null);
                holder.imgCalciatoreHAvatar.setBackground(null);
                holder.layCalciatoreH.setOnClickListener(null);

                if(homeCalciatore != null){

                    holder.txtCalciatoreHNome.setText(homeCalciatore.calciatore);

                    // The role icon's resource name is built from the role value, and the role
                    // value also picks the avatar background below.
                    String azName = "drawable/id_ruolo_" + homeCalciatore.ruolo + "_c";
                    holder.imgCalciatoreHRuolo.setImageDrawable(Utils.loadDrawable(context, azName));

                    holder.txtCalciatoreHNome.setVisibility(View.VISIBLE);
                    holder.imgCalciatoreHRuolo.setVisibility(View.VISIBLE);

                    // A NaN rating means no rating, so the rating panel stays GONE.
                    if(!Double.isNaN(homeCalciatore.voto)){

                        holder.txtCalciatoreHVoto.setText(Utils.getVoto(homeCalciatore.voto, false));
                        // The same colour lookup is made with 6.0 as its second argument, with the
                        // flag set to true for the text colour here and false for the tint of the
                        // shape below.
                        holder.txtCalciatoreHVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(homeCalciatore.voto, 6.0, true)));
                        holder.txtCalciatoreHVoto.setTextSize(11);
                        Drawable votoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                        votoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(homeCalciatore.voto, 6.0, false)), PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreHVotoIcon.setImageDrawable(votoDrawable);
                        holder.layCalciatoreHVotoPanel.setVisibility(View.VISIBLE);
                    }

                    for(int b=0; b<10; b++){

                        ImageView img = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_H_bonus_icon_" + String.valueOf(b+1)));
                        // Slot b shows the drawable for bonus b, and slots past the list size are
                        // hidden. For example, two bonuses show slots 1 and 2 and hide slots 3 to
                        // 10. A player with more than ten bonuses shows only the first ten.
                        Drawable bonusDrawable = b<homeCalciatore.bonus.size() ? Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + String.valueOf(homeCalciatore.bonus.get(b)))) : null;
                        img.setImageDrawable(bonusDrawable);
                        img.setVisibility(b<homeCalciatore.bonus.size() ? View.VISIBLE : View.GONE);
                    }


                    // The minute and the substitution icon appear only for a non-null, non-empty
                    // minute string. A starter gets the out icon, and a bench player gets the in
                    // icon.
                    if(homeCalciatore.min != null && homeCalciatore.min.length() > 0){

                        holder.txtCalciatoreHMin.setText(homeCalciatore.min);
                        holder.imgCalciatoreHSostIcon.setImageResource(coppia.kind == 0 ? R.drawable.icon_sost_out : R.drawable.icon_sost_in);
                        holder.txtCalciatoreHMin.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreHSostIcon.setVisibility(View.VISIBLE);
                    }

                    // Only players with a positive id get an avatar and a tap handler. The others
                    // keep the panel hidden and the null listener set above.
                    if(homeCalciatore.nidCalciatore > 0){

                        holder.layCalciatoreHAvatarPanel.setVisibility(View.VISIBLE);

                        holder.layCalciatoreH.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // Requests data for every home id in list order. The dialog then
                                // opens at this player's index, found with indexOf on the vector
                                // as it stands when the tap happens.
                                GuidaData.doGetSchedeFormInCampo(activity, homeCalciatoriIds.toArray(new Integer[homeCalciatoriIds.size()]));
                                // the page is this player's place in the id list
                                ScCalciatorePagerDialogFragment dlg = ScCalciatorePagerDialogFragment.create(homeCalciatoriIds.indexOf(homeCalciatore.nidCalciatore), 3);
                                dlg.show(LiveMatchFragment.this.getChildFragmentManager(), "dialog");
                            }
                        });

                        String homeImg = homeCalciatore.imgCalciatore;

                        // A non-empty image URL is loaded through Picasso into a 30 dp square with
                        // centerInside, with the anonymous avatar shown meanwhile. Otherwise the
                        // avatar is the club's own drawable, chosen by club id.
                        if(homeImg != null && homeImg.length() > 0){
                            Picasso.get().load(homeCalciatore.imgCalciatore)
                                    .placeholder(Utils.loadDrawable(LiveMatchFragment.this.getContext(), "drawable/avatar_anonimo"))
                                    .resize(Utils.dpToPx(30), Utils.dpToPx(30))
                                    .centerInside()
                                    .into(holder.imgCalciatoreHAvatar);
                        }
                        else{
                            String prefix = "drawable/avatar_club_";
                            String resource = prefix + homeCalciatore.ID_Club;
                            holder.imgCalciatoreHAvatar.setImageDrawable(Utils.loadDrawable(context, resource));
                        }
                        // The avatar background comes from the role value.
                        final int ruoloResId = Utils.getResourceIDByRole(homeCalciatore.ruolo);
                        holder.imgCalciatoreHAvatar.setBackgroundResource(ruoloResId);
                    }
                    else{
                        holder.layCalciatoreHAvatarPanel.setVisibility(View.INVISIBLE);
                    }
                }

                // The away side repeats the home steps on the A views, reading the away id vector
                // for its tap handler.
                holder.txtCalciatoreANome.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreARuolo.setVisibility(View.INVISIBLE);
                holder.txtCalciatoreAMin.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreASostIcon.setVisibility(View.INVISIBLE);
                holder.layCalciatoreAVotoPanel.setVisibility(View.GONE);

                for(int b=0; b<10; b++){
                    ImageView img = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + String.valueOf(b+1)));
                    img.setImageDrawable(null);
                    img.setVisibility(View.GONE);
                }

                holder.layCalciatoreAAvatarPanel.setVisibility(View.INVISIBLE);
                holder.imgCalciatoreAAvatar.setImageDrawable(null);
                holder.imgCalciatoreAAvatar.setBackground(null);
                holder.layCalciatoreA.setOnClickListener(null);

                // Same rules as the home side: name and role always shown, rating only when not
                // NaN, up to ten bonuses, minute when non-empty, avatar and tap only for a
                // positive id.
                if(awayCalciatore != null){

                    holder.txtCalciatoreANome.setText(awayCalciatore.calciatore);

                    String azName = "drawable/id_ruolo_" + awayCalciatore.ruolo + "_c";
                    holder.imgCalciatoreARuolo.setImageDrawable(Utils.loadDrawable(context, azName));

                    holder.txtCalciatoreANome.setVisibility(View.VISIBLE);
                    holder.imgCalciatoreARuolo.setVisibility(View.VISIBLE);

                    if(!Double.isNaN(awayCalciatore.voto)){

                        holder.txtCalciatoreAVoto.setText(Utils.getVoto(awayCalciatore.voto, false));
                        holder.txtCalciatoreAVoto.setTextColor(ContextCompat.getColor(context, Utils.getVotoColor(awayCalciatore.voto, 6.0, true)));
                        holder.txtCalciatoreAVoto.setTextSize(11);
                        Drawable votoDrawable = context.getResources().getDrawable(R.drawable.bg_voto_live_shape);
                        votoDrawable.setColorFilter(ContextCompat.getColor(context, Utils.getVotoColor(awayCalciatore.voto, 6.0, false)), PorterDuff.Mode.SRC_ATOP);
                        holder.imgCalciatoreAVotoIcon.setImageDrawable(votoDrawable);
                        holder.layCalciatoreAVotoPanel.setVisibility(View.VISIBLE);
                    }

                    for(int b=0; b<10; b++){

                        ImageView img = (ImageView) holder.itemView.findViewById(Utils.getIDFromString(activity, "id", "calciatore_A_bonus_icon_" + String.valueOf(b+1)));
                        Drawable bonusDrawable = b<awayCalciatore.bonus.size() ? Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/bonus_" + String.valueOf(awayCalciatore.bonus.get(b)))) : null;
                        img.setImageDrawable(bonusDrawable);
                        img.setVisibility(b<awayCalciatore.bonus.size() ? View.VISIBLE : View.GONE);
                    }

                    if(awayCalciatore.min != null && awayCalciatore.min.length() > 0){

                        holder.txtCalciatoreAMin.setText(awayCalciatore.min);
                        holder.imgCalciatoreASostIcon.setImageResource(coppia.kind == 0 ? R.drawable.icon_sost_out : R.drawable.icon_sost_in);
                        holder.txtCalciatoreAMin.setVisibility(View.VISIBLE);
                        holder.imgCalciatoreASostIcon.setVisibility(View.VISIBLE);
                    }

                    if(awayCalciatore.nidCalciatore > 0){

                        holder.layCalciatoreAAvatarPanel.setVisibility(View.VISIBLE);

                        holder.layCalciatoreA.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                GuidaData.doGetSchedeFormInCampo(activity, awayCalciatoriIds.toArray(new Integer[awayCalciatoriIds.size()]));
                                // the page is this player's place in the id list
                                ScCalciatorePagerDialogFragment dlg = ScCalciatorePagerDialogFragment.create(awayCalciatoriIds.indexOf(awayCalciatore.nidCalciatore), 3);
                                dlg.show(LiveMatchFragment.this.getChildFragmentManager(), "dialog");
                            }
                        });

                        String awayImg = awayCalciatore.imgCalciatore;

                        if(awayImg != null && awayImg.length() > 0){
                            Picasso.get().load(awayCalciatore.imgCalciatore)
                                    .placeholder(Utils.loadDrawable(LiveMatchFragment.this.getContext(), "drawable/avatar_anonimo"))
                                    .resize(Utils.dpToPx(30), Utils.dpToPx(30))
                                    .centerInside()
                                    .into(holder.imgCalciatoreAAvatar);
                        }
                        else{
                            String prefix = "drawable/avatar_club_";
                            String resource = prefix + awayCalciatore.ID_Club;
                            holder.imgCalciatoreAAvatar.setImageDrawable(Utils.loadDrawable(context, resource));
                        }
                        final int ruoloResId = Utils.getResourceIDByRole(awayCalciatore.ruolo);
                        holder.imgCalciatoreAAvatar.setBackgroundResource(ruoloResId);
                    }
                    else{
                        holder.layCalciatoreAAvatarPanel.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // Header rows show their string. adView is null when the inflated header layout has no
            // ad view. When it is present, a new ad is requested on every bind, and the view
            // becomes visible once an ad loads.
            if(item.getType() == 1){

                String header = (String)item.getItem();

                holder.txtHeader.setText(header);

                if(holder.adView != null){

                    AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

                    holder.adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            holder.adView.setVisibility(View.VISIBLE);
                        }
                    });

                    holder.adView.loadAd(adRequest);
                }
            }

            // Event rows clear both sides first, because a recycled holder may have shown the
            // event on the other side.
            if(item.getType() == 2){

                holder.imgEventoAIcon.setImageDrawable(null);
                holder.imgEventoHIcon.setImageDrawable(null);

                holder.txtEventoAName.setText("");
                holder.txtEventoHName.setText("");

                LvEvento ev = (LvEvento) item.getItem();

                // The event icon's drawable is found by a name built from the event type id.
                Drawable img = Utils.loadDrawable(activity, Utils.getIDFromString(activity, "drawable", "drawable/id_evento_" + ev.ID_Evento));

                holder.txtEventoMin.setText(ev.min);

                // homeOrAway equal to 1 puts the event on the home side. Any other value puts it
                // on the away side.
                if(ev.homeOrAway == 1) {
                    holder.imgEventoHIcon.setImageDrawable(img);
                    holder.txtEventoHName.setText(ev.nomeCalciatore);
                }
                else {
                    holder.txtEventoAName.setText(ev.nomeCalciatore);
                    holder.imgEventoAIcon.setImageDrawable(img);
                }
            }
        }

        /**
         * Returns the CustomItem type unchanged, so the types 0, 1 and 2 used in creation and
         * binding must match the types set in buildLineupItems.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).getType();
        }

        /**
         * Looks up only the views that belong to its type and leaves the other fields null.
         * Binding a holder with another type's item would therefore fail on those null views.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public View itemView;

            public LinearLayout layCalciatoreH;
            public TextView txtCalciatoreHNome;
            public RelativeLayout layCalciatoreHAvatarPanel;
            public ImageView imgCalciatoreHAvatar;
            public ImageView imgCalciatoreHRuolo;
            public RelativeLayout layCalciatoreHVotoPanel;
            public TextView txtCalciatoreHVoto;
            public ImageView imgCalciatoreHVotoIcon;
            public TextView txtCalciatoreHMin;
            public ImageView imgCalciatoreHSostIcon;

            public LinearLayout layCalciatoreA;
            public RelativeLayout layCalciatoreAVotoPanel;
            public TextView txtCalciatoreANome;
            public RelativeLayout layCalciatoreAAvatarPanel;
            public ImageView imgCalciatoreAAvatar;
            public ImageView imgCalciatoreARuolo;
            public TextView txtCalciatoreAVoto;
            public ImageView imgCalciatoreAVotoIcon;
            public TextView txtCalciatoreAMin;
            public ImageView imgCalciatoreASostIcon;

            public TextView txtHeader;
            public AdManagerAdView adView;

            public TextView txtEventoHName;
            public ImageView imgEventoHIcon;
            public TextView txtEventoAName;
            public ImageView imgEventoAIcon;
            public TextView txtEventoMin;

            public ViewHolder(final View itemView, int type) {
                super(itemView);

                // This field holds the same view passed to the superclass. The binding code reads
                // it to find the bonus slots by id.
                this.itemView = itemView;

                if(type == 0){

                    layCalciatoreH = this.itemView.findViewById(R.id.calciatore_H_layout);
                    txtCalciatoreHNome = this.itemView.findViewById(R.id.calciatore_H_name);
                    layCalciatoreHAvatarPanel = this.itemView.findViewById(R.id.calciatore_H_avatar_panel);
                    imgCalciatoreHAvatar = this.itemView.findViewById(R.id.calciatore_H_avatar);
                    imgCalciatoreHRuolo = this.itemView.findViewById(R.id.calciatore_H_ruolo);
                    layCalciatoreHVotoPanel = this.itemView.findViewById(R.id.calciatore_H_voto_panel);
                    txtCalciatoreHVoto = this.itemView.findViewById(R.id.calciatore_H_voto);
                    imgCalciatoreHVotoIcon = this.itemView.findViewById(R.id.calciatore_H_voto_icon);
                    txtCalciatoreHMin = this.itemView.findViewById(R.id.calciatore_H_min);
                    imgCalciatoreHSostIcon = this.itemView.findViewById(R.id.calciatore_H_sost_icon);

                    layCalciatoreA = this.itemView.findViewById(R.id.calciatore_A_layout);
                    layCalciatoreAVotoPanel = this.itemView.findViewById(R.id.calciatore_A_voto_panel);
                    txtCalciatoreANome = this.itemView.findViewById(R.id.calciatore_A_name);
                    layCalciatoreAAvatarPanel = this.itemView.findViewById(R.id.calciatore_A_avatar_panel);
                    imgCalciatoreAAvatar = this.itemView.findViewById(R.id.calciatore_A_avatar);
                    imgCalciatoreARuolo = this.itemView.findViewById(R.id.calciatore_A_ruolo);
                    txtCalciatoreAVoto = this.itemView.findViewById(R.id.calciatore_A_voto);
                    imgCalciatoreAVotoIcon = this.itemView.findViewById(R.id.calciatore_A_voto_icon);
                    txtCalciatoreAMin = this.itemView.findViewById(R.id.calciatore_A_min);
                    imgCalciatoreASostIcon = this.itemView.findViewById(R.id.calciatore_A_sost_icon);
                }

                if(type == 1){

                    txtHeader = this.itemView.findViewById(R.id.league_fcalciatori_header_title);
                    adView = this.itemView.findViewById(R.id.adManagerAdView_LBVotiLive);
                }

                if(type == 2){
                    txtEventoHName = this.itemView.findViewById(R.id.evento_H_name);
                    imgEventoHIcon = this.itemView.findViewById(R.id.evento_H_icon);
                    txtEventoAName = this.itemView.findViewById(R.id.evento_A_name);
                    imgEventoAIcon = this.itemView.findViewById(R.id.evento_A_icon);
                    txtEventoMin = this.itemView.findViewById(R.id.evento_min);
                }

                // The whole row is clickable and forwards its adapter position to listener when
                // one is set. The player-side layouts have their own listeners, set in
                // onBindViewHolder.
                this.itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, getPosition());
            }
        }
    }

}
