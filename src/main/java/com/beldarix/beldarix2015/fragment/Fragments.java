/*
 * Describes each menu entry of the app's league and settings screens: the data it shows, the rule
 * that gates it and the screen it opens. The nested Tag enum holds, per entry, a title, subtitle,
 * icon, label, permission and host tab, and some entries also carry a web path and a screen key.
 * isEnabled checks a tag's permission against the current Squadra, and isVisible applies a
 * separate per-tag rule; the Squadra may be null or local. getFragment turns a Tag into a
 * Fragment, or null, and the show helpers build one specific fragment each and hand it to
 * BeldaRixHome, mostly through showFragmentIn with a "leghe" or "settings" tab name. Fragments
 * itself keeps no state, and its methods are all static.
 */
package com.beldarix.beldarix2015.fragment;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.beldarix.beldarix2015.R;
import com.beldarix.beldarix2015.activity.BeldaRixHome;
import com.beldarix.beldarix2015.fragment.classifiche.FClassificaFragment;
import com.beldarix.beldarix2015.fragment.classifiche.FClassificaSquadraFragment;
import com.beldarix.beldarix2015.fragment.classifiche.FCompetizioniFragment;
import com.beldarix.beldarix2015.fragment.classifiche.FRosaFragment;
import com.beldarix.beldarix2015.fragment.formincampo.CalcoloRisultatiFragment;
import com.beldarix.beldarix2015.fragment.formincampo.FFormInCampoPagerFragment;
import com.beldarix.beldarix2015.fragment.formincampo.FFormInCampoWebFragment;
import com.beldarix.beldarix2015.fragment.formincampo.FGiornateFragment;
import com.beldarix.beldarix2015.fragment.home.HomeAreaMercatoFragment;
import com.beldarix.beldarix2015.fragment.home.HomeEditAliasFragment;
import com.beldarix.beldarix2015.fragment.home.HomeGestioneLegaFragment;
import com.beldarix.beldarix2015.fragment.home.HomeGestioneSquadraFragment;
import com.beldarix.beldarix2015.fragment.invform.InvFormFragment;
import com.beldarix.beldarix2015.fragment.leghe.LegheMainFragment;
import com.beldarix.beldarix2015.fragment.live.LiveMainFragment;
import com.beldarix.beldarix2015.fragment.mercato.MercatoMainFragment;
import com.beldarix.beldarix2015.fragment.news.NewsMainFragment;
import com.beldarix.beldarix2015.fragment.notifiche.NotificationFragment;
import com.beldarix.beldarix2015.fragment.notifiche.NotificationPrefsFragment;
import com.beldarix.beldarix2015.fragment.probform.ProbFormMainFragment;
import com.beldarix.beldarix2015.fragment.scambi.ScambiMainFragment;
import com.beldarix.beldarix2015.fragment.scambi.ScambiNewFragment;
import com.beldarix.beldarix2015.fragment.settings.SettingsFLeagueWebFragment;
import com.beldarix.beldarix2015.fragment.settings.SettingsMainFragment;
import com.beldarix.beldarix2015.fragment.user.UserAccountCreateAvatarFragment;
import com.beldarix.beldarix2015.fragment.user.UserAccountEditAdvancedFragment;
import com.beldarix.beldarix2015.fragment.user.UserMenuFragment;
import com.beldarix.beldarix2015.fragment.user.UserNearbyFragment;
import com.beldarix.beldarix2015.fragment.user.UserRegistrationCompleteFragment;
import com.beldarix.beldarix2015.fragment.user.UserRegistrationFragment;
import com.beldarix.beldarix2015.fragment.voti.VotiFragment;
import com.beldarix.beldarix2015.model.classifiche.LgCompetizione;
import com.beldarix.beldarix2015.model.classifiche.LgSquadraClassifica;
import com.beldarix.beldarix2015.model.core.Lega;
import com.beldarix.beldarix2015.model.core.LgLega;
import com.beldarix.beldarix2015.model.core.LgSquadra;
import com.beldarix.beldarix2015.model.core.Squadra;
import com.beldarix.beldarix2015.model.formincampo.LgFGiornata;
import com.beldarix.beldarix2015.model.formincampo.LgGiornata;
import com.beldarix.beldarix2015.util.Utils;

public class Fragments {

    /**
     * Permission levels stored in Tag.permission and read only by isEnabled. NO_PERM always
     * passes, PERM_LG_ONLY needs a non-null team that is not local, PERM_LC_ONLY needs a local
     * one, and PERM_ALL accepts any non-null team. Any other value makes isEnabled return false.
     */
    public static final int NO_PERM = 0;
    public static final int PERM_LG_ONLY = 1;
    public static final int PERM_LC_ONLY = 2;
    public static final int PERM_ALL = 3;

