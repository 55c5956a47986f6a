package com.beldarix.beldarix2015.api;

import androidx.core.util.Pair;

import org.json.JSONObject;

/**
 * Static wrappers over the user endpoints, built like BeldaRixAPILeague: a nested APIUrl subclass
 * per endpoint, sent through APIClient, and the parsed APIResponse returned (null when the client
 * returns null).
 */
public class BeldaRixAPIUser {
    private static final String BASE = "https://api.league-service.example/";

    public static APIResponse getSquadreByUid(int uid, String sessid) {
        return parse(APIClient.SendHttpGet(new GetSquadreByUidURL("" + uid, sessid).buildUrl()));
    }

    /** No session yet: the pair is checked before the registration. */
    public static APIResponse checkUsernameAndMail(String username, String email) {
        return parse(APIClient.SendHttpGet(new CheckUsernameAndMailURL(username, email).buildUrl()));
    }

    public static APIResponse register(JSONObject reqBody) {
        return parse(APIClient.SendHttpPost(new RegisterURL().buildUrl(), reqBody));
    }

    public static APIResponse getUsersNearby(int uid, String sessid, double latitude, double longitude, int radius, int offset) {
        return parse(APIClient.SendHttpGet(new GetUsersNearbyURL("" + uid, sessid, "" + latitude, "" + longitude, "" + radius, "" + offset).buildUrl()));
    }

    /**
     * titolari and panchina are comma-separated player ids, capitani "captain,vice" or null when the
     * league has no captain bonus, competizioni the comma-separated competition ids and nascosta "1"
     * for a hidden lineup.
     */
    public static APIResponse inviaFormazione(int uid, String sessid, String squadraId, String titolari, String panchina,
                                              String capitani, String competizioni, String nascosta) {
        return parse(APIClient.SendHttpGet(new InviaFormazioneURL("" + uid, sessid, squadraId, titolari, panchina,
                capitani, competizioni, nascosta).buildUrl()));
    }

    public static APIResponse exportLegaClient(int uid, String sessid, JSONObject reqBody) {
        return parse(APIClient.SendHttpPost(new ExportLegaClientURL("" + uid, sessid).buildUrl(), reqBody));
    }

    public static APIResponse updatePremium(int uid, String sessid, String deviceUUID, JSONObject reqBody) {
        return parse(APIClient.SendHttpPost(new UpdatePremiumURL("" + uid, sessid, deviceUUID).buildUrl(), reqBody));
    }

    /**
     * The calls UserData makes: login (no session yet; the body carries the login type and its
     * credentials), logout, the profile, the one-time token for the web pages, and the backup of the
     * user's own player notes.
     */
    public static APIResponse login(JSONObject reqBody) {
        return parse(APIClient.SendHttpPost(new UserURL("login.php", null, null).buildUrl(), reqBody));
    }

    public static APIResponse logout(int uid, String sessid) {
        return parse(APIClient.SendHttpGet(new UserURL("logout.php", "" + uid, sessid).buildUrl()));
    }

    public static APIResponse getUserDetails(int uid, String sessid) {
        return parse(APIClient.SendHttpGet(new UserURL("get_user_details.php", "" + uid, sessid).buildUrl()));
    }

    public static APIResponse saveUserDetails(int uid, String sessid, JSONObject reqBody) {
        return parse(APIClient.SendHttpPost(new UserURL("save_user_details.php", "" + uid, sessid).buildUrl(), reqBody));
    }

    public static APIResponse getOTT(int uid, String sessid) {
        return parse(APIClient.SendHttpGet(new UserURL("get_ott.php", "" + uid, sessid).buildUrl()));
    }

    public static APIResponse backup(int uid, String sessid, JSONObject reqBody) {
        return parse(APIClient.SendHttpPost(new UserURL("backup.php", "" + uid, sessid).buildUrl(), reqBody));
    }

    public static APIResponse restore(int uid, String sessid) {
        return parse(APIClient.SendHttpGet(new UserURL("restore.php", "" + uid, sessid).buildUrl()));
    }

    private static APIResponse parse(JSONObject ret) {
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static class GetSquadreByUidURL extends APIUrl {
        public GetSquadreByUidURL(String uid, String sessid) {
            super(BASE + "get_squadre_by_uid.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class CheckUsernameAndMailURL extends APIUrl {
        public CheckUsernameAndMailURL(String username, String email) {
            super(BASE + "check_username_mail.php");
            params.add(new Pair<>("username", username));
            params.add(new Pair<>("mail", email));
        }
    }

    public static class RegisterURL extends APIUrl {
        public RegisterURL() {
            super(BASE + "register.php");
        }
    }

    public static class GetUsersNearbyURL extends APIUrl {
        public GetUsersNearbyURL(String uid, String sessid, String lat, String lon, String radius, String offset) {
            super(BASE + "get_users_nearby.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("lat", lat));
            params.add(new Pair<>("lon", lon));
            params.add(new Pair<>("radius", radius));
            if (!"0".equals(offset))
                params.add(new Pair<>("offset", offset));
        }
    }

    public static class InviaFormazioneURL extends APIUrl {
        public InviaFormazioneURL(String uid, String sessid, String squadraId, String titolari, String panchina,
                                  String capitani, String competizioni, String nascosta) {
            super(BASE + "invia_formazione.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("ID_Squadra", squadraId));
            params.add(new Pair<>("titolari", titolari));
            params.add(new Pair<>("panchina", panchina));
            if (capitani != null && capitani.length() > 0)
                params.add(new Pair<>("capitani", capitani));
            if (competizioni != null && competizioni.length() > 0)
                params.add(new Pair<>("competizioni", competizioni));
            params.add(new Pair<>("nascosta", nascosta));
        }
    }

    public static class ExportLegaClientURL extends APIUrl {
        public ExportLegaClientURL(String uid, String sessid) {
            super(BASE + "export_lega_client.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
        }
    }

    public static class UpdatePremiumURL extends APIUrl {
        public UpdatePremiumURL(String uid, String sessid, String deviceUUID) {
            super(BASE + "update_premium.php");
            params.add(new Pair<>("uid", uid));
            params.add(new Pair<>("sessid", sessid));
            params.add(new Pair<>("uuid", deviceUUID));
        }
    }

    public static class UserURL extends APIUrl {
        public UserURL(String endpoint, String uid, String sessid) {
            super(BASE + endpoint);
            if (uid != null) {
                params.add(new Pair<>("uid", uid));
                params.add(new Pair<>("sessid", sessid));
            }
        }
    }
}
