/*
 * Lists a league's matchdays and their result-calculation state, and lets the user trigger a
 * result update for each one. onViewCreated calls doGetCalcoloGiornate, whose task fetches the
 * "stati" array. loadCalcoloRis parses that array into CalcoloRis rows, swaps them into the
 * retained list and scrolls to the last matchday that has started. A row button runs
 * AggiornaRisultatiTask, which on status 1 reloads the list and may show an ad. The list survives
 * configuration changes, while the adapter and ListView are rebuilt with each view.
 */
package com.beldarix.beldarix2015.fragment.formincampo;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.data.UserData;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.service.Analytics;
import com.beldarix.beldarix2015.util.Ads;
import com.beldarix.beldarix2015.util.Utils;
import com.beldarix.beldarix2015.view.ListButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalcoloRisultatiFragment extends Fragment {

    // Stores a reference to the parent Activity
    private BeldaRixHome homeActivity;
    /**
     * League to query, read from the "idlega" argument; 0 stops doGetCalcoloGiornate from loading
     * anything.
     */
    private long leagueId;
    /**
     * Backs every adapter built for this fragment; its contents are replaced in place, never the
     * list itself.
     */
    private ArrayList<CalcoloRis> giornate;
    private CalcoloRisAdapter adapter;
    private ListView listView;

    public CalcoloRisultatiFragment() {
    }

    public static CalcoloRisultatiFragment create(long leagueId) {
        final Bundle args = new Bundle();
        args.putLong("idlega", leagueId);
        CalcoloRisultatiFragment calcoloris = new CalcoloRisultatiFragment();
        calcoloris.setArguments(args);
        return calcoloris;
    }

    /**
     * getLong returns 0 when "idlega" is absent, so that case loads nothing. Each call shows the
     * progress overlay through the task.
     */
    public void doGetCalcoloGiornate() {
        if (leagueId != 0) {
            CalcoloGiornateTask ct = new CalcoloGiornateTask(UserData.getInstance(homeActivity).UserSessionInfo.user_id,
                    UserData.getInstance(homeActivity).UserSessionInfo.sess_id, leagueId);
            ct.execute();
        }
    }

    /**
     * Every entry is parsed into a new list first, so a JSONException leaves the shown list
     * unchanged.
     */
    protected void loadCalcoloRis(JSONArray data) throws Exception {

        // Milliseconds since the epoch, while giornata_ts is in seconds and is multiplied by 1000
        // before the comparison.
        long todayUnix = System.currentTimeMillis();
        int todayPos = 0;
        if (data != null) {
            ArrayList<CalcoloRis> nuove = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                // Since the loop never breaks, todayPos ends at the highest index whose start is
                // past. With matchdays at indexes 0 to 3 already started and 4 onward in the
                // future, it is 3; if none has started, it stays 0.
                CalcoloRis cst = CalcoloRis.fromJSON(data.getJSONObject(i));
                // remember the last matchday already started, to scroll to it
                if (cst.giornata_ts * 1000 < todayUnix)
                    todayPos = i;
                nuove.add(cst);
            }
            giornate.clear();
            giornate.addAll(nuove);
            adapter.notifyDataSetChanged();
            // Scrolls so that the chosen matchday is at the top of the list.
            listView.setSelection(todayPos);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            homeActivity = (BeldaRixHome) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BeldaRixLeagues");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the arguments
        leagueId = getArguments().getLong("idlega");
        giornate = new ArrayList<>();
        setHasOptionsMenu(true);
        // Keeps giornate across configuration changes; the adapter and the list view are rebuilt in
        // onCreateView.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear(); // Remove unnecessary items from original menu
        setActionBarTitle();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_league_calcoloris, container, false);
        listView = rootView.findViewById(R.id.fgiornate_list);
        // A new adapter is built for each view, wrapping the retained giornate.
        adapter = new CalcoloRisAdapter(homeActivity, giornate);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        homeActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.Screen.with(homeActivity).name("s_calcolaRisultati").send();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loads on every view creation, so the list is fetched again whenever the view is rebuilt,
        // for example on rotation or on return from the back stack.
        doGetCalcoloGiornate();
        super.onViewCreated(view, savedInstanceState);
    }

    private void setActionBarTitle() {
        // Sets the title with an empty subtitle; it runs from onCreateOptionsMenu, so it runs on
        // each menu rebuild.
        homeActivity.setTitle(this, getString(R.string.calcola_ris), "");
    }

    /* Adapter and helper classes */
    class CalcoloRisAdapter extends ArrayAdapter<CalcoloRis> {
        private final Context context;
        private final List<CalcoloRis> items;

        public CalcoloRisAdapter(Context context, List<CalcoloRis> items) {
            super(context, R.layout.league_calcoloris_list_item, items);
            this.context = context;
            this.items = items;
        }

        /**
         * Inflates a new row on every call and ignores convertView.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CalcoloRis calcoloris = items.get(position);
            View rowView = inflater.inflate(R.layout.league_calcoloris_list_item, parent, false);
            // Display data on view
            ((TextView) rowView.findViewById(R.id.calcoloris_header_title)).setText(calcoloris.giornata_n + "° Giornata");
            ((TextView) rowView.findViewById(R.id.calcoloris_header_date)).setText(Utils.DateTime.formatDate(calcoloris.giornata_ts, "dd MMM yyyy"));
            ((TextView) rowView.findViewById(R.id.calcoloris_prebutton)).setText(Html.fromHtml(calcoloris.prebutton));
            ((TextView) rowView.findViewById(R.id.calcoloris_postbutton)).setText(Html.fromHtml(calcoloris.postbutton));
            ListButton btn = rowView.findViewById(R.id.calcoloris_btn);
            btn.setText(Html.fromHtml(calcoloris.button_txt));
            // The button is removed from the layout entirely when the server does not ask for it.
            btn.setVisibility(calcoloris.button_show ? View.VISIBLE : View.GONE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click starts its own task with the current session and the giornata_id
                    // of the row captured at bind time.
                    AggiornaRisultatiTask at = new AggiornaRisultatiTask(UserData.getInstance(homeActivity).UserSessionInfo.user_id,
                            UserData.getInstance(homeActivity).UserSessionInfo.sess_id, leagueId, calcoloris.giornata_id);
                    at.execute();
                }
            });

            return rowView;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    /* Asynctasks */
    private class CalcoloGiornateTask extends AsyncTask<String, Void, APIResponse> {

        int userId;
        String sessionId;
        long leagueId;

        public CalcoloGiornateTask(int userId, String sessionId, long leagueId) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.leagueId = leagueId;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPILeague.getStatoCalcoloGiornate(userId, sessionId, "" + leagueId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            // After detach, the result is dropped without touching the overlay or the UI.
            if (homeActivity == null)
                return;

            homeActivity.hideProgressOverlay();
            // A response without data is treated like a connection failure; a parse error is only
            // logged.
            if (result != null && result.data != null) {
                try {
                    JSONArray stati = result.data.getJSONArray("stati");
                    loadCalcoloRis(stati);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utils.Toast.show(getView(), R.string.errore_connessione);
            }
        }

        @Override
        protected void onPreExecute() {
            homeActivity.showProgressOverlay();
        }
    }

    /**
     * Data for one row, parsed from a single entry of the "stati" array.
     */
    public static class CalcoloRis {
        public long giornata_id;
        public int giornata_n;
        public long giornata_ts;
        public String prebutton;
        public String postbutton;
        public String button_txt;
        public boolean button_show;
        public String extra;

        /**
         * getX calls throw JSONException if "giornata", its three fields, "preButton",
         * "postButton" or "extra" is missing. The button block must exist, but its fields are
         * optional.
         */
        public static CalcoloRis fromJSON(JSONObject json) throws JSONException {
            if (json == null) return null;
            CalcoloRis result = new CalcoloRis();
            result.giornata_n = json.getJSONObject("giornata").getInt("nGiornata");
            result.giornata_id = json.getJSONObject("giornata").getLong("ID_Giornata");
            result.giornata_ts = json.getJSONObject("giornata").getLong("timestamp");
            // optInt yields 0 when "show" is absent, so anything other than 1 hides the button;
            // optString gives "" for a missing text.
            result.button_show = json.getJSONObject("button").optInt("show") == 1;
            result.button_txt = json.getJSONObject("button").optString("text");
            // Newlines become <br /> because Html.fromHtml treats raw line breaks as plain
            // whitespace.
            result.prebutton = json.getString("preButton").replaceAll("(\r\n|\n)", "<br />");
            result.postbutton = json.getString("postButton").replaceAll("(\r\n|\n)", "<br />");
            result.extra = json.getString("extra");
            return result;
        }
    }

    private class AggiornaRisultatiTask extends AsyncTask<String, Void, APIResponse> {

        int userId;
        String sessionId;
        long leagueId;
        long giornataId;

        public AggiornaRisultatiTask(int userId, String sessionId, long leagueId, long giornataId) {
            this.userId = userId;
            this.sessionId = sessionId;
            this.leagueId = leagueId;
            this.giornataId = giornataId;
        }

        @Override
        protected APIResponse doInBackground(String... params) {
            return BeldaRixAPILeague.getAggiornaRisultati(userId, sessionId, "" + leagueId, "" + giornataId);
        }

        @Override
        protected void onPostExecute(APIResponse result) {
            if (homeActivity == null)
                return;

            homeActivity.hideProgressOverlay();
            if (result != null) {
                // Uses the same status scheme as the list load: a popup for any non-empty message
                // except with status 2, status 2 hands off to startUserActivity, and status 0
                // stops.
                if (result.msg.length() > 0 && result.status != 2) {
                    Dialogs.Popup.getDialog(homeActivity, result.msg).show();
                }
                if (result.status == 2) {
                    homeActivity.startUserActivity(true, true);
                    return;
                } else if (result.status == 0) {
                    return;
                } else if (result.status == 1) {
                    // On success the list is reloaded to show the new state, and an ad is shown
                    // unless the no-ads purchase is owned.
                    doGetCalcoloGiornate();
                    if (!homeActivity.purchaseNoAds()) {
                        Ads.show(homeActivity);
                    }
                }
            } else {
                Utils.Toast.show(getView(), R.string.errore_connessione);
            }
        }

        @Override
        protected void onPreExecute() {
            // homeActivity is not checked here, so the task must start while the fragment is
            // attached.
            homeActivity.showProgressOverlay();
        }
    }
}
