package com.beldarix.beldarix2015.util;

/** Build-time settings of the app. */
public class Settings {
    /** The player guide database. */
    public static final String DB_NAME = "beldarix2015.db";
    /** Version 2 drops player 2594 (DBManager.DBHelper.onUpgrade). */
    public static final int DB_VERSION = 2;
    /** 1: the database starts empty and the first update downloads everything (no bundled copy). */
    public static final int MODE_ONLINE = 1;
    /** The platform code sent with the app-version check and, as osCode, with the push device token. */
    public static final int PLATFORM = 1;
    /** The app's key at the consent SDK's hosts. */
    public static final String CMP_API_KEY = "beldarix2015";
    /** The in-app products, as IabData.SKU2InApp knows them. */
    public static final String[] SKU_LIST = {
            "com.beldarix.all_2021",
            "com.beldarix.noads_2023",
            "com.beldarix.gaf_2021",
            "com.beldarix.tshirt_pack_2020"
    };
}
