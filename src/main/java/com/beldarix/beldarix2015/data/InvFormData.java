/*
 * Holds one shared, observable snapshot of the data needed to send a lineup: the team's players,
 * per-player stats, the allowed schemas, bench rules, competitions and the last lineup sent.
 * doGetRosa picks the source: local teams read the database synchronously, while remote teams
 * first load any cached JSON and then start a background request whose successful result goes
 * through loadFromJSON and refreshes the cache. Both paths replace the shared collections through
 * getInstance and end with notifyObservers, so observers always read the newest state.
 */
package com.beldarix.beldarix2015.data;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.api.APIResponse;
import com.beldarix.beldarix2015.api.BeldaRixAPILeague;
import com.beldarix.beldarix2015.fragment.Dialogs;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.model.invform.IfCalciatore;
import com.beldarix.beldarix2015.model.invform.Schema;
import com.beldarix.beldarix2015.model.stats.Stats;
import com.beldarix.beldarix2015.model.stats.StatsDetail;
import com.beldarix.beldarix2015.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects data about current InvForm
 */
public class InvFormData extends Observable {
	public static final String TAG = "InvFormData";

	/**
	 * Fallback schema list: local teams always use these thirteen entries, and remote data falls
	 * back to them when the league sends no usable ID_Schemi.
	 */
	public static Schema[] SCHEMI_LOCAL = {
		new Schema(1, 3, 4, 3),
		new Schema(1, 3, 3, 4),
		new Schema(1, 3, 5, 2),
		new Schema(1, 3, 6, 1),
		new Schema(1, 4, 2, 4),
		new Schema(1, 4, 3, 3),
		new Schema(1, 4, 4, 2),
		new Schema(1, 4, 5, 1),
		new Schema(1, 5, 2, 3),
		new Schema(1, 5, 3, 2),
		new Schema(1, 5, 4, 1),
		new Schema(1, 6, 1, 3),
		new Schema(1, 6, 3, 1)
	};
	/**
	 * Indexed by competition id, so unused ids between the named ones are empty strings; for
	 * example, id 20 reads index 20, "Coppa Italia".
	 */
	public static String[] COMPETIZIONI_STRING = {
		"",
		"Campionato",					// 1
		"Campionato di Clausura",		// 2
		"",
		"Champions League / EL",		// 4
		"",
		"Fantapunti",					// 6
		"", "", "", "",
		"", "", "", "", "", "", "", "", "", // 7 -> 19
		"Coppa Italia"					// 20
	};
	public ArrayList<Schema> Schemi = new ArrayList<Schema>();
	public static final int LIST_TITOLARI = 1;
	public static final int LIST_PANCHINA = 2;
	/**
	 * Keyed by player id; a LinkedHashMap keeps players in the order they were loaded.
	 */
	public LinkedHashMap<Integer, IfCalciatore> Rosa = new LinkedHashMap<Integer, IfCalciatore>();
	public Vector<IfCalciatore> Formazione = new Vector<IfCalciatore>();
	/**
	 * Keyed by player id; each remote entry holds four stats details indexed 0 to 3.
	 */
	public HashMap<Integer, Stats> Statistiche = new HashMap<Integer, Stats>();
	public ArrayList<Integer> Competizioni = new ArrayList<Integer>();
	public int CompetizioneSelected = 0;
	public SchedeFilter Filter = new SchedeFilter(0);
	public String UltimaFormazioneInviata = "";
	public int nPanchinari = 7;
	public int[] nRuoliPanchina;
	/**
	 * Two captain slots filled from the last sent lineup, where an isCapitano value k stores the
	 * player's nid at index k-1.
	 */
	public int[] nidsCapitani = new int[2];
	public int allowFormazioneNascosta;
	public int hasBonusCapitano;
	/**
	 * Static so that a new fetch can cancel the one still in flight, whichever caller started it;
	 * reset does not clear it.
	 */
	private static InvFormFetchTask currentTask;


	private static InvFormData instance = null;


