/*
 * Keeps a local SQLite copy of player cards, club cards, per-year player statistics and the user's
 * own fantasy leagues, and serves the app's reads and writes on them. Sync methods take JSON
 * objects keyed by id, mark each entry as new, updated or unchanged against the stored ids and a
 * last-update timestamp, upsert the rows and report percentage progress to a listener. List
 * queries build WHERE and ORDER BY fragments through orderByClause, stateClause and
 * substringClause and pass them to queryPlayersWithStats, which left-joins the chosen statistics
 * onto the players. The inner DBHelper sets the database up when the constructor runs and no file
 * exists, either by copying a bundled asset or by creating empty tables, and stores matching sync
 * timestamps in the app_prefs shared preferences.
 */
package com.beldarix.beldarix2015.data;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.model.ProgressInfo;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Lega;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.guida.SchedaCalciatore;
import com.beldarix.beldarix2015.model.guida.SchedaClub;
import com.beldarix.beldarix2015.model.guida.SchedeFilter;
import com.beldarix.beldarix2015.model.local.LcLega;
import com.beldarix.beldarix2015.model.mercato.MercatoLega;
import com.beldarix.beldarix2015.model.stats.Stats;
import com.beldarix.beldarix2015.model.stats.StatsDetail;
import com.beldarix.beldarix2015.util.Settings;
import com.beldarix.beldarix2015.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One DBHelper backs every method, and each method opens the database through it per call; most
 * queries place ids and filter values directly in the SQL text. getInstance caches the first
 * instance, but the constructor is public too, and each new instance runs buildDataBase again,
 * which does nothing once the database file exists.
 */
public class DBManager {

	/**
	 * Set on the first getInstance call and never reset, so it keeps the Context given at that
	 * moment for as long as the class stays loaded.
	 */
	private static DBManager instance;
	/**
	 * Class.toString() prefixes the class name with "class ", so the tag is that prefixed, fully
	 * qualified name rather than the simple name.
	 */
	private static final String logTag = DBManager.class.toString();
	// Gafs
	public static final String DB_TABLE_STATS_ANNO = "anno";
	/**
	 * Column names of the three statistics tables (home, away, combined). Each row is keyed by
	 * player, season year and giornale, a small index that queryPlayersWithStats selects through
	 * the filter bits 1, 2 and 4.
	 */
	public static final String DB_TABLE_STATS_GIORNALE = "giornale";
	public static final String DB_TABLE_STATS_ID_PLAYER = "id_player";
	public static final String DB_TABLE_STATS_TYPE = "stats_type";

	/**
	 * Season totals taken from the JSON stats; setPlayerStatsRemoteSingleDetail stores the same
	 * totals in the row of every giornale and derives goltot as golfa + rigfa. ammesp is not a
	 * stored column but an alias that queryPlayersWithStats computes as amm + esp.
	 */
	public static final String DB_TABLE_STATS_PRESENZE = "presenze";
	public static final String DB_TABLE_STATS_AMM = "amm";
	public static final String DB_TABLE_STATS_ESP = "esp";
	public static final String DB_TABLE_STATS_AMMESP = "ammesp";
	public static final String DB_TABLE_STATS_GOLFA = "golfa";
	public static final String DB_TABLE_STATS_RIGFA = "rigfa";
	public static final String DB_TABLE_STATS_GOLTOT = "goltot";
	public static final String DB_TABLE_STATS_GOLSU = "golsu";
	public static final String DB_TABLE_STATS_RIGPA = "rigpa";
	public static final String DB_TABLE_STATS_POR_IMB = "pi";

	/**
	 * Per-giornale values stored in each stats row. In a joined query these unsuffixed names carry
	 * the values of the base giornale (the lowest one selected), which is why orderByClause uses
	 * them when giornale 1 alone is selected.
	 */
	public static final String DB_TABLE_STATS_G_ASS = "ass";
	public static final String DB_TABLE_STATS_G_MV = "mv";
	public static final String DB_TABLE_STATS_G_FM = "fm";

	/**
	 * Aliases rather than table columns: the votes1 to votes3 subqueries of queryPlayersWithStats
	 * rename ass, mv and fm with a giornale suffix so the three LEFT JOINs do not clash with the
	 * base row.
	 */
	public static final String DB_TABLE_STATS_G_ASS1 = "ass_1";
	public static final String DB_TABLE_STATS_G_MV1 = "mv_1";
	public static final String DB_TABLE_STATS_G_FM1 = "fm_1";

	public static final String DB_TABLE_STATS_G_ASS2 = "ass_2";
	public static final String DB_TABLE_STATS_G_MV2 = "mv_2";
	public static final String DB_TABLE_STATS_G_FM2 = "fm_2";

	public static final String DB_TABLE_STATS_G_ASS3 = "ass_3";
	public static final String DB_TABLE_STATS_G_MV3 = "mv_3";
	public static final String DB_TABLE_STATS_G_FM3 = "fm_3";

	/**
	 * Sum aliases computed in the outer select of queryPlayersWithStats only for the exact
	 * giornale combination they name, e.g. the sum12 trio appears when bits 1 and 2 are set and
	 * bit 4 is not; orderByClause picks the alias matching the same bit value.
	 */
	public static final String DB_TABLE_STATS_G_ASSSUM12 = "ass_sum12";
	public static final String DB_TABLE_STATS_G_MVSUM12 = "mv_sum12";
	public static final String DB_TABLE_STATS_G_FMSUM12 = "fm_sum12";

	public static final String DB_TABLE_STATS_G_ASSSUM13 = "ass_sum13";
	public static final String DB_TABLE_STATS_G_MVSUM13 = "mv_sum13";
	public static final String DB_TABLE_STATS_G_FMSUM13 = "fm_sum13";

	public static final String DB_TABLE_STATS_G_ASSSUM23 = "ass_sum23";
	public static final String DB_TABLE_STATS_G_MVSUM23 = "mv_sum23";
	public static final String DB_TABLE_STATS_G_FMSUM23 = "fm_sum23";

	public static final String DB_TABLE_STATS_G_ASSSUM123 = "ass_sum123";
	public static final String DB_TABLE_STATS_G_MVSUM123 = "mv_sum123";
	public static final String DB_TABLE_STATS_G_FMSUM123 = "fm_sum123";

	/**
	 * Same strings as the private DB_TABLE_NAME_STATS_* table names further down, exposed
	 * publicly.
	 */
	public static final String DB_TABLE_STATS_CASA = "stats_casa";
	public static final String DB_TABLE_STATS_TRASFERTA = "stats_trasferta";
	public static final String DB_TABLE_STATS_CASATRASFERTA = "stats_casatrasferta";

	// Schede giocatori

	public static final String DB_TABLE_PLAYER_ID = "p_id";
	/**
	 * id_ruolo holds the role sent by the server, c_ruolo the role the user assigned; they start
	 * equal and upsertPlayer keeps a differing c_ruolo across syncs. pref and note are user data
	 * that sync updates never write, and a newly inserted player gets pref 0.
	 */
	public static final String DB_TABLE_PLAYER_ID_RUOLO = "id_ruolo";
	public static final String DB_TABLE_PLAYER_CUSTOM_RUOLO = "c_ruolo";
	public static final String DB_TABLE_PLAYER_PREFERENZA = "pref";
	public static final String DB_TABLE_PLAYER_SEGNI_PARTICOLARI = "segni_par";
	public static final String DB_TABLE_PLAYER_NOTE = "note";

	/**
	 * new holds the sync state written by upsertPlayer: 0 nothing to show, 1 new, 2 updated;
	 * setScCalciatoreRead and resetAllPlayersState put it back to 0. visibility takes
	 * SchedaCalciatore.VISIBLE or NOT_VISIBLE, derived from the JSON nascosto flag.
	 */
	public static final String DB_TABLE_PLAYER_VISIBILITY = "visibility";
	public static final String DB_TABLE_PLAYER_NEW = "new";
	public static final String DB_TABLE_PLAYER_NEW_ACQUISTO = "nuovo_acquisto";
	public static final String DB_TABLE_PLAYER_NAME = "nome";
	public static final String DB_TABLE_PLAYER_IMG = "img";
	public static final String DB_TABLE_PLAYER_NOME_CLUB = "nome_club";
	public static final String DB_TABLE_PLAYER_ID_SCHEDA_CLUB = "id_club";
	public static final String DB_TABLE_PLAYER_VOTO_BELDARIX = "voto_beldarix";
	public static final String DB_TABLE_PLAYER_QUOTAZIONE = "quotazione";
	public static final String DB_TABLE_PLAYER_TIMESTAMP = "timestamp";
	public static final String DB_TABLE_PLAYER_TIMESTAMP_SMART = "timestamp_smart";
	public static final String DB_TABLE_PLAYER_CITAZIONE = "citazione";
	public static final String DB_TABLE_PLAYER_TITOLARITA = "titolarita";
	public static final String DB_TABLE_PLAYER_BALLOTTAGGI = "ballottaggi";
	public static final String DB_TABLE_PLAYER_PROS = "pros";
	public static final String DB_TABLE_PLAYER_CONS = "cons";
	public static final String DB_TABLE_PLAYER_COUNTRY_ISO = "country_iso2";
	public static final String DB_TABLE_PLAYER_BIRTHDAY = "birthday";
	public static final String DB_TABLE_PLAYER_ALTEZZA = "altezza";
	public static final String DB_TABLE_PLAYER_CONSIGLIO_ASTA = "consiglio_asta";
	/**
	 * Constants ending in JO or JA name columns holding JSON object or array text produced by
	 * getJOStringValue and getJAStringValue, or NULL when the key is missing or null in the
	 * incoming JSON.
	 */
	public static final String DB_TABLE_PLAYER_POS_MAIN_JO = "pos_main_jo";
	public static final String DB_TABLE_PLAYER_POS_SECONDARY_JA = "pos_secondary_ja";
	public static final String DB_TABLE_PLAYER_FLASH_JO = "flash_jo";
	public static final String DB_TABLE_PLAYER_AGGIORNAMENTI_JA = "aggiornamenti_ja";
	public static final String DB_TABLE_PLAYER_VIDEO_YT_JA = "video_yt";

	/**
	 * Identifiers that can appear in the segni_particolari JSON array; segniMask turns each into
	 * one bit of the segni_par column: 145→1, 146→2, 147→4, 148→8, 149→16, 144→32, 150→64,
	 * 151→128.
	 */
	public static final int SP_TREQUARTISTA = 144;
	public static final int SP_TOP_PLAYER = 145;
	public static final int SP_VOTI = 146;
	public static final int SP_GIOCA_SEMPRE = 147;
	public static final int SP_RIVELAZIONE = 148;
	public static final int SP_AZZARDO = 149;
	public static final int SP_INFORTUNIO_FACILE = 150;
	public static final int SP_CARTELLINO_FACILE = 151;
	
	// Schede Club
	public static final String DB_TABLE_TEAM_ID = "t_id";
	/**
	 * Club columns; new follows the same 0/1/2 meaning as for players, set by upsertTeam and
	 * cleared by setScClubRead and resetAllTeamsState.
	 */
	public static final String DB_TABLE_TEAM_NAME = "nome";
	public static final String DB_TABLE_TEAM_VOTO_BELDARIX = "voto_beldarix";
	public static final String DB_TABLE_TEAM_SCHEMA = "schema";
	public static final String DB_TABLE_TEAM_IDSCHEMA = "id_schema";
	public static final String DB_TABLE_TEAM_RIVELAZIONE_CLUB = "rivelazione_club";
	public static final String DB_TABLE_TEAM_DELUSIONE_CLUB = "delusione_club";
	public static final String DB_TABLE_TEAM_ACQUISTI = "acquisti";	
	public static final String DB_TABLE_TEAM_CESSIONI = "cessioni";	
	public static final String DB_TABLE_TEAM_CALCIPIAZZATI = "calci_piazzati";	
	public static final String DB_TABLE_TEAM_ALLENATORE= "allenatore";	
	public static final String DB_TABLE_TEAM_TIMESTAMP = "timestamp";
	public static final String DB_TABLE_TEAM_TIMESTAMP_SMART = "timestamp_smart";
	public static final String DB_TABLE_TEAM_NEW = "new";
	public static final String DB_TABLE_TEAM_FLASH_JO = "flash_jo";
	public static final String DB_TABLE_TEAM_AGGIORNAMENTI_JA = "aggiornamenti_ja";
	public static final String DB_TABLE_TEAM_TITOLARI_JA = "titolari_ja";
	public static final String DB_TABLE_TEAM_NIDRIGORISTI_JA = "nidrigoristi_ja";

	// Fanta
	public static final String DB_TABLE_FANTA_LEAGUE_ID= "fl_id";
	public static final String DB_TABLE_FANTA_LEAGUE_NAME = "nome";
	/**
	 * queryLcSquadre selects the league's nome a second time under this alias, so the league name
	 * is also available under a label of its own in the joined row.
	 */
	public static final String DB_TABLE_FANTA_LEAGUE_NAME_ALIAS = "nome_lega";
	public static final String DB_TABLE_FANTA_LEAGUE_MIN_CREDITS = "min_crediti";
	public static final String DB_TABLE_FANTA_LEAGUE_CREDITS = "crediti";
	
	public static final String DB_TABLE_FANTA_LEAGUE_N_P = "n_portieri";
	public static final String DB_TABLE_FANTA_LEAGUE_N_D = "n_difensori";
	public static final String DB_TABLE_FANTA_LEAGUE_N_C = "n_centrocampisti";
	public static final String DB_TABLE_FANTA_LEAGUE_N_A = "n_attacanti";
	/**
	 * Id of the fanta team marked as the user's own in a league: written by setMyTeamOfLcLega
	 * (also through saveLcSquadra), read by getMyTeamOfLcLega, and used by queryLcSquadre to list
	 * that team first or alone.
	 */
	public static final String DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID = "mia_squadra";
	
	/**
	 * portieri, difensori, centrocampisti and attaccanti are per-team counters that
	 * acquistaCalciatore increments and cediCalciatore decrements through ruoloTableNames;
	 * crediti_aggiuntivi accumulates the margins added by cediCalciatore or is overwritten by
	 * setAdditionalCreditsOfTeam.
	 */
	public static final String DB_TABLE_FANTA_TEAM_LEAGUE = "fanta_lega";
	public static final String DB_TABLE_FANTA_TEAM_ID = "ft_id";
	public static final String DB_TABLE_FANTA_TEAM_NAME = "nome_squadra";
	public static final String DB_TABLE_FANTA_TEAM_P = "portieri";
	public static final String DB_TABLE_FANTA_TEAM_D = "difensori";
	public static final String DB_TABLE_FANTA_TEAM_C = "centrocampisti";
	public static final String DB_TABLE_FANTA_TEAM_A = "attaccanti";
	public static final String DB_TABLE_FANTA_TEAM_ADD_CREDITS = "crediti_aggiuntivi";

