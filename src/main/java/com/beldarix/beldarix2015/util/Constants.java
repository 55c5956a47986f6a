package com.beldarix.beldarix2015.util;

public class Constants {
    /** Role abbreviations indexed by role id: 1 portiere, 2 difensore, 3 centrocampista, 4 attaccante. */
    public static final String[] Ruoli_s = {"", "P", "D", "C", "A"};
}