	/**
	 * Replaces each section of the shared state in turn; a missing required key throws partway,
	 * leaving earlier sections already replaced and observers not notified, and null data changes
	 * nothing.
	 */
	private static void loadFromJSON(JSONObject data) throws JSONException {
		if (data != null) {
			// Update competizioni
			JSONObject competizioni = data.getJSONObject("competizioni");
			JSONArray competizioniOptions = competizioni.getJSONArray("options");
			InvFormData.getInstance().Competizioni.clear();
			for (int i = 0; i < competizioniOptions.length(); i++) {
				InvFormData.getInstance().Competizioni.add(competizioniOptions.getInt(i));
			}
			InvFormData.getInstance().CompetizioneSelected = competizioni.getInt("selected");
			InvFormData.getInstance().UltimaFormazioneInviata = "";
			Arrays.fill(InvFormData.getInstance().nidsCapitani, 0);
			// Update calciatori
			JSONArray calciatoriSquadra = data.getJSONArray("calciatori_squadra");
			InvFormData.getInstance().Rosa.clear();
			for (int i = 0; i < calciatoriSquadra.length(); i++) {
				JSONObject calciatoreJSON = calciatoriSquadra.getJSONObject(i);
				IfCalciatore calciatore = IfCalciatore.fromCalciatore(Calciatore.fromJSON(calciatoreJSON));
				InvFormData.getInstance().Rosa.put(calciatore.getId(), calciatore);
			}
			
			// Update filter
			SchedeFilter filter = InvFormData.getInstance().Filter;
			// Remote stats always arrive with year 18, so the filter is forced to match them
			// whatever was chosen before.
			filter.setStatsType(2);
			filter.setStatsYear(18);
			filter.setGiornale(1);
			// Update stats
			JSONObject statistiche = data.getJSONObject("statistiche");
			InvFormData.getInstance().Statistiche.clear();
			// Each key is a player id as text, parsed back to an int for the map key.
			for(Iterator<String> iter = statistiche.keys(); iter.hasNext();) {
				String playerID = iter.next();
				JSONObject detailsJSON = (JSONObject) statistiche.opt(playerID);
				Stats stats = new Stats();
				stats.addStatsDetail(StatsDetail.fromJSON(detailsJSON.getJSONObject("home"), 0, 18));
				stats.addStatsDetail(StatsDetail.fromJSON(detailsJSON.getJSONObject("away"), 1, 18));
				stats.addStatsDetail(StatsDetail.fromJSON(detailsJSON.getJSONObject("homeAway"), 2, 18));
				stats.addStatsDetail(StatsDetail.fromJSON(detailsJSON.getJSONObject("smart"), 3, 18));
				InvFormData.getInstance().Statistiche.put(Integer.parseInt(playerID), stats);
			}
			// Update ID_Schemi, etc.
			InvFormData.getInstance().Schemi.clear();
			JSONObject lega = data.getJSONObject("lega");
			InvFormData.getInstance().nPanchinari = lega.optInt("nPanchinari");
			InvFormData.getInstance().nRuoliPanchina = Utils.JSON.JSONArrayToIntArray(lega.optJSONArray("ruoliPanchina"));
			InvFormData.getInstance().allowFormazioneNascosta = lega.optInt("allowFormazioneNascosta", 0);
			InvFormData.getInstance().hasBonusCapitano = lega.optInt("hasBonusCapitano", 0);

			JSONArray ID_Schemi = lega.optJSONArray("ID_Schemi");
			if (ID_Schemi != null) {
				for (int i = 0; i < ID_Schemi.length(); i++) {
					Schema s = Schema.fromString(ID_Schemi.getString(i));
					InvFormData.getInstance().Schemi.add(s);
				}
			}
			// An absent or empty ID_Schemi array leaves the list empty, which triggers the
			// built-in schemas.
			if (InvFormData.getInstance().Schemi.size() == 0) {
				InvFormData.getInstance().Schemi.addAll(Arrays.asList(SCHEMI_LOCAL));
			}
			// Update ultimaFormazioneInviata
			JSONObject ultimaFormazioneInviata = data.optJSONObject("ultimaFormazioneInviata");
			if (ultimaFormazioneInviata != null) {
				String formazione = "";
				String ID_Schema = ultimaFormazioneInviata.optString("ID_Schema");
				// The lineup string takes the form schema|titolari|riserve, with comma-separated
				// nids, for example "S|12,34|56,78" where S is the schema's text; with no
				// ID_Schema it stays empty even if players are listed.
				if (ID_Schema != null && ID_Schema.length() > 0) {
					formazione += Schema.fromString(ID_Schema).toString();
					// Titolari
					JSONArray titolari = ultimaFormazioneInviata.optJSONArray("titolari");
					if (titolari != null) {
						formazione += "|";
						for (int i = 0; i < titolari.length(); i++) {
							JSONObject t = titolari.getJSONObject(i);
							int nid = t.optInt("nid");
							formazione += nid;
							if (i != titolari.length() - 1) formazione += ",";
							int isCapitano = t.optInt("isCapitano", 0);
							if (isCapitano > 0) {
								InvFormData.getInstance().nidsCapitani[isCapitano - 1] = nid;
							}
						}
					}
					// Riserve
					JSONArray riserve = ultimaFormazioneInviata.optJSONArray("riserve");
					if (riserve != null) {
						formazione += "|";
						for (int i = 0; i < riserve.length(); i++) {
							JSONObject r = riserve.getJSONObject(i);
							formazione += r.optInt("nid");
							if (i != riserve.length() - 1) formazione += ",";
						}
					}
				}
				InvFormData.getInstance().UltimaFormazioneInviata = formazione;
			}
			InvFormData.getInstance().notifyObservers();
		}
	}