	/**
	 * fanta_giocatori has primary key (fg_id, fanta_lega), so a player occupies at most one row
	 * per league. A row whose fanta_squadra equals SchedaCalciatore.NOT_VISIBLE marks the player
	 * as hidden in that league rather than bought; see setLcCalciatoreVisibility and
	 * fillAvailablePlayersOfLeague.
	 */
	public static final String DB_TABLE_FANTA_PLAYER_LEAGUE = "fanta_lega";
	public static final String DB_TABLE_FANTA_PLAYER_TEAM = "fanta_squadra";
	public static final String DB_TABLE_FANTA_PLAYER_ID = "fg_id";
	public static final String DB_TABLE_FANTA_PLAYER_RUOLO = "ruolo";
	public static final String DB_TABLE_FANTA_PLAYER_SCHEDA = "scheda";
	public static final String DB_TABLE_FANTA_PLAYER_CREDITI_SPESI = "crediti_spesi";

	/**
	 * Kept for the helper, which also uses it for the progress dialog and shared preferences.
	 */
	private Context context;
	private DBHelper dbHelper;
	/**
	 * Maps a role id to the team counter column it updates: index 1 portieri, 2 difensori, 3
	 * centrocampisti, 4 attaccanti, with an empty slot at 0 so id_ruolo can index the array
	 * directly; a role outside 0 to 4 throws ArrayIndexOutOfBoundsException.
	 */
	private String[] ruoloTableNames = new String[] { "",
			DBManager.DB_TABLE_FANTA_TEAM_P, DBManager.DB_TABLE_FANTA_TEAM_D,
			DBManager.DB_TABLE_FANTA_TEAM_C, DBManager.DB_TABLE_FANTA_TEAM_A };

