/*
 * Holds, in a singleton Observable, the lineups on the pitch for one matchday and the flattened
 * matchday list for a league. Each is first loaded from a JSON cache file, if present, and then
 * refreshed from the league API in an AsyncTask. Loaders fill the shared fields and notify
 * observers with FIC or GIORNATE, so views can tell which part changed. On status 1 a task writes
 * the response back under the same cache name that was read. The class also keeps projection
 * preferences and live lineups in SharedPreferences and decides whether live projections are
 * allowed.
 */
package com.beldarix.beldarix2015.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.adapter.CustomItem;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.formincampo.LgCalcolo;
import com.beldarix.beldarix2015.model.formincampo.LgCalendario;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;
import com.beldarix.beldarix2015.model.formincampo.LgFormazioniInCampo;
import com.beldarix.beldarix2015.model.formincampo.LgGiornata;
import com.beldarix.beldarix2015.model.formincampo.LgRegole;
import com.beldarix.beldarix2015.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class FormInCampoData extends Observable {

	private static FormInCampoData instance;

	/**
	 * Observer arguments: GIORNATE after the matchday list changes, FIC after the lineups change.
	 */
	public static final int GIORNATE = 0;
	public static final int FIC = 1;

	public ArrayList<CustomItem> mGiornateList = new ArrayList<>();

	/**
	 * Index in mGiornateList of the header row of the current matchday.
	 */
	public int mGiornataCorrenteIdx;
    public LgGiornata Giornata = new LgGiornata(); // Giornata
    public LgCalendario Calendar = new LgCalendario();
	public LgRegole Regole = new LgRegole();
	public ArrayList<LgFormazioniInCampo> mFormazioni = new ArrayList<>();
	/**
	 * Keyed by integer position; saveFormLive writes each entry's mTitolari.
	 */
	public SparseArray<LgCalcolo> mCalcoloLive = new SparseArray<>();
	public String Tipo = null;
	/**
	 * RisFin and WaitingForRisFin start at 1, so proiezioniAllowed stays false until loaded data
	 * sets both to 0.
	 */
	public int RisFin = 1;
	public int FormUff = 1;
	public int WaitingForRisFin = 1;
	public double votoPolitico = 6.0;
	public boolean proiezioniLive = true;
	public boolean proiezioniMostraPiuMeno = false;
	public boolean proiezioniEditMode = false;

	/**
	 * Prefixes of the cache file names; the rest of each name is built from ids at the call sites.
	 */
	public static final String FFORMAZIONE_CACHEFILE = "fic_";
	public static final String FGIORNATA_CACHEFILE = "fgiornate_";

	/**
	 * References to the most recently started tasks; each new call overwrites them.
	 */
	private static FetchFormInCampoTask currentFormInCampoTask = null;
	private static FetchGiornateTask currentGiornateTask = null;

	/**
	 * Created lazily on first use; reset discards it, and the next call builds a fresh one with no
	 * observers.
	 */
	public static FormInCampoData getInstance() {
		if(instance == null) {
			instance = new FormInCampoData();
		}
		return instance;
	}

	@Override
	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

    /**
     * Shows the cached lineups for the matchday, then refreshes them from the server.
     *
     * @param bLive if true, use the matchday gList with competition 6, otherwise giornata
     */

    public static void doGetFFormazioniInCampo(BeldaRixHome context, boolean bLive, LgSquadra squadra, LgFGiornata giornata, LgGiornata gList) {

        JSONObject data = null;
        long saved_timestamp = 0;

        // In live mode the key uses gList's matchday and the fixed competition 6 instead of
        // giornata's. Example: league 10, team 3, matchday 25 gives "fic_10_3_25_6_true".
        if(bLive) {
            data = Utils.JSON.readFromCache(context, "leagues_202324", FFORMAZIONE_CACHEFILE+squadra.Lega.ID_Lega+"_"+squadra.ID_Squadra+"_"+gList.ID_Giornata+"_"+ 6 +"_"+bLive);
        } else {
            data = Utils.JSON.readFromCache(context, "leagues_202324", FFORMAZIONE_CACHEFILE+squadra.Lega.ID_Lega+"_"+squadra.ID_Squadra+"_"+giornata.ID_Giornata+"_"+giornata.ID_Competizione+"_"+bLive);
        }

        if(data != null) {
            try {

                // Passed to the task as lastChange; 0 when nothing is cached or the field is
                // absent.
                saved_timestamp = data.optLong("tsLastChange");
                loadFormazioniFromJSON(data, squadra);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // showProgress is true only when nothing was cached, so the overlay appears on first load
        // and otherwise only the refresh button spins. The matchday and competition chosen here
        // must match the cache key above, so the task writes back to the same file.
        currentFormInCampoTask = new FetchFormInCampoTask(context, UserData.getInstance(context).UserSessionInfo.user_id, UserData.getInstance(context).UserSessionInfo.sess_id, (bLive ? gList.ID_Giornata:giornata.ID_Giornata), (bLive ? 6:giornata.ID_Competizione), squadra, (data == null), saved_timestamp, bLive);
        currentFormInCampoTask.execute();
    }

    /**
     * tipo and RisFin are required, because getString and getInt throw if they are absent; the
     * other fields fall back to defaults. A throw stops the method before the old lineups are
     * cleared and before any notification.
     */
    private static void loadFormazioniFromJSON(JSONObject data, LgSquadra bSquadra) throws JSONException {


        getInstance().Tipo = data.getString("tipo");
        getInstance().RisFin = data.getInt("RisFin");
        getInstance().votoPolitico = data.optDouble("votoPolitico", 6.00);
        getInstance().FormUff = data.optInt("formUff", 1);
        getInstance().WaitingForRisFin = data.optInt("waitingForRisFin", 1);
        getInstance().Calendar = LgCalendario.fromJSON(data.optJSONObject("calendario"));
        getInstance().Giornata = LgGiornata.fromJSON(data.optJSONObject("giornata"));
        getInstance().Regole = LgRegole.fromJSON(data.optJSONObject("regole_lega"));

        JSONObject fics = data.getJSONObject("fic");

        if(fics!=null) {

            getInstance().mFormazioni.clear();

            for (Iterator<?> i = fics.keys(); i.hasNext(); ) {

                // The keys of fic serve only to look up each lineup object; they are not stored.
                JSONObject fic = fics.getJSONObject((String) i.next());

                LgFormazioniInCampo _fic = LgFormazioniInCampo.fromJSON(fic, getInstance().Tipo);

                if (_fic.isSquadraIn(bSquadra.ID_Squadra)) {
                    // Lineups containing the given team go to the front; if several match, the
                    // last one read ends up first.
                    getInstance().mFormazioni.add(0, _fic);
                } else {
                    getInstance().mFormazioni.add(_fic);
                }

            }
        }

        // One notification after the whole list is rebuilt.
        getInstance().notifyObservers(FIC);
    }

	/**
	 * Builds the matchday list from the "ByGiornata" object and marks the current matchday.
	 */

	private static void loadGiornateFromJSON(JSONObject byGiornata, final boolean bShowAds) throws JSONException {
		
		// Wall-clock milliseconds, compared below with matchday times given in seconds.
		final long currentTS = System.currentTimeMillis();
		int count_idx = 0;
		int mGiornateCount = 0;
		
		// Defaults to the first row when no matchday qualifies as current.
		getInstance().mGiornataCorrenteIdx = 0;

		if (byGiornata != null) {
			
			Map<Integer,JSONObject> sortedGiornate;

			sortedGiornate = Utils.JSON.sortJSONObject(byGiornata);
			
			// A null map returns early, keeping the old list and sending no notification.
			if(sortedGiornate==null) return;
			
			getInstance().mGiornateList.clear();
			
			for(Iterator<Integer> i = sortedGiornate.keySet().iterator (); i.hasNext(); ) {
				
				final JSONObject g = sortedGiornate.get(i.next());
				final LgGiornata gList = LgGiornata.fromJSON(g.getJSONObject("giornata"));
				
				// Row types used here: 1 is a matchday header, 0 a competition row holding an
				// LgFGiornata, 2 a matchday footer, and 3 an ad with no item. The loop after this
				// one relies on this layout.
				getInstance().mGiornateList.add(new CustomItem(1, gList));	
				mGiornateCount++;
				// count_idx tracks the index of the next row, so count_idx-1 is the header just
				// added.
				count_idx++;

				// Holds once now is past timestamp minus timeante, in milliseconds. Example:
				// timestamp 1000 and timeante 60 qualify once now exceeds 940000 ms. Each
				// qualifying header overwrites the index, so the last one in iteration order wins.
				if((gList.timestamp * 1000L) < (gList.timeante * 1000L) + currentTS) {
					getInstance().mGiornataCorrenteIdx = count_idx-1;
				}
							
				JSONObject competizioni = g.getJSONObject("competizioni");

				for (Iterator<?> j = competizioni.keys(); j.hasNext();) {
					String k = (String) j.next();
					JSONObject _c = (JSONObject) competizioni.get(k);
					final LgFGiornata _C = LgFGiornata.fromJSON(_c, gList.ID_Giornata,
							gList.nGiornata);
					getInstance().mGiornateList.add(new CustomItem(0, _C));
					count_idx++;
					
				}

				getInstance().mGiornateList.add(new CustomItem(2, gList));
				count_idx++;

				// an ad row after every third matchday
				if (bShowAds && (mGiornateCount % 3) == 0) {
					// mGiornateCount counts only headers, so competition rows don't change the ad
					// spacing, but each ad row still moves count_idx.
					getInstance().mGiornateList.add(new CustomItem(3, null));
					count_idx++;
				}
				
			}

			// Flags every row between the current header and its footer as current. Only type-0
			// rows sit there, so the cast holds.
			for(int i = getInstance().mGiornataCorrenteIdx+1; i<getInstance().mGiornateList.size(); i++) {
				if(getInstance().mGiornateList.get(i).mType!=2) {
					((LgFGiornata)getInstance().mGiornateList.get(i).mItem)._current = true;
				} else {
					break;
				}
			}

		}

		// Sent even when byGiornata is null.
		getInstance().notifyObservers(GIORNATE);
		
	}

    /**
     * 
     * @param force
     *            if true, skip the cached matchdays
     */

    public static void doGetFGiornate(final BeldaRixHome context, LgLega Lega, boolean force) {

        // With no league, or league id 0, nothing is loaded and no task starts.
        if(Lega==null || Lega.ID_Lega == 0) return;

        // Starts true, so force, a missing cache or unparseable data all lead to a fetch.
        boolean cache_expired = true;

        if(!force) {
            final JSONObject data = Utils.JSON.readFromCache(context, "leagues_202324", FGIORNATA_CACHEFILE+Lega.ID_Lega);
            if (data != null) {
                try {
                    long timestamp = data.optLong("cacheExpiresAt");
                    // The cached list is shown even when it has expired; cacheExpiresAt is
                    // compared in seconds, while currentTimeMillis is divided by 1000.
                    loadGiornateFromJSON(data.optJSONObject("ByGiornata"),!context.purchaseNoAds());
                    if (timestamp > System.currentTimeMillis() / 1000L) {
                        cache_expired = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (cache_expired) {
            currentGiornateTask = new FetchGiornateTask(context, UserData.getInstance(context).UserSessionInfo.user_id, UserData.getInstance(context).UserSessionInfo.sess_id, Lega.ID_Lega);
            currentGiornateTask.execute();
        }
    }



    /**
     * The API call runs off the main thread in doInBackground; onPreExecute and onPostExecute
     * update the home screen.
     */
    private static class FetchFormInCampoTask extends AsyncTask<String, Void, APIResponse> {

        // The user's credentials
        int userId;
        String sessionId;
        boolean showProgress;

        int giornataId, competitionId;
        long lastChange;
        LgSquadra squadra;

        BeldaRixHome home;
        boolean liveMode;

        public FetchFormInCampoTask(BeldaRixHome context, int user_id, String sess_id, int bnGiornata, int bCompetizione, LgSquadra bSquadra, boolean bShowProgress, long ts, boolean live) {

            userId = user_id;
            sessionId = sess_id;
            squadra = bSquadra;
            competitionId = bCompetizione;
            giornataId = bnGiornata;
            lastChange = ts;
            showProgress = bShowProgress;
            home = context;
            liveMode = live;
        }

        @Override
        protected APIResponse doInBackground(String... params) {

            // The cast expects squadra.Lega to be an LgLega, because apiFic is read from it.
            LgLega Lega = (LgLega) squadra.Lega;

            return BeldaRixAPILeague.getFFormazioniInCampo(userId, sessionId, "" + squadra.Lega.ID_Lega, ""+squadra.ID_Squadra, "" + competitionId, "" + giornataId, Lega.apiFic, liveMode, lastChange);
        }

        @Override
        protected void onPostExecute(APIResponse result) {

            // A cancelled task leaves the overlay and the refresh button as they are.
            if (isCancelled())
                return;
            if(home!=null) {
                if (showProgress)
                    home.hideProgressOverlay();
                else
                    home.setRefreshActionButtonState(false);
            }

            if (result != null) {

                // Server time, which proiezioniAllowed compares with the matchday timestamp.
                LegheData.getInstance().tsNow = result.ts;

                // Messages with status 2 are not shown, because that status sends the user to the
                // user screen instead.
                if (result.msg.length() > 0 && result.status != 2) {

                    Dialogs.Popup.getDialog(home, result.msg).show();
                }

                switch (result.status) {
                    // No new data is parsed here; observers are notified again only if the
                    // response carries data.
                    case 0:
                        if (result.data != null) {
                            getInstance().notifyObservers(FIC);
                        }
                        break;
                    case 1:
                        JSONObject data = result.data;
                        try {
                            // Parsing comes first, so a parse failure skips the cache write. On
                            // success the cache file prefixed fclassifica2_ for this league and
                            // matchday is removed.
                            loadFormazioniFromJSON(data, squadra);

                            Utils.JSON.writeToCache(home, "leagues_202324",
                                    FFORMAZIONE_CACHEFILE + squadra.Lega.ID_Lega + "_" + squadra.ID_Squadra+"_"+giornataId + "_" + competitionId + "_" + liveMode,
                                    data);

                            Utils.cleanCacheFile(home, "leagues_202324", "fclassifica2_" + squadra.Lega.ID_Lega + "_" + giornataId );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        home.startUserActivity(true, true);
                        break;
                    default:
                        break;
                }

            } else {
                // A connection toast appears only on a first load; a background refresh fails
                // silently.
                if (showProgress) {
                    Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
                }
            }

        }

        @Override
        protected void onPreExecute() {
            if (showProgress)
                home.showProgressOverlay();
            else
                home.setRefreshActionButtonState(true);
        }

    }

	private static class FetchGiornateTask extends AsyncTask<String, Void, APIResponse> {

		// The user's credentials
		int userId;
		String sessionId;

		long legaId;

		BeldaRixHome home;

		public FetchGiornateTask(BeldaRixHome context, int user_id, String sess_id, long bLegaId) {

			userId = user_id;
			sessionId = sess_id;
			legaId = bLegaId;
			home = context;

		}

		@Override
		protected void onPostExecute(APIResponse result) {

			// Unlike the lineup task, this one always shows and hides the full overlay.
			if (isCancelled() || home==null)
				return;

			home.hideProgressOverlay();

			if (result != null) {

				if (result.msg.length() > 0 && result.status != 2) {
					Dialogs.Popup.getDialog(home, result.msg).show();
				}

				switch (result.status) {
					case 0:
						break;
					case 1:
						JSONObject data = result.data;
						try {
							// The ad flag is the inverse of purchaseNoAds, the same rule
							// doGetFGiornate applies to cached data.
							loadGiornateFromJSON(data.optJSONObject("ByGiornata"), (home.purchaseNoAds() ? false : true));
							Utils.JSON.writeToCache(home, "leagues_202324",
									FGIORNATA_CACHEFILE + legaId, data);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case 2:
						home.startUserActivity(true, true);
						break;
					default:
						break;
				}

			} else {
					Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected APIResponse doInBackground(String... params) {

            return BeldaRixAPILeague.getFGiornate(userId, sessionId, "" + legaId);
        }

		@Override
		protected void onPreExecute() {
            home.showProgressOverlay();
        }

	}

    /**
     * The defaults match the fields' initial values, so a first run keeps them.
     */
    public void loadPrefs(BeldaRixHome context) {

        SharedPreferences settings = context.getSharedPreferences("leaguesPrefs202324", Context.MODE_PRIVATE);
        proiezioniLive = settings.getBoolean("proiezioniVotiLiveMode", true);
        proiezioniMostraPiuMeno = settings.getBoolean("proiezioniMostraPiuMeno", false);

    }

    public void savePrefs(BeldaRixHome context) {

        SharedPreferences settings = context.getSharedPreferences("leaguesPrefs202324", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("proiezioniVotiLiveMode", proiezioniLive);
        editor.putBoolean("proiezioniMostraPiuMeno", proiezioniMostraPiuMeno);
        editor.apply();

    }

    public void loadFormLive(BeldaRixHome context, long legaId, int squadraId, int giornata) {
    }

    /**
     * Stores one JSON string per league and matchday in the "formLive" preferences, shaped as
     * {squadraId: {posizione: "id,id,..."}}. The whole value is replaced, so only this team's
     * entry remains under that key.
     */
    public void saveFormLive(BeldaRixHome context, long legaId, int giornata, int squadraId) {

        SharedPreferences settings = context.getSharedPreferences("formLive", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        JSONObject form = new JSONObject();
        JSONObject f = new JSONObject();
        try {
            for(int m=0; m<mCalcoloLive.size(); m++) {
                int posizione = mCalcoloLive.keyAt(m);
                LgCalcolo calcolo = mCalcoloLive.get(posizione);
                // Positions with no starters are left out; join uses each element's toString.
                if (calcolo.mTitolari.size()>0)
                    f.put(String.valueOf(posizione), TextUtils.join(",", calcolo.mTitolari));
            }
            form.put(String.valueOf(squadraId), f);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString(legaId + "_" + giornata,  form.toString());
        editor.apply();

    }

    /**
     * True only when a matchday is loaded, server time is past its start, and both RisFin and
     * WaitingForRisFin are 0.
     */
    public boolean proiezioniAllowed() {

        return (Giornata!=null &&
                LegheData.getInstance().tsNow > Giornata.timestamp &&
                RisFin == 0 &&
                WaitingForRisFin == 0);

    }

    /**
     * The user's toggle alone is not enough; the allowed check must also pass.
     */
    public boolean proiezioniLive() {

        return (this.proiezioniLive && proiezioniAllowed());

    }

    public static void reset() {
        instance = null;
    }

}