	/**
	 * Local teams load synchronously; remote teams use the competition last saved for this team.
	 */
	public static void doGetRosa(BeldaRixHome home, Squadra s) {
		if (s.isLocal()) {
			doGetRosaLocal(home, s);
		} else {
			doGetRosaRemote(home, s, getCompetizione(home, s));
		}
	}
	public static void doGetRosaLocal(BeldaRixHome home, Squadra s) {
		Vector<Calciatore> calciatori = DBManager.getInstance(home).getFantaPlayersOfFantaTeam(s.getID());
		InvFormData.getInstance().UltimaFormazioneInviata = "";
		Arrays.fill(InvFormData.getInstance().nidsCapitani, 0);
		InvFormData.getInstance().allowFormazioneNascosta = 0;
		InvFormData.getInstance().hasBonusCapitano = 0;
		InvFormData.getInstance().Rosa.clear();
		for (int i = 0; i < calciatori.size(); i++) {
			Calciatore cAlt = calciatori.get(i);
			IfCalciatore calciatore = IfCalciatore.fromCalciatore(cAlt);
			InvFormData.getInstance().Rosa.put(calciatore.getId(), calciatore);
		}
		// Everyone beyond eleven starters is a bench player: a 25-player roster gives 14, and
		// fewer than 11 gives 0.
		InvFormData.getInstance().nPanchinari = Math.max(InvFormData.getInstance().Rosa.size() - 11, 0);
		int[] ruoliPanchina = new int[InvFormData.getInstance().nPanchinari];
		// All bench slots get role 0, the same value getRuolo returns for unknown slots.
		for (int i = 0; i < InvFormData.getInstance().nPanchinari; i++) {
			ruoliPanchina[i] = 0;
		}
		InvFormData.getInstance().nRuoliPanchina = ruoliPanchina;
		// Refresh filter
		InvFormData.getInstance().Filter.loadFromSP(home, false);
		SchedeFilter filter = InvFormData.getInstance().Filter;
		filter.setStatsYear(18);
		
		try {
			// Player ids are joined as "1, 2, 3" for the database query, which fills Statistiche
			// in place; on failure the user sees a toast and the stats keep whatever the query
			// left.
			DBManager.getInstance(home).fillHashMapPlayersStats(
					Utils.joinStringArray(InvFormData.getInstance().Rosa.keySet().toArray(new Integer[0]), ", "),
					filter, InvFormData.getInstance().Statistiche);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
		}
		// Schemi
		InvFormData.getInstance().Schemi.clear();
		InvFormData.getInstance().Schemi.addAll(Arrays.asList(SCHEMI_LOCAL));
		// Fill data
		InvFormData.getInstance().notifyObservers();
	}
	public static void doGetRosaRemote(BeldaRixHome home, Squadra s, int competizione) {
		// Cached data is shown at once so the screen is not empty while the network request runs;
		// observers may therefore be notified twice.
		JSONObject cachedData = Utils.JSON.readFromCache(home, "invform", "rosa_" + s.getID());
		if (cachedData != null) {
			try {
				loadFromJSON(cachedData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Only the newest request may load data; cancel(false) lets the old request finish, but
		// AsyncTask then skips its onPostExecute.
		if (currentTask != null) {
			currentTask.cancel(false);
		}
		currentTask = new InvFormFetchTask(home,
				UserData.getInstance(home).UserSessionInfo.user_id,
				UserData.getInstance(home).UserSessionInfo.sess_id,
				s.getID(), competizione, false);
		currentTask.execute();
	}
	/**
	 * Rereads stats for the current roster using the current Filter, typically after the user
	 * changes the filter.
	 */
	public static void doRefreshPlayersStats(BeldaRixHome home) {
		try {
			DBManager.getInstance(home).fillHashMapPlayersStats(
					Utils.joinStringArray(InvFormData.getInstance().Rosa.keySet().toArray(new Integer[0]), ", "),
					InvFormData.getInstance().Filter, InvFormData.getInstance().Statistiche);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(home, R.string.errore_database, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * The preference key is the hash code of "league-team" plus "_comp", which setCompetizione
	 * writes with the same formula; 0 is returned when nothing was saved.
	 */
	public static int getCompetizione(BeldaRixHome home, Squadra s) {
		String pName = s.Lega.nome + "-" + s.name;
		SharedPreferences sp = home.getSharedPreferences("invformPrefs", Context.MODE_PRIVATE);
		return sp.getInt(pName.hashCode() + "_comp", 0);
	}
	public static void setCompetizione(BeldaRixHome home, Squadra s, int competizione) {
		String pName = s.Lega.nome + "-" + s.name;
		SharedPreferences sp = home.getSharedPreferences("invformPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(pName.hashCode() + "_comp", competizione);
		// apply writes asynchronously, but a following getCompetizione already sees the new value.
		editor.apply();
	}

	/**
	 * Created lazily on first use; after reset the next call builds an empty instance.
	 */
	public static InvFormData getInstance() {
		if (InvFormData.instance == null) {
			InvFormData.instance = new InvFormData();
		}
		return InvFormData.instance;
	}
	/**
	 * Gives the required role for a bench position, or 0 when the position is out of range or no
	 * roles are loaded.
	 */
	public static int getRuolo(int pos) {
		if (InvFormData.getInstance().nRuoliPanchina != null && pos >= 0 && pos < InvFormData.getInstance().nRuoliPanchina.length) {
			return InvFormData.getInstance().nRuoliPanchina[pos];
		} else {
			return 0;
		}
	}

	@Override
	public void notifyObservers() {
		// Observable only notifies after setChanged, so marking the change here makes every call
		// reach the observers.
		setChanged();
		super.notifyObservers();
	}

	public static void reset() {
		InvFormData.instance = null;
	}


	// TASKS
	private static class InvFormFetchTask extends AsyncTask<String, Void, APIResponse> {
		BeldaRixHome home;
		int userId = 0;
		String sessionId = "";
		long teamId = 0;
		int competition = 0;
		boolean showOverlay = false;

		public InvFormFetchTask(BeldaRixHome home, int userId, String sessionId, long teamId, int competition, boolean showOverlay) {
			super();
			this.userId = userId;
			this.sessionId = sessionId;
			this.teamId = teamId;
			this.competition = competition;
			this.showOverlay = showOverlay;
			this.home = home;
		}

		@Override
		protected void onPreExecute() {
			// Show progress
			if (showOverlay) {
				home.showProgressOverlay();
			} else {
				home.setRefreshActionButtonState(true);
			}
		}

		@Override
		protected APIResponse doInBackground(String... params) {
			// Competition 0 is sent as an empty string, so the server chooses the competition.
			return BeldaRixAPILeague.getInvioFormazione(userId, sessionId, teamId + "", (competition > 0) ? (competition + "") : "");
		}

		@Override
		protected void onPostExecute(APIResponse result) {
			if (this.showOverlay) {
				home.hideProgressOverlay();
			} else {
				home.setRefreshActionButtonState(false);
			}

			// Reached only when the task was not cancelled, because AsyncTask routes a cancelled
			// task to onCancelled instead.
			if (isCancelled()) {
				return;
			}

			if (result != null) {
				JSONObject resultData = result.data;
				if (resultData != null) {
					Log.v(TAG, resultData.toString());
				}
				// Display optional message
				if (result.msg.length() > 0 && result.status != 2) {
					Dialog dialog = Dialogs.Popup.getDialog(home, 0, result.msg).getDialog();
					dialog.show();
				}
				// Check status
				if (result.status == 2) {
					home.startUserActivity(true, true);
				} else if (result.status == 0) {

				} else if (result.status == 1) {
					// The cache is written only after the data parses without error, under the
					// same "rosa_" key that doGetRosaRemote reads.
					JSONObject data = result.data;
					try {
						InvFormData.loadFromJSON(data);
						// Write cached file for future use
						Utils.JSON.writeToCache(home, "invform", "rosa_" + teamId, data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// A null response means the request failed, so the user is told about the
				// connection error.
				Toast.makeText(home, R.string.errore_connessione, Toast.LENGTH_LONG).show();
			}
		}
	}
}
