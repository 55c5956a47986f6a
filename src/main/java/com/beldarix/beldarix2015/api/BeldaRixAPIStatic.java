package com.beldarix.beldarix2015.api;

import androidx.core.util.Pair;

import org.json.JSONObject;

/**
 * Static wrappers over the endpoints that need no session: the app version check and the player
 * guide downloads. Each download sends the timestamps of the data the app already has, so the
 * server answers with what changed since then. Built like BeldaRixAPILeague.
 */
public class BeldaRixAPIStatic {
    private static final String BASE = "https://api.league-service.example/";

    public static APIResponse checkAppVersion(int versionCode, int platform) {
        return parse(APIClient.SendHttpGet(new CheckAppVersionURL("" + versionCode, "" + platform).buildUrl()));
    }

    public static APIResponse gafNumSchedeUpdates(long tsGafSchede, long tsStatisticheAnnoCur, long tsQuotazioni, long tsVf) {
        return parse(APIClient.SendHttpGet(new GafNumSchedeUpdatesURL(tsGafSchede, tsStatisticheAnnoCur, tsQuotazioni, tsVf).buildUrl()));
    }

    public static APIResponse gafAggiornaTutto(long tsGafSchede, long tsStatisticheAnnoCur, long tsStatisticheAnniPassati,
                                               long tsQuotazioni, long tsVf) {
        return parse(APIClient.SendHttpGet(new GafAggiornaTuttoURL(tsGafSchede, tsStatisticheAnnoCur, tsStatisticheAnniPassati,
                tsQuotazioni, tsVf).buildUrl()));
    }

    public static APIResponse gafQuotazioni(long tsQuotazioni) {
        return parse(APIClient.SendHttpGet(new GafURL("gaf_quotazioni.php", "tsQuotazioni", tsQuotazioni).buildUrl()));
    }

    public static APIResponse gafVotiBeldarix(long tsVf) {
        return parse(APIClient.SendHttpGet(new GafURL("gaf_voti_beldarix.php", "tsVf", tsVf).buildUrl()));
    }

    /** The calls LiveData, MainStatusData, ProbFormData and NewsData make. idGiornata 0 = current. */
    public static APIResponse getLive() {
        return parse(APIClient.SendHttpGet(new StaticURL("get_live.php").buildUrl()));
    }

    public static APIResponse getMainStatus(int idGiornata) {
        return parse(APIClient.SendHttpGet(new StaticURL("get_main_status.php").add("ID_Giornata", "" + idGiornata).buildUrl()));
    }

    public static APIResponse getProbabiliFormazioni() {
        return parse(APIClient.SendHttpGet(new StaticURL("get_probabili_formazioni.php").buildUrl()));
    }

    public static APIResponse getNews(String category, int offset) {
        return parse(APIClient.SendHttpGet(new StaticURL("get_news.php").add("category", category).add("offset", "" + offset).buildUrl()));
    }

    public static APIResponse getNewsItem(long id) {
        return parse(APIClient.SendHttpGet(new StaticURL("get_news_item.php").add("id", "" + id).buildUrl()));
    }

    private static APIResponse parse(JSONObject ret) {
        if (ret == null) {
            return null;
        }
        return APIResponse.parse(ret);
    }

    public static class CheckAppVersionURL extends APIUrl {
        public CheckAppVersionURL(String versionCode, String platform) {
            super(BASE + "check_app_version.php");
            params.add(new Pair<>("versionCode", versionCode));
            params.add(new Pair<>("platform", platform));
        }
    }

    public static class GafURL extends APIUrl {
        public GafURL(String endpoint, String tsName, long ts) {
            super(BASE + endpoint);
            params.add(new Pair<>(tsName, "" + ts));
        }
    }

    public static class GafNumSchedeUpdatesURL extends APIUrl {
        public GafNumSchedeUpdatesURL(long tsGafSchede, long tsStatisticheAnnoCur, long tsQuotazioni, long tsVf) {
            super(BASE + "gaf_num_schede_updates.php");
            params.add(new Pair<>("tsGafSchede", "" + tsGafSchede));
            params.add(new Pair<>("tsStatisticheAnnoCur", "" + tsStatisticheAnnoCur));
            params.add(new Pair<>("tsQuotazioni", "" + tsQuotazioni));
            params.add(new Pair<>("tsVf", "" + tsVf));
        }
    }

    public static class GafAggiornaTuttoURL extends APIUrl {
        public GafAggiornaTuttoURL(long tsGafSchede, long tsStatisticheAnnoCur, long tsStatisticheAnniPassati, long tsQuotazioni, long tsVf) {
            super(BASE + "gaf_aggiorna_tutto.php");
            params.add(new Pair<>("tsGafSchede", "" + tsGafSchede));
            params.add(new Pair<>("tsStatisticheAnnoCur", "" + tsStatisticheAnnoCur));
            params.add(new Pair<>("tsStatisticheAnniPassati", "" + tsStatisticheAnniPassati));
            params.add(new Pair<>("tsQuotazioni", "" + tsQuotazioni));
            params.add(new Pair<>("tsVf", "" + tsVf));
        }
    }

    public static class StaticURL extends APIUrl {
        public StaticURL(String endpoint) {
            super(BASE + endpoint);
        }

        StaticURL add(String key, String value) {
            params.add(new Pair<>(key, value));
            return this;
        }
    }
}
