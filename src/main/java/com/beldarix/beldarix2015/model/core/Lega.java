package com.beldarix.beldarix2015.model.core;

import java.io.Serializable;

/**
 * A team's league. LgLega is an online league, LcLega a local one kept in the device DB, and
 * MercatoLega the market rules of either. getType() is 1 for an auction league and 2 for a
 * league priced by quotazioni.
 */
public class Lega implements Serializable {

    public long ID_Lega;
    public String nome;
    public int tipo = 1;

    public long getID() {
        return ID_Lega;
    }

    public int getType() {
        return tipo;
    }
}
