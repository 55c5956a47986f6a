/*
 * Shows one team's roster in a list. onCreate reads the team from the arguments, builds the
 * players Vector and its adapter, measures the action bar, and starts FRosaLoadTask. The task
 * calls the league API, and on status 1 loadFRosa refills that same Vector and notifies the
 * adapter. onStop cancels a running load, and onStart starts a new one if the last load was
 * cancelled. Each rebuild of the options menu resets the action bar to the team name and loads the
 * team emblem into it through Picasso.
 */
package com.beldarix.beldarix2015.fragment.classifiche;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.classifiche.LgSquadraClassifica;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.DividerItemDecoration;
import com.beldarix.beldarix2015.view.EmptyRecyclerView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Vector;

import org.json.JSONObject;

public class FRosaFragment extends Fragment {

    public static final String FCLASSIFICA_CACHEFILE = "fclassificarosa_";
    // Stores a reference to the parent Activity
    private BeldaRixHome homeActivity;
    /**
     * Team taken from the "squadra" argument: ID_Squadra selects the roster to load, and its
     * nested squadra supplies the action bar title and emblem URL, either of which may be null.
     */
    private LgSquadraClassifica squadra;
    /**
     * The adapter is given this same Vector instance in onCreate, so the roster must be changed in
     * place; assigning a new Vector here would leave the adapter showing the old one.
     */
    private Vector<Calciatore> players;
    private FRosaListAdapter adapter;
    private EmptyRecyclerView recyclerView;
    /**
     * Most recent load; onStop cancels it while running, and onStart checks isCancelled to decide
     * whether to load again.
     */
    private FRosaLoadTask loadTask;
    /**
     * Action bar height in pixels, resolved from the theme in onCreate and used to size and round
     * the emblem.
     */
    private int actionBarSize;
    /**
     * Becomes true after the first emblem delivery, so the options menu is invalidated only once.
     */
    private boolean stemmaShown;

    public FRosaFragment() {
    }

    /**
     * Reads the user and session ids from UserData at call time, so a reload after cancellation
     * uses the current session. A new task is built each time because an AsyncTask can be executed
     * only once.
     */
    private void fetchRosa() {
        loadTask = new FRosaLoadTask(UserData.getInstance(homeActivity).UserSessionInfo.user_id,
                UserData.getInstance(homeActivity).UserSessionInfo.sess_id, squadra.ID_Squadra);
        loadTask.execute();
    }

    /**
     * The team goes into the arguments Bundle as a Serializable under "squadra", the same key
     * onCreate reads. Because it is stored as an argument, the framework restores it when it
     * re-creates the fragment.
     */
    public static FRosaFragment create(LgSquadraClassifica squadra) {
        final Bundle args = new Bundle();
        args.putSerializable("squadra", squadra);
        FRosaFragment frosa = new FRosaFragment();
        frosa.setArguments(args);
        return frosa;
    }

    /**
     * Runs from onCreateOptionsMenu, so it runs again on every menu rebuild. The title falls back
     * to "-" when there is no team info. The default icon is set first and is replaced only if a
     * bitmap arrives.
     */
    private void setupActionBar() {
        // Set up the action bar
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false); // Disable custom view
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(squadra.squadra != null ? squadra.squadra.name : "-");
        actionBar.setSubtitle(R.string.rosa);

        homeActivity.getSupportActionBar().setIcon(R.drawable.my_squadra_server_ab_icon);
        // load the squad emblem as action bar icon, if available
        if (squadra.squadra != null && squadra.squadra.stemma != null) {
            Target squadraStem = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                    // The bitmap can arrive after the fragment is detached, when getResources
                    // would throw and homeActivity is null.
                    if (!isAdded()) return;
                    RoundedBitmapDrawable roundedDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    // Corner radius is a tenth of the bar height: a 168 px bar gives 16.8 px on a
                    // bitmap of 153 px (168 - 15).
                    roundedDrawable.setCornerRadius(actionBarSize / 10.0f);
                    LayerDrawable icon = new LayerDrawable(new Drawable[]{roundedDrawable});
                    // A 20 px right inset on the single layer leaves a gap between the icon and
                    // the title.
                    icon.setLayerInset(0, 0, 0, 20, 0);
                    homeActivity.getSupportActionBar().setIcon(icon);
                    // Rebuilds the options menu so the action bar redraws with the new icon.
                    // Only once: the rebuild loads the (then cached) emblem again.
                    if (!stemmaShown) {
                        stemmaShown = true;
                        homeActivity.invalidateOptionsMenu();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // The image is resized to a square 15 px smaller than the bar and center-cropped. With
            // a Target, the placeholder and error drawables go to onPrepareLoad and
            // onBitmapFailed, which ignore them, so the icon set above stays in place until a
            // bitmap loads.
            Picasso.get().load(squadra.squadra.stemma)
                    .resize(actionBarSize - 15, actionBarSize - 15)
                    .centerCrop()
                    .placeholder(R.drawable.my_squadra_server_ab_icon)
                    .error(R.drawable.my_squadra_server_ab_icon)
                    .into(squadraStem);
        }

        actionBar.show();
    }