	/**
	 * synchronized so that two threads making the first call cannot build two instances; the ctx
	 * passed on any later call is ignored.
	 */
	public static synchronized DBManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new DBManager(ctx);
		}
		return instance;
	}

	/**
	 * Setup runs here, synchronously: on a device without the database file it either creates
	 * empty tables or copies the asset while showing a ProgressDialog built from ctx, so in that
	 * case ctx has to be able to host a dialog.
	 */
	public DBManager(Context ctx) {
		this.context = ctx;
		dbHelper = new DBHelper(context);
		dbHelper.buildDataBase();

	}

	/**
	 * isNull is true both for a missing key and for JSON null, so either gives 0; a present value
	 * that is not a number makes getInt throw JSONException. E.g. {"VF":null} and {} both give 0,
	 * {"VF":80} gives 80.
	 */
	public static int getIntValue(JSONObject obj, String key)
			throws JSONException {
		if (obj.isNull(key))
			return 0;
		else
			return obj.getInt(key);
	}

	/**
	 * A missing or null key becomes the empty string, so text columns filled from it are not NULL
	 * for those cases.
	 */
	public static String getStringValue(JSONObject obj, String key)
			throws JSONException {
		if (obj.isNull(key))
			return "";
		else
			return obj.getString(key);
	}

	/**
	 * Returns the array re-serialised as text, or null for a missing or null key so the column is
	 * stored as NULL; a value that is not an array throws JSONException.
	 */
	public static String getJAStringValue(JSONObject obj, String key)
			throws JSONException {
		if (obj.isNull(key))
			return null;
		else
			return obj.getJSONArray(key).toString();
	}

	/**
	 * Object counterpart of getJAStringValue: serialised text, null for a missing or null key,
	 * JSONException for a non-object value.
	 */
	public static String getJOStringValue(JSONObject obj, String key)
			throws JSONException {
		if (obj.isNull(key))
			return null;
		else
			return obj.getJSONObject(key).toString();
	}

	/**
	 * Updates by p_id only; an unknown id changes no row and returns false, and nothing is
	 * inserted. Writes in this class go through getReadableDatabase, which SQLiteOpenHelper
	 * normally opens read-write.
	 */
	public boolean setScCalciatoreVotoBeldarix(int pId, int votoBeldarix) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX,
				votoBeldarix);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + pId, null);
		Log.v("DB", pId + " " + r + " rows affected");
		return (r != 0);
	}
	/**
	 * Same pattern as setScCalciatoreVotoBeldarix for the quotazione column; updateQuotazioni
	 * calls it once per entry.
	 */
	public boolean setScCalciatoreQuotazione(int pId, int quotazione) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DBManager.DB_TABLE_PLAYER_QUOTAZIONE, quotazione);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + pId, null);
		Log.v("DB", pId + " " + r + " rows affected");
		return (r != 0);
	}
	/**
	 * Clears the new flag, which removes the player from getScCalciatoreToRead's count and from
	 * any stateClause filter.
	 */
	public boolean setScCalciatoreRead(int pId) throws Exception {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DBManager.DB_TABLE_PLAYER_NEW, 0);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + pId, null);
		Log.v("DB", pId + " " + r + " rows affected");
		return r > 0;
	}
	private static final String DB_TABLE_NAME_SC_CALCIATORI = "schede_calciatori";

	/**
	 * Sync never writes pref on an existing row, so this value survives later updateScCalciatori
	 * runs; resetAllRuoliAndPrefPlayers is the bulk reset that clears it.
	 */
	public boolean setPlayerPreferenza(int nid_calciatore,int preferenza) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DB_TABLE_PLAYER_PREFERENZA,preferenza);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + nid_calciatore, null);
		return (r != 0);
	}
	
	/**
	 * Note text is user data like pref: upsertPlayer never writes it, so only calls like this one
	 * change it.
	 */
	public boolean setPlayerNote(int nid_calciatore,String note) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DB_TABLE_PLAYER_NOTE,note);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + nid_calciatore, null);
		return (r != 0);
	}
	
	/**
	 * A value different from id_ruolo marks a custom role: upsertPlayer then keeps it through
	 * syncs, countRuoliCustom and getAllCustomScCalciatori report it, and resetPlayerRuolo undoes
	 * it.
	 */
	public boolean setPlayerCustomRuolo(int nid_calciatore,int customRuolo) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DB_TABLE_PLAYER_CUSTOM_RUOLO,customRuolo);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + nid_calciatore, null);
		return (r != 0);
	}
	
	/**
	 * Writes role, preference and note in a single UPDATE, so the three change together; returns
	 * false when the id matches no row.
	 */
	public boolean setPlayerCustomRuoloPreferenzaNote(int nid_calciatore,int customRuolo,int preferenza,String note) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DB_TABLE_PLAYER_CUSTOM_RUOLO,customRuolo);
		statRemoteValues.put(DB_TABLE_PLAYER_PREFERENZA,preferenza);
		statRemoteValues.put(DB_TABLE_PLAYER_NOTE,note);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DB_TABLE_PLAYER_ID + " = " + nid_calciatore, null);
		return (r != 0);
	}
	
	private static final String DB_TABLE_NAME_SC_CLUB = "schede_club";

	/**
	 * Sets the global visibility of one card; most list and count queries here require VISIBLE,
	 * e.g. the random picks, getTopCalciatori and getScCalciatoreToRead.
	 */
	public boolean setScCalciatoreVisibilityByID(int pId, int visibility) {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DBManager.DB_TABLE_PLAYER_VISIBILITY, visibility);
		int r = db.update(DB_TABLE_NAME_SC_CALCIATORI, statRemoteValues,
				DBManager.DB_TABLE_PLAYER_ID + " = " + pId, null);
		Log.v("DB", pId + " " + r + " rows affected");
		return (r != 0);
	}

	/**
	 * Clears the club's new flag so getScClubToRead no longer counts it.
	 */
	public boolean setScClubRead(int tId) throws Exception {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		ContentValues statRemoteValues = new ContentValues();
		statRemoteValues.put(DBManager.DB_TABLE_TEAM_NEW, 0);
		int r = db.update(DBManager.DB_TABLE_NAME_SC_CLUB, statRemoteValues,
				DBManager.DB_TABLE_TEAM_ID + " = " + tId, null);
		Log.v("DB", tId + " " + r + " rows affected");
		return r > 0;
	}

	/**
	 * Keys of schedeClubs are club ids as decimal strings, values JSON objects. With massive set,
	 * every stored club is first reset to new = 0 and every entry is written with state 0.
	 * Otherwise an id missing from the stored list gets 1, an existing one with timestamp_smart
	 * above lastUpdate gets 2, the rest 0. Returns 1 on success, also for empty input, and -1 when
	 * any exception escapes, leaving the entries already upserted in place.
	 */
	public int updateScClubs(final JSONObject schedeClubs,
			final ProgressInfo.ProgressTaskListener progressListener, long lastUpdate,boolean massive){
		int i = 0;
		try {
			if (schedeClubs.length() != 0) {
				// Snapshot of stored ids taken before any upsert, so every entry is compared with
				// the table as it was at the start of the run.
				Vector<SchedaClub> clubs = getScClubIDs();
				if(massive)
					resetAllTeamsState(); // SET ALL TEAMS NEW = 0
				Iterator<?> idT = schedeClubs.keys();
				while (idT.hasNext()) {
					String key = (String) idT.next();
					// get throws for a missing key and the cast fails for a value that is not an
					// object; either one ends the whole loop through the outer catch.
					JSONObject schedaClub = (JSONObject) schedeClubs.get(key);
					int ts_state = 0;// nothing
	
					if (schedaClub != null){
						long ts_value = schedaClub.optLong("timestamp_smart");
						
						// The else-if binds to the inner if, so with massive set the whole chain
						// is skipped and ts_state stays 0. The presence test uses Vector.contains
						// with a SchedaClub built from the id, so it depends on SchedaClub's
						// equals comparing ids.
						if(!massive)
							if(!clubs.contains(new SchedaClub(Integer.parseInt(key)))) {// check if id is already present
								ts_state = 1;//new
								Log.v("DBManager","team: " + key + " is NEW.");
							}else if(ts_value > lastUpdate){
								ts_state = 2;//updated
								Log.v("DBManager","team: " + key + " is UPDATED.");
							}else 
								ts_state = 0;
	
						upsertTeam(key, schedaClub,ts_state);
					}
	
					// Progress is sent before i is incremented, so 4 clubs report 0, 25, 50 and
					// 75, followed by the final 100 below.
					progressListener.progress(new ProgressInfo(
							R.string.aggiornamento_squadre, ((i * 100) / schedeClubs
									.length())));
					i++;
				}
				progressListener.progress(new ProgressInfo(
						R.string.aggiornamento_squadre, 100));
	
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * nome_club, ID_Schema and schema are read with getString, so a club lacking one throws
	 * JSONException, which is caught here: that club is skipped and the batch carries on. Optional
	 * text fields default to the empty string, JSON fields to NULL, VF to 0 and timestamps to 0
	 * through optLong.
	 */
	private void upsertTeam(String teamID, JSONObject cObj, int tsState) {
		try {
			int idStatsJson = Integer.parseInt(teamID);
			int indiceSquadra = getIntValue(cObj, "VF");
			String nomeClub = cObj.getString("nome_club");
			String calcioStIDSchema = cObj.getString("ID_Schema");
			String calcioStNomeSchema = cObj.getString("schema");
			String rivelazioneClub = getStringValue(cObj, "rivelazione_club");
			String delusioneClub = getStringValue(cObj, "delusione_club");
			String acquisti = getStringValue(cObj, "acquisti");
			String cessioni = getStringValue(cObj, "cessioni");
			String calciPiazzati = getStringValue(cObj, "calci_piazzati");
			String allenatore = getStringValue(cObj, "allenatore");
			
			String flashJO = getJOStringValue(cObj, "flash");
			String aggiornamentiJA = getJAStringValue(cObj, "aggiornamenti");
			String titolariJA = getJAStringValue(cObj, "titolari");
			String nidrigoristiJA = getJAStringValue(cObj, "nidRigoristi");
			
			long ts_value = cObj.optLong("timestamp");
			long ts_value_smart = cObj.optLong("timestamp_smart");

			SQLiteDatabase db = dbHelper.getReadableDatabase();

			// Looks the club up first only to choose between UPDATE and INSERT; the cursor tells
			// whether the row exists.
			Cursor existingTeam = db.query(DBManager.DB_TABLE_NAME_SC_CLUB, null,
					DBManager.DB_TABLE_TEAM_ID + " = " + idStatsJson, null, null,
					null, null);

			ContentValues playerValues = new ContentValues();

			playerValues.put(DBManager.DB_TABLE_TEAM_NAME, nomeClub);
			playerValues.put(DBManager.DB_TABLE_TEAM_VOTO_BELDARIX, indiceSquadra);
			playerValues.put(DBManager.DB_TABLE_TEAM_IDSCHEMA, calcioStIDSchema);
			playerValues.put(DBManager.DB_TABLE_TEAM_SCHEMA, calcioStNomeSchema);
			playerValues.put(DBManager.DB_TABLE_TEAM_RIVELAZIONE_CLUB, rivelazioneClub);
			playerValues.put(DBManager.DB_TABLE_TEAM_DELUSIONE_CLUB, delusioneClub);
			playerValues.put(DBManager.DB_TABLE_TEAM_ACQUISTI, acquisti);
			playerValues.put(DBManager.DB_TABLE_TEAM_CESSIONI, cessioni);
			playerValues.put(DBManager.DB_TABLE_TEAM_CALCIPIAZZATI, calciPiazzati);
			playerValues.put(DBManager.DB_TABLE_TEAM_ALLENATORE, allenatore);
			playerValues.put(DBManager.DB_TABLE_TEAM_FLASH_JO, flashJO);
			playerValues.put(DBManager.DB_TABLE_TEAM_AGGIORNAMENTI_JA,
					aggiornamentiJA);
			playerValues.put(DBManager.DB_TABLE_TEAM_TITOLARI_JA, titolariJA);
			playerValues.put(DBManager.DB_TABLE_TEAM_NIDRIGORISTI_JA, nidrigoristiJA);
			playerValues.put(DBManager.DB_TABLE_TEAM_TIMESTAMP, ts_value);
			playerValues.put(DBManager.DB_TABLE_TEAM_TIMESTAMP_SMART, ts_value_smart);
			
			
			// Unlike upsertPlayer, new is written on the update path too, so a club that is
			// unchanged in this run (state 0) loses any earlier unread mark.
			playerValues.put(DBManager.DB_TABLE_TEAM_NEW, tsState);
			
			if (existingTeam.moveToFirst()) {
				db.update(DBManager.DB_TABLE_NAME_SC_CLUB, playerValues,
						DBManager.DB_TABLE_TEAM_ID + " = " + idStatsJson, null);
				if(tsState != 0) playerValues.put(DBManager.DB_TABLE_TEAM_NEW,tsState );
				Log.v("DB","Updating Team "+idStatsJson);
			} else {
				// A new row takes its t_id from the JSON key.
				playerValues.put(DBManager.DB_TABLE_TEAM_ID, idStatsJson);
				playerValues.put(DBManager.DB_TABLE_TEAM_NEW, tsState);
				db.insert(DBManager.DB_TABLE_NAME_SC_CLUB, null, playerValues);
				Log.v("DB","Inserting Team "+idStatsJson);
			}
			existingTeam.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies every server role into c_ruolo in one statement, discarding all custom roles while
	 * leaving pref and note as they are.
	 */
	public void resetAllRuoliPlayers() {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		db.execSQL("UPDATE " + DB_TABLE_NAME_SC_CALCIATORI + " SET "
				+ DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + DB_TABLE_PLAYER_ID_RUOLO);
	}
	
	/**
	 * Same as resetAllRuoliPlayers, plus pref = 0 for every player.
	 */
	public void resetAllRuoliAndPrefPlayers() throws Exception{
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		db.execSQL("UPDATE " + DB_TABLE_NAME_SC_CALCIATORI + " SET "
				+ DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + DB_TABLE_PLAYER_ID_RUOLO + "," + DB_TABLE_PLAYER_PREFERENZA
				+ " = " + 0);
	}
	
	/**
	 * Called by updateScCalciatori before a massive import, so that afterwards no stored player is
	 * flagged.
	 */
	public void resetAllPlayersState() throws Exception {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		db.execSQL("UPDATE " + DB_TABLE_NAME_SC_CALCIATORI + " SET "
				+ DB_TABLE_PLAYER_NEW + " = 0");
	}

	/**
	 * nome_calciatore is read with getString, so a player lacking it throws JSONException, caught
	 * below: that player is skipped and the batch carries on. Other fields fall back to 0, the
	 * empty string or NULL, and nascosto = 1 maps to NOT_VISIBLE, anything else to VISIBLE.
	 */
	private void upsertPlayer(String playerID, JSONObject cObj, int tsState) {

		try {
			int idStatsJson = Integer.parseInt(playerID);
			String nomeGiocatore = cObj.getString("nome_calciatore");
			int idRuolo = getIntValue(cObj, "id_ruolo");
			// A missing or non-array segni_particolari makes optJSONArray return null, which
			// segniMask turns into a mask of 0.
			int segniParticolari = segniMask(cObj
					.optJSONArray("segni_particolari"));
			int quotazione = cObj.optInt("quotazione");
			int votoBeldarix = getIntValue(cObj, "VF");
			int idSchedaClub = getIntValue(cObj, "id_scheda_club");
			String nomeClub = getStringValue(cObj, "nome_club");
			boolean isNascosto = cObj.optInt("nascosto", 0) == 1;// 0=visibile, 1 = nascosto

			long ts_value = cObj.optLong("timestamp");
			long ts_value_smart = cObj.optLong("timestamp_smart");

			String citazione = getStringValue(cObj, "citazione");
			String titolarita = getStringValue(cObj,
					"grado_titolarita");
			String ballottaggi = getStringValue(cObj,
					"ballottaggi");
			String pros = getStringValue(cObj, "pros");
			String cons = getStringValue(cObj, "cons");
			String countryISO = getStringValue(cObj,
					"country_iso2");
			String birthday = getStringValue(cObj, "birthday");
			String altezza = getStringValue(cObj, "altezza");
			String consiglioAsta = getStringValue(cObj,
					"consiglio_asta");

			boolean nuovoAcquisto = cObj.optInt(
					"isNuovoAcquisto", 0) == 1;
			String imgExt = cObj.optString("imgCalciatoreExt");
			
			String posMainJO = getJOStringValue(cObj, "pos_main");
			String posSecondaryJA = getJAStringValue(cObj,
					"pos_secondary");
			String flashJO = getJOStringValue(cObj, "flash");
			String aggiornamentiJA = getJAStringValue(cObj,
					"aggiornamenti");
			String videoYoutubeJA = getJAStringValue(cObj,
					"videoYoutube");
			
			// Statistics arrive nested under the player and are written first, through
			// setPlayerStatsRemote, on the same database handle.
			JSONObject statsRemote = cObj.optJSONObject("stats");
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (statsRemote != null)
				setPlayerStatsRemote(idStatsJson, statsRemote, db);
			Cursor existingPlayer = db.query(
					DB_TABLE_NAME_SC_CALCIATORI, null, DB_TABLE_PLAYER_ID
							+ " = " + idStatsJson, null, null, null, null);

			ContentValues playerValues = new ContentValues();
			playerValues.put(DB_TABLE_PLAYER_ID_RUOLO, idRuolo);

			playerValues.put(DB_TABLE_PLAYER_ID_SCHEDA_CLUB, idSchedaClub);
			playerValues.put(DB_TABLE_PLAYER_IMG, imgExt);
			playerValues.put(DB_TABLE_PLAYER_NAME, nomeGiocatore);

			playerValues.put(DB_TABLE_PLAYER_NOME_CLUB, nomeClub);
			playerValues.put(DB_TABLE_PLAYER_QUOTAZIONE, quotazione);

			playerValues.put(DB_TABLE_PLAYER_VISIBILITY,
					isNascosto ? SchedaCalciatore.NOT_VISIBLE : SchedaCalciatore.VISIBLE);
			playerValues.put(DBManager.DB_TABLE_PLAYER_SEGNI_PARTICOLARI,
					segniParticolari);
			playerValues.put(DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX,
					votoBeldarix);

			playerValues.put(DBManager.DB_TABLE_PLAYER_TIMESTAMP, ts_value);
			playerValues
					.put(DBManager.DB_TABLE_PLAYER_TIMESTAMP_SMART, ts_value_smart);
			playerValues.put(DBManager.DB_TABLE_PLAYER_CITAZIONE, citazione);
			playerValues.put(DBManager.DB_TABLE_PLAYER_TITOLARITA, titolarita);
			playerValues.put(DBManager.DB_TABLE_PLAYER_BALLOTTAGGI, ballottaggi);
			playerValues.put(DBManager.DB_TABLE_PLAYER_PROS, pros);
			playerValues.put(DBManager.DB_TABLE_PLAYER_CONS, cons);
			playerValues.put(DBManager.DB_TABLE_PLAYER_COUNTRY_ISO, countryISO);
			playerValues.put(DBManager.DB_TABLE_PLAYER_BIRTHDAY, birthday);
			playerValues.put(DBManager.DB_TABLE_PLAYER_ALTEZZA, altezza);
			playerValues.put(DBManager.DB_TABLE_PLAYER_CONSIGLIO_ASTA,
					consiglioAsta);
			playerValues.put(DB_TABLE_PLAYER_NEW_ACQUISTO, nuovoAcquisto);

			playerValues.put(DB_TABLE_PLAYER_POS_MAIN_JO, posMainJO);
			playerValues.put(DB_TABLE_PLAYER_POS_SECONDARY_JA,
					posSecondaryJA);
			playerValues.put(DB_TABLE_PLAYER_FLASH_JO, flashJO);
			playerValues.put(DB_TABLE_PLAYER_AGGIORNAMENTI_JA,
					aggiornamentiJA);
			playerValues.put(DB_TABLE_PLAYER_VIDEO_YT_JA, videoYoutubeJA);

			if (existingPlayer.moveToFirst()) {
				// Both roles are read from the stored row before the update overwrites id_ruolo.
				// new is written only when tsState is not 0, so an unread mark from an earlier run
				// survives an unchanged sync. c_ruolo follows the server only when it still
				// equalled the old id_ruolo: stored 3/3 with server 4 becomes 4/4, while stored
				// id_ruolo 3 with c_ruolo 2 keeps 2.
				int idOldRuolo = existingPlayer.getInt(existingPlayer
						.getColumnIndex(DB_TABLE_PLAYER_ID_RUOLO));// id ruolo
																	// vecchio
				int customRuoloPrec = existingPlayer.getInt(existingPlayer
						.getColumnIndex(DB_TABLE_PLAYER_CUSTOM_RUOLO));// custom
																		// ruolo
																		// prec
				if (tsState !=0) playerValues.put(DBManager.DB_TABLE_PLAYER_NEW,tsState);
				// a role customized by the user is kept
				if (idOldRuolo == customRuoloPrec)
					playerValues.put(DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO,
							idRuolo);
				db.update(DB_TABLE_NAME_SC_CALCIATORI, playerValues,
						DB_TABLE_PLAYER_ID + " = " + idStatsJson, null);
				Log.v("DB","Updating Player "+idStatsJson);
			} else {
				// Insert path: p_id from the key, pref 0, c_ruolo equal to the server role and new
				// set to tsState.
				playerValues.put(DBManager.DB_TABLE_PLAYER_ID, idStatsJson);
				playerValues.put(DBManager.DB_TABLE_PLAYER_PREFERENZA, 0);
				playerValues.put(DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO, idRuolo);
				playerValues.put(DBManager.DB_TABLE_PLAYER_NEW, tsState);
				db.insert(DB_TABLE_NAME_SC_CALCIATORI, null, playerValues);
				Log.v("DB","Inserting Player "+idStatsJson);
			}
			existingPlayer.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Top-level keys are season years as strings; each year object may hold CasaTrasferta, Casa
	 * and Trasferta, each written to its own table, and a missing one is skipped. Only
	 * JSONException is caught here, so a non-numeric year key throws NumberFormatException to the
	 * caller; updateStats and updateScCalciatori then return -1 through their own catch.
	 */
	private void setPlayerStatsRemote(int playerID, JSONObject statsRemote,
			SQLiteDatabase db) {
		try {
			Iterator<?> annoPercorso = statsRemote.keys();
			while (annoPercorso.hasNext()) {
				String annoKey = (String) annoPercorso.next();
				JSONObject statsAnnuali = (JSONObject) statsRemote.get(annoKey);
				setPlayerStatsRemoteSingleDetail(playerID,
						Integer.parseInt(annoKey),
						statsAnnuali.optJSONObject("CasaTrasferta"),
						DB_TABLE_NAME_STATS_CASATRASFERTA, db);
				setPlayerStatsRemoteSingleDetail(playerID,
						Integer.parseInt(annoKey),
						statsAnnuali.optJSONObject("Casa"),
						DB_TABLE_NAME_STATS_CASA, db);
				setPlayerStatsRemoteSingleDetail(playerID,
						Integer.parseInt(annoKey),
						statsAnnuali.optJSONObject("Trasferta"),
						DB_TABLE_NAME_STATS_TRASFERTA, db);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one row per giornale key, each carrying the season totals plus that giornale's ass,
	 * mv and fm; the ContentValues is reused and only the giornale fields change per row. replace
	 * overwrites any row with the same (player, year, giornale). A missing total or giornali
	 * throws before any row is written, while a missing Ass stops the loop after the rows already
	 * replaced. Example: GolFa 7 and RigFa 2 store goltot 9 in every row.
	 */
	private void setPlayerStatsRemoteSingleDetail(int playerID, int anno,
			JSONObject statsRemote, String tableTargetName, SQLiteDatabase db) {
		if (statsRemote == null)
			return;
		int npresenze = 0, nam = 0, ngolfa = 0, nesp = 0;
		try {
			npresenze = statsRemote.getInt("Presenze");
			nam = statsRemote.getInt("Amm");
			nesp = statsRemote.getInt("Esp");
			ngolfa = statsRemote.getInt("GolFa");
			int nrigfa = statsRemote.getInt("RigFa");
			int ngolsu = statsRemote.getInt("GolSu");
			int nrigpa = statsRemote.getInt("RigPa");
			int npi = statsRemote.getInt("PI");
			ContentValues giocatoreValues = new ContentValues();
			giocatoreValues.put(DBManager.DB_TABLE_STATS_ID_PLAYER, playerID);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_ANNO, anno);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_PRESENZE, npresenze);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_AMM, nam);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_ESP, nesp);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_GOLFA, ngolfa);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_RIGFA, nrigfa);
			giocatoreValues
					.put(DBManager.DB_TABLE_STATS_GOLTOT, ngolfa + nrigfa);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_GOLSU, ngolsu);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_RIGPA, nrigpa);
			giocatoreValues.put(DBManager.DB_TABLE_STATS_POR_IMB, npi);

			// ora cerco all'interno del percorso la votazione in giornale
			JSONObject voti = (JSONObject) statsRemote.get("giornali");

			Iterator<?> giornali = voti.keys();
			while (giornali.hasNext()) {
				String giornaleKey = (String) giornali.next();
				JSONObject val = (JSONObject) voti.get(giornaleKey);
				int giornale = Integer.parseInt(giornaleKey);
				int nAss = val.getInt("Ass");
				// optDouble gives NaN when MV or fm is absent, whereas a missing Ass throws.
				double nMV = val.optDouble("MV");
				double nfm = val.optDouble("fm");
				giocatoreValues.put(DBManager.DB_TABLE_STATS_GIORNALE, giornale);
				giocatoreValues.put(DBManager.DB_TABLE_STATS_G_ASS, nAss);
				giocatoreValues.put(DBManager.DB_TABLE_STATS_G_MV, nMV);
				giocatoreValues.put(DBManager.DB_TABLE_STATS_G_FM, nfm);
				db.replace(tableTargetName, null, giocatoreValues);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same classification and return values as updateScClubs, applied to player cards through
	 * upsertPlayer; the comparison list comes from getScCalciatoriIDs, and a massive run clears
	 * every player's new flag first. Progress is reported inside the null check while i still
	 * counts every key.
	 */
	public int updateScCalciatori(final JSONObject schedeClubs,
			final ProgressInfo.ProgressTaskListener progressListener,long lastUpdate,boolean massive) {
		int i = 0;
		try {
			if (schedeClubs.length() != 0) {
				Vector<SchedaCalciatore> clubs = getScCalciatoriIDs();
				if(massive)
					resetAllPlayersState(); // SET ALL PLAYER NEW = 0
				Iterator<?> idT = schedeClubs.keys();
				while (idT.hasNext()) {
					String key = (String) idT.next();
					JSONObject schedaCalciatore = (JSONObject) schedeClubs
							.opt(key);
					int ts_state = 0;// nothing
	
					if (schedaCalciatore != null){
						long ts_value = schedaCalciatore.optLong("timestamp_smart");
						
						if(!massive)
							if(!clubs.contains(new SchedaCalciatore(Integer.parseInt(key)))) {// check if id is already present
								ts_state = 1;//new
								Log.v("DBManager","Player: " + key + " is NEW.");
							}else if(ts_value > lastUpdate){
								ts_state = 2;//updated
								Log.v("DBManager","Player: " + key + " is UPDATED.");
							}else 
								ts_state = 0;
	
						upsertPlayer(key, schedaCalciatore, ts_state);
	
						progressListener.progress(new ProgressInfo(
								R.string.aggiornamento_giocatori,
								((i * 100) / schedeClubs.length())));
					}
					i++;
				}
				progressListener
						.progress(new ProgressInfo(R.string.aggiornamento_giocatori, 100));
	
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Adds the bit of each recognised id, e.g. [144, 146, 151] gives 32 + 2 + 128 = 162; unknown
	 * ids add nothing. Bits are added, not OR-ed, so a repeated id counts twice: [145, 145] gives
	 * 2, the same as [146]. If reading an element throws, the total collected so far is returned.
	 */
	private static int segniMask(JSONArray twoSa) {
		int out = 0;
		if (twoSa != null)
			try {
				for (int i = 0; i < twoSa.length(); i++) {
					int in = twoSa.getInt(i);
					switch (in) {
					case 144:
						out += 32;
						break;
					case 145:
						out += 1;
						break;
					case 146:
						out += 2;
						break;
					case 147:
						out += 4;
						break;
					case 148:
						out += 8;
						break;
					case 149:
						out += 16;
						break;
					case 150:
						out += 64;
						break;
					case 151:
						out += 128;
						break;
					}
	
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return out;
			}
		return out;
	}

	/**
	 * The quoted '0' is stored as integer 0 through the column's INTEGER affinity, so the != 0
	 * test in getScClubToRead treats it as cleared.
	 */
	public void resetAllTeamsState() throws Exception {
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		db.execSQL("UPDATE " + DB_TABLE_NAME_SC_CLUB + " SET "
				+ DBManager.DB_TABLE_TEAM_NEW + " = '0'");
	}

	/**
	 * Keys are player ids and values ratings, both as strings; a non-string value fails the cast
	 * and the method returns -1, keeping the updates already made. Entries with an empty key or
	 * value are skipped without advancing the progress count. Returns 0 for null input.
	 */
	public int updateVotiBeldarix(final JSONObject json,
			final ProgressInfo.ProgressTaskListener progressTaskListener) {
		int i = 0;
		if (json != null) {
			try {
				if (json.length() != 0) {
					dbHelper.getReadableDatabase();
					Iterator<?> ids = json.keys();
					while (ids.hasNext()) {
						String key = (String) ids.next();
						String vote = (String) json.get(key);
						if (vote.length() != 0 && key.length() != 0) {
							setScCalciatoreVotoBeldarix(
									Integer.parseInt(key),
									Integer.parseInt(vote));
							progressTaskListener.progress(new ProgressInfo(
									R.string.aggiornamento_voti_beldarix,
									((i * 100) / json.length())));
							i++;
						}
					}
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}
	/**
	 * Keys are player ids, values the per-year stats objects that setPlayerStatsRemote expects;
	 * resString is the string resource shown with each progress step. A null value or empty key
	 * skips the write but still advances the progress.
	 */
	public int updateStats(final JSONObject json, int resString,
			final ProgressInfo.ProgressTaskListener progressTaskListener) {
		int i = 0;
		if (json != null) {
			try {
				if (json.length() != 0) {
					SQLiteDatabase db = dbHelper.getReadableDatabase();
					Iterator<?> ids = json.keys();
					while (ids.hasNext()) {
						String key = (String) ids.next();
						JSONObject vote = (JSONObject) json.get(key);
						if (vote != null && key.length() != 0)
							setPlayerStatsRemote(Integer.parseInt(key), vote,
									db);
						progressTaskListener.progress(new ProgressInfo(resString,
								((i * 100) / json.length())));
						i++;
					}
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}

	private static final String DB_TABLE_NAME_STATS_CASA = "stats_casa";
	private static final String DB_TABLE_NAME_STATS_TRASFERTA = "stats_trasferta";
	private static final String DB_TABLE_NAME_STATS_CASATRASFERTA = "stats_casatrasferta";

	/**
	 * Defaults to ordering 1, voto_beldarix descending.
	 */
	public Vector<SchedaCalciatore> getScCalciatoriByRuolo(int ruolo, int giornale) {
		return getScCalciatoriByRuolo(ruolo, giornale, 1);
	}

	/**
	 * Filters on c_ruolo, the role as the user sees it. giornaleIndex is the giornale bit value
	 * that orderByClause uses for orderings 7 to 9.
	 */
	public Vector<SchedaCalciatore> getScCalciatoriByRuolo(int ruolo,
			int giornaleIndex, int ordering) {
		Vector<SchedaCalciatore> c = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query(DB_TABLE_NAME_SC_CALCIATORI, null,
				DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + ruolo, null, null, null,
				orderByClause(ruolo, giornaleIndex, ordering));
		c = SchedaCalciatore.fromCursorToVector(cursor);
		return c;
	}
	
	/**
	 * Maps an ordering code to an ORDER BY body without the keyword; unknown codes keep the
	 * default id_ruolo ASC, voto_beldarix DESC, the same as code 0. Codes: 1 voto, 2 name, 3 club
	 * then voto, 4 goals (conceded, ascending, for role 1), 5 appearances, 6 amm + esp, 7 to 9 mv,
	 * ass or fm, 10 pref then voto, 11 quotazione, 12 timestamp_smart; descending unless stated.
	 */
	private static String orderByClause(int ruolo, int giornale, int ordering) {
		String clause = "id_ruolo ASC, "
				+ DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC";

		switch (ordering) {
		case 0: {
			clause = "id_ruolo ASC, "
					+ DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC";
			break;
		}
		case 1: {
			clause = DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC";
			break;
		}
		case 2: {
			clause = DBManager.DB_TABLE_PLAYER_NAME + " ASC";
			break;
		}
		case 3: {
			clause = DBManager.DB_TABLE_PLAYER_NOME_CLUB + " ASC, "
					+ DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC";
			break;
		}
		case 4: {
			if (ruolo == 1)// portieri
				clause = DBManager.DB_TABLE_STATS_GOLSU + " ASC";
			else
				clause = DBManager.DB_TABLE_STATS_GOLTOT + " DESC";
			break;
		}
		case 5: {
			clause = DBManager.DB_TABLE_STATS_PRESENZE + " DESC";
			break;
		}
		case 6: {
			clause = DBManager.DB_TABLE_STATS_AMMESP + " DESC";
			break;
		}
		// For codes 7 to 9 giornale is the filter's bit value: 1, 2 and 4 pick giornale 1, 2 or 3
		// alone, 3 = 1+2 picks sum12, 5 = 1+4 sum13, 6 = 2+4 sum23, and any other value, 7
		// included, the three-way sum. E.g. code 8 with giornale 5 gives "ass_sum13 DESC".
		case 7: {
			clause = DBManager.DB_TABLE_STATS_G_MVSUM123 + " DESC";
			if (giornale == 1)
				clause = DBManager.DB_TABLE_STATS_G_MV + " DESC";
			if (giornale == 2)
				clause = DBManager.DB_TABLE_STATS_G_MV2 + " DESC";
			if (giornale == 4)
				clause = DBManager.DB_TABLE_STATS_G_MV3 + " DESC";
			if (giornale == 3)
				clause = DBManager.DB_TABLE_STATS_G_MVSUM12 + " DESC";
			if (giornale == 5)
				clause = DBManager.DB_TABLE_STATS_G_MVSUM13 + " DESC";
			if (giornale == 6)
				clause = DBManager.DB_TABLE_STATS_G_MVSUM23 + " DESC";
			break;
		}
		case 8: {
			clause = DBManager.DB_TABLE_STATS_G_ASSSUM123 + " DESC";
			if (giornale == 1)
				clause = DBManager.DB_TABLE_STATS_G_ASS + " DESC";
			if (giornale == 2)
				clause = DBManager.DB_TABLE_STATS_G_ASS2 + " DESC";
			if (giornale == 4)
				clause = DBManager.DB_TABLE_STATS_G_ASS3 + " DESC";
			if (giornale == 3)
				clause = DBManager.DB_TABLE_STATS_G_ASSSUM12 + " DESC";
			if (giornale == 5)
				clause = DBManager.DB_TABLE_STATS_G_ASSSUM13 + " DESC";
			if (giornale == 6)
				clause = DBManager.DB_TABLE_STATS_G_ASSSUM23 + " DESC";
			break;
		}
		case 9: {
			clause = DBManager.DB_TABLE_STATS_G_FMSUM123 + " DESC";
			if (giornale == 1)
				clause = DBManager.DB_TABLE_STATS_G_FM + " DESC";
			if (giornale == 2)
				clause = DBManager.DB_TABLE_STATS_G_FM2 + " DESC";
			if (giornale == 4)
				clause = DBManager.DB_TABLE_STATS_G_FM3 + " DESC";
			if (giornale == 3)
				clause = DBManager.DB_TABLE_STATS_G_FMSUM12 + " DESC";
			if (giornale == 5)
				clause = DBManager.DB_TABLE_STATS_G_FMSUM13 + " DESC";
			if (giornale == 6)
				clause = DBManager.DB_TABLE_STATS_G_FMSUM23 + " DESC";
			break;
		}
		case 10: {
			clause = "pref DESC, "
					+ DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC";
			break;
		}
		case 11: {
			clause = DBManager.DB_TABLE_PLAYER_QUOTAZIONE + " DESC ";
			break;
		}
		case 12: {
			clause = DBManager.DB_TABLE_PLAYER_TIMESTAMP_SMART + " DESC";
			break;
		}
		}
		return clause;
	}

	// state 0 and 1: new players, 2: updated players, others: both
	private static String stateClause(int state) {
		if (state == 0 || state == 1)
			return DB_TABLE_PLAYER_NEW + " = 1";
		if (state == 2)
			return DB_TABLE_PLAYER_NEW + " = 2";
		return "(" + DB_TABLE_PLAYER_NEW + " = 1 OR " + DB_TABLE_PLAYER_NEW + " = 2)";
	}

	/**
	 * Adds a LIKE filter on the player name with the text inside double quotes; each embedded
	 * double quote is doubled so it stays part of the literal, e.g. ab"c becomes LIKE "%ab""c%".
	 * SQLite's LIKE ignores ASCII case by default.
	 */
	private static String substringClause(String substring) {
		if (substring != "")
			return " AND " + DB_TABLE_PLAYER_NAME + " LIKE \"%"
					+ String.valueOf(substring).replace("\"", "\"\"") + "%\"";
		return "";
	}

	// builds the players query joined with the stats of the giornali selected by the filter bits (1, 2, 4)
	private Cursor queryPlayersWithStats(SQLiteDatabase db, String whereClause, String orderClause,
			SchedeFilter filter) throws Exception {
		int statsYear = filter.getStatsYear();
		int statsType = filter.getStatsType();
		// The filter's giornale value is a bit set: 1, 2 and 4 select giornali 1, 2 and 3. Each
		// sum flag needs an exact combination, e.g. value 3 sets only sum12 and value 7 only
		// sum123, so at most one sum trio is added.
		boolean giornale1 = (filter.getGiornale() & 1) == 1;
		boolean giornale2 = (filter.getGiornale() & 2) == 2;
		boolean giornale3 = (filter.getGiornale() & 4) == 4;
		boolean sum12 = giornale1 && giornale2 && !giornale3;
		boolean sum13 = giornale1 && giornale3 && !giornale2;
		boolean sum23 = giornale2 && giornale3 && !giornale1;
		boolean sum123 = giornale1 && giornale2 && giornale3;

		// statsType 0 reads the home table, 1 the away table, any other value the combined table.
		String statsTable;
		if (statsType == 0)
			statsTable = DB_TABLE_NAME_STATS_CASA;
		else
			statsTable = DB_TABLE_NAME_STATS_CASATRASFERTA;
		if (statsType == 1)
			statsTable = DB_TABLE_NAME_STATS_TRASFERTA;

		// allStats queries give the base rows (totals plus unsuffixed ass, mv and fm) of one
		// giornale for the year; the votes queries give only the renamed per-giornale values used
		// by the joins.
		String allStats1 = "SELECT *  FROM " + statsTable + " WHERE giornale = 1 AND anno = " + statsYear;
		String allStats2 = "SELECT *  FROM " + statsTable + " WHERE giornale = 2 AND anno = " + statsYear;
		String allStats3 = "SELECT *  FROM " + statsTable + " WHERE giornale = 3 AND anno = " + statsYear;
		String votes1 = "SELECT id_player,anno,ass AS ass_1,mv AS mv_1,fm AS fm_1 FROM " + statsTable
				+ " WHERE giornale = 1 AND anno = " + statsYear;
		String votes2 = "SELECT id_player,anno,ass AS ass_2,mv AS mv_2,fm AS fm_2 FROM " + statsTable
				+ " WHERE giornale = 2 AND anno = " + statsYear;
		String votes3 = "SELECT id_player,anno,ass AS ass_3,mv AS mv_3,fm AS fm_3 FROM " + statsTable
				+ " WHERE giornale = 3 AND anno = " + statsYear;

		String statsQuery = "SELECT z.*";
		if (giornale1)
			statsQuery += ", ass_1, mv_1,fm_1";
		if (giornale2)
			statsQuery += ", ass_2, mv_2,fm_2";
		if (giornale3)
			statsQuery += ", ass_3, mv_3,fm_3";
		// The lowest selected giornale becomes the base z; the others attach by LEFT JOIN on
		// player and year, so a player missing from the base giornale gets no stats row even if
		// another selected giornale has one.
		if (giornale1)
			statsQuery += " FROM (" + allStats1 + ") z";
		else if (giornale2)
			statsQuery += " FROM (" + allStats2 + ") z";
		else if (giornale3)
			statsQuery += " FROM (" + allStats3 + ") z";
		if (giornale1)
			statsQuery += " LEFT JOIN (" + votes1 + ") a ON z.id_player = a.id_player AND z.anno = a.anno";
		if (giornale2)
			statsQuery += " LEFT JOIN (" + votes2 + ") b ON z.id_player = b.id_player AND z.anno = b.anno";
		if (giornale3)
			statsQuery += " LEFT JOIN (" + votes3 + ") c ON z.id_player = c.id_player AND z.anno = c.anno";

		// stats_type echoes the table choice as a constant column. ammesp weighs amm and esp
		// equally, e.g. 4 + 1 = 5. The sums use unsuffixed mv, ass and fm for giornale 1 because
		// giornale 1 is the base z whenever it is selected; a NULL part, such as a player absent
		// from a joined giornale, makes the whole sum NULL.
		String queryStatement = "SELECT * , '" + statsType + "' AS stats_type";
		queryStatement += ", (amm + 1 * esp) AS ammesp";
		if (sum12)
			queryStatement += ", ( mv + mv_2) AS mv_sum12, ( ass + ass_2) AS ass_sum12, ( fm + fm_2) AS fm_sum12";
		if (sum13)
			queryStatement += ", ( mv + mv_3) AS mv_sum13, ( ass + ass_3) AS ass_sum13, ( fm + fm_3) AS fm_sum13";
		if (sum23)
			queryStatement += ", ( mv_2 + mv_3) AS mv_sum23, ( ass_2 + ass_3) AS ass_sum23, ( fm_2 + fm_3) AS fm_sum23";
		if (sum123)
			queryStatement += ", ( mv + mv_2 + mv_3) AS mv_sum123, ( ass + ass_2 + ass_3) AS ass_sum123, ( fm + fm_2 + fm_3) AS fm_sum123";
		// The LEFT JOIN keeps every player, with NULL stats columns when the year has none.
		// whereClause must start with " WHERE" and may use alias g; orderClause must carry its own
		// " ORDER BY" or be empty.
		queryStatement += " FROM schede_calciatori g LEFT JOIN (" + statsQuery + ") s ON g.p_id= s.id_player";
		queryStatement += whereClause;
		queryStatement += orderClause;
		Log.v("SQL", queryStatement);
		return db.rawQuery(queryStatement, null);
	}

	/**
	 * Counts clubs flagged new (1) or updated (2).
	 */
	public int getScClubToRead() throws Exception {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CLUB, null,
				DBManager.DB_TABLE_TEAM_NEW + " != 0", null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Appends every club, highest voto_beldarix first, to the caller's vector without clearing it.
	 */
	public void fillSchedeClubs(Vector<SchedaClub> clubs) throws Exception {
		Vector<SchedaClub> dummy = new Vector<SchedaClub>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CLUB, null, null, null, null,
				null, DBManager.DB_TABLE_TEAM_VOTO_BELDARIX + " DESC");
		while (cursor.moveToNext()) {
			SchedaClub tmpClub = SchedaClub.fromCursor(cursor);
			clubs.add(tmpClub);
		}
		cursor.close();
		Log.v("DBManager", "number of teams: " + dummy.size());
	}

	/**
	 * A player qualifies by server role or by the include list that Utils builds from
	 * ruoloCustomIDs, minus its exclude list, and must be among ids. A non-zero filtering needs
	 * all its bits in segni_par: filtering 6 keeps only players having both bits 2 and 4. State
	 * and name filters apply as in fillPlayersWithStats.
	 */
	public void fillAvailablePlayers(Integer[] ids, Integer[][] ruoloCustomIDs, SchedeFilter filter,
			Vector<SchedaCalciatore> players) throws Exception {
		String where = " WHERE ( g.id_ruolo = " + filter.getRuolo()
				+ " OR g.p_id IN (" + Utils.getRuoloCustomIncludeIds(filter.getRuolo(), ruoloCustomIDs) + ")"
				+ " )"
				+ " AND g.p_id NOT IN (" + Utils.getRuoloCustomExcludeIds(filter.getRuolo(), ruoloCustomIDs) + ")"
				+ " AND g.p_id IN (" + Utils.joinStringArray(ids, ",") + ") ";
		if (filter.getFiltering() != 0)
			where += " AND g.segni_par & " + filter.getFiltering() + " = " + filter.getFiltering();
		if (filter.getState() != 0)
			where += " AND " + stateClause(filter.getState());
		where += substringClause(filter.getSubstring());
		String order = " ORDER BY " + orderByClause(filter.getRuolo(), filter.getGiornale(), filter.getOrdering());
		Cursor cursor = queryPlayersWithStats(dbHelper.getReadableDatabase(), where, order, filter);
		while (cursor.moveToNext()) {
			players.add(SchedaCalciatore.fromCursor(cursor));
		}
		cursor.close();
	}

	/**
	 * Matches on c_ruolo and globally visible cards. With filter visibility VISIBLE it lists
	 * players with no fanta_giocatori row in the league, neither bought nor hidden there;
	 * otherwise it lists only the players hidden in that league, whose row has fanta_squadra =
	 * NOT_VISIBLE.
	 */
	public void fillAvailablePlayersOfLeague(long lcLegaID, SchedeFilter filter, Vector<SchedaCalciatore> players)
			throws Exception {
		String where = " WHERE g.c_ruolo = " + filter.getRuolo() + " AND g.visibility = " + SchedaCalciatore.VISIBLE
				+ ((filter.getVisibility() == SchedaCalciatore.VISIBLE)
						? " AND g.p_id NOT IN (SELECT fg_id FROM fanta_giocatori WHERE fanta_lega = " + lcLegaID + ") "
						: " AND g.p_id IN (SELECT fg_id FROM fanta_giocatori WHERE fanta_lega = " + lcLegaID
								+ " AND fanta_squadra = " + SchedaCalciatore.NOT_VISIBLE + ") ");
		if (filter.getFiltering() != 0)
			where += " AND g.segni_par & " + filter.getFiltering() + " = " + filter.getFiltering();
		if (filter.getState() != 0)
			where += " AND " + stateClause(filter.getState());
		where += substringClause(filter.getSubstring());
		String order = " ORDER BY " + orderByClause(filter.getRuolo(), filter.getGiornale(), filter.getOrdering());
		Cursor cursor = queryPlayersWithStats(dbHelper.getReadableDatabase(), where, order, filter);
		while (cursor.moveToNext()) {
			players.add(SchedaCalciatore.fromCursor(cursor));
		}
		cursor.close();
	}

	/**
	 * ids is a comma-separated string placed straight into the IN list. Each player yields one
	 * joined row and its Stats is stored under its id, so the map gets one entry per found id; ids
	 * without a card are absent.
	 */
	public void fillHashMapPlayersStats(String ids, SchedeFilter filter, HashMap<Integer, Stats> statsMap)
			throws Exception {
		String where = " WHERE g.p_id IN (" + ids + ") ";
		Cursor cursor = queryPlayersWithStats(dbHelper.getReadableDatabase(), where, "", filter);
		while (cursor.moveToNext()) {
			SchedaCalciatore calciatore = SchedaCalciatore.fromCursor(cursor);
			statsMap.put(calciatore.getId(), calciatore.stats);
		}
		cursor.close();
	}

	/**
	 * Returns the players in the order of ids: the CASE gives each id its 1-based position, e.g.
	 * ids [12, 7] yield WHEN '12' THEN 1 WHEN '7' THEN 2, so player 12 comes first. Statistics
	 * columns follow the filter as in the other fill methods.
	 */
	public void fillPlayersByOrderedIdWithStats(Integer[] ids, SchedeFilter filter,
			Vector<SchedaCalciatore> players) throws Exception {
		String where = " WHERE g.p_id IN (" + Utils.joinStringArray(ids, ",") + ") ";
		String order = " ORDER BY CASE g.p_id";
		int position = 1;
		for (int i = 0; i < ids.length; i++) {
			order = order.concat(" WHEN '" + ids[i].intValue() + "' THEN " + position);
			position++;
		}
		order = order.concat(" END ");
		Cursor cursor = queryPlayersWithStats(dbHelper.getReadableDatabase(), where, order, filter);
		while (cursor.moveToNext()) {
			players.add(SchedaCalciatore.fromCursor(cursor));
		}
		cursor.close();
	}

	/**
	 * Visibility is always applied; club, role (c_ruolo), segni bits and state only when non-zero,
	 * and the name filter through substringClause.
	 */
	public void fillPlayersWithStats(SchedeFilter filter, Vector<SchedaCalciatore> players) throws Exception {
		String where = " WHERE visibility = " + filter.getVisibility();
		if (filter.getIdClub() != 0)
			where += " AND g.id_club = " + filter.getIdClub();
		if (filter.getRuolo() != 0)
			where += " AND g.c_ruolo = " + filter.getRuolo();
		if (filter.getFiltering() != 0)
			where += " AND g.segni_par & " + filter.getFiltering() + " = " + filter.getFiltering();
		if (filter.getState() != 0)
			where += " AND " + stateClause(filter.getState());
		where += substringClause(filter.getSubstring());
		String order = " ORDER BY " + orderByClause(filter.getRuolo(), filter.getGiornale(), filter.getOrdering());
		Cursor cursor = queryPlayersWithStats(dbHelper.getReadableDatabase(), where, order, filter);
		while (cursor.moveToNext()) {
			players.add(SchedaCalciatore.fromCursor(cursor));
		}
		cursor.close();
	}

	/**
	 * Builds a filter for the given year and runs the joined query three times, with statsType 0,
	 * 1 and 2, filling the home, away and combined parts of one Stats. A failure is logged and the
	 * Stats filled so far is returned.
	 */
	public Stats getPlayerAnnualStats(int playerID, int anno) {
		String where = " WHERE g.p_id = " + playerID + " ";
		SchedeFilter filter = new SchedeFilter(0);
		filter.setStatsYear(anno);
		filter.setGiornale(1, false);
		filter.setGiornale(2, false);
		filter.setGiornale(4, false);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Stats stats = new Stats();
		try {
			filter.setStatsType(0);
			Cursor casaCursor = queryPlayersWithStats(db, where, "", filter);
			while (casaCursor.moveToNext()) {
				stats.addCasaStatsDetail(StatsDetail.fromCursor(casaCursor));
			}
			casaCursor.close();
			filter.setStatsType(1);
			Cursor trasfertaCursor = queryPlayersWithStats(db, where, "", filter);
			while (trasfertaCursor.moveToNext()) {
				stats.addTrasfertaStatsDetail(StatsDetail.fromCursor(trasfertaCursor));
			}
			trasfertaCursor.close();
			filter.setStatsType(2);
			Cursor casaTrasfertaCursor = queryPlayersWithStats(db, where, "", filter);
			while (casaTrasfertaCursor.moveToNext()) {
				stats.addCasaTrasfertaStatsDetail(StatsDetail.fromCursor(casaTrasfertaCursor));
			}
			casaTrasfertaCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stats;
	}

	/**
	 * Reads the nidrigoristi_ja text of one club and lets SchedaClub.getRigoristi parse it; an
	 * unknown club returns an empty vector.
	 */
	public Vector<Integer> getRigoristiByIdClub(int idClub) throws Exception {
		Vector<Integer> rigoristi = new Vector<Integer>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CLUB, new String[] {
				DB_TABLE_TEAM_ID, DB_TABLE_TEAM_NIDRIGORISTI_JA },
				DB_TABLE_TEAM_ID + " = " + idClub, null, null, null, null);
		if (cursor.moveToNext()) {
			String ridogristiString = cursor.getString(cursor
					.getColumnIndex(DB_TABLE_TEAM_NIDRIGORISTI_JA));
			rigoristi = SchedaClub.getRigoristi(ridogristiString);
		}
		return rigoristi;
	}

	/**
	 * The name fragment is bound as a query argument and wrapped in % wildcards, so its characters
	 * match literally except LIKE's own % and _.
	 */
	public Vector<SchedaCalciatore> getScCalciatoreByRuoloAndString(int ruolo,String playerNameQuery) {
		Vector<SchedaCalciatore> c = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();

		Cursor cursor = db.query(
				DB_TABLE_NAME_SC_CALCIATORI, null,
				DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + ruolo + " AND " + DB_TABLE_PLAYER_NAME + " LIKE ?",
				new String[] { "%" + playerNameQuery + "%" }, null, null, DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC"
			);
		c = SchedaCalciatore.fromCursorToVector(cursor);
		return c;
	}

	/**
	 * Combines the c_ruolo filter with filterClause's segni bits and orderByClause's ordering on
	 * the plain card table.
	 */
	public Vector<SchedaCalciatore> getScCalciatoriByFilter(int ruolo,int giornaleIndex, int ordering, int segniPar) {

		Vector<SchedaCalciatore> c = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				DB_TABLE_NAME_SC_CALCIATORI, null,
				DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + ruolo + filterClause(segniPar), null, null, null,
				orderByClause(ruolo, giornaleIndex, ordering));
		c = SchedaCalciatore.fromCursorToVector(cursor);
		return c;
	}

	/**
	 * 0 means no filter; otherwise every bit must be set, e.g. segniPar 3 keeps only players
	 * having both bit 1 and bit 2.
	 */
	public String filterClause(int segniPar) {
		if(segniPar == 0) return "";
		return " AND " + DB_TABLE_PLAYER_SEGNI_PARTICOLARI + " & " + segniPar + " = " + segniPar
				;
	}

	/**
	 * Picks one visible card at random among ids and not in idsEx, both comma-separated lists
	 * placed directly in the SQL. With ruolo non-zero the include and exclude rule of
	 * fillAvailablePlayers applies, on c_ruolo here; with ruolo 0 any role qualifies. Returns null
	 * when nothing matches; only the listed columns are loaded.
	 */
	public SchedaCalciatore getScCalciatoreRandom(String ids,String idsEx,int ruolo,Integer[][] ruoloCustomIDs)
			throws Exception {

		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				DBManager.DB_TABLE_NAME_SC_CALCIATORI,
				new String[] { DBManager.DB_TABLE_PLAYER_ID, DBManager.DB_TABLE_PLAYER_VISIBILITY,
						DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO, DBManager.DB_TABLE_PLAYER_NAME,
						DBManager.DB_TABLE_PLAYER_NOME_CLUB, DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB,
						DBManager.DB_TABLE_PLAYER_PREFERENZA, DBManager.DB_TABLE_PLAYER_QUOTAZIONE,
						DBManager.DB_TABLE_PLAYER_IMG, DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX },

				DB_TABLE_PLAYER_VISIBILITY + " = " + SchedaCalciatore.VISIBLE
						+ " AND "
						+ DB_TABLE_PLAYER_ID + " NOT IN (" + idsEx + ")"
						+ " AND "
						+ DB_TABLE_PLAYER_ID + " IN (" + ids + ")"
						+  ((ruolo != 0) ? 
								" AND " + " ( " + DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + ruolo + " OR " + DB_TABLE_PLAYER_ID + " IN (" + Utils.getRuoloCustomIncludeIds(ruolo,ruoloCustomIDs) + ")"
								+ " ) AND " + DB_TABLE_PLAYER_ID + " NOT IN (" + Utils.getRuoloCustomExcludeIds(ruolo,ruoloCustomIDs) + ")"
								: "")
						, null, null, null,
				"RANDOM()",
				"1");
		SchedaCalciatore result = null;
		if (cursor.moveToNext())
			result = SchedaCalciatore.fromCursor(cursor);
		cursor.close();
		return result;
	}
	/**
	 * Random visible card not in idsEx; lcLegaId -1 drops the league check, otherwise any player
	 * with a row in that league, bought or hidden, is left out. ruolo 0 accepts every role.
	 */
	public SchedaCalciatore getScCalciatoreRandomOfLeague(int ruolo,long lcLegaId,String idsEx) throws Exception {

		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(
				DBManager.DB_TABLE_NAME_SC_CALCIATORI,
				new String[] { DBManager.DB_TABLE_PLAYER_ID, DBManager.DB_TABLE_PLAYER_VISIBILITY,
						DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO, DBManager.DB_TABLE_PLAYER_NAME,
						DBManager.DB_TABLE_PLAYER_NOME_CLUB, DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB,
						DBManager.DB_TABLE_PLAYER_PREFERENZA, DBManager.DB_TABLE_PLAYER_QUOTAZIONE,
						DBManager.DB_TABLE_PLAYER_IMG, DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX },

						DB_TABLE_PLAYER_VISIBILITY + " = " + SchedaCalciatore.VISIBLE
						+ " AND "
						+ DB_TABLE_PLAYER_ID + " NOT IN (" + idsEx + ")"
						+ ((lcLegaId != -1) ? " AND " + DB_TABLE_PLAYER_ID + " NOT IN (" +
								"SELECT " + DB_TABLE_FANTA_PLAYER_ID
								+ " FROM " + DB_TABLE_NAME_FANTA_GIOCATORI
								+ " WHERE " + DB_TABLE_FANTA_PLAYER_LEAGUE + " = " + lcLegaId
								+ ")" : "")
								+ ((ruolo != 0) ? " AND " + DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + ruolo : ""),

								null, null, null,
								"RANDOM()",
								"1");
		SchedaCalciatore result = null;
		if (cursor.moveToNext())
			result = SchedaCalciatore.fromCursor(cursor);
		cursor.close();
		return result;
	}

	/**
	 * Players whose role or preference differs from the synced defaults: c_ruolo != id_ruolo or
	 * pref != 0.
	 */
	public Vector<SchedaCalciatore> getAllCustomScCalciatori() {
		Vector<SchedaCalciatore> c = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CALCIATORI, null,
				DB_TABLE_PLAYER_CUSTOM_RUOLO + " != "
						+ DB_TABLE_PLAYER_ID_RUOLO + " OR "
						+ DB_TABLE_PLAYER_PREFERENZA + " != 0", null, null,
				null, null);
		c = SchedaCalciatore.fromCursorToVector(cursor);
		return c;
	}
	
	/**
	 * Loads every card; a failure before the conversion finishes is logged and yields the empty
	 * vector.
	 */
	public Vector<SchedaCalciatore> getAllScCalciatori() {
		Vector<SchedaCalciatore> c = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		try{
		Cursor cursor = db.query(
				DB_TABLE_NAME_SC_CALCIATORI, null,
				null, null, null, null,null);
		c = SchedaCalciatore.fromCursorToVector(cursor);
		cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Visible cards of one server role (ruolo 0 for all) in random order; onlyTop keeps
	 * voto_beldarix strictly between 85 and 100, i.e. 86 to 99 for whole numbers. Returns the
	 * empty vector when nothing matches.
	 */
	public Vector<SchedaCalciatore> getTopCalciatori(int ruolo, boolean onlyTop)
			throws Exception {
		Vector<SchedaCalciatore> vc = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor c = db.query(
				DBManager.DB_TABLE_NAME_SC_CALCIATORI,
				new String[] { DBManager.DB_TABLE_PLAYER_ID, DBManager.DB_TABLE_PLAYER_VISIBILITY,
						DBManager.DB_TABLE_PLAYER_ID_RUOLO, DBManager.DB_TABLE_PLAYER_NAME,
						DBManager.DB_TABLE_PLAYER_NOME_CLUB, DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB,
						DBManager.DB_TABLE_PLAYER_PREFERENZA, DBManager.DB_TABLE_PLAYER_QUOTAZIONE,
						DBManager.DB_TABLE_PLAYER_IMG, DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX,
						DBManager.DB_TABLE_PLAYER_NEW },

				DB_TABLE_PLAYER_VISIBILITY + " = " + SchedaCalciatore.VISIBLE
						+ ((onlyTop) ? (" AND " + DB_TABLE_PLAYER_VOTO_BELDARIX + " > 85")
								: "")
								+ ((onlyTop) ? (" AND " + DB_TABLE_PLAYER_VOTO_BELDARIX + " < 100")
										: "")
										+ ((ruolo != 0) ? (" AND " + DB_TABLE_PLAYER_ID_RUOLO + " = " + ruolo) : ""), null, null,
								null,"RANDOM()");
		if (c.moveToNext()) {
			return SchedaCalciatore.fromCursorToVector(c);
		}
		return vc;
	}

	/**
	 * Only p_id is loaded; updateScCalciatori uses the result to tell new ids from stored ones.
	 */
	public Vector<SchedaCalciatore> getScCalciatoriIDs() throws Exception {

		Vector<SchedaCalciatore> dummy = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CALCIATORI,
				new String[] { DBManager.DB_TABLE_PLAYER_ID }, null, null, null, null, null);
		dummy = SchedaCalciatore.fromCursorToVectorID(cursor);
		cursor.close();
		return dummy;
	}

	/**
	 * All club columns are read, though only the ids are kept, for the new-or-updated test in
	 * updateScClubs.
	 */
	public Vector<SchedaClub> getScClubIDs() {
		Vector<SchedaClub> dummy = new Vector<SchedaClub>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CLUB, null, null, null, null,
				null, DBManager.DB_TABLE_TEAM_VOTO_BELDARIX + " DESC");
		dummy = SchedaClub.fromCursorToVectorID(cursor);
		cursor.close();
		Log.v("DBManager", "number of teams: " + dummy.size());
		return dummy;
	}

	/**
	 * Checks in order: a non-zero max offer from ft.getMaxOfferta(0, 0) at least prezzo, non-zero
	 * residual credits at least prezzo, and a free slot for the player's role; the first two
	 * failures return ECreditiInsuff, the third ERuoloNonDisponibile, so a team with 30 residual
	 * credits cannot pay 31. A player already in the league gives EAcquistoNonDisponibile.
	 */
	public DBCode acquistaCalciatore(Calciatore c,Squadra ft, int prezzo) {
		DBCode ret = DBCode.EUnknownError;
		if(!(ft.getMaxOfferta(0, 0)==0) && ft.getMaxOfferta(0, 0) >= prezzo){
			if(!(ft.getCreditiResidui() == 0)&& ft.getCreditiResidui() >= prezzo){
				if(ft.getRuoliRim(c.id_ruolo) > 0){
					SQLiteDatabase db;
					db = dbHelper.getReadableDatabase();
					//lo metto in squadra
					c.LcLegaID = ft.Lega.getID();
					c.LcSquadraID = ft.getID();
					c.prezzo = prezzo;

					boolean isTaken = false;
					Cursor line = db.query(DB_TABLE_NAME_FANTA_GIOCATORI,new String[] {DB_TABLE_FANTA_PLAYER_ID},DB_TABLE_FANTA_PLAYER_ID + " = " + c.nid_calciatore + " AND "+
							DB_TABLE_FANTA_PLAYER_LEAGUE + " = " + ft.Lega.getID(), null,null , null, null);
					if(line.moveToFirst())
						isTaken = true;
					line.close();

					if(!isTaken){
						// When the row is written, the counter that ruoloTableNames names for the
						// role grows by one, e.g. role 3 adds 1 to centrocampisti.
						long insertedID = db.replace(DB_TABLE_NAME_FANTA_GIOCATORI, null, c.toContentValues());
						if (insertedID != 0) {
							db.execSQL("UPDATE " + DBManager.DB_TABLE_NAME_FANTA_SQUADRE + " SET " + ruoloTableNames[c.id_ruolo] + " = " + ruoloTableNames[c.id_ruolo] + " + 1 " + " WHERE " + DBManager.DB_TABLE_FANTA_TEAM_ID + " = " + ft.getID());
							ret = DBCode.ESuccessfull;

						}
					}else
						ret = DBCode.EAcquistoNonDisponibile;
				}
				else ret = DBCode.ERuoloNonDisponibile;
			}else ret = DBCode.ECreditiInsuff;
		}else ret = DBCode.ECreditiInsuff;
		return ret;
	}


	/**
	 * Removes the player from league l and, only if a row was deleted, decrements the role counter
	 * of ft and adds credits - c.prezzo to its crediti_aggiuntivi: bought at 20 and sold for 25
	 * gives +5, sold for 15 gives -5. A player not in the league returns EUnknownError and changes
	 * nothing.
	 */
	public DBCode cediCalciatore(Calciatore c, Lega l, Squadra ft, int credits) {
		DBCode ret = DBCode.EUnknownError;
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();

		long delta = db.delete(
				DBManager.DB_TABLE_NAME_FANTA_GIOCATORI, DB_TABLE_FANTA_PLAYER_ID
				+ " = " + c.getId() + " AND " + DB_TABLE_FANTA_PLAYER_LEAGUE
				+ " = " + l.getID(), null);
		if (delta != 0) {
			db.execSQL("UPDATE " + DBManager.DB_TABLE_NAME_FANTA_SQUADRE + " SET " + ruoloTableNames[c.id_ruolo] + " = " + ruoloTableNames[c.id_ruolo] + " - 1, " + DBManager.DB_TABLE_FANTA_TEAM_ADD_CREDITS + " = " + DBManager.DB_TABLE_FANTA_TEAM_ADD_CREDITS + " + " + (credits - c.prezzo) + " WHERE " + DBManager.DB_TABLE_FANTA_TEAM_ID + " = " + ft.getID());
			ret = DBCode.ESuccessfull;
		}

		return ret;
	}

	/********************************************************************************************************************************************************************************************************************************************/
	/*			DB Tables Vector						*/
	/********************************************************************************************************************************************************************************************************************************************/
	private static final String DB_TABLE_NAME_FANTA_GIOCATORI = "fanta_giocatori";
	private static final String DB_TABLE_NAME_FANTA_SQUADRE = "fanta_squadre";
	private static final String DB_TABLE_NAME_FANTA_LEGHE = "fanta_lega";

	/********************************************************************************************************************************************************************************************************************************************/

	// Mercato
	public Vector<Calciatore> getFantaPlayersOfFantaTeam(long ftID) {
		// Joins cards with the fanta players of one team, sorted by fanta role and then voto
		// descending; the fanta columns come last through fanta_giocatori.*.
		String queryStatement = "";
		SQLiteDatabase db;
		Vector<Calciatore> calciatori = new Vector<Calciatore>();
		db = dbHelper.getReadableDatabase();
		queryStatement = "SELECT "
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_ID + ","
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_NAME + ","
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + ", "
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_NOME_CLUB + ", "
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB + ", "
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_QUOTAZIONE + ", "
				+ DBManager.DB_TABLE_NAME_SC_CALCIATORI + "." + DBManager.DB_TABLE_PLAYER_IMG + ", "
				+ DBManager.DB_TABLE_NAME_FANTA_GIOCATORI + ".*"+" " +
				" FROM " + DBManager.DB_TABLE_NAME_SC_CALCIATORI +
				" INNER JOIN " + DBManager.DB_TABLE_NAME_FANTA_GIOCATORI + " ON " + DBManager.DB_TABLE_PLAYER_ID + " = " + DBManager.DB_TABLE_FANTA_PLAYER_ID +
				" WHERE " + DBManager.DB_TABLE_FANTA_PLAYER_TEAM + " = " + ftID +
				" ORDER BY " + DBManager.DB_TABLE_FANTA_PLAYER_RUOLO + ", " + DBManager.DB_TABLE_PLAYER_VOTO_BELDARIX + " DESC";

		Cursor cursor = db.rawQuery(queryStatement, null);
		Log.v(logTag, queryStatement);
		calciatori = Calciatore.fromCursorToVector(cursor);
		cursor.close();
		return calciatori;
	}
	/**
	 * The aggregate without GROUP BY always yields one row; column 1 holds the sum of
	 * crediti_spesi for the team.
	 */
	public int getCreditiSpesiInTeam(long ftID) {
		int crediti = 0;
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		String queryStatement = "SELECT " +
				DBManager.DB_TABLE_FANTA_PLAYER_TEAM + ", " +
				"SUM("+DBManager.DB_TABLE_FANTA_PLAYER_CREDITI_SPESI+")" +
				" FROM " + DBManager.DB_TABLE_NAME_FANTA_GIOCATORI +
				" WHERE " + DBManager.DB_TABLE_FANTA_PLAYER_TEAM + " = " + ftID;
		Cursor cursor = db.rawQuery(queryStatement,null);

		if(cursor.moveToFirst()){
			crediti = cursor.getInt(1);
		}
		cursor.close();
		return crediti;
	}

	/**
	 * Counts players with a custom role; preferences are not counted here.
	 */
	public long countRuoliCustom() {
		long aggiornabili = 0;
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		aggiornabili = DatabaseUtils.queryNumEntries(db, DB_TABLE_NAME_SC_CALCIATORI, DB_TABLE_PLAYER_ID_RUOLO + " != " + DB_TABLE_PLAYER_CUSTOM_RUOLO);
		return aggiornabili;
	}

	/**
	 * Overwrites, rather than adds to, the team's additional credits; returns false when no team
	 * has that id.
	 */
	public boolean setAdditionalCreditsOfTeam(long fantaSquadraID,int additionalCredits) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBManager.DB_TABLE_FANTA_TEAM_ADD_CREDITS, additionalCredits);
		long newRowId = db.update(DBManager.DB_TABLE_NAME_FANTA_SQUADRE, values,
				DBManager.DB_TABLE_FANTA_TEAM_ID + " = ?", new String[]{String.valueOf(fantaSquadraID)});
		if (newRowId == 0)
			return false;
		return true;
	}
	/**
	 * replace inserts the league when its id is absent and otherwise replaces the row; returns the
	 * row id, or -1 when the call fails or throws.
	 */
	public long saveLcLega(LcLega lega){
		long insertedID = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		try{
			insertedID = db.replace(DBManager.DB_TABLE_NAME_FANTA_LEGHE, null, LcLega.toContentValues(lega));
		}catch(Exception e){
			e.printStackTrace();
		}
		return insertedID;
	}
	public Vector<LcLega> getLcLeghe(){
		Vector<LcLega> Leghe = new Vector<LcLega>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		try{
			Cursor cursor = db.query(
					DB_TABLE_NAME_FANTA_LEGHE, null,
					null, null, null, null,null);
			Leghe = LcLega.fromCursorToVector(cursor);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return Leghe;
	}
	/**
	 * Delegates to DBHelper.resetDB, which drops the file, recreates empty tables and sets every
	 * sync timestamp to -1.
	 */
	public void resetDB() {
		if(dbHelper!=null)
			dbHelper.resetDB();
	}
	/**
	 * Deletes players, then teams, then the league, so no child row is left pointing at a removed
	 * parent; returns true when at least one row was deleted.
	 */
	public boolean removeLcLega(LcLega l) {
		long leagueID = l.getID();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long stillToChange =0;
		//1 elimino tutti i giocatori
		stillToChange+= db.delete(DB_TABLE_NAME_FANTA_GIOCATORI, DB_TABLE_FANTA_PLAYER_LEAGUE
				+ " = " + leagueID, null);
		//2 elimino le squadre
		stillToChange+= db.delete(DB_TABLE_NAME_FANTA_SQUADRE, DB_TABLE_FANTA_TEAM_LEAGUE
				+ " = " + leagueID, null);
		//3 elimino la lega
		stillToChange+= db.delete(DB_TABLE_NAME_FANTA_LEGHE, DB_TABLE_FANTA_LEAGUE_ID
				+ " = " + leagueID, null);
		return (stillToChange != 0);
	}
	/**
	 * Deletes the team's players, then the team; the league's mia_squadra is left as it is.
	 */
	public boolean removeLcSquadra(Squadra squadra) {
		long fantaSquadraID = squadra.getID();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long stillToChange =0;
		//1 elimino tutti i giocatori
		stillToChange+= db.delete(DB_TABLE_NAME_FANTA_GIOCATORI, DB_TABLE_FANTA_PLAYER_TEAM
				+ " = " + fantaSquadraID, null);
		//2 elimino la squadra
		stillToChange+= db.delete(DB_TABLE_NAME_FANTA_SQUADRE, DB_TABLE_FANTA_TEAM_ID
				+ " = " + fantaSquadraID, null);
		return (stillToChange != 0);
	}
	/**
	 * Empties the three fanta tables in child-to-parent order; card and stats tables are kept.
	 */
	public void truncateLcTables() throws Exception {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.delete(DB_TABLE_NAME_FANTA_GIOCATORI, null, null);
		db.delete(DB_TABLE_NAME_FANTA_SQUADRE, null, null);
		db.delete(DB_TABLE_NAME_FANTA_LEGHE, null, null);
	}
	
	/**
	 * After a successful replace the team becomes the league's own team when isMyTeam is set or
	 * l.my_team_id is 0, so the first team saved in a league is picked by default. my_team_id is
	 * read from the passed LcLega, not from the database.
	 */
	public long saveLcSquadra(Squadra ft,LcLega l,boolean isMyTeam){
		long insertedID = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		insertedID = db.replace(DBManager.DB_TABLE_NAME_FANTA_SQUADRE, null, Squadra.toContentValues(ft));
		if(insertedID!=-1)
			if(l.my_team_id == 0 || isMyTeam){
				Log.v(logTag,ft.name + " (" + ft.ID_Squadra + ") isMyTeam");
				setMyTeamOfLcLega(l.getID(), insertedID);
			}
		return insertedID;
	}
	
	public boolean setMyTeamOfLcLega(long ltID,long ftID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		ContentValues values = new ContentValues();
		values.put(DBManager.DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID, ftID);

		int r = db.update(DBManager.DB_TABLE_NAME_FANTA_LEGHE, values,
				DBManager.DB_TABLE_FANTA_LEAGUE_ID + " = " + ltID, null);
		return (r != 0);
	}
	
	/**
	 * shouldHide true deletes the player's row in that league, bought or hidden, so
	 * fillAvailablePlayersOfLeague lists the player again in its VISIBLE view; false writes a row
	 * with fanta_squadra = NOT_VISIBLE, which that method lists under its hidden view. Returns
	 * false only when the call returned 0.
	 */
	public boolean setLcCalciatoreVisibility(int playerID, long lcLegaID,
			boolean shouldHide) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		long newRowId = -1;
		if(shouldHide){
			newRowId = db.delete(DBManager.DB_TABLE_NAME_FANTA_GIOCATORI, DBManager.DB_TABLE_FANTA_PLAYER_ID + " = " + playerID + " AND "+
					DBManager.DB_TABLE_FANTA_PLAYER_LEAGUE + " = " + lcLegaID,null);
		}else{
			ContentValues values = new ContentValues();
			values.put(DBManager.DB_TABLE_FANTA_PLAYER_ID, playerID);
			values.put(DBManager.DB_TABLE_FANTA_PLAYER_LEAGUE, lcLegaID);
			values.put(DBManager.DB_TABLE_FANTA_PLAYER_TEAM, SchedaCalciatore.NOT_VISIBLE);
			newRowId = db.replace(
					DBManager.DB_TABLE_NAME_FANTA_GIOCATORI, null, values);
		}
		if (newRowId == 0)
			return false;
		return true;
	}
	
	public Vector<Squadra> getLcSquadre(long LANome_id) throws Exception {
		return queryLcSquadre(false,LANome_id);
	}
	/**
	 * allLeagues keeps only each league's own team; LANome_id other than -1 keeps one league. The
	 * two public callers pass (false, id) or (flag, -1), so at most one WHERE is added. Without
	 * allLeagues the own team sorts first, then leagues by descending id and teams by name.
	 */
	private Vector<Squadra> queryLcSquadre(boolean allLeagues,long LANome_id) throws Exception{
		Vector<Squadra> Squadre = new Vector<Squadra>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String queryStatement = "SELECT " + DB_TABLE_NAME_FANTA_SQUADRE + ".*"
				+ ", " + DB_TABLE_NAME_FANTA_LEGHE+ "." + DB_TABLE_FANTA_LEAGUE_NAME + " AS " + DB_TABLE_FANTA_LEAGUE_NAME_ALIAS +  ", " + DB_TABLE_NAME_FANTA_LEGHE + ".*" + " FROM " + DB_TABLE_NAME_FANTA_SQUADRE 
				+ " LEFT JOIN " + DB_TABLE_NAME_FANTA_LEGHE + " ON "+ DB_TABLE_FANTA_TEAM_LEAGUE + " = " +  DB_TABLE_FANTA_LEAGUE_ID + " "
				+ ((allLeagues)?("WHERE " + DB_TABLE_FANTA_TEAM_ID + " = "+ DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID):(""))
				+ ((LANome_id != -1)?("WHERE " + DB_TABLE_FANTA_LEAGUE_ID + " = "+ LANome_id ):(""))
				+ " ORDER BY " + ((!allLeagues)?("(" + DBManager.DB_TABLE_FANTA_TEAM_ID + " = "+ DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID + ") DESC, "):(""))
				+ DB_TABLE_FANTA_LEAGUE_ID + " DESC, "
				+ DB_TABLE_FANTA_TEAM_NAME;

		Log.v(logTag, queryStatement);
		Cursor cursor = db.rawQuery(queryStatement, null);
		Squadre = Squadra.fromCursorToVector(cursor);
	
		Log.v(logTag,"SIZE " + Squadre.size());
		cursor.close();
		return Squadre;
	}
	/**
	 * Returns mia_squadra of the league, or -1 when the league does not exist.
	 */
	public long getMyTeamOfLcLega(long lcLegaID) {
		long fantaSquadraID = -1;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_FANTA_LEGHE, null, DB_TABLE_FANTA_LEAGUE_ID + " = " + lcLegaID, null, null,null, null);
		if(cursor.moveToFirst())
			fantaSquadraID = cursor.getLong(cursor.getColumnIndex(DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID));
		cursor.close();
		return fantaSquadraID;


	}
	/**
	 * An empty column array makes the query select all columns; the id is bound as an argument and
	 * LIMIT 1 keeps one row. Returns null for an unknown league.
	 */
	public MercatoLega getAstaLegaByID(long lcLegaID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_FANTA_LEGHE, new String[]{}, DB_TABLE_FANTA_LEAGUE_ID + " =?", new String[]{""+lcLegaID} , null, null, null, "1");
		MercatoLega a = null;
		if(cursor.moveToFirst()) 
			a = MercatoLega.fromCursor(cursor);
		cursor.close();
		return a;
	}

	/**
	 * Restores the server role of one player, undoing a custom role.
	 */
	public void resetPlayerRuolo(int nid_calciatore) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.execSQL("UPDATE " + DB_TABLE_NAME_SC_CALCIATORI + " SET " + DB_TABLE_PLAYER_CUSTOM_RUOLO + " = " + DB_TABLE_PLAYER_ID_RUOLO
				+ " WHERE " +DB_TABLE_PLAYER_ID + " = " + nid_calciatore);
	}
	/**
	 * Counts visible players flagged new or updated; hidden cards are left out, unlike
	 * getScClubToRead, which counts every flagged club.
	 */
	public int getScCalciatoreToRead() throws Exception {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(DB_TABLE_NAME_SC_CALCIATORI, null,
				DBManager.DB_TABLE_PLAYER_VISIBILITY + " = " + SchedaCalciatore.VISIBLE + " AND "
						+ DBManager.DB_TABLE_PLAYER_NEW + " != 0", null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	/**
	 * Same contract as updateVotiBeldarix: string values only, 1 on success, -1 on any exception,
	 * 0 for null.
	 */
	public int updateQuotazioni(final JSONObject quotazioni, ProgressInfo.ProgressTaskListener progressTaskListener) {
		int i=0;
		if (quotazioni != null) {
			try {
				if (quotazioni.length() != 0) {
					Iterator<?> ids = quotazioni.keys();
					while (ids.hasNext()) {
						String key = (String) ids.next();
						 String quotazione = (String) quotazioni.get(key);
						if (quotazione.length() != 0 && key.length() != 0) {
							setScCalciatoreQuotazione(Integer.parseInt(key), Integer.parseInt(quotazione));
							progressTaskListener.progress(new ProgressInfo(R.string.aggiornamento_quotazioni,((i * 100) / quotazioni.length())));
							i++;
						}
					}
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		return 0;
	}
	/**
	 * Passes league id -1, so no league filter; true keeps only each league's own team.
	 */
	public Vector<Squadra> getLcSquadre(boolean isMyTeamOnly) throws Exception {
		return queryLcSquadre(isMyTeamOnly,-1);
	}
	/**
	 * Outcome of a market operation; each constant carries the string resource id of its message,
	 * returned by getCode.
	 */
	public enum DBCode {
		EAcquistoNonDisponibile(R.string.acquisto_non_disponibile),
		ECreditiInsuff(R.string.crediti_insuff), 
		ERuoloNonDisponibile(R.string.ruolo_non_disp), 
		ESuccessfull(R.string.operazione_completata),
		EUnknownError(R.string.unknown_error);
		
		public int msg;
		DBCode(int msg){this.msg = msg;}
		public int getCode(){return msg;}

	}

	/**
	 * ids are joined unquoted into the IN list, so they have to be numeric strings. With isSorted
	 * the CASE maps each id to its 0-based position and p_id breaks ties, e.g. {"7", "3"} gives
	 * CASE p_id WHEN '7' THEN 0 WHEN '3' THEN 1 END, p_id. Only six columns are loaded.
	 */
	public Vector<SchedaCalciatore> getScCalciatoriByIds(String[] ids, boolean isSorted) throws Exception {

		Vector<SchedaCalciatore> c = new Vector<SchedaCalciatore>();
		SQLiteDatabase db;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		String sortingOrder = "";
		if (isSorted && ids.length > 0) {
			sortingOrder = "CASE " + DB_TABLE_PLAYER_ID;
			for (int i = 0; i < ids.length; i++) {
				sortingOrder += " WHEN " + "'" +ids[i] + "'" + " THEN " + i ;
			}
			sortingOrder += " END, " + DB_TABLE_PLAYER_ID;
		}
		cursor = db.query(
				DB_TABLE_NAME_SC_CALCIATORI,
				new String[] { DBManager.DB_TABLE_PLAYER_ID, DBManager.DB_TABLE_PLAYER_VISIBILITY,
						DBManager.DB_TABLE_PLAYER_CUSTOM_RUOLO, DBManager.DB_TABLE_PLAYER_NAME,
						DBManager.DB_TABLE_PLAYER_NOME_CLUB, DBManager.DB_TABLE_PLAYER_ID_SCHEDA_CLUB },
						DB_TABLE_PLAYER_ID + " IN ("+TextUtils.join(",", ids)+")", null, null, null,
						sortingOrder);
		c = SchedaCalciatore.fromCursorToVector(cursor);
		return c;
	}

	/**
	 * Inner helper for the single database file named Settings.DB_NAME; DB_PATH is its absolute
	 * path, used to test for, copy over and delete that file.
	 */
	public class DBHelper extends SQLiteOpenHelper {

		private String DB_PATH;
		/**
		 * progressDialog and progressListener are set by copyDB; copyAssetDb reports through
		 * progressListener, so it has to be set, by copyDB or setProgressListener, before a copy.
		 */
		private ProgressDialog progressDialog;
		private ProgressInfo.ProgressTaskListener progressListener;
		private Context context;

		public DBHelper(Context context) {
			super(context, Settings.DB_NAME, null, Settings.DB_VERSION);
			this.context = context;
			DB_PATH = context.getDatabasePath(Settings.DB_NAME).getPath();
		}

		/**
		 * Only the step from version 1 to 2 does work; any other version pair leaves schema and
		 * data unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			Log.v("DB", "onUpgrade " + oldVersion + " " + newVersion);
			
			// step 1: deleting the player (with id = 2594) for upgrade
			if(oldVersion == 1 && newVersion == 2){
				database.execSQL("UPDATE " + DB_TABLE_NAME_SC_CALCIATORI + " SET " + DBManager.DB_TABLE_PLAYER_VISIBILITY + " = 0 "
						+ " WHERE " + DBManager.DB_TABLE_PLAYER_ID + " = 2594");
				database.execSQL("DELETE FROM " + DB_TABLE_NAME_SC_CALCIATORI
						+ " WHERE " + DBManager.DB_TABLE_PLAYER_ID + " = 2594");
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			// will be called every time the db is opened
			super.onOpen(db);
			// With write-ahead logging off, no -wal or -shm files sit beside DB_PATH, so the file
			// that deleteDbFile removes and copyAssetDb writes holds the committed data by itself.
			db.disableWriteAheadLogging();
		}
		
		/**
		 * No tables are created here; buildDataBase creates or copies them before first use.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.v("DB", "onCreate()");
		}
		/**
		 * Acts only when the file is missing. In online mode, or when Build.DEVICE starts with the
		 * checked prefix, it creates empty tables and sets the five sync timestamps to -1;
		 * otherwise it opens the helper once so the file and folder exist, overwrites the file
		 * with the bundled asset, and closes so the next open reads the copy.
		 */
		public void buildDataBase() {
			Log.v(logTag,"Build called");
			if (dbFileExists() == false) {
				if(Settings.MODE_ONLINE == 1 || Build.DEVICE.startsWith("OnePlus2")){
					createTables(null);
					SharedPreferences.Editor editor = context
							.getSharedPreferences("app_prefs",
									Context.MODE_PRIVATE).edit();
					editor.putLong("tsGafSchede", -1);
					editor.putLong("tsStatisticheAnnoCur",
							-1);
					editor.putLong("tsStatisticheAnniPassati",
							-1);
					editor.putLong("tsQuotazioni",
							-1);
					editor.putLong("tsVf", -1);
					editor.apply();
				}else{
					this.getReadableDatabase();// create a new database
					copyDB();// copy database
					close();
				}
			}
		}
		/**
		 * Shows a non-cancelable horizontal progress dialog with its only button hidden during the
		 * copy, and runs the copy on the calling thread. On any failure it closes the helper,
		 * deletes the partial file and falls back to empty tables with -1 timestamps, the same
		 * state as the online branch of buildDataBase.
		 */
		public void copyDB() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("");
			progressDialog.setCancelable(false);
			progressDialog.setButton(Dialog.BUTTON_NEGATIVE,context.getString(R.string.close),(Message) null);

			progressListener = new ProgressInfo.ProgressTaskListener() {

				@Override
				public void progress(ProgressInfo progressInfo2) {
					progressDialog.setMessage(context.getString(progressInfo2.text));
					progressDialog.setProgress(progressInfo2.value);
				}
			};

			progressDialog.show();
			progressDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.GONE);
			try {
				copyAndMarkTimestamps();
			} catch (Exception e) {
				close();
				deleteDbFile();
				getWritableDatabase();// create a new database
				Log.v(logTag,"Copy error. Trying online update");
				createTables(null);
				SharedPreferences.Editor editor = context
						.getSharedPreferences("app_prefs",
								Context.MODE_PRIVATE).edit();
				editor.putLong("tsGafSchede", -1);
				editor.putLong("tsStatisticheAnnoCur",
						-1);
				editor.putLong("tsStatisticheAnniPassati",
						-1);
				editor.putLong("tsQuotazioni",
						-1);
				editor.putLong("tsVf", -1);
				editor.apply();

			}
			progressDialog.getButton(Dialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
			progressDialog.dismiss();
		}
		
		
		/**
		 * Creates all eight tables on dbIn, or on the helper's database when dbIn is null, then
		 * closes the helper in both cases, so the next getReadableDatabase reopens it.
		 */
		private void createTables(SQLiteDatabase dbIn) {
			SQLiteDatabase db = dbIn;
			// Made EMPTY Tables
			if(dbIn == null)
				db = getReadableDatabase();
			
			// p_id is an integer primary key and therefore the rowid; every upsert and update here
			// finds rows by it.
			db.execSQL("create table "
					+ DB_TABLE_NAME_SC_CALCIATORI
					+ " ("
					+ DB_TABLE_PLAYER_ID
					+ " integer primary key, "
					+ DB_TABLE_PLAYER_NAME
					+ " TEXT, "
					+ DB_TABLE_PLAYER_VOTO_BELDARIX
					+ " integer, "
					+ DB_TABLE_PLAYER_ID_RUOLO
					+ " integer, "
					+ DB_TABLE_PLAYER_SEGNI_PARTICOLARI
					+ " integer, "
					+ DB_TABLE_PLAYER_NEW
					+ " integer, "
					+ DB_TABLE_PLAYER_IMG
					+ " TEXT, "
					+ DB_TABLE_PLAYER_ID_SCHEDA_CLUB
					+ " integer, "
					+ DB_TABLE_PLAYER_NOME_CLUB
					+ " TEXT, "
					+ DB_TABLE_PLAYER_VISIBILITY
					+ " boolean, "
					+ DB_TABLE_PLAYER_QUOTAZIONE
					+ " integer, "
					+ DB_TABLE_PLAYER_TIMESTAMP
					+ " integer DEFAULT 0, "
					+ DB_TABLE_PLAYER_TIMESTAMP_SMART
					+ " integer DEFAULT 0, "
					+ DB_TABLE_PLAYER_CITAZIONE
					+ " TEXT, "
					+ DB_TABLE_PLAYER_TITOLARITA
					+ " TEXT, "
					+ DB_TABLE_PLAYER_BALLOTTAGGI
					+ " TEXT, "
					+ DB_TABLE_PLAYER_PROS
					+ " TEXT, "
					+ DB_TABLE_PLAYER_CONS
					+ " TEXT, "
					+ DB_TABLE_PLAYER_COUNTRY_ISO
					+ " TEXT, "
					+ DB_TABLE_PLAYER_BIRTHDAY
					+ " TEXT, "
					+ DB_TABLE_PLAYER_ALTEZZA
					+ " TEXT, "
					+ DB_TABLE_PLAYER_CONSIGLIO_ASTA
					+ " TEXT, "
					+ DB_TABLE_PLAYER_NEW_ACQUISTO
					+ " integer DEFAULT 0, "
					+ DB_TABLE_PLAYER_POS_MAIN_JO
					+ " TEXT, "
					+ DB_TABLE_PLAYER_POS_SECONDARY_JA
					+ " TEXT, "
					+ DB_TABLE_PLAYER_FLASH_JO
					+ " TEXT, "
					+ DB_TABLE_PLAYER_AGGIORNAMENTI_JA
					+ " TEXT, "				
					+ DB_TABLE_PLAYER_VIDEO_YT_JA
					+ " TEXT, "				
					+ DB_TABLE_PLAYER_CUSTOM_RUOLO
					+ " integer, " 
					+ DB_TABLE_PLAYER_PREFERENZA
					+ " integer, "
					+ DB_TABLE_PLAYER_NOTE
					+ " TEXT"
					+ " );");

			db.execSQL("create table "
					+ DB_TABLE_NAME_SC_CLUB
					+ " ("
					+ DB_TABLE_TEAM_ID
					+ " integer primary key, "
					+ DB_TABLE_TEAM_NAME
					+ " TEXT, "
					+ DB_TABLE_TEAM_VOTO_BELDARIX
					+ " integer, "
					+ DB_TABLE_TEAM_NEW
					+ " integer, "
					+ DB_TABLE_TEAM_IDSCHEMA
					+ " TEXT, "
					+ DB_TABLE_TEAM_SCHEMA
					+ " TEXT, "
					+ DB_TABLE_TEAM_ALLENATORE
					+ " TEXT, "
					+ DB_TABLE_TEAM_RIVELAZIONE_CLUB
					+ " TEXT, "
					+ DB_TABLE_TEAM_DELUSIONE_CLUB
					+ " TEXT, "
					+ DB_TABLE_TEAM_ACQUISTI
					+ " TEXT, "
					+ DB_TABLE_TEAM_CESSIONI
					+ " TEXT, "
					+ DB_TABLE_TEAM_CALCIPIAZZATI
					+ " TEXT, "
					+ DB_TABLE_TEAM_FLASH_JO
					+ " TEXT, "
					+ DB_TABLE_TEAM_AGGIORNAMENTI_JA
					+ " TEXT, "
					+ DB_TABLE_TEAM_TITOLARI_JA
					+ " TEXT, "
					+ DB_TABLE_TEAM_NIDRIGORISTI_JA
					+ " TEXT, "
					+ DB_TABLE_TEAM_TIMESTAMP
					+ " integer DEFAULT 0, "
					+ DB_TABLE_TEAM_TIMESTAMP_SMART
					+ " integer DEFAULT 0"
					+ ");");

			// The three stats tables share one schema; the primary key (id_player, anno, giornale)
			// is what makes replace in setPlayerStatsRemoteSingleDetail overwrite a giornale row
			// instead of adding a second one.
			db.execSQL("create table "
					+ DB_TABLE_NAME_STATS_CASA
					+ " ("
					+ DB_TABLE_STATS_ID_PLAYER
					+ " integer, "
					+ DB_TABLE_STATS_ANNO
					+ " integer, "
					+ DB_TABLE_STATS_PRESENZE
					+ " integer, "
					+ DB_TABLE_STATS_AMM
					+ " integer, "
					+ DB_TABLE_STATS_ESP
					+ " integer, "
					+ DB_TABLE_STATS_GOLFA
					+ " integer, "
					+ DB_TABLE_STATS_RIGFA
					+ " integer, "
					+ DB_TABLE_STATS_GOLTOT
					+ " integer, "
					+ DB_TABLE_STATS_GOLSU
					+ " integer, "
					+ DB_TABLE_STATS_RIGPA
					+ " integer, "
					+ DB_TABLE_STATS_POR_IMB
					+ " integer, "
					+ DB_TABLE_STATS_GIORNALE
					+ " integer, "
					+ DB_TABLE_STATS_G_ASS
					+ " integer, "
					+ DB_TABLE_STATS_G_MV
					+ " real, "
					+ DB_TABLE_STATS_G_FM
					+ " real, "
					+ " primary key (" + DB_TABLE_STATS_ID_PLAYER + ", " + DB_TABLE_STATS_ANNO + ", " + DB_TABLE_STATS_GIORNALE + ")"
					+ "" + "" + "); ");

			db.execSQL("create table "
					+ DB_TABLE_NAME_STATS_TRASFERTA
					+ " ("
					+ DB_TABLE_STATS_ID_PLAYER
					+ " integer, "
					+ DB_TABLE_STATS_ANNO
					+ " integer, "
					+ DB_TABLE_STATS_PRESENZE
					+ " integer, "
					+ DB_TABLE_STATS_AMM
					+ " integer, "
					+ DB_TABLE_STATS_ESP
					+ " integer, "
					+ DB_TABLE_STATS_GOLFA
					+ " integer, "
					+ DB_TABLE_STATS_RIGFA
					+ " integer, "
					+ DB_TABLE_STATS_GOLTOT
					+ " integer, "
					+ DB_TABLE_STATS_GOLSU
					+ " integer, "
					+ DB_TABLE_STATS_RIGPA
					+ " integer, "
					+ DB_TABLE_STATS_POR_IMB
					+ " integer, "
					+ DB_TABLE_STATS_GIORNALE
					+ " integer, "
					+ DB_TABLE_STATS_G_ASS
					+ " integer, "
					+ DB_TABLE_STATS_G_MV
					+ " real, "
					+ DB_TABLE_STATS_G_FM
					+ " real, "
					+ " primary key (" + DB_TABLE_STATS_ID_PLAYER + ", " + DB_TABLE_STATS_ANNO + ", " + DB_TABLE_STATS_GIORNALE + ")"
					+ "" + "" + "); ");

			db.execSQL("create table "
					+ DB_TABLE_NAME_STATS_CASATRASFERTA
					+ " ("
					+ DB_TABLE_STATS_ID_PLAYER
					+ " integer, "
					+ DB_TABLE_STATS_ANNO
					+ " integer, "
					+ DB_TABLE_STATS_PRESENZE
					+ " integer, "
					+ DB_TABLE_STATS_AMM
					+ " integer, "
					+ DB_TABLE_STATS_ESP
					+ " integer, "
					+ DB_TABLE_STATS_GOLFA
					+ " integer, "
					+ DB_TABLE_STATS_RIGFA
					+ " integer, "
					+ DB_TABLE_STATS_GOLTOT
					+ " integer, "
					+ DB_TABLE_STATS_GOLSU
					+ " integer, "
					+ DB_TABLE_STATS_RIGPA
					+ " integer, "
					+ DB_TABLE_STATS_POR_IMB
					+ " integer, "
					+ DB_TABLE_STATS_GIORNALE
					+ " integer, "
					+ DB_TABLE_STATS_G_ASS
					+ " integer, "
					+ DB_TABLE_STATS_G_MV
					+ " real, "
					+ DB_TABLE_STATS_G_FM
					+ " real, "
					+ " primary key (" + DB_TABLE_STATS_ID_PLAYER + ", " + DB_TABLE_STATS_ANNO + ", " + DB_TABLE_STATS_GIORNALE + ")"
					+ "" + "" + "); ");

			db.execSQL("create table "
					+ DB_TABLE_NAME_FANTA_LEGHE
					+ " ("
					+ DB_TABLE_FANTA_LEAGUE_ID
					+ " integer primary key autoincrement, "
					+ DB_TABLE_FANTA_LEAGUE_NAME
					+ " TEXT, "
					+ DB_TABLE_FANTA_LEAGUE_CREDITS
					+ " integer, "
					+ DB_TABLE_FANTA_LEAGUE_MIN_CREDITS
					+ " integer, "
					+ DB_TABLE_FANTA_LEAGUE_N_P
					+ " integer, "
					+ DB_TABLE_FANTA_LEAGUE_N_D
					+ " integer, "
					+ DB_TABLE_FANTA_LEAGUE_N_C
					+ " integer, "
					+ DB_TABLE_FANTA_LEAGUE_N_A
					+ " integer, "
					+ DB_TABLE_FANTA_LEAGUE_MY_TEAM_ID
					+ " long"
					+ "); ");

			// fanta_lega references the league row; removeLcLega deletes teams before their
			// league.
			db.execSQL("create table "
					+ DB_TABLE_NAME_FANTA_SQUADRE
					+ " ("
					+ DB_TABLE_FANTA_TEAM_ID
					+ " integer primary key autoincrement, "
					+ DB_TABLE_FANTA_TEAM_NAME
					+ " TEXT, "
					+ DB_TABLE_FANTA_TEAM_ADD_CREDITS
					+ " integer, "
					+ DB_TABLE_FANTA_TEAM_LEAGUE
					+ " integer, "
					+ DB_TABLE_FANTA_TEAM_P
					+ " integer, "
					+ DB_TABLE_FANTA_TEAM_D
					+ " integer, "
					+ DB_TABLE_FANTA_TEAM_C
					+ " integer, "
					+ DB_TABLE_FANTA_TEAM_A
					+ " integer, "
					+ "FOREIGN KEY ("
					+ DB_TABLE_FANTA_TEAM_LEAGUE
					+ ")"
					+ " REFERENCES "
					+ DB_TABLE_NAME_FANTA_LEGHE
					+ " ("
					+ DB_TABLE_FANTA_LEAGUE_ID
					+ ")"
					+ ");");

			// SQLite accepts table constraints without separating commas
			db.execSQL("create table "
					+ DB_TABLE_NAME_FANTA_GIOCATORI
					+ " ("
					+ DB_TABLE_FANTA_PLAYER_ID
					+ " integer, "
					+ DB_TABLE_FANTA_PLAYER_TEAM
					+ " integer, "
					+ DB_TABLE_FANTA_PLAYER_LEAGUE
					+ " integer, "
					+ DB_TABLE_FANTA_PLAYER_RUOLO
					+ " integer, "
					+ DB_TABLE_FANTA_PLAYER_CREDITI_SPESI
					+ " integer, "
					+ "primary key ("
					+ DB_TABLE_FANTA_PLAYER_ID
					+ ", "
					+ DB_TABLE_FANTA_PLAYER_LEAGUE
					+ "), "
					+ "FOREIGN KEY ("
					+ DB_TABLE_FANTA_PLAYER_ID
					+ ")"
					+ " REFERENCES "
					+ DB_TABLE_NAME_SC_CALCIATORI
					+ " ("
					+ DB_TABLE_PLAYER_ID
					+ ")"
					+ "FOREIGN KEY ("
					+ DB_TABLE_FANTA_PLAYER_TEAM
					+ ")"
					+ " REFERENCES "
					+ DB_TABLE_NAME_FANTA_SQUADRE
					+ " ("
					+ DB_TABLE_FANTA_TEAM_ID
					+ ")"
					+ "FOREIGN KEY ("
					+ DB_TABLE_FANTA_PLAYER_LEAGUE
					+ ")"
					+ " REFERENCES "
					+ DB_TABLE_NAME_FANTA_LEGHE
					+ " ("
					+ DB_TABLE_FANTA_LEAGUE_ID
					+ ")"
					+ ");");

			this.close();
		}

		/**
		 * Deletes only the main file at DB_PATH, and only when it exists.
		 */
		private void deleteDbFile() {
			if (dbFileExists()) {
				Log.v("DB","Deleting DB");
				new File(DB_PATH).delete();
			}
		}

		private boolean dbFileExists() {
			File dbFile = new File(DB_PATH);
			return dbFile.exists();
		}


		/**
		 * Copies the asset and then stores fixed values for the five sync timestamp keys, in place
		 * of the -1 written when tables start empty; an IOException reaches copyDB before any
		 * timestamp is stored.
		 */
		private void copyAndMarkTimestamps() throws IOException {
			copyAssetDb(); // copy the whole database
			SharedPreferences.Editor editor = context
					.getSharedPreferences("app_prefs",
							Context.MODE_PRIVATE).edit();
			editor.putLong("tsGafSchede", 1690577696L);
			editor.putLong("tsStatisticheAnnoCur",
					1685950112L);
			editor.putLong("tsStatisticheAnniPassati",
					1630491485L);
			editor.putLong("tsQuotazioni",
					1690542759L);
			editor.putLong("tsVf",
					1690577696L);
			editor.apply();
			Log.v("DB","Copia DB!");
		}

		/**
		 * available() serves as the total size for percentages while the asset is read in
		 * 1024-byte chunks; a 4096-byte asset reports 25, 50, 75 and 100, then the completion
		 * message at 100. The streams are closed after the loop.
		 */
		private void copyAssetDb() throws IOException {
			InputStream assetDBInputStream = context.getAssets().open(Settings.DB_NAME);

			// lenght of input stream - needed for progression
			int assetDBInputStreamLenght = assetDBInputStream.available();
			OutputStream localDBOutputStream = new FileOutputStream(DB_PATH);

			byte[] buffer = new byte[1024];
			int length;
			int offset = 0;
			while ((length = assetDBInputStream.read(buffer)) > 0) {
				localDBOutputStream.write(buffer, 0, length);
				offset += length;

				progressListener.progress(new ProgressInfo(
							R.string.inizializzazione_database, (offset * 100)
							/ assetDBInputStreamLenght));
			}

			progressListener.progress(new ProgressInfo(
					R.string.operazione_completata, 100));

			// close input and output streams
			localDBOutputStream.flush();
			localDBOutputStream.close();
			assetDBInputStream.close();

		}


		/**
		 * Replaces the listener that copyAssetDb reports to.
		 */
		public void setProgressListener(ProgressInfo.ProgressTaskListener progressListener) {
			this.progressListener = progressListener;

		}

		/**
		 * Closes the helper, deletes the file, recreates empty tables and sets the five sync
		 * timestamps to -1, the same recovery copyDB applies after a failed copy.
		 */
		public void resetDB() {
			close();
			deleteDbFile();
			Log.v(logTag,"Copy error. Trying online update");
			createTables(null);
			SharedPreferences.Editor editor = context
					.getSharedPreferences("app_prefs",
							Context.MODE_PRIVATE).edit();
			editor.putLong("tsGafSchede", -1);
			editor.putLong("tsStatisticheAnnoCur",
					-1);
			editor.putLong("tsStatisticheAnniPassati",
					-1);
			editor.putLong("tsQuotazioni",
					-1);
			editor.putLong("tsVf", -1);
			editor.apply();
		}
	}

}
