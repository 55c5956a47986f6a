/*
 * Holds the signed-in user's profile and session as public fields. Numbers start at zero and
 * strings start empty, so a fresh instance has no null fields. user_inapps starts as an empty set.
 */
package com.beldarix.beldarix2015.model;

import java.util.HashSet;
import java.util.Set;

public class UserSession {

    public int user_id = 0;
    public String user_name = "";
    public String user_mail = "";
    public String user_picture = "";
    public String user_firstname = "";
    public String user_lastname = "";
    public String user_gender = "";
    public String user_birthday = "";
    public String user_favclub = "";
    // purchases, encrypted with the user id (Utils.JSON.JSONObjectToEncryptedStringSet)
    public Set<String> user_inapps = new HashSet<>();

    public String sess_id = "";
    public long sess_created = 0;
    public long sess_expired = 0;
}