    /**
     * A null payload leaves the current list untouched. Otherwise the list is cleared and refilled
     * from "calciatori_squadra". JSON errors propagate to onPostExecute, which only logs them.
     */
    protected void loadFRosa(JSONObject data) throws Exception {
        if (data != null) {
            players.clear();
            players.addAll(Calciatore.fromJSONtoArray(data.getJSONArray("calciatori_squadra")));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must be a BeldaRixHome; any other activity fails here with a
            // ClassCastException.
            homeActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BeldaRixLeagues");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the arguments
        squadra = (LgSquadraClassifica) getArguments().getSerializable("squadra");
        players = new Vector<Calciatore>();
        // The adapter shares the players Vector and uses the application context to resolve row
        // drawables.
        adapter = new FRosaListAdapter(homeActivity.getApplicationContext(), players);
        // Resolves the theme attribute to a resource id, then converts that dimension to whole
        // pixels.
        TypedValue tv = new TypedValue();
        homeActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        actionBarSize = getResources().getDimensionPixelSize(tv.resourceId);

        setHasOptionsMenu(true);
        // Keeps this instance, with its list, adapter and task, across configuration changes, so
        // onCreate and its fetch run once; only the view is rebuilt, and it reattaches the same
        // adapter.
        setRetainInstance(true);

        // The load starts before any view exists; the rows appear once onCreateView binds the
        // adapter or the adapter is notified.
        fetchRosa();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the menu items before setupActionBar redraws the bar for this screen.
        menu.clear(); // Remove unnecessary items from original menu
        setupActionBar();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_league_frosa, container, false);
        recyclerView = rootView.findViewById(R.id.frosa_list);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(homeActivity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(homeActivity, 1));
        // Row changes do not resize the RecyclerView itself, so it can skip re-measuring when the
        // data changes.
        recyclerView.setHasFixedSize(true);
        View emptyView = rootView.findViewById(R.id.emptyview);
        recyclerView.setEmptyView(emptyView, R.string.no_players_available);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that async callbacks can detect that the fragment is no longer attached.
        homeActivity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads only a load that onStop cancelled; a load that finished, even with an error, is
        // not repeated.
        if (loadTask != null && loadTask.isCancelled()) {
            fetchRosa();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.Screen.with(homeActivity).name("s_rosa").send();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the overlay must be
        // hidden here or it would stay visible.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            homeActivity.hideProgressOverlay();
        }
    }

    /* Adapter and helper classes */
    class FRosaListAdapter extends RecyclerView.Adapter<FRosaListAdapter.ViewHolder> {
        // Store a member variable for the players
        private final Vector<Calciatore> players;
        // Store the context for easy access
        private final Context context;

        // Constructor
        public FRosaListAdapter(Context context, Vector<Calciatore> items) {
            this.context = context;
            this.players = items;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Get the data model based on position
            Calciatore player = players.get(position);
            // Set item views based on the data model
            holder.playerName.setText(player.calciatore);
            holder.playerClub.setText(player.nome_club);
            // The drawable name is built from the id, for example role 2 gives
            // "drawable/id_ruolo_2"; the club icon is built the same way from id_club.
            holder.playerRole.setImageDrawable(Utils.loadDrawable(context, "drawable/id_ruolo_" + player.id_ruolo));
            holder.playerClubIcon.setImageDrawable(Utils.loadDrawable(context, "drawable/img_scheda_club_" + player.id_club));
            holder.playerCredits.setText(String.valueOf(player.prezzo));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.league_frosa_cal_list_item, parent, false);
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when there is no backing list.
            return players == null ? 0 : players.size();
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView playerName;
            public ImageView playerRole;
            public TextView playerClub;
            public ImageView playerClubIcon;
            public TextView playerCredits;

            // Accepts the entire item row and does the view lookups to find each subview
            public ViewHolder(View itemView) {
                super(itemView);

                playerName = itemView.findViewById(R.id.playerName);
                playerRole = itemView.findViewById(R.id.playerRole);
                playerClub = itemView.findViewById(R.id.playerClub);
                playerClubIcon = itemView.findViewById(R.id.playerClubIcon);
                playerCredits = itemView.findViewById(R.id.playerCredits);
            }
        }
    }

    /* Asynctasks */
    private class FRosaLoadTask extends AsyncTask<String, Void, APIResponse> {

        int userId;
        String sessionId;
        long squadraId;

        public FRosaLoadTask(int userId, String sessionId, long squadraId) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.squadraId = squadraId;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            // Passes the team id to the API as a decimal string.
            return BeldaRixAPILeague.getCalciatoriSquadra(userId, sessionId, "" + squadraId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // Drops the result of a cancelled load before it can touch the UI.
            if (isCancelled())
                return;

            if (homeActivity != null) {
                homeActivity.hideProgressOverlay();
            }
            if (result != null) {
                // Any non-empty message is shown as a popup, except with status 2. Status 2 hands
                // off to startUserActivity and stops. Status 0 stops after the message. Status 1
                // loads the data. Any other status only shows the message.
                if (result.msg.length() > 0 && result.status != 2) {
                    if (homeActivity != null) {
                        Dialogs.Popup.getDialog(homeActivity, result.msg).show();
                    }
                }
                if (result.status == 2) {
                    if (homeActivity != null) {
                        homeActivity.startUserActivity(true, true);
                    }
                    return;
                } else if (result.status == 0) {
                    return;
                } else if (result.status == 1) {
                    JSONObject jdata = result.data;
                    try {
                        loadFRosa(jdata);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null response is reported as a connection error on the fragment's view.
                Utils.Toast.show(getView(), R.string.errore_connessione);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request starts; fetchRosa is called only from
            // onCreate and onStart, after onAttach has set homeActivity.
            homeActivity.showProgressOverlay();
        }
    }
}
