/*
 * Wraps each league-side request to the remote service in one static method that builds a URL
 * object, sends it through APIClient and parses the reply with APIResponse. Each method picks a
 * nested APIUrl subclass. Its constructor fixes the endpoint address and appends query pairs to
 * the inherited params list in a set order, usually uid and sessid first and then the ids the call
 * needs; buildUrl then turns the object into the request address. Write calls pass a caller-built
 * JSON body through SendHttpPost, and read calls use SendHttpGet with no body. In every method a
 * null reply from APIClient is returned as null without reaching APIResponse.parse, so callers
 * must check for null before using the result.
 */
package com.beldarix.beldarix2015.api;

import androidx.core.util.Pair;

import org.json.JSONObject;

/**
 * Holds no state of its own: every method is static and builds a fresh URL object per call, so the
 * calls need no setup and may be made in any order.
 */
public class BeldaRixAPILeague {
    /**
     * Posts reqBody with no session pair; offset is passed straight to GetLegheURL, which adds it
     * only when positive, so 0 sends the request with no offset parameter at all.
     */
    public static APIResponse getLeghe(int offset, JSONObject reqBody) {
        // The URL object is built and turned into a string inline; the null check below is what
        // keeps a missing reply from being handed to APIResponse.parse.
        JSONObject ret = APIClient.SendHttpPost((new GetLegheURL(offset).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse iscriviSquadraNuova(int uid, String sessid, JSONObject reqBody) {
        // Concatenating with an empty string gives uid in decimal form, so 42 becomes "42"; every
        // uid-based method below converts the same way because the URL constructors take strings.
        JSONObject ret = APIClient.SendHttpPost((new IscriviSquadraNuovaURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * Only uid and sessid reach the query string, so whatever identifies the team to remove has to
     * be inside reqBody.
     */
    public static APIResponse eliminaSquadra(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new PostEliminaSquadraURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse postSalvaMovimenti(int uid, String sessid, JSONObject reqBody) {
        // Sent by POST even though the URL class name starts with Get; the movements themselves
        // travel only in reqBody.
        JSONObject ret = APIClient.SendHttpPost((new GetSalvaMovimentiURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * The four trade calls from here to postAnnullaScambio share one shape: their URLs carry no
     * trade id, so any trade id and its details must be in reqBody.
     */
    public static APIResponse postCreaScambio(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new PostCreaScambioURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse postRifiutaScambio(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new PostRifiutaScambioURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse postAccettaScambio(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new PostAccettaScambioURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse postAnnullaScambio(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new PostAnnullaScambioURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * Plain GET with no body; squadraId goes into the query as ID_Squadra unchanged, even when it
     * is empty.
     */
    public static APIResponse getRose(int uid, String sessid, String squadraId) {
        JSONObject ret = APIClient.SendHttpGet((new GetRoseURL("" + uid, sessid, squadraId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * Same uid and sessid query as the other POSTs; the manager to remove is not in the URL, so it
     * must be in reqBody.
     */
    public static APIResponse eliminaGestore(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new PostEliminaGestoreURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * tipoScambio is sent under the query name status, not under its own name, and is not checked
     * for null or empty.
     */
    public static APIResponse getScambiSquadra(int uid, String sessid, String squadraId, String tipoScambio) {
        JSONObject ret = APIClient.SendHttpGet((new GetScambiSquadraURL("" + uid, sessid, squadraId, tipoScambio).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * League-scoped reads from here to getStatoCalcoloGiornate all send uid, sessid and ID_Lega
     * and differ only in the endpoint their URL class fixes.
     */
    public static APIResponse getScambiLega(int uid, String sessid, String leagueId) {
        JSONObject ret = APIClient.SendHttpGet((new GetScambiLegaURL("" + uid, sessid, leagueId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse getCompetizioniLega(int uid, String sessid, String leagueId) {
        JSONObject ret = APIClient.SendHttpGet((new GetCompetizioniLegaURL("" + uid, sessid, leagueId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse getChatLega(int uid, String sessid, String leagueId) {
        JSONObject ret = APIClient.SendHttpGet((new GetChatLegaURL("" + uid, sessid, leagueId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse getFGiornate(int uid, String sessid, String leagueId) {
        JSONObject ret = APIClient.SendHttpGet((new GetFGiornateURL("" + uid, sessid, leagueId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse getStatoCalcoloGiornate(int uid, String sessid, String leagueId) {
        JSONObject ret = APIClient.SendHttpGet((new GetStatoCalcoloGiornateURL("" + uid, sessid, leagueId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * squadraId and offset are optional here: GetFClassificaURL drops ID_Squadra when squadraId is
     * empty and drops offset when it is zero or negative, but squadraId must not be null because
     * its length is read.
     */
    public static APIResponse getFClassifica(int uid, String sessid, String leagueId, String competizioneId, String girone,
                                             String squadraId, int offset) {
        JSONObject ret = APIClient.SendHttpGet((new GetFClassificaURL("" + uid, sessid, leagueId, competizioneId, girone,
                squadraId, offset).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * giornataId and squadraId may each be empty and offset may be 0 to leave those parameters
     * out; neither string may be null, since both lengths are read.
     */
    public static APIResponse getFClassificaGiornata(int uid, String sessid, String leagueId, String giornataId,
                                                     String squadraId, int offset) {
        JSONObject ret = APIClient.SendHttpGet((new GetFClassificaGiornataURL("" + uid, sessid, leagueId, giornataId,
                squadraId, offset).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * ID_Lega and ID_Giornata are both always present in the query; the reply goes through the
     * same null check and parse as the reads.
     */
    public static APIResponse getAggiornaRisultati(int uid, String sessid, String leagueId, String giornataId) {
        JSONObject ret = APIClient.SendHttpGet((new AggiornaRisultatiURL("" + uid, sessid, leagueId, giornataId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * Team-scoped read keyed only by ID_Squadra alongside the session pair.
     */
    public static APIResponse getCalciatoriSquadra(int uid, String sessid, String squadraId) {
        JSONObject ret = APIClient.SendHttpGet((new GetCalciatoriSquadraURL("" + uid, sessid, squadraId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * competizioneId may be empty, in which case ID_Competizione is left out of the query; it may
     * not be null, because its length is checked.
     */
    public static APIResponse getInvioFormazione(int uid, String sessid, String squadraId, String competizioneId) {
        JSONObject ret = APIClient.SendHttpGet((new GetInvioFormazioneURL("" + uid, sessid, squadraId, competizioneId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * The URL holds only uid and sessid, so the uploaded content has to be carried inside reqBody.
     */
    public static APIResponse uploadStemma(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new UploadStemmaURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static APIResponse getGestioneMovimenti(int uid, String sessid, String squadraId) {
        JSONObject ret = APIClient.SendHttpGet((new GetGestioneMovimentiURL("" + uid, sessid, squadraId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * Chooses between a team-scoped and a league-scoped lineup request; only the id for the chosen
     * scope is used, so leagueId is ignored on the team path and squadraId on the league path.
     */
    public static APIResponse getFFormazioniInCampo(int uid, String sessid, String leagueId, String squadraId,
                                                    String competizioneId, String giornataId, String orderMode, boolean orderByTeam,
                                                    long tsLastChange) {
        APIUrl apiUrl;
        // Either condition sends the team path: orderMode "squadra" with orderByTeam false, or any
        // other orderMode with orderByTeam true. equals is case-sensitive, so "Squadra" with
        // orderByTeam false goes to the league path, and orderMode must not be null.
        if (orderMode.equals("squadra") || orderByTeam) {
            apiUrl = new GetFicSquadraURL("" + uid, sessid, squadraId, competizioneId, giornataId, tsLastChange);
        } else {
            // Reached only when orderMode is not exactly "squadra" and orderByTeam is false.
            apiUrl = new GetFicLegaURL("" + uid, sessid, leagueId, competizioneId, giornataId, tsLastChange);
        }
        // apiUrl is declared as the base type so one send, null check and parse sequence serves
        // both branches.
        JSONObject ret = APIClient.SendHttpGet(apiUrl.buildUrl());
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * The only call in this class with neither a body nor a session pair: nid and year are turned
     * into decimal strings and sent as nid and ID_Anno.
     */
    public static APIResponse getVotiAnnoCalciatore(int nid, int year) {
        JSONObject ret = APIClient.SendHttpGet((new GetVotiAnnoCalciatoreURL("" + nid, "" + year).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }


    /**
     * League-scoped GET with the same three parameters as the chat and matchday reads.
     */
    public static APIResponse getInvitoLega(int uid, String sessid, String leagueId) {
        JSONObject ret = APIClient.SendHttpGet((new GetInvitoLegaURL("" + uid, sessid, leagueId).buildUrl()));
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * Posts reqBody with the session pair; the URL class name begins in lowercase and has to be
     * written exactly so.
     */
    public static APIResponse saveMercatoDefault(int uid, String sessid, JSONObject reqBody) {
        JSONObject ret = APIClient.SendHttpPost((new saveMercatoDefaultURL("" + uid, sessid).buildUrl()), reqBody);
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    /**
     * With offset 0 or below nothing is added after the base address; offset 20 adds offset="20".
     */
    public static class GetLegheURL extends APIUrl {
        public GetLegheURL(int offset) {
            super("https://api.league-service.example/get_leghe.php");
            if (offset > 0)
                params.add(new Pair<>("offset", String.valueOf(offset)));
        }
    }

    public static class IscriviSquadraNuovaURL extends APIUrl {
        public IscriviSquadraNuovaURL(String uid, String sessid) {
            super("https://api.league-service.example/iscrivi_squadra_nuova.php");
            // Pairs are appended in the order written, so uid precedes sessid in the params list;
            // the same order holds in every session-based URL below.
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class PostEliminaSquadraURL extends APIUrl {
        public PostEliminaSquadraURL(String uid, String sessid) {
            super("https://api.league-service.example/elimina_squadra.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class GetSalvaMovimentiURL extends APIUrl {
        public GetSalvaMovimentiURL(String uid, String sessid) {
            super("https://api.league-service.example/acquisti_cessioni_squadra_salva.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class PostCreaScambioURL extends APIUrl {
        public PostCreaScambioURL(String uid, String sessid) {
            super("https://api.league-service.example/scambi_creaScambio.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class PostRifiutaScambioURL extends APIUrl {
        public PostRifiutaScambioURL(String uid, String sessid) {
            super("https://api.league-service.example/scambi_rifiutaScambio.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class PostAccettaScambioURL extends APIUrl {
        public PostAccettaScambioURL(String uid, String sessid) {
            super("https://api.league-service.example/scambi_accettaScambio.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class PostAnnullaScambioURL extends APIUrl {
        public PostAnnullaScambioURL(String uid, String sessid) {
            super("https://api.league-service.example/scambi_annullaScambio.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    /**
     * ID_Squadra is added unconditionally, unlike the optional team id in the standings URLs.
     */
    public static class GetRoseURL extends APIUrl {
        public GetRoseURL(String uid, String sessid, String squadraId) {
            super("https://api.league-service.example/get_rose.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
        }
    }

    public static class PostEliminaGestoreURL extends APIUrl {
        public PostEliminaGestoreURL(String uid, String sessid) {
            super("https://api.league-service.example/elimina_gestore.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class GetScambiSquadraURL extends APIUrl {
        public GetScambiSquadraURL(String uid, String sessid, String squadraId, String tipoScambio) {
            super("https://api.league-service.example/scambi_getScambiSquadra.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
            params.add(new Pair<>("status", tipoScambio));
        }
    }

    public static class GetScambiLegaURL extends APIUrl {
        public GetScambiLegaURL(String uid, String sessid, String leagueId) {
            super("https://api.league-service.example/scambi_getScambiLega.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
        }
    }

    public static class GetCompetizioniLegaURL extends APIUrl {
        public GetCompetizioniLegaURL(String uid, String sessid, String leagueId) {
            super("https://api.league-service.example/get_competizioni_lega2.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
        }
    }

    public static class GetChatLegaURL extends APIUrl {
        public GetChatLegaURL(String uid, String sessid, String leagueId) {
            super("https://api.league-service.example/get_chat.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
        }
    }

    public static class GetFGiornateURL extends APIUrl {
        public GetFGiornateURL(String uid, String sessid, String leagueId) {
            super("https://api.league-service.example/get_fgiornate.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
        }
    }

    public static class GetStatoCalcoloGiornateURL extends APIUrl {
        public GetStatoCalcoloGiornateURL(String uid, String sessid, String leagueId) {
            super("https://api.league-service.example/get_stato_calcolo_giornate.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
        }
    }

    /**
     * Girone is always appended, even when empty; only ID_Squadra and offset depend on their
     * values.
     */
    public static class GetFClassificaURL extends APIUrl {
        public GetFClassificaURL(String uid, String sessid, String leagueId, String competizioneId, String girone,
                          String squadraId, int offset) {
            super("https://api.league-service.example/get_fclassifica2.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
            params.add(new Pair<>("ID_Competizione", competizioneId));
            params.add(new Pair<>("Girone", girone));
            // An empty squadraId means no team parameter; a value such as "7" adds ID_Squadra="7".
            if (squadraId.length() > 0) {
                params.add(new Pair<>("ID_Squadra", squadraId));
            }
            // offset 0 omits the parameter, while offset 50 adds offset="50"; negative values are
            // treated like 0.
            if (offset > 0) {
                params.add(new Pair<>("offset", String.valueOf(offset)));
            }
        }
    }

    public static class GetFClassificaGiornataURL extends APIUrl {
        public GetFClassificaGiornataURL(String uid, String sessid, String leagueId, String giornataId, String squadraId,
                                  int offset) {
            super("https://api.league-service.example/get_fclassifica_giornata2.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
            // With giornataId and squadraId both empty and offset 0, only uid, sessid and ID_Lega
            // are sent.
            if (giornataId.length() > 0) {
                params.add(new Pair<>("ID_Giornata", giornataId));
            }
            if (squadraId.length() > 0) {
                params.add(new Pair<>("ID_Squadra", squadraId));
            }
            if (offset > 0) {
                params.add(new Pair<>("offset", String.valueOf(offset)));
            }
        }
    }

    public static class AggiornaRisultatiURL extends APIUrl {
        public AggiornaRisultatiURL(String uid, String sessid, String leagueId, String giornataId) {
            super("https://api.league-service.example/aggiorna_risultati.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
            params.add(new Pair<>("ID_Giornata", giornataId));
        }
    }

    public static class GetCalciatoriSquadraURL extends APIUrl {
        public GetCalciatoriSquadraURL(String uid, String sessid, String squadraId) {
            super("https://api.league-service.example/get_calciatori_squadra.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
        }
    }

    public static class GetInvioFormazioneURL extends APIUrl {
        public GetInvioFormazioneURL(String uid, String sessid, String squadraId, String competizioneId) {
            super("https://api.league-service.example/get_invio_formazione2.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
            // The competition id is the only optional pair here; the team id is always sent.
            if (competizioneId.length() > 0) {
                params.add(new Pair<>("ID_Competizione", competizioneId));
            }
        }
    }

    public static class UploadStemmaURL extends APIUrl {
        public UploadStemmaURL(String uid, String sessid) {
            super("https://api.league-service.example/upload_stemma.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class GetGestioneMovimentiURL extends APIUrl {
        public GetGestioneMovimentiURL(String uid, String sessid, String squadraId) {
            super("https://api.league-service.example/get_gestione_movimenti.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
        }
    }

    /**
     * Team-scoped counterpart of GetFicLegaURL: the competition, matchday and tsLastChange
     * handling are the same, with ID_Squadra in place of ID_Lega.
     */
    public static class GetFicSquadraURL extends APIUrl {
        public GetFicSquadraURL(String uid, String sessid, String squadraId, String competizioneId, String giornataId, long tsLastChange) {
            super("https://api.league-service.example/get_fic_squadra.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
            params.add(new Pair<>("ID_Competizione", competizioneId));
            params.add(new Pair<>("ID_Giornata", giornataId));
            // A tsLastChange of 0 or below leaves the parameter out entirely; any positive value
            // is sent as its decimal string, for example 1500 becomes "1500".
            if (tsLastChange > 0)
                params.add(new Pair<>("tsLastChange", String.valueOf(tsLastChange)));
        }
    }

    public static class GetFicLegaURL extends APIUrl {
        public GetFicLegaURL(String uid, String sessid, String leagueId, String competizioneId, String giornataId, long tsLastChange) {
            super("https://api.league-service.example/get_fic_lega.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
            params.add(new Pair<>("ID_Competizione", competizioneId));
            params.add(new Pair<>("ID_Giornata", giornataId));
            if (tsLastChange > 0)
                params.add(new Pair<>("tsLastChange", String.valueOf(tsLastChange)));
        }
    }

    /**
     * Builds a lineup request keyed by matchday and team with no competition or league id;
     * tsLastChange follows the same positive-only rule as the two lineup URLs above.
     */
    public static class GetFFormazioniSquadraGiornataURL extends APIUrl {
        public GetFFormazioniSquadraGiornataURL(String uid, String sessid, String giornataId, String squadraId, long tsLastChange) {
            super("https://api.league-service.example/get_formazioni_in_campo_squadra_giornata.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Giornata", giornataId));
            params.add(new Pair<>("ID_Squadra", squadraId));
            if (tsLastChange > 0)
                params.add(new Pair<>("tsLastChange", String.valueOf(tsLastChange)));
        }
    }

    /**
     * nid and ID_Anno are both added without any check, and no session pair is included.
     */
    public static class GetVotiAnnoCalciatoreURL extends APIUrl {
        public GetVotiAnnoCalciatoreURL(String nid, String annoID) {
            super("https://api.league-service.example/get_voti_anno_calciatore.php");
            params.add(new Pair<>("nid", nid));
            params.add(new Pair<>("ID_Anno", annoID));
        }
    }

    public static class GetInvitoLegaURL extends APIUrl {
        public GetInvitoLegaURL(String uid, String sessid, String leagueId) {
            super("https://api.league-service.example/get_invito_lega.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Lega", leagueId));
        }
    }

    public static class saveMercatoDefaultURL extends APIUrl {
        public saveMercatoDefaultURL(String uid, String sessid) {
            super("https://api.league-service.example/save_mercato_default.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }
}
