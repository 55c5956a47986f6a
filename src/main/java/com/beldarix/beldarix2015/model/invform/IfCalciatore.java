package com.beldarix.beldarix2015.model.invform;

import com.beldarix.beldarix2015.model.core.Calciatore;

/**
 * A slot of the lineup or roster screens: type 0 is an empty slot for role id_ruolo, type 1
 * holds a player. hashCode is the stable id of a row while it is dragged: the player id, or the
 * slot's own identity for an empty slot, which equals only itself.
 */
public class IfCalciatore extends Calciatore {

    public int type;

    public IfCalciatore(int type, int id_ruolo) {
        this.type = type;
        this.id_ruolo = id_ruolo;
    }

    public static IfCalciatore fromCalciatore(Calciatore c) {
        IfCalciatore ic = new IfCalciatore(1, c.id_ruolo);
        ic.nid_calciatore = c.nid_calciatore;
        ic.calciatore = c.calciatore;
        ic.id_club = c.id_club;
        ic.nome_club = c.nome_club;
        ic.quotazione = c.quotazione;
        ic.prezzo = c.prezzo;
        ic.img = c.img;
        return ic;
    }

    public Calciatore toCalciatore() {
        Calciatore c = new Calciatore(nid_calciatore);
        c.calciatore = calciatore;
        c.id_ruolo = id_ruolo;
        c.id_club = id_club;
        c.nome_club = nome_club;
        c.quotazione = quotazione;
        c.prezzo = prezzo;
        c.img = img;
        return c;
    }

    @Override
    public boolean equals(Object o) {
        if (type == 0 || (o instanceof IfCalciatore && ((IfCalciatore) o).type == 0)) return this == o;
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return type == 0 ? System.identityHashCode(this) : super.hashCode();
    }
}
