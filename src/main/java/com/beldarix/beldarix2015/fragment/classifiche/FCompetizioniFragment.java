/*
 * Lists the competitions of the team's league, with a synthetic "Giornata x Giornata" entry
 * appended after the server's entries. When a view is created, reloadCompetizioni reads the
 * league's cached JSON. If there is none, it starts CompetizioniTask, which fetches from the API
 * and, on success, fills the list and writes the cache. The edit and refresh action buttons force
 * a server reload; edit does so only after its web dialog is dismissed. Each row offers a
 * standings screen and a calendar web dialog, and the synthetic entry offers the per-matchday
 * standings instead. An optional ad banner follows the fragment's pause, resume and destroy-view
 * calls.
 */
package com.beldarix.beldarix2015.fragment.classifiche;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.fragment.Fragments;
import com.beldarix.beldarix2015.model.classifiche.LgCompetizione;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Utils;
import com.fp.materialdialog.interfaces.DialogInterface;
import com.fp.materialdialog.interfaces.OnDismissListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FCompetizioniFragment extends Fragment {

    // Caching Strings
    public  final static String FCOMPETIZIONI_CACHEFILE = "competizioni2_";

    // Activity (Fragment Context)
    private BeldaRixHome home;

    // Class fields
    private LgSquadra 		        squadra;
    /**
     * This list is retained with the instance and shared by reference with each adapter. Refilling
     * it in loadCompetizioniLega is what changes the displayed rows.
     */
    private ArrayList<LgCompetizione>   competizioni;

    // ListView adapter and view
    private CompetizioniAdapter adapter;
    /**
     * The list view and the banner are replaced on every onCreateView. The banner is set to null
     * in onDestroyView so that the pause and resume calls skip it.
     */
    private ListView 		    listView;
    private AdManagerAdView     adView;

    // Async Task References
    private CompetizioniTask    loadTask;


    // Private Methods ------------------------------------------
    private void reloadCompetizioni( boolean forceload ) {

        // Without a team there is no league ID to build the cache name or the request, so nothing
        // loads.
        if (squadra == null) return;

        JSONObject object = null;

        // A forced load skips the cache even when the file exists, so the server is always asked.
        if (!forceload) {
            object = Utils.JSON.readFromCache( home, "leagues_202324", FCOMPETIZIONI_CACHEFILE + squadra.Lega.ID_Lega);
        }

        if (object != null) {

            // A cached payload that fails to parse is only logged, and the list keeps its previous
            // contents.
            try { loadCompetizioniLega( object ); } catch (Exception e) { e.printStackTrace(); }

        } else {

            // The user and session IDs are read when the task is created, not when it runs.
            loadTask = new CompetizioniTask(UserData.getInstance(home).UserSessionInfo.user_id,
                    UserData.getInstance(home).UserSessionInfo.sess_id,
                    squadra.Lega.ID_Lega
            );
            loadTask.execute();
        }
    }

    /**
     * The banner is made visible only in onAdLoaded. Until an ad arrives, or if none ever loads,
     * it keeps the visibility set by the layout.
     */
    private void loadAdView(View v){
        //Recupera l'adView dal layout
        adView = v.findViewById(R.id.adManagerAdView_Classifiche);

        //Richiesta nuovo banner con una request semplice
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        //Imposta AdListener su adView
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                //Inizia a visualizzare adView quando sono pronte le prime ads da visualizzare
                adView.setVisibility(View.VISIBLE);
            }
        });

        //Carica il banner
        adView.loadAd(adRequest);
    }

    // Carica le competizioni dal JSON (server o cache)
    protected void loadCompetizioniLega(JSONObject object) throws Exception {

        // getJSONArray throws when the "competizioni" key is missing, so a missing key reaches the
        // caller as an exception rather than failing the null check below.
        if (object != null) {

            JSONArray competiziones_array = object.getJSONArray( "competizioni" );

            if (competiziones_array != null) {

                // Clearing first keeps reloads from duplicating entries. For example, three server
                // competitions give four rows, and the last is the synthetic one with ID 0.
                this.competizioni.clear();
                this.competizioni.addAll(LgCompetizione.fromJSONtoArray( competiziones_array ));

                LgCompetizione c = new LgCompetizione();
                c.nome = "Giornata x Giornata";
                c.ID   = 0;
                // The "giornate" type is what makes the adapter render this entry as the
                // per-matchday row, not as a regular competition.
                c.tipoClassifica = "giornate";

                this.competizioni.add( c );

                this.adapter.notifyDataSetChanged();
            }
        }
    }


    // Public Static Methods ------------------------------------
    public static FCompetizioniFragment create(LgSquadra sq ) {
        // The team goes into the arguments as a Serializable under "team", the key onCreate reads
        // back.
        FCompetizioniFragment fragment = new FCompetizioniFragment();

        Bundle args = new Bundle();
        args.putSerializable("team", sq);
        fragment.setArguments(args);

        return fragment;
    }


    // Lifecycle Methods -----------------------------------------
    @Override
    public void onAttach(Context context) {

        super.onAttach( context );

        try {
            // home is used throughout: cache access, progress overlays, dialogs and analytics. Any
            // host that is not a BeldaRixHome fails here, at attach time.
            home = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BeldaRixLeagues" );
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );

        // Estraggo gli arguments (i dati sulla squadra)
        squadra = (LgSquadra) getArguments().getSerializable("team");

        // Preparo la lista delle competizioni
        competizioni = new ArrayList<>();

        setHasOptionsMenu( true );
        // The list survives configuration changes, and onCreateView builds its adapter again.
        // onViewCreated still reloads from the cache each time a view is created.
        setRetainInstance( true );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu first means that only this fragment's items remain after inflation.
        menu.clear();
        inflater.inflate(R.menu.leagues_ab_menu, menu);

        // Action Edit - Button
        final MenuItem editItem = menu.findItem( R.id.action_edit );
        MaterialButton edit = editItem.getActionView().findViewById( R.id.modifica_classifica );
        // These buttons live inside action views, which do not trigger onOptionsItemSelected by
        // themselves, so each click is forwarded with its menu item.
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionsItemSelected(editItem);
            }
        });

        // Action Refresh - Button
        final MenuItem refreshItem = menu.findItem( R.id.action_refresh );
        MaterialButton refresh = refreshItem.getActionView().findViewById( R.id.refresh_classifica );
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onOptionsItemSelected(refreshItem);
            }
        });

        updateTitle();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup fragmentView = (ViewGroup)inflater.inflate( R.layout.fragment_league_fcompetizioni, container, false );

        this.listView = fragmentView.findViewById( R.id.fcompetizioni_list );
        // The adapter gets the activity as its context; getView uses that context for the inflater
        // service and for loading drawables.
        this.adapter = new CompetizioniAdapter( home, competizioni );
        this.listView.setAdapter( this.adapter );

        // The banner is only set up when the no-ads purchase is absent; otherwise adView stays
        // null and every later ad call is skipped.
        if ( ! home.purchaseNoAds() ) {
            loadAdView( fragmentView );
        }

        return fragmentView;
    }

    @Override
    public void onDestroyView() {

        // The banner is destroyed before the view goes away. Setting it to null stops onPause and
        // onResume from touching a destroyed view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        super.onDetach();

        // Clean references
        home = null;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {

        int itemId = item.getItemId();

        if ( itemId == R.id.action_edit ) {

            // On dismissal the list is reloaded from the server, so changes made in the web page
            // appear without a manual refresh.
            home.showWebDialogWithOTT( "https://www.league-portal.example/fantacalcio/gestione-lega/modifica-competizioni2/" + squadra.Lega.ID_Lega, new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    reloadCompetizioni( true);
                }
            });

        } else if ( itemId == R.id.action_refresh ) {

            reloadCompetizioni( true );
            Analytics.Event.with(home).name("e_classificheRefresh").send();

        } else {
            // Items that are neither edit nor refresh go to the default handling, and its result
            // is returned.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

        if (adView != null) adView.resume();

        Analytics.Screen.with(home).name("s_classifiche").send();
    }

    @Override
    public void onPause() {

        // The ad is paused before super.onPause, the reverse of the order in onResume.
        if (adView != null) adView.pause();

        super.onPause();
    }

    @Override
    public void onStop() {

        // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, and onCancelled
        // hides the progress overlay.
        super.onStop();

        // FORCE STOP - Async Cancel
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
            loadTask.cancel(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Runs on every view creation, including after rotation, and the cache is allowed here, so
        // a cached league shows without a network request.
        reloadCompetizioni( false );

        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Internal method for updating the action bar title
     */
    private void updateTitle() {

        this.home.setTitle(
                this,
                this.getString(R.string.classifiche_e_calendari),
                this.getString(R.string.competizioni)
        );
    }


    // Inline Classes --------------------------------------------

    /**
     * AsyncTask - CompetizioniTask - Caricamento delle competizioni della lega
     */
    private class CompetizioniTask extends AsyncTask<String, Void, APIResponse> {

        /**
         * These values are captured at construction, so the request and the cache name use the
         * league as it was when the task started.
         */
        int		userId;
        String 	sessionId;
        long    leagueId;

        public CompetizioniTask( int userId, String sessionId, long leagueId ) {

            this.userId = userId;
            this.sessionId = sessionId;
            this.leagueId = leagueId;
        }

        /**
         * The varargs are ignored; all inputs come from the fields, and the league ID is sent as a
         * decimal string.
         */
        @Override
        protected APIResponse doInBackground(String... data) {

            // Carica i dati dal server
            return BeldaRixAPILeague.getCompetizioniLega(userId, sessionId, this.leagueId + "");
        }

        @Override
        protected void onPostExecute(APIResponse response) {

            // The isCancelled check keeps a cancelled task from touching the UI if a result
            // arrives anyway.
            if (isCancelled()) { return; }
            // home may be null after onDetach, hence the guard here and in onCancelled.
            if (home != null) { home.hideProgressOverlay(); }

            // A null response is shown as a connection error toast, and the list is left
            // unchanged.
            if (response == null) {
                Utils.Toast.show( getView(), R.string.errore_connessione );
                return;
            }

            // Message? (not shown on authentication failure)
            if (response.msg.length() > 0 && response.status != 2)
                Dialogs.Popup.getDialog( home, response.msg).show();

            // Status 2 sends the user to the user activity, status 1 loads the data, and status 0
            // or any other value does nothing beyond the message above.
            switch ( response.status ) {

                // Authentication failure
                case 2: {

                    home.startUserActivity( true, true );
                    break;
                }

                case 0: {
                    break;
                }

                // Success
                case 1: {

                    JSONObject object = response.data;

                    try {

                        // The data is parsed before it is cached, so a response that throws while
                        // loading is never written to the cache.
                        loadCompetizioniLega( object );

                        // Cache the JSON response
                        Utils.JSON.writeToCache( home, "leagues_202324", FCOMPETIZIONI_CACHEFILE + this.leagueId, object);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                    break;
                }
            }
        }

        @Override
        protected void onCancelled(APIResponse response) {

            if (home != null) { home.hideProgressOverlay(); }
        }

        @Override
        protected void onPreExecute() {

            // The overlay is hidden again in onPostExecute, or in onCancelled.
            home.showProgressOverlay();
        }
    }


    /**
     * Base Adapter su LgCompetizioni
     */
    class CompetizioniAdapter extends ArrayAdapter<LgCompetizione> {
        private final Context 		        context;
        private final List<LgCompetizione>  competizioni;

        public CompetizioniAdapter(Context context, List<LgCompetizione> competizioni) {

            super(context, R.layout.league_fgiornate_list_item, competizioni);

            this.context       = context;
            this.competizioni  = competizioni;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            final LgCompetizione competizione = competizioni.get(position);

            // Any entry whose type is "giornate" counts as the per-matchday row, and a null type
            // would throw here.
            boolean isClassic = (competizione.tipoClassifica.equals("giornate"));
            View rowView = inflater.inflate(R.layout.league_fcompetizioni_list_item, parent, false);
            ((TextView) rowView.findViewById(R.id.league_fcompetizione_item_title)).setText("" + Html.fromHtml(competizione.nome));
            ((ImageView)    rowView.findViewById(R.id.league_fcompetizione_item_icon)).setImageDrawable( Utils.loadDrawable( home, (isClassic ? "drawable/competizione_6" : "drawable/competizione_" + competizione.ID ) ) );

            ImageButton buttonClassifica = rowView.findViewById(R.id.league_fcompetizione_classifica);
            buttonClassifica.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Fragments.showFClassificaFragment(home, squadra, competizione);
                }
            });
            // The per-matchday row hides the standings and calendar buttons and shows the
            // per-matchday container instead.
            buttonClassifica.setVisibility( isClassic ? View.GONE : View.VISIBLE );

            ImageButton buttonCalendario = rowView.findViewById(R.id.league_fcompetizione_calendario);
            buttonCalendario.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    home.showWebDialogWithOTT( "https://www.league-portal.example/fantacalcio/calendario-competizione/" + squadra.Lega.ID_Lega + "/" + competizione.ID, null );
                }
            });
            // When hasPartite is false, the calendar button is disabled and its icon is swapped
            // for the disabled one.
            buttonCalendario.setEnabled( competizione.hasPartite );
            buttonCalendario.setImageResource( competizione.hasPartite ? R.drawable.btn_competizione_calendario : R.drawable.btn_competizione_calendario_disabled );
            buttonCalendario.setVisibility( isClassic ? View.GONE : View.VISIBLE );

            ImageButton buttonClassificaGiornate = rowView.findViewById(R.id.league_fcompetizione_classifica_giornate);
            buttonClassificaGiornate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The last argument is null; no competition is passed for the per-matchday
                    // standings.
                    Fragments.showFClassificaGiornataFragment( home, squadra, null );
                }
            });

            RelativeLayout buttonClassificaGiornate_cnt = rowView.findViewById(R.id.league_fcompetizione_classifica_giornate_cnt);
            buttonClassificaGiornate_cnt.setVisibility( isClassic ? View.VISIBLE : View.GONE );

            return rowView;
        }

        @Override
        public int getCount() {
            // Counts the shared list, so the count follows each refill made in
            // loadCompetizioniLega.
            return competizioni.size();
        }
    }
}
