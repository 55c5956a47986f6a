/*
 * Collects the search options for existing leagues and turns them into the JSON body of get_leghe
 * and into an analytics event. The three flag options are two-bit masks that names turns into
 * arrays of names, and the team counts are a TreeSet, so they come out ascending and without
 * duplicates. clear turns every option off except cercaIn.
 */
package com.beldarix.beldarix2015.model.leghe;

import android.content.Context;

import com.beldarix.beldarix2015.service.Analytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.TreeSet;

// The search filter for existing leagues, sent as the body of get_leghe. Each set* call gets
// whether the option is currently on, and toggles it.
public class LegheFilter {

    /**
     * Each pair of values is a bit within its own mask, so the same 1 and 2 mean different things
     * in classicaContrario, tipoCompetizione and tipoMercato.
     */
    public static final int F_CLASSICA = 1;
    public static final int F_CONTRARIO = 2;
    public static final int F_COMP_A_SCONTRI = 1;
    public static final int F_COMP_A_FANTAPUNTI = 2;
    public static final int F_MERCATO_ASTA = 1;
    public static final int F_MERCATO_QUOTAZIONI = 2;

    // pubbliche, private or aPremi
    private String cercaIn = "";
    private String customText = "";
    // team counts 2..20, -1 for more than 20
    private final TreeSet<Integer> maxSquadre = new TreeSet<>();
    /**
     * A mask of 0 sends an empty array for that option.
     */
    private boolean soloIncomplete;
    private int classicaContrario;
    private int tipoCompetizione;
    private int tipoMercato;
    // 0: any
    private int giornataIniziale;

    public LegheFilter() {
    }

    // every option back to off; the kind of list searched stays
    public void clear() {
        customText = "";
        maxSquadre.clear();
        soloIncomplete = false;
        classicaContrario = 0;
        tipoCompetizione = 0;
        tipoMercato = 0;
        giornataIniziale = 0;
    }

    private static int toggle(int mask, int flag, boolean isSet) {
        // Mask 3, flag 1 and isSet true give 2; if isSet is wrong about the flag, the mask stays
        // as it was.
        return isSet ? (mask & ~flag) : (mask | flag);
    }

    public void setCercaIn(String cercaIn) {
        this.cercaIn = cercaIn;
    }

    public void setCustomText(String customText) {
        this.customText = customText;
    }

    public boolean isMaxSquadre(int n) {
        return maxSquadre.contains(n);
    }

    /**
     * Adding a count already chosen leaves the set unchanged, and removing one that is absent does
     * nothing.
     */
    public void setMaxSquadre(int n, boolean isSet) {
        if (isSet)
            maxSquadre.remove(n);
        else
            maxSquadre.add(n);
    }

    public boolean isSoloIncomplete() {
        return soloIncomplete;
    }

    public void setSoloIncomplete(boolean isSet) {
        // The option becomes the opposite of what the caller reports, so a wrong isSet stores that
        // same wrong value again.
        soloIncomplete = !isSet;
    }

    public boolean isClassicaContrario(int flag) {
        return (classicaContrario & flag) != 0;
    }

    public void setClassicaContrario(int flag, boolean isSet) {
        classicaContrario = toggle(classicaContrario, flag, isSet);
    }

    public boolean isTipoCompetizione(int flag) {
        return (tipoCompetizione & flag) != 0;
    }

    public void setTipoCompetizione(int flag, boolean isSet) {
        tipoCompetizione = toggle(tipoCompetizione, flag, isSet);
    }

    public boolean isTipoMercato(int flag) {
        return (tipoMercato & flag) != 0;
    }

    public void setTipoMercato(int flag, boolean isSet) {
        tipoMercato = toggle(tipoMercato, flag, isSet);
    }

    public int getGiornataIniziale() {
        return giornataIniziale;
    }

    public void setGiornataIniziale(int giornataIniziale) {
        this.giornataIniziale = giornataIniziale;
    }

    /**
     * Names come out in flag order: mask 3 gives ["CLASSICA","CONTRARIO"], mask 2 gives
     * ["CONTRARIO"], and mask 0 gives [].
     */
    private static JSONArray names(int mask, int flag1, String name1, int flag2, String name2) {
        JSONArray ja = new JSONArray();
        if ((mask & flag1) != 0) ja.put(name1);
        if ((mask & flag2) != 0) ja.put(name2);
        return ja;
    }

    public JSONObject toJSONObject(int userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("cercaIn", cercaIn);
            json.put("customText", customText);
            JSONArray ms = new JSONArray();
            // The TreeSet sorts the counts, so the choice {10, -1, 4} is sent as [-1,4,10].
            for (Integer n : maxSquadre) ms.put(n);
            json.put("maxSquadre", ms);
            json.put("soloIncomplete", soloIncomplete ? 1 : 0);
            json.put("classicaContrario", names(classicaContrario, F_CLASSICA, "CLASSICA", F_CONTRARIO, "CONTRARIO"));
            json.put("tipoCompetizione", names(tipoCompetizione, F_COMP_A_SCONTRI, "A_SCONTRI", F_COMP_A_FANTAPUNTI, "A_FANTAPUNTI"));
            json.put("tipoMercato", names(tipoMercato, F_MERCATO_ASTA, "ASTA", F_MERCATO_QUOTAZIONI, "QUOTAZIONI"));
            json.put("giornataIniziale", giornataIniziale);
        } catch (JSONException e) {
            // On failure, the object is still returned with the keys added before the exception.
            e.printStackTrace();
        }
        return json;
    }

    public Analytics.Event toEvent(Context context) {
        // Here the masks go as raw integers and the team counts as the set's text, e.g. "[4, 10]".
        return Analytics.Event.with(context).name("e_legheEsistentiFiltro")
                .param("cercaIn", cercaIn)
                .param("maxSquadre", maxSquadre.toString())
                .param("soloIncomplete", String.valueOf(soloIncomplete))
                .param("classicaContrario", String.valueOf(classicaContrario))
                .param("tipoCompetizione", String.valueOf(tipoCompetizione))
                .param("tipoMercato", String.valueOf(tipoMercato))
                .param("giornataIniziale", String.valueOf(giornataIniziale));
    }
}
