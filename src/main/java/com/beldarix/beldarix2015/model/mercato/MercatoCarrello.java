package com.beldarix.beldarix2015.model.mercato;

import com.beldarix.beldarix2015.data.MercatoData;
import com.beldarix.beldarix2015.model.core.Calciatore;
import com.beldarix.beldarix2015.model.core.Squadra;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Vector;

/**
 * Purchases and sales queued for one league (IDLega) until the cart is saved. Each player keeps
 * the price of the move in prezzo; Crediti is the net credits the cart commits (purchases minus
 * sales).
 */
public class MercatoCarrello {

    public long IDLega;
    public Vector<Calciatore> Acquisti = new Vector<>();
    public Vector<Calciatore> Cessioni = new Vector<>();
    public int Crediti;

    public void clear() {
        Acquisti.clear();
        Cessioni.clear();
        Crediti = 0;
    }

    public int getAcquisti(int id_ruolo) {
        return count(Acquisti, id_ruolo);
    }

    public int getCessioni(int id_ruolo) {
        return count(Cessioni, id_ruolo);
    }

    private static int count(Vector<Calciatore> list, int id_ruolo) {
        int n = 0;
        for (Calciatore c : list) {
            if (c.id_ruolo == id_ruolo) n++;
        }
        return n;
    }

    /**
     * Queues a purchase. Returns 0 when added, 1 when the team can't afford the price (counting
     * the cart), 2 when the roster is full, 3 when the role is full, 4 when the player is already
     * in the cart.
     */
    public static int acquistaCalciatore(Calciatore calc, int prezzo, Squadra squadra, MercatoData data) {
        MercatoCarrello carrello = data.mCarrello;
        MercatoLega lega = data.mLega;
        if (carrello.Acquisti.contains(calc)) return 4;

        int nNetti = carrello.Acquisti.size() - carrello.Cessioni.size();
        if (!lega.unlimitedRoles()) {
            int organico = squadra.portieri + squadra.difensori + squadra.centrocampisti + squadra.attaccanti;
            if (organico + nNetti >= lega.total()) return 2;
            if (squadra.getRuoliRim(calc.id_ruolo) - carrello.getAcquisti(calc.id_ruolo) + carrello.getCessioni(calc.id_ruolo) <= 0) return 3;
        }
        if (prezzo > squadra.getMaxOfferta(nNetti, carrello.Crediti)) return 1;

        calc.prezzo = prezzo;
        carrello.Acquisti.add(calc);
        carrello.Crediti += prezzo;
        return 0;
    }

    /** Queues a sale. Returns 0 when added, 4 when the player is already in the cart. */
    public static int cediCalciatore(Calciatore calc, int prezzo, MercatoData data) {
        MercatoCarrello carrello = data.mCarrello;
        if (carrello.Cessioni.contains(calc)) return 4;

        calc.prezzo = prezzo;
        carrello.Cessioni.add(calc);
        carrello.Crediti -= prezzo;
        return 0;
    }

    /**
     * The moves of team idSquadra as get_gestione_movimenti's save expects them:
     * {"<ID_Squadra>": {"acquisti": {"<nid>": "<price>"}, "cessioni": {...}}}.
     */
    public JSONObject toJSON(long idSquadra) throws JSONException {
        JSONObject acquisti = new JSONObject();
        for (Calciatore c : Acquisti) {
            acquisti.put(c.getId() + "", c.prezzo + "");
        }
        JSONObject cessioni = new JSONObject();
        for (Calciatore c : Cessioni) {
            cessioni.put(c.getId() + "", c.prezzo + "");
        }
        JSONObject squadra = new JSONObject();
        squadra.put("acquisti", acquisti);
        squadra.put("cessioni", cessioni);
        JSONObject movimenti = new JSONObject();
        movimenti.put(idSquadra + "", squadra);
        return movimenti;
    }
}
