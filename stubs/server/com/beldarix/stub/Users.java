/*
 * Handles the account calls by request name against the db's "users" array, opening and closing
 * sessions through StubServer, and returns null for any name it doesn't handle. The formation and
 * league-export calls are passed to League. update_premium.php always fails. Login accepts only
 * the email type. Registration stores an empty password, which login refuses, so a user created
 * here can't log in with a password.
 */
package com.beldarix.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.beldarix.stub.StubServer.*;

/**
 * Part of the stand-in server (StubServer): the account calls (login, registration, profile,
 * one-time token, backup), the user's teams and the other BeldaRixAPIUser calls. Stand-in because
 * the app's real backend isn't served here.
 */
class Users {

    static Object route(Request r, JSONObject db) throws JSONException {
        JSONArray users = db.getJSONArray("users");
        switch (r.name) {
            case "login.php": {
                String type = r.body.optString("type", "email");
                if (!type.equals("email"))
                    return err("Accesso con " + type + " non disponibile: usa email e password");
                String email = r.body.optString("email").trim();
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getString("mail").equalsIgnoreCase(email) && u.optString("password").equals(r.body.optString("password")) && !u.optString("password").isEmpty())
                        return ok(sessionData(u, openSession(u.getInt("uid"))));
                }
                return err("Email o password non corretti");
            }
            case "check_username_mail.php": {
                JSONObject data = new JSONObject();
                String name = r.p("username"), mail = r.p("mail");
                boolean taken = false;
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getString("name").equalsIgnoreCase(name)) {
                        data.put("username", new JSONObject().put("msg", "Username già in uso"));
                        taken = true;
                    }
                    if (u.getString("mail").equalsIgnoreCase(mail)) {
                        data.put("mail", new JSONObject().put("msg", "Email già registrata"));
                        taken = true;
                    }
                }
                return env(taken ? 0 : 1, "", data);
            }
            case "register.php": {
                JSONObject reg = r.body.optJSONObject("user");
                if (reg == null) return err("Dati mancanti");
                int uid = 1;
                for (int i = 0; i < users.length(); i++) uid = Math.max(uid, users.getJSONObject(i).getInt("uid") + 1);
                JSONObject u = new JSONObject().put("uid", uid).put("password", "").put("picture", "@img:avatar_" + uid + ".png")
                        .put("inApps", new JSONObject());
                applyDetails(u, reg);
                users.put(u);
                return ok("Registrazione completata", sessionData(u, openSession(uid)));
            }
            case "logout.php":
                closeSession(r.q.get("sessid"));
                return ok(new JSONObject());
            case "get_user_details.php":
                return ok(sessionData(user(db, r.uid), r.q.get("sessid")));
            case "save_user_details.php": {
                JSONObject u = user(db, r.uid);
                JSONObject reg = r.body.optJSONObject("user");
                if (reg == null) return err("Dati mancanti");
                applyDetails(u, reg);
                return ok("Dati salvati", sessionData(u, r.q.get("sessid")));
            }
            case "get_ott.php":
                return ok(new JSONObject().put("ott", newOtt(r.uid)));
            case "backup.php":
                user(db, r.uid).put("backup", r.body.optJSONArray("calciatori") != null ? r.body.getJSONArray("calciatori") : new JSONArray());
                return ok("Backup salvato", new JSONObject());
            case "restore.php": {
                JSONArray b = user(db, r.uid).optJSONArray("backup");
                if (b == null) return err("Nessun backup trovato");
                return ok(new JSONObject().put("calciatori", b));
            }
            case "get_squadre_by_uid.php": {
                JSONObject lista = new JSONObject();
                JSONArray squadre = db.getJSONArray("squadre");
                for (int i = 0; i < squadre.length(); i++) {
                    JSONObject s = squadre.getJSONObject(i);
                    if (League.isOwner(s, r.uid) || League.isGestore(s, r.uid))
                        lista.put(String.valueOf(s.getLong("ID_Squadra")), League.squadraJSON(db, s));
                }
                return ok(new JSONObject().put("listaSquadre", lista).put("cacheExpiresAt", System.currentTimeMillis() / 1000 + 300));
            }
            case "get_users_nearby.php": {
                double lat = Double.parseDouble(r.p("lat")), lon = Double.parseDouble(r.p("lon"));
                double radius = Double.parseDouble(r.p("radius"));
                int offset = (int) r.l("offset");
                JSONArray out = new JSONArray();
                int k = 0;
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (u.getInt("uid") == r.uid || !u.has("lat")) continue;
                    if (km(lat, lon, u.getDouble("lat"), u.getDouble("lon")) > radius) continue;
                    if (k++ < offset || out.length() >= 20) continue;
                    out.put(new JSONObject().put("uid", u.getInt("uid")).put("name", u.getString("name")).put("pictureUrl", u.optString("picture")));
                }
                return ok(new JSONObject().put("users", out));
            }
            case "invia_formazione.php":
                return League.inviaFormazione(r, db);
            case "export_lega_client.php":
                return League.exportLega(r, db);
            case "update_premium.php":
                return err("Acquisti non disponibili");
        }
        return null;
    }

    static JSONObject user(JSONObject db, int uid) throws JSONException {
        return find(db.getJSONArray("users"), "uid", uid);
    }

    /** The shape register, login and user details answer with. */
    static JSONObject sessionData(JSONObject u, String sessid) throws JSONException {
        JSONObject user = new JSONObject();
        user.put("uid", u.getInt("uid"));
        user.put("name", u.getString("name"));
        user.put("mail", u.getString("mail"));
        user.put("picture", u.optString("picture"));
        for (String k : new String[]{"nome", "cognome", "sesso", "data_di_nascita", "club_del_cuore"})
            user.put(k, u.optString(k));
        long now = System.currentTimeMillis() / 1000;
        JSONObject session = new JSONObject().put("sessid", sessid).put("created", now).put("expired", now + 30L * 24 * 3600);
        return new JSONObject().put("user", user).put("session", session).put("inApps", u.optJSONObject("inApps") != null ? u.getJSONObject("inApps") : new JSONObject());
    }

    /** Copies the registration/profile form (UserSessRegData's keys) onto the user. */
    static void applyDetails(JSONObject u, JSONObject reg) throws JSONException {
        String[][] map = {{"user_name", "name"}, {"user_mail", "mail"}, {"user_firstname", "nome"}, {"user_lastname", "cognome"},
                {"user_gender", "sesso"}, {"user_birthday", "data_di_nascita"}, {"user_favclub", "club_del_cuore"}};
        for (String[] m : map)
            if (reg.has(m[0]) && !(reg.optString(m[0]).isEmpty() && (m[1].equals("name") || m[1].equals("mail"))))
                u.put(m[1], reg.optString(m[0]));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