    /**
     * One constant per menu entry, and the argument count picks the constructor. Four-argument
     * entries get no subtitle, label, url or screen. Five-argument entries add a subtitle, and
     * six-argument ones also a label. Seven-argument entries add a url path and a screen key, and
     * eight-argument ones add a label to those. values() returns the constants in this declaration
     * order.
     */
    public enum Tag {

        PROB_FORM(R.string.prob_form, R.drawable.icong_pf, NO_PERM, "leghe"),
        VOTI_LIVE(R.string.live, R.drawable.icong_live, NO_PERM, "leghe"),
        VOTI_UFFICIALI(R.string.voti_ufficiali, R.drawable.icong_voti_ufficiali, NO_PERM, "leghe"),
        FORM_IN_CAMPO(R.string.form_in_campo, R.drawable.icon_campo, PERM_LG_ONLY, "leghe"),
        AREA_MERCATO(R.string.area_mercato, R.string.area_mercato_desc, R.drawable.icon_switch, NO_PERM, "leghe"),
        /**
         * GIOCHI passes a raw resource id as its icon rather than a drawable, so code that reads
         * icon receives whatever resource type the entry supplied.
         */
        GIOCHI(R.string.giochi, R.raw.game_controller, NO_PERM, "leghe"),
        GAZZETTA(R.string.fantacampionato, R.drawable.logo_gazzetta_fantacampionato, NO_PERM, "leghe"),
        CORRIEREFUN(R.string.fantapronostici, R.drawable.corrierefun_logo_square, NO_PERM, "leghe"),
        INVIO_FORM(R.string.invio_form, R.drawable.icon_menu_ball, NO_PERM, "leghe"),
        FANTABALLOTTAGGI(R.string.fantaballottaggi, R.drawable.icon_fantaballottaggi_verde, NO_PERM, "leghe"),
        CHAT_LEGA(R.string.chat_lega, R.string.chat_lega_desc, R.drawable.icon_chat, PERM_LG_ONLY, "leghe"),
        CLASSIFICHE(R.string.classifiche_e_competizioni, R.drawable.icon_coppa, NO_PERM, "leghe"),
        /**
         * A 0 resource id means "none". Android never assigns 0 to a real resource, so SVINCOLATI
         * has no subtitle and PROMO has no title or icon.
         */
        SVINCOLATI(R.string.svincolati, 0, R.drawable.icon_svincolati, PERM_ALL, "leghe"),
        ROSE(R.string.rose, 0, R.drawable.icon_rose, PERM_ALL, "leghe"),
        /**
         * url holds a server path without a host. getFragment returns null for this entry, so url
         * and screen are the only data it carries for opening it.
         */
        SQUADRE_PARTECIPANTI(R.string.squadre, 0, R.drawable.icon_man, PERM_LG_ONLY, "leghe", "/fantacalcio/squadre-lega", "s_squadrePartecipanti"),
        GESTIONE_LEGA(R.string.gestione_lega, R.string.gestione_lega_desc, R.drawable.icon_settings, NO_PERM, "leghe", LBL_ORANGE),
        NEWS(R.string.news, R.drawable.icon_regole_lega, NO_PERM, "leghe"),
        /**
         * The url is null here: the eight-argument form is used to attach a screen key and the
         * LBL_EXCLUSIVE label without a path.
         */
        ASTA_LIVE(R.string.asta_live, R.string.asta_live_desc, R.drawable.icon_asta_live, PERM_LG_ONLY, "leghe", null, "s_astaLive", LBL_EXCLUSIVE),
        /**
         * ASTA_AUTOMATICA and BUSTA_CHIUSA have different paths but share the screen key
         * "s_bustaChiusa".
         */
        ASTA_AUTOMATICA(R.string.asta_automatica, R.string.asta_automatica_desc, R.drawable.icon_asta_automatica, PERM_LG_ONLY, "leghe", "/fantacalcio/asta-automatica/sessions", "s_bustaChiusa", LBL_NEW),
        BUSTA_CHIUSA(R.string.busta_chiusa, R.string.busta_chiusa_desc, R.drawable.icon_busta_chiusa, PERM_LG_ONLY, "leghe", "/fantacalcio/busta-chiusa/sessions", "s_bustaChiusa", LBL_NEW),
        MERCATO_SVINCOLATI_ASTA(R.string.svincolati_asta, R.string.svincolati_asta_desc, R.drawable.icon_acquisti_cessioni, PERM_ALL, "leghe"),
        SCAMBI(R.string.scambi, R.string.scambi_desc, R.drawable.icon_scambi, PERM_LG_ONLY, "leghe"),
        TRASFERIMENTI(R.string.trasferimenti, 0, R.drawable.icon_details, PERM_LG_ONLY, "leghe", "/fantacalcio/acquisti-dettagli", "s_dettagliTrasferimenti"),
        MERCATO_SVINCOLATI_QUOTAZIONE(R.string.svincolati_quot, R.string.svincolati_quot_desc, R.drawable.icon_acquisti_cessioni, PERM_ALL, "leghe"),
        AREA_MERCATO_ADMIN(R.string.area_mercato_admin, R.drawable.icon_mercato, NO_PERM, "leghe"),
        /**
         * IMPOSTAZIONI_MERCATO_ADMIN and IMPOSTAZIONI_MERCATO further down share title and url.
         * They differ in subtitle, in the "|dashMercato" suffix of the screen key and in label.
         */
        IMPOSTAZIONI_MERCATO_ADMIN(R.string.impostazioni_mercato, R.string.impostazioni_mercato_admin_desc, R.drawable.icon_impostazioni_mercato, PERM_LG_ONLY, "leghe", "/fantacalcio/impostazioni-mercato", "s_impostazioniMercato"),
        MODIFICA_RUOLI(R.string.modifica_ruoli, R.string.modifica_ruoli_desc, R.drawable.icon_modifica_ruoli, PERM_LG_ONLY, "leghe", "/fantacalcio/modifica-ruoli", "s_editRuoli"),
        CESSIONI_PREASTA(R.string.cessioni_tutte, R.string.cessioni_tutte_desc, R.drawable.icon_cessioni_tutte, PERM_LG_ONLY, "leghe", "/fantacalcio/cessioni-lega", "s_cessioniLega"),
        CREDITI_EXTRA(R.string.crediti_extra, R.string.crediti_extra_desc, R.drawable.icon_crediti_extra, PERM_LG_ONLY, "leghe", "/fantacalcio/lega/gestione/crediti-extra", "s_editCreditiExtra"),
        MODIFICA_ACQUISTI(R.string.modifica_acquisti, R.string.modifica_acquisti_desc, R.drawable.icon_modifica_num_acquisti, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/nacquisti", "s_editAcquisti"),
        SCHIERABILITA_CALCIATORI(R.string.schierabilita_calciatori, R.string.schierabilita_calciatori_desc, R.drawable.icon_giornate_calciatori, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/acquisti", "s_editGiornateCalciatori"),
        /**
         * Some screen keys hold a second token after "|". CALCOLA_RIS and RICALCOLA_RISULTATI
         * point to the same url and differ only in that token ("dashMenu" against "dashGestione"),
         * besides their display data.
         */
        CALCOLA_RIS(R.string.calcola_parziali_finali, R.string.calcola_ris_desc, R.drawable.icon_calcolatrice_acida, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/risultati", "s_ricalcolaRisultati|dashMenu"),
        PROMO(0, 0, 0, "leghe"),

        AGGIUNGI_GESTORE(R.string.aggiungi_gestore, 0, R.drawable.gaf_home_icon_aggiungi_gestore, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-squadra-aggiungi-gestore", "s_editCogestore"),
        GESTIONE_SQUADRA(R.string.gestione_squadra, R.string.gestione_squadra_desc, R.drawable.icon_pencil_white, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-squadra", "s_gestioneSquadra"),
        ROSA(R.string.rosa, R.string.rosa_desc, R.drawable.icon_rose, PERM_ALL, "leghe"),

        /**
         * GUIDA is the only entry whose tab is not "leghe", and it reuses its title resource as
         * its subtitle.
         */
        GUIDA(R.string.guida, R.string.guida, R.drawable.inapp_guida, NO_PERM, "guida"),

        INVITA_ALLA_LEGA(R.string.invita_alla_lega, R.drawable.icon_add_user, PERM_LG_ONLY, "leghe"),
        AGGIUNGI_LEGA(R.string.nuova_lega, R.string.nuova_lega_desc, R.drawable.icon_nuova_lega, PERM_ALL, "leghe"),
        INFO_GENERALI_LEGA(R.string.info_generali, R.string.info_generali_desc, R.drawable.icon_info_green, PERM_LG_ONLY, "leghe", "/fantacalcio/info-generali-lega", "s_infoLega"),
        REGISTRO_LEGA(R.string.registro_eventi, R.string.registro_di_lega_desc, R.drawable.icon_list, PERM_LG_ONLY, "leghe", "/fantacalcio/registro-lega", "s_registroLega"),
        REGOLE_LEGA(R.string.info_e_regole, R.string.info_e_regole_desc, R.drawable.icon_design, PERM_LG_ONLY, "leghe", "/fantacalcio/lega/regolamento", "s_regoleLega|dashGestione", LBL_IMPORTANT),

        IMPOSTAZIONI_MERCATO(R.string.impostazioni_mercato, R.string.impostazioni_mercato_desc, R.drawable.icon_impostazioni_mercato, PERM_LG_ONLY, "leghe", "/fantacalcio/impostazioni-mercato", "s_impostazioniMercato|dashMercato", LBL_IMPORTANT),

        RICALCOLA_RISULTATI(R.string.pannello_calcolo, R.string.pannello_calcolo_desc, R.drawable.icon_calcolatrice_green, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/risultati", "s_ricalcolaRisultati|dashGestione"),
        MODIFICA_FORMAZIONI_INVIATE(R.string.modifica_formazioni_inviate, R.string.modifica_formazioni_inviate_desc, R.drawable.icon_calcolatrice_maglia, PERM_LG_ONLY, "leghe", "/fantacalcio/reinvio-formazione", "s_editFormazioni|dashGestione"),
        CORREGGI_FANTAPUNTI(R.string.correggi_fantapunti, R.string.correggi_fantapunti_desc, R.drawable.icon_calcolatrice_pencil, PERM_LG_ONLY, "leghe", "/fantacalcio/risultati/correzioni", "s_editFantapunti|dashGestione"),
        FORZA_USO_6_POLITICI(R.string.forza_uso_6_politici, R.string.forza_uso_6_politici_desc, R.drawable.icon_calcolatrice_6_politico, PERM_LG_ONLY, "leghe", "/fantacalcio/risultati/forza-voti-politici/id-giornata", "s_forza6Politici|dashGestione"),
        GIORNATE_COMPETIZIONI(R.string.giornate_competizioni, R.string.giornate_competizioni_desc, R.drawable.icon_giornate_competizioni, PERM_LG_ONLY, "leghe", "/fantacalcio/struttura-competizioni", "s_giornateCompetizioni|dashGestione"),

        MODIFICA_CLASSIFICHE(R.string.modifica_classifiche, R.string.modifica_classifiche_desc, R.drawable.icon_podio, PERM_LG_ONLY, "leghe", "/fantacalcio/lega/gestione/modifica-classifica", "s_editClassifiche"),
        MODIFICA_CALENDARI(R.string.modifica_calendari, R.string.modifica_calendari_desc, R.drawable.icon_vs, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/calendario-smart2", "s_editCalendari"),
        MODIFICA_ACCOPPIAMENTI_COPPA(R.string.modifica_accoppiamenti, R.string.modifica_accoppiamenti_desc, R.drawable.icon_accoppiamenti, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/calendario2", "s_editAccoppiamenti"),
        MODIFICA_COMPOSIZIONE_GIRONI(R.string.modifica_composizione_gironi, R.string.modifica_composizione_gironi_desc, R.drawable.icon_gironi, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/partecipanti-competizione2", "s_editGironi"),

        /**
         * With NO_PERM, isEnabled accepts CHAT_LEGA_ADMIN even with a null team, but isVisible
         * still hides it unless the team is non-null and not local. Its screen key is an empty
         * string, not null.
         */
        CHAT_LEGA_ADMIN(R.string.chat_lega_admin, R.string.chat_lega_desc, R.drawable.icon_chat, NO_PERM, "leghe", "/fantacalcio/gestione-lega/chat", "", LBL_NEW),
        IMPORTA_SQUADRE_ROSE(R.string.importa_squadre_rose_gestori, R.string.importa_squadre_rose_gestori_desc, R.drawable.icon_importa_squadre, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/importa-squadre-e-rose", "s_importaSquadreRose"),
        APRI_VERSIONE_WEB(R.string.versione_web, R.string.versione_web_desc, R.drawable.icon_web, PERM_LG_ONLY, "leghe"),

        ELIMINA_SQUADRE_GESTORI(R.string.elimina_squadre_gestori, R.string.elimina_squadre_gestori_desc, R.drawable.icon_elimina_squadre, PERM_LG_ONLY, "leghe", "/fantacalcio/elimina", "s_eliminaSquadreGestori", LBL_WARNING),

        ELIMINA_LEGA(R.string.elimina_lega, R.string.elimina_lega_desc, R.drawable.icon_cestino, PERM_LG_ONLY, "leghe", "/fantacalcio/lega/elimina", "s_eliminaLega", LBL_WARNING),
        /**
         * ABBANDONA_SQUADRA and ELIMINA_SQUADRA use the six-argument form, so they have a red
         * label but leave url and screen null.
         */
        ABBANDONA_SQUADRA(R.string.abbandona_squadra, R.string.abbandona_squadra_desc, R.drawable.icon_elimina_gestore_white, PERM_LG_ONLY, "leghe", LBL_RED),
        ELIMINA_SQUADRA(R.string.elimina_squadra, R.string.elimina_squadra_desc, R.drawable.icon_elimina_squadra_white, PERM_LG_ONLY, "leghe", LBL_RED),
        MODIFICHE_ADMIN(R.string.modifiche_admin, R.string.modifiche_admin_desc, R.drawable.icon_pencil_white, PERM_LG_ONLY, "leghe", "/fantacalcio/gestione-lega/modifiche-extra", "s_modificheAdmin", LBL_IMPORTANT),
        ;

        /**
         * The fields are public and not final. Each enum constant is a single instance for the
         * whole process, so an assignment anywhere changes that entry for every reader.
         */
        public int title;
        public int subtitle;
        public int icon;
        /**
         * Holds one of the LBL_ values declared below, from LBL_NONE (0) to LBL_ORANGE (6).
         */
        public int label; //0 = none 1 = new 2 = important
        public int permission;
        public String tab;
        public String url;
        public String screen;

        /**
         * subtitle is not assigned, so it stays at the int default 0 and the entry has no
         * subtitle.
         */
        Tag(int title, int icon, int permission, String tab) {
            this.title = title;
            this.icon = icon;
            this.label = 0;
            this.permission = permission;
            this.tab = tab;
            this.url = null;
            this.screen = null;
        }

        Tag(int title, int subtitle, int icon, int permission, String tab, int label) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.label = label;
            this.permission = permission;
            this.tab = tab;
            this.url = null;
            this.screen = null;
        }

        /**
         * url is not assigned here and keeps the field default null, the same result as the
         * explicit nulls in the other short constructors.
         */
        Tag(int title, int subtitle, int icon, int permission, String tab) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.label = 0;
            this.permission = permission;
            this.tab = tab;
            this.screen = null;
        }

        Tag(int title, int subtitle, int icon, int permission, String tab, String url, String screen) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.label = 0;
            this.permission = permission;
            this.tab = tab;
            this.url = url;
            this.screen = screen;
        }

        Tag(int title, int subtitle, int icon, int permission, String tab, String url, String screen, int label) {
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
            this.label = label;
            this.permission = permission;
            this.tab = tab;
            this.url = url;
            this.screen = screen;
        }

        /**
         * Returns the constant's identifier, e.g. "ROSA", so string conversion gives a fixed key
         * rather than any resource text.
         */
        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * Values for Tag.label. These are compile-time constants, so the enum constant list above can
     * use them even though they are declared later in the class.
     */
    public static final int LBL_NONE = 0;
    public static final int LBL_NEW = 1;
    public static final int LBL_IMPORTANT = 2;
    public static final int LBL_WARNING = 3;
    public static final int LBL_EXCLUSIVE = 4;
    public static final int LBL_RED = 5;
    public static final int LBL_ORANGE = 6;

    /**
     * Builds the fragment for a tag, or returns null. Many cases set null explicitly, and any tag
     * with no case (NEWS, GUIDA, PROMO, most admin entries) leaves the switch with null as well,
     * so callers must check the result. squadra may be null only for PROB_FORM, VOTI_LIVE,
     * VOTI_UFFICIALI, AGGIUNGI_LEGA and the null-returning cases, since every other case
     * dereferences it. activity is used only by SCAMBI, to show its popup.
     */
    public static Fragment getFragment(Activity activity, Tag tag, Squadra squadra) {

        Fragment fragment = null;

        switch (tag) {
            /* Prob Form */
            case PROB_FORM:
                fragment = ProbFormMainFragment.create();
                break;
            /* Voti Live */
            case VOTI_LIVE:
                fragment = LiveMainFragment.create();
                break;
            /* Voti Ufficiali */
            case VOTI_UFFICIALI:
                fragment = VotiFragment.create();
                break;
            /* Area Mercato */
            case AREA_MERCATO:
                // A local team opens MercatoMainFragment directly. Any other team opens the market
                // home screen, keyed by its league's ID and type.
                fragment = squadra.isLocal() ? MercatoMainFragment.create(squadra, 0, false) : HomeAreaMercatoFragment.create(squadra.Lega.getID(), squadra.Lega.getType());
                break;
            /* Gestione Lega */
            case GESTIONE_LEGA:
                // The same local/online split as AREA_MERCATO: a local team goes to
                // SettingsMainFragment, and an online one to the league management home with only
                // the league ID.
                fragment = squadra.isLocal() ? SettingsMainFragment.create(squadra) : HomeGestioneLegaFragment.create(squadra.Lega.getID());
                break;
            /* Squadre Partecipanti */
            case SQUADRE_PARTECIPANTI:
                // Null-returning cases like this one make the caller get no fragment even though
                // the tag is valid.
                fragment = null;
                break;
            /* Form in Campo */
            case FORM_IN_CAMPO:
                // The league-side screens take an LgSquadra, so the plain Squadra is converted
                // first with LgSquadra.fromSquadra.
                fragment = FGiornateFragment.create(LgSquadra.fromSquadra(squadra));
                break;
            /* Classifiche e Competizioni */
            case CLASSIFICHE:
                fragment = FCompetizioniFragment.create(LgSquadra.fromSquadra(squadra));
                break;
            /* Asta Live */
            case ASTA_LIVE:
                fragment = null;
                break;
            /* Invita alla Lega */
            case INVITA_ALLA_LEGA:
                fragment = null;
                break;
            /* Nuova Lega */
            case AGGIUNGI_LEGA:
                fragment = LegheMainFragment.create("dashHome");
                break;
            /* Elimina Squadre Gestori */
            case ELIMINA_SQUADRE_GESTORI:
                fragment = null;
                break;
            /* Asta Automatica */
            case ASTA_AUTOMATICA:
                fragment = null;
                break;
            /* Busta Chiusa */
            case BUSTA_CHIUSA:
                fragment = null;
                break;
            /* Giochi */
            case GIOCHI:
                fragment = null;
                break;
            /* Chat Lega */
            case CHAT_LEGA:
                fragment = null;
                break;
            /* Gestione Squadra */
            case GESTIONE_SQUADRA:
                // GESTIONE_SQUADRA shares SettingsMainFragment with GESTIONE_LEGA for local teams,
                // but for online teams it passes the whole Squadra instead of a league ID.
                fragment = squadra.isLocal() ? SettingsMainFragment.create(squadra) : HomeGestioneSquadraFragment.create(squadra);
                break;
            /* Scambi */
            case SCAMBI:
                // The cast requires the converted team's league to be an LgLega, or a
                // ClassCastException ends the call. Only tipoAcquisti == 1 builds the trades
                // screen. Any other value, e.g. 0, shows the "trades not available" popup and
                // leaves fragment null, so the caller receives null after the dialog is already on
                // screen.
                LgLega Lega = (LgLega) LgSquadra.fromSquadra(squadra).Lega;
                if (Lega.tipoAcquisti == 1)
                    fragment = ScambiMainFragment.create(squadra);
                else
                    Dialogs.Popup.getDialog(activity, activity.getString(R.string.scambi_non_disponibili)).show();
                break;
            /* Fantacampionato */
            case GAZZETTA:
                fragment = null;
                break;
            /* Corriere Fantapronostici */
            case CORRIEREFUN:
                fragment = null;
                break;
            /* Invio Form */
            case INVIO_FORM:
                fragment = InvFormFragment.create(squadra);
                break;
            /* Fantaballottaggi */
            case FANTABALLOTTAGGI:
                fragment = null;
                break;
            /* Acquisti / Cessioni */
            case MERCATO_SVINCOLATI_ASTA:
                // MERCATO_SVINCOLATI_ASTA, MERCATO_SVINCOLATI_QUOTAZIONE and SVINCOLATI all open
                // the same MercatoMainFragment with 0 as the second argument. ROSA and ROSE below
                // pass 1 instead.
                fragment = MercatoMainFragment.create(squadra, 0, false);
                break;
            /* Trasferimenti */
            case TRASFERIMENTI:
                fragment = null;
                break;
            /* Svincolati Quot */
            case MERCATO_SVINCOLATI_QUOTAZIONE:
                fragment = MercatoMainFragment.create(squadra, 0, false);
                break;
            /* Svincolati */
            case SVINCOLATI:
                fragment = MercatoMainFragment.create(squadra, 0, false);
                break;
            /* Rosa / Rose */
            case ROSA:
            // ROSA falls through to ROSE, so both tags produce the same fragment.
            case ROSE:
                fragment = MercatoMainFragment.create(squadra, 1, false);
                break;
            /* Area Mercato Admin */
            case AREA_MERCATO_ADMIN:
                fragment = null;
                break;
            /* Impostazioni Mercato Admin */
            case IMPOSTAZIONI_MERCATO_ADMIN:
                fragment = null;
                break;
            /* Modifica Ruoli */
            case MODIFICA_RUOLI:
                fragment = null;
                break;
            /* Cessioni Lega */
            case CESSIONI_PREASTA:
                fragment = null;
                break;
            /* Crediti Extra */
            case CREDITI_EXTRA:
                fragment = null;
                break;
            /* Modifica Num. Acquisti */
            case MODIFICA_ACQUISTI:
                fragment = null;
                break;
            /* Schierabilità Calciatori */
            case SCHIERABILITA_CALCIATORI:
                fragment = null;
                break;
            /* Calcola Parziali / Risultati Finali */
            case CALCOLA_RIS:
                fragment = null;
                break;
        }

        return fragment;
    }

    /**
     * Each show helper builds one fragment and passes it to BeldaRixHome.showFragmentIn with a tab
     * name. League screens use "leghe", account and notification screens use "settings".
     */
    public static void showNewsFragment(BeldaRixHome home) {
        home.showFragmentIn(NewsMainFragment.create(), "leghe");
    }

    public static void showLegheFragment(BeldaRixHome home, String arg) {
        home.showFragmentIn(LegheMainFragment.create(arg), "leghe");
    }

    public static void showFFormInCampoWebFragment(BeldaRixHome home, FFormInCampoWebFragment.Type type, LgSquadra Squadra, LgFGiornata FGiornata) {
        home.showFragmentIn(FFormInCampoWebFragment.create(Squadra, FGiornata, type), "leghe");
    }

    /**
     * Opens the match pager for a matchday within a given competition. The overload below takes an
     * LgFGiornata instead, and FFormInCampoPagerFragment.create is overloaded the same way.
     */
    public static void showFFormInCampoPagerFragment(BeldaRixHome home, LgSquadra Squadra, LgGiornata Giornata, final LgCompetizione Competizione) {
        home.showFragmentIn(FFormInCampoPagerFragment.create(Squadra, Giornata, Competizione), "leghe");
    }

    public static void showFFormInCampoPagerFragment(BeldaRixHome home, LgSquadra Squadra, LgFGiornata FGiornata) {
        home.showFragmentIn(FFormInCampoPagerFragment.create(Squadra, FGiornata), "leghe");
    }

    public static void showFClassificaFragment(BeldaRixHome home, LgSquadra Squadra, LgCompetizione Competizione) {
        home.showFragmentIn(FClassificaFragment.create(Squadra, Competizione), "leghe");
    }

    /**
     * The same FClassificaFragment.create is used as in showFClassificaFragment, but called with a
     * matchday instead of a competition, which selects its other overload.
     */
    public static void showFClassificaGiornataFragment(BeldaRixHome home, LgSquadra Squadra, LgGiornata Giornata) {
        home.showFragmentIn(FClassificaFragment.create(Squadra, Giornata), "leghe");
    }

    public static void showFRosaFragment(BeldaRixHome home, LgSquadraClassifica Squadra) {
        home.showFragmentIn(FRosaFragment.create(Squadra), "leghe");
    }

    public static void showFClassificaSquadraFragment(BeldaRixHome home, LgSquadraClassifica Squadra, String sLgCompetizione) {
        home.showFragmentIn(FClassificaSquadraFragment.create(Squadra, sLgCompetizione), "leghe");
    }

    /**
     * Takes only a numeric league ID rather than a team, so this screen can be opened without any
     * Squadra object.
     */
    public static void showFSettingsLegaFragment(BeldaRixHome home, long IDLegaFVoti) {
        home.showFragmentIn(SettingsFLeagueWebFragment.create(IDLegaFVoti), "leghe");
    }

    public static void showScambiNewFragment(BeldaRixHome home, Squadra Squadra) {
        home.showFragmentIn(ScambiNewFragment.create(Squadra), "leghe");
    }

    /**
     * Chooses between the native results calculator and the web form. The native screen is used
     * only when the league has at most 20 teams and forceWebView is false. Example: maxSquadre 20
     * with forceWebView false opens CalcoloRisultatiFragment for vLega.ID_Lega. maxSquadre 21, or
     * any size with forceWebView true, opens FFormInCampoWebFragment in RICALCOLA_RIS mode for the
     * converted team and FGiornata.
     */
    public static void showCalcoloRisFragment(BeldaRixHome home, Squadra Squadra, LgFGiornata FGiornata, boolean forceWebView) {
        Lega vLega = Squadra.Lega;
        // The cast requires Squadra.Lega to be an LgLega. A local league of another type would
        // throw here before anything is shown.
        boolean isApp = ((LgLega) vLega).maxSquadre <= 20 && !forceWebView;
        home.showFragmentIn(isApp ? CalcoloRisultatiFragment.create(vLega.ID_Lega) : FFormInCampoWebFragment.create(LgSquadra.fromSquadra(Squadra), FGiornata, FFormInCampoWebFragment.Type.RICALCOLA_RIS), "leghe");
    }

    /**
     * Account editing and registration share UserRegistrationFragment. ViewMode EDIT or NEW and
     * the string argument set which flow it runs.
     */
    public static void showUserAccountEditFragment(BeldaRixHome home) {
        home.showFragmentIn(UserRegistrationFragment.create(UserRegistrationFragment.ViewMode.EDIT, "editAccount"), "settings");
    }

    public static void showUserAccountEditAdvancedFragment(BeldaRixHome home) {
        home.showFragmentIn(UserAccountEditAdvancedFragment.create(), "settings");
    }

    public static void showUserAccountRegistrationFragment(BeldaRixHome home) {
        home.showFragmentIn(UserRegistrationFragment.create(UserRegistrationFragment.ViewMode.NEW, "register"), "settings");
    }

    /**
     * Shown as a dialog through the support FragmentManager instead of in a tab.
     * setCancelable(false) stops back presses and outside taps from dismissing it, so the dialog
     * must close itself. The tag string lets the FragmentManager find this instance later.
     */
    public static void showUserAccountCompleteFragment(BeldaRixHome home) {
        DialogFragment dialogFragment = UserRegistrationCompleteFragment.create();
        dialogFragment.setCancelable(false);
        dialogFragment.show(home.getSupportFragmentManager(), "user_account_complete_fragment");
    }

    public static void showUserAccountCreateAvatarFragment(BeldaRixHome home) {
        home.showFragmentIn(UserAccountCreateAvatarFragment.create(), "settings");
    }

    public static void showDashboardEditSquadraFragment(BeldaRixHome home, Squadra Squadra) {
        home.showFragmentIn(HomeEditAliasFragment.create(Squadra), "leghe");
    }

    public static void showUserAccountFragment(BeldaRixHome home) {
        home.showFragmentIn(UserMenuFragment.create(), "settings");
    }

    /**
     * Unlike the other helpers, this one calls showFragment without a tab name, and it keys the
     * preferences screen by a league given as a string.
     */
    public static void showNotificationPrefsFragment(BeldaRixHome home, String sLgLega) {
        home.showFragment(NotificationPrefsFragment.create(sLgLega));
    }

    public static void showNotificationFragment(BeldaRixHome home) {
        home.showFragmentIn(NotificationFragment.create(), "settings");
    }

    public static void showFantapazzistiNeiParaggi(BeldaRixHome home) {
        home.showFragmentIn(UserNearbyFragment.create(), "settings");
    }

    /**
     * Checks only tag.permission against the team. Example: FORM_IN_CAMPO (PERM_LG_ONLY) is
     * enabled for a non-null online team, but disabled for a local team or a null one. This result
     * is independent of isVisible.
     */
    public static boolean isEnabled(Tag tag, Squadra squadra) {
        switch (tag.permission) {
            case Fragments.NO_PERM:
                return true;
            case Fragments.PERM_LG_ONLY:
                return squadra != null && !squadra.isLocal();
            case Fragments.PERM_LC_ONLY:
                return squadra != null && squadra.isLocal();
            case PERM_ALL:
                return squadra != null;
            default:
                return false;
        }
    }

    /**
     * Decides whether a tag is shown at all, apart from isEnabled, so a tag can be visible yet
     * disabled. Example: AGGIUNGI_LEGA falls to the default and is visible with a null team, but
     * its PERM_ALL makes isEnabled false until a team exists. GUIDA is the reverse: NO_PERM always
     * enables it, but here it is visible only for an online team.
     */
    public static boolean isVisible(Tag tag, Squadra squadra) {

        switch (tag) {

            // Needs an online team whose league, cast to LgLega, has the corrierefun flag equal to
            // 1. Any other flag value hides the entry.
            case CORRIEREFUN:
                return squadra != null && !squadra.isLocal() && ((LgLega) squadra.Lega).corrierefun == 1;

            // Empty cases fall through, so every tag from here down to SVINCOLATI needs only a
            // non-null team, local or online.
            case GESTIONE_SQUADRA:

            case MERCATO_SVINCOLATI_ASTA:

            case MERCATO_SVINCOLATI_QUOTAZIONE:

            case ROSA:

            case ROSE:

            case SVINCOLATI:
                return squadra != null;

            // Every tag from here down to BUSTA_CHIUSA falls through to one rule: it is visible
            // only for a non-null team that is not local.
            case ASTA_LIVE:

            case SCAMBI:

            case CLASSIFICHE:

            case MODIFICA_RUOLI:

            case FORM_IN_CAMPO:

            case CALCOLA_RIS:

            case GUIDA:

            case INVITA_ALLA_LEGA:

            case AGGIUNGI_GESTORE:

            case INFO_GENERALI_LEGA:

            case REGOLE_LEGA:

            case GIORNATE_COMPETIZIONI:

            case MODIFICA_CLASSIFICHE:

            case MODIFICA_CALENDARI:

            case MODIFICA_ACCOPPIAMENTI_COPPA:

            case MODIFICA_COMPOSIZIONE_GIRONI:

            case MODIFICA_FORMAZIONI_INVIATE:

            case CORREGGI_FANTAPUNTI:

            case FORZA_USO_6_POLITICI:

            case REGISTRO_LEGA:

            case ELIMINA_SQUADRE_GESTORI:

            case ELIMINA_LEGA:

            case IMPORTA_SQUADRE_ROSE:

            case RICALCOLA_RISULTATI:

            case APRI_VERSIONE_WEB:

            case IMPOSTAZIONI_MERCATO:

            case CHAT_LEGA:

            case CHAT_LEGA_ADMIN:

            case AREA_MERCATO_ADMIN:

            case MODIFICHE_ADMIN:

            case TRASFERIMENTI:

            case SQUADRE_PARTECIPANTI:

            case ASTA_AUTOMATICA:

            case BUSTA_CHIUSA:
                return squadra != null && !squadra.isLocal();

            // Tags not listed, such as PROMO, NEWS and the entries in the earlier part of the
            // enum, are always visible. Whether they can be used is left to isEnabled.
            default:
                return true;
        }
    }
}
