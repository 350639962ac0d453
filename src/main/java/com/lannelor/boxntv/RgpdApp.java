/*
 * Builds the app's personal-data consent screen on top of Rgpd and answers the consent questions
 * that Rgpd asks. contenuDetails fills the inherited details fragment with two blocks, one for ad
 * targeting and one for usage measurement. Each block carries an ordered map of provider names to
 * privacy-policy URLs and the preference key its choice belongs to. The three consent queries read
 * the same two keys back from the "UserInfo" SharedPreferences, and raz deletes them together with
 * "rgpdSet". Those key strings are repeated as literals, so they must be kept identical in the
 * blocks, the queries and raz.
 */
package com.lannelor.boxntv;

import android.content.SharedPreferences;

import com.lannelor.rgpd.Rgpd;
import com.lannelor.rgpd.RgpdBloc;
import com.lannelor.tools.ToolsLog;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Fills in the hooks that Rgpd leaves open: the content of the details screen, the three consent
 * answers and the reset. Every preference access here goes through the static Rgpd.ACTIVITY, so
 * these methods can only run after that field has been given an activity; otherwise they fail with
 * a NullPointerException.
 */
public class RgpdApp extends Rgpd {
    /**
     * Logger tagged "RgpdApp" at the normal level, created once per instance.
     */
    public ToolsLog log = new ToolsLog("RgpdApp", ToolsLog.NIVEAU_NORMAL);

    @Override
    public void contenuDetails() {
        detailsFragment.libelle = "Données personnelles";

        // Each category gets its own RgpdBloc. The variable is reused at the second block, but a
        // fresh object is created there. If the same object were edited and added again, a
        // fragment that keeps the reference from the first addBloc call would see its first block
        // overwritten.
        RgpdBloc rgpdBloc = new RgpdBloc();
        // The getter builds a new map on every call, so this block owns its map and shares no
        // state with the measurement block, even where provider names overlap.
        rgpdBloc.tabFournisseurs = getFournisseursAds();
        rgpdBloc.titre = "Sélection, diffusion et signalement de publicités";
        rgpdBloc.desc = "Collecte d’informations qui sont ensuite associées à celles rassemblées précédemment, afin de sélectionner et diffuser des publicités à votre égard, puis évaluer leur diffusion ainsi que leur efficacité. Cela comprend : le fait d’utiliser des informations collectées précédemment relativement à vos intérêts afin de sélectionner des publicités ; le traitement de données indiquant quelles publicités ont été affichées et à quelle fréquence, à quel moment et où elles ont été affichées ; et le fait de savoir si vous avez réagi par rapport auxdites publicités, par exemple si vous avez cliqué dessus ou effectué un achat.";
        // This key must match the literal read by isPubPersoAdMob and removed by raz. If only one
        // of them is renamed, the ad choice is no longer linked to the AdMob answer, and raz no
        // longer clears it.
        rgpdBloc.cleUserPref = "rgpd-ad";
        detailsFragment.addBloc(rgpdBloc);

        // Replaces the local reference only. The advertising block already handed to addBloc keeps
        // its own fields.
        rgpdBloc = new RgpdBloc();
        rgpdBloc.tabFournisseurs = getFournisseursAnalytics();
        rgpdBloc.titre = "Évaluation";
        rgpdBloc.desc = "La collecte d’informations relatives à votre utilisation du contenu et association desdites informations avec celles précédemment collectées afin d’évaluer, de comprendre et de rendre compte de la façon dont vous utilisez le service. Ceci dans le but d’améliorer et de maintenir l’application, afin de vous offrir la meilleure qualité de service possible. Cette collecte d’informations n’est pas utilisée à des fins d’optimisation publicitaire ou marketing.";
        // One key covers both measurement tools: isPersoFireBase and isPersoGa both read
        // "rgpd-analytics", so a single choice here decides both answers.
        rgpdBloc.cleUserPref = "rgpd-analytics";
        detailsFragment.addBloc(rgpdBloc);
    }


    /**
     * Returns a new LinkedHashMap typed as HashMap, which is legal because LinkedHashMap extends
     * HashMap. Iterating it still follows insertion order, so callers see the providers in the
     * order of the put calls below. Keys are display names and values are policy URLs. A repeated
     * name would overwrite the earlier URL but keep the earlier position, so one map entry always
     * means one distinct name.
     */
    public HashMap<String, String> getFournisseursAds() {
        HashMap<String, String> liste = new LinkedHashMap<>();

        // Google is inserted first so it heads the list. The remaining names follow in roughly
        // case-insensitive alphabetical order, for example "AdTriba" before "advanced STORE GmbH",
        // because 't' sorts before 'v'.
        liste.put("Google", "https://www.google.com/policies/technologies/partner-sites/");
        liste.put("Aarki", "http://corp.aarki.com/privacy");
        liste.put("Adacado", "https://www.adacado.com/privacy-policy-april-25-2018/");
        liste.put("Adara Media", "https://adara.com/2018/04/10/adara-gdpr-faq/");
        liste.put("AdClear", "https://www.adclear.de/datenschutzerklaerung/");
        liste.put("ADEX", "http://theadex.com");
        liste.put("Adform", "https://site.adform.com/uncategorized/product-and-services-privacy-policy/");
        liste.put("Adikteev", "https://www.adikteev.com/eu/privacy/");
        liste.put("AdLedge", "https://adledge.com/data-privacy/");
        liste.put("Adloox", "http://adloox.com/disclaimer");
        liste.put("Adludio", "https://adludio.com/termsandconditions");
        liste.put("AdMaxim", "http://www.admaxim.com/admaxim-privacy-policy/");
        liste.put("Admedo", "https://www.admedo.com/privacy-policy");
        liste.put("Admetrics", "https://admetrics.io/en/privacy_policy/");
        liste.put("Adobe Advertising Cloud", "https://www.adobe.com/privacy/general-data-protection-regulation.html");
        liste.put("AdRoll, Inc.", "https://www.adroll.com/gdpr");
        liste.put("AdTriba", "https://privacy.adtriba.com/");
        liste.put("advanced STORE GmbH", "https://www.ad4mat.com/en/privacy/");
        liste.put("Adventori", "https://www.adventori.com/fr/avec-nous/mentions-legales/");
        liste.put("advolution.control", "http://advolution.de/privacy.php");
        liste.put("affilinet", "https://www.affili.net/uk/footeritem/privacy-policy");
        liste.put("Akamai", "http://www.akamai.com/compliance/privacy");
        liste.put("Amazon", "https://www.amazon.co.uk/gp/help/customer/display.html?nodeId=201909010");
        liste.put("Amobee", "https://www.amobee.com/trust/privacy-guidelines");
        liste.put("Analights", "https://analights.com/docs/analights-consent-to-the-processing-of-personal-data-en.pdf");
        liste.put("AppLovin Corp.", "https://www.applovin.com/privacy");
        liste.put("AppNexus", "https://www.appnexus.com/en/company/platform-privacy-policy");
        liste.put("Arrivalist", "https://www.arrivalist.com/privacy#gdpr");
        liste.put("AudienceProject", "http://privacy.audienceproject.com/for-users/");
        liste.put("Aunica", "https://www.aunica.com.br/privacy/privacy.html");
        liste.put("Avocet", "http://avocet.io/privacy-portal");
        liste.put("Bannerflow", "https://www.bannerflow.com/privacy");
        liste.put("Batch Media", "http://batch.ba/datenschutzerklarung/");
        liste.put("BDSK Handels GmbH & Co. KG", "https://www.xxxlutz.de/ocms/privacy");
        liste.put("Beeswax", "https://www.beeswax.com/privacy.html");
        liste.put("Betgenius", "http://betting.geniussports.com/connextra-service-terms-conditions/");
        liste.put("Blismedia", "http://www.blis.com/privacy/");
        liste.put("Bombora", "http://bombora.com/privacy");
        liste.put("Booking.com", "https://www.booking.com/content/privacy.en-gb.html");
        liste.put("C3 Metrics", "https://c3metrics.com/privacy");
        liste.put("Cablato", "http://cablato.com/privacy");
        liste.put("Celtra", "https://www.celtra.com/privacy-policy/");
        liste.put("Centro", "https://www.centro.net/privacy-policy/");
        liste.put("Cint", "https://www.cint.com/participant-privacy-notice/");
        liste.put("Clinch", "https://clinch.co/pages/privacy.html");
        liste.put("Cloud Technologies", "http://green.erne.co/assets/PolicyCT.pdf");
        liste.put("Cloudflare", "https://www.cloudflare.com/security-policy/");
        liste.put("Commanders Act", "https://www.commandersact.com/en/privacy/");
        liste.put("comScore", "https://www.comscore.com/About-comScore/Privacy-Policy");
        liste.put("Conversant/CJ Affiliate", "https://www.conversantmedia.eu/legal/privacy-policy");
        liste.put("Crimtan", "https://crimtan.com/privacy-ctl/");
        liste.put("Criteo", "https://www.criteo.com/privacy");
        liste.put("CUBED", "http://cubed.ai/privacy-policy/gdpr/");
        liste.put("DataXu", "https://www.dataxu.com/gdpr/");
        liste.put("Delta Projects", "http://www.deltaprojects.com/data-collection-policy/");
        liste.put("Demandbase", "https://www.demandbase.com/privacy-policy/");
        liste.put("DENTSU", "http://www.dentsu.co.jp/terms/data_policy.html");
        liste.put("Dentsu Aegis Network", "http://www.dentsu.com/termsofuse/data_policy.html");
        liste.put("Digiseg", "http://www.digiseg.io/GDPR/");
        liste.put("DMA Institute", "https://www.dma-institute.com/privacy-compliancy/");
        liste.put("DoubleVerify", "https://www.doubleverify.com/privacy/");
        liste.put("Dstillery", "https://dstillery.com/privacy-policy/");
        liste.put("DTS", "https://client.adhslx.com/privacy.html");
        liste.put("EASYmedia", "https://www.rvty.net/gdpr");
        liste.put("eBay", "https://www.ebay.com/help/policies/member-behaviour-policies/user-privacy-notice-privacy-policy?id=4260#section12");
        liste.put("ebuilders", "http://ebuilders.nl/privacy");
        liste.put("Effinity", "https://www.effiliation.com/politique-confidentialite.html");
        liste.put("emetriq", "https://www.emetriq.com/datenschutz/");
        liste.put("Ensighten", "https://www.ensighten.com/privacy-policy/");
        liste.put("Essens", "https://essens.no/privacy-policy/");
        liste.put("ESV", "https://www.wizaly.com/terms-of-use#privacy-policy");
        liste.put("Evidon", "https://www.evidon.com/resources/privacy-statement/");
        liste.put("Exactag", "https://www.exactag.com/en/data-privacy");
        liste.put("Exponential", "http://exponential.com/privacy/");
        liste.put("Facebook", "https://www.facebook.com/about/privacy/update");
        liste.put("Flashtalking", "http://www.flashtalking.com/first-party-ad-serving/");
        liste.put("Fractional Media", "https://www.fractionalmedia.com/privacy-policy");
        liste.put("FUSIO BY S4M", "http://www.s4m.io/privacy-policy/");
        liste.put("Gemius", "https://www.gemius.com/cookie-policy.html");
        liste.put("GfK", "https://sensic.net/");
        liste.put("GP One", "http://www.gsi-one.org/templates/gsi/en/files/privacy_policy.pdf");
        liste.put("GroupM", "https://www.groupm.com/privacy-policy");
        liste.put("gskinner", "https://createjs.com/legal/privacy.html");
        liste.put("Haensel AMS", "https://haensel-ams.com/data-privacy/");
        liste.put("Havas Media France - DBi", "http://www.centraltag.com/commercial/policy/index.action");
        liste.put("hurra.com", "http://www.hurra.com/impressum");
        liste.put("IBM", "https://www.ibm.com/customer-engagement/digital-marketing/gdpr");
        liste.put("Ignition One", "https://www.ignitionone.com/privacy-policy/gdpr-subject-access-requests/");
        liste.put("Impact", "https://impact.com/privacy-policy/");
        liste.put("Index Exchange", "http://www.indexexchange.com/privacy/");
        liste.put("Infectious Media", "https://impressiondesk.com/");
        liste.put("Innovid", "http://www.innovid.com/privacy-policy");
        liste.put("Integral Ad Science", "http://www.integralads.com/privacy-policy");
        liste.put("intelliAd", "https://www.intelliad.de/datenschutz");
        liste.put("Interpublic Group", "https://www.interpublic.com/privacy-notice");
        liste.put("IPONWEB", "http://www.bidswitch.com/privacy-policy/");
        liste.put("Jivox", "http://www.jivox.com/privacy/");
        liste.put("Kantar", "https://www.kantarmedia.com/global/privacy-statement");
        liste.put("Kochava", "https://www.kochava.com/support-privacy/");
        liste.put("LifeStreet", "http://www.lifestreet.com/privacy");
        liste.put("Liftoff", "https://liftoff.io/privacy-policy/");
        liste.put("LiveRamp", "https://liveramp.com/service-privacy-policy/");
        liste.put("Localsensor", "https://www.localsensor.com/privacy.html");
        liste.put("LoopMe", "https://loopme.com/privacy/");
        liste.put("Lotame", "https://www.lotame.com/about-lotame/privacy/");
        liste.put("Macromill group", "https://www.metrixlab.com/privacy-statement/");
        liste.put("MainADV", "http://www.mainad.com/privacy-policy");
        liste.put("Manage.com", "https://www.manage.com/privacy-policy/");
        liste.put("Marketing Science Consulting Group, Inc.", "http://mktsci.com/privacy_policy.htm");
        liste.put("MBR Targeting Gmbh", "https://privacy.mbr-targeting.com");
        liste.put("MediaMath", "http://www.mediamath.com/privacy-policy/");
        liste.put("Meetrics", "https://www.meetrics.com/en/data-privacy/");
        liste.put("MindTake Research", "https://www.mindtake.com/en/reppublika-privacy-policy");
        liste.put("Mobitrans", "http://www.mobitrans.net/privacy-policy/");
        liste.put("Mobpro", "http://mobpro.com/privacy.html");
        liste.put("Moloco Ads", "http://www.molocoads.com/private-policy.html");
        liste.put("MSI-ACI", "http://site.msi-aci.com/Home/FlexTrackPrivacy");
        liste.put("Nano Interactive", "http://www.nanointeractive.com/privacy");
        liste.put("Navegg", "https://www.navegg.com/en/privacy-policy/");
        liste.put("Neodata Group", "https://www.neodatagroup.com/en/security-policy");
        liste.put("NEORY GmbH", "https://www.neory.com/privacy.html");
        liste.put("Netflix", "http://www.netflix.com/google-3PAS-info");
        liste.put("Netquest", "https://www.nicequest.com/us/privacy");
        liste.put("Neuralone", "https://web.neural.one/privacy-policy/");
        liste.put("Neustar", "https://www.home.neustar/privacy");
        liste.put("Nielsen", "http://www.nielsen.com/us/en/privacy-statement/digital-measurement.html");
        liste.put("numberly", "http://ads.1000mercis.com/us.html");
        liste.put("Oath", "https://policies.oath.com/xw/en/oath/privacy/enterprise/b2bprivacypolicy/");
        liste.put("Objective Partners", "https://www.objectivepartners.com/cookie-policy-and-privacy-statement/");
        liste.put("Omnicom Media Group", "https://www.omnicommediagroup.com/disclaimer.htm");
        liste.put("On Device Research", "https://ondeviceresearch.com/GDPR");
        liste.put("OneTag", "https://www.onetag.net/privacy/");
        liste.put("OpenX Technologies", "https://www.openx.com/legal/privacy-policy/");
        liste.put("Optomaton", "http://optomaton.com/privacy.html");
        liste.put("Oracle Data Cloud", "https://www.oracle.com/legal/privacy/marketing-cloud-data-cloud-privacy-policy.html");
        liste.put("OTTO", "https://www.otto.de/shoppages/service/datenschutz");
        liste.put("PERMODO", "http://permodo.com/de/privacy.html");
        liste.put("Pixalate", "http://www.pixalate.com/privacypolicy/");
        liste.put("Platform161", "https://platform161.com/cookie-and-privacy-policy/");
        liste.put("PMG", "https://www.pmg.com/privacy-policy/");
        liste.put("Protected Media", "http://www.protected.media/privacy-policy/");
        liste.put("Publicis Media", "https://www.publicismedia.de/datenschutz/");
        liste.put("PubMatic", "https://pubmatic.com/legal/privacy-policy/");
        liste.put("PulsePoint", "https://www.pulsepoint.com/privacy-policy");
        liste.put("Quantcast", "https://www.quantcast.com/privacy/");
        liste.put("Rackspace", "http://www.rackspace.com/gdpr");
        liste.put("Rakuten Marketing", "https://rakutenmarketing.com/legal-notices/services-privacy-policy");
        liste.put("Relay42", "https://relay42.com/privacy");
        liste.put("Remerge", "http://remerge.io/privacy-policy.html");
        liste.put("Resonate", "https://www.resonate.com/privacy-policy/");
        liste.put("RevJet", "https://www.revjet.com/privacy");
        liste.put("RhythmOne LLC", "https://www.rhythmone.com/landing/gdpr");
        liste.put("RN SSI Group", "https://www.valuedopinions.co.uk/privacy");
        liste.put("Roq.ad", "https://www.roq.ad/privacy-policy");
        liste.put("RTB House", "https://www.rtbhouse.com/gdpr/");
        liste.put("Rubicon Project", "http://rubiconproject.com/rubicon-project-yield-optimization-privacy-policy/");
        liste.put("Salesforce DMP", "https://www.salesforce.com/company/privacy/");
        liste.put("Scenestealer", "http://www.scenestealer.tv/privacy-policy");
        liste.put("Scoota", "http://scoota.com/privacy-policy/");
        liste.put("Seenthis", "https://seenthis.co/privacy-notice-2018-04-18.pdf");
        liste.put("Semasio GmbH", "http://www.semasio.com/privacy-policy/");
        liste.put("SFR", "http://www.sfr.fr/securite-confidentialite.html");
        liste.put("Sift Media", "https://www.sift.co/privacy");
        liste.put("Simpli.fi", "https://www.simpli.fi/site-privacy-policy2/");
        liste.put("Sizmek", "https://www.sizmek.com/privacy-policy/");
        liste.put("Smaato", "https://www.smaato.com/privacy/");
        liste.put("Smadex", "http://smadex.com/end-user-privacy-policy/");
        liste.put("Smart", "http://smartadserver.com/company/privacy-policy/");
        liste.put("Smartology", "https://www.smartology.net/privacy-policy/");
        liste.put("Sociomantic", "https://www.sociomantic.com/privacy/en/");
        liste.put("Sojern", "https://www.sojern.com/privacy/product-privacy-policy/");
        liste.put("Sovrn", "https://www.sovrn.com/privacy-policy/");
        liste.put("Spotad", "http://www.spotad.co/privacy-policy/");
        liste.put("SpotX", "https://www.spotx.tv/privacy-policy/");
        liste.put("TabMo", "http://static.tabmo.io.s3.amazonaws.com/privacy-policy/index.html");
        liste.put("Taboola", "https://www.taboola.com/privacy-policy");
        liste.put("TACTIC™ Real-Time Marketing", "http://tacticrealtime.com/privacy/");
        liste.put("Teads", "https://teads.tv/privacy-policy/");
        liste.put("TEEMO", "https://teemo.co/fr/confidentialite/");
        liste.put("The Trade Desk", "https://www.thetradedesk.com/general/privacy-policy");
        liste.put("Tradedoubler AB", "http://www.tradedoubler.com/en/privacy-policy/");
        liste.put("travel audience – An Amadeus Company", "https://travelaudience.com/product-privacy-policy/");
        liste.put("TreSensa", "http://tresensa.com/eu-privacy/index.html");
        liste.put("TripleLift", "https://triplelift.com/privacy/");
        liste.put("TruEffect", "https://trueffect.com/privacy-policy/");
        liste.put("TrustArc", "https://www.trustarc.com/privacy-policy/");
        liste.put("Turbobytes", "https://www.turbobytes.com/gdpr/");
        liste.put("UDG", "https://www.udg.de/wp-content/uploads/2018/04/privacy_policy_EN.pdf");
        liste.put("usemax (Emego GmbH)", "http://www.usemax.de/?l=privacy");
        liste.put("Videology", "https://videologygroup.com/en/privacy-policy/");
        liste.put("Vimeo", "https://vimeo.com/cookie_policy");
        liste.put("Virtual Minds", "https://virtualminds.de/datenschutz/");
        liste.put("Vodafone GmbH", "https://www.vodafone.de/unternehmen/datenschutz-privatsphaere.html");
        liste.put("Waystack", "https://www.wayfair.com/customerservice/general_info.php#privacy");
        liste.put("Weborama", "https://weborama.com/e-privacy/");
        liste.put("White Ops", "https://www.whiteops.com/privacy");
        liste.put("Widespace", "https://www.widespace.com/legal/privacy-policy-notice/");
        liste.put("Yieldr", "https://www.yieldr.com/privacy/");
        // Last entry. With insertion order kept, it is the last provider a caller gets when
        // iterating the map.
        liste.put("ZMS", "https://zms.zalando.com/#");

        // A new map is built on every call, so callers may change the returned map without
        // affecting later calls or the other block.
        return liste;
    }

    /**
     * Builds the provider list for the measurement block the same way: a new LinkedHashMap on each
     * call, kept in insertion order. Several names here also appear in the ad list with the same
     * URL, such as Nielsen, comScore and Kantar. Because the two maps are separate objects,
     * changing an entry in one leaves the other unchanged.
     */
    public HashMap<String, String> getFournisseursAnalytics() {
        HashMap<String, String> liste = new LinkedHashMap<>();
        // Firebase and Google Analytics come first. They are the two tools whose answers,
        // isPersoFireBase and isPersoGa, depend on the "rgpd-analytics" choice this list is shown
        // with.
        liste.put("Firebase", "https://www.firebase.com/terms/privacy-policy.html");
        liste.put("Google Analytics", "https://www.google.com/analytics/terms/fr.html");
        liste.put("Nielsen", "http://www.nielsen.com/us/en/privacy-statement/digital-measurement.html");
        liste.put("comScore", "https://www.comscore.com/About-comScore/Privacy-Policy");
        liste.put("Integral Ad Science", "http://www.integralads.com/privacy-policy");
        liste.put("DoubleVerify", "https://www.doubleverify.com/privacy/");
        liste.put("Oracle Data Cloud", "https://www.oracle.com/legal/privacy/marketing-cloud-data-cloud-privacy-policy.html");
        liste.put("Kantar", "https://www.kantarmedia.com/global/privacy-statement");
        // Nine entries in total. The list ends with a survey panel that also closes the ad list's
        // R section.
        liste.put("RN SSI Group", "https://www.valuedopinions.co.uk/privacy");

        // The caller owns the returned map. Nothing else holds a reference to it.
        return liste;
    }

    /**
     * Answers whether Firebase may personalise, using the user's stored measurement choice.
     */
    @Override
    public boolean isPersoFireBase() {
        // Mode 0 is Context.MODE_PRIVATE, so the "UserInfo" file is private to the app. The lookup
        // goes through the static Rgpd.ACTIVITY and depends on it being non-null at call time.
        SharedPreferences sharedPreferences = Rgpd.ACTIVITY.getSharedPreferences("UserInfo", 0);
        // The default is false. When no value is stored, for example before any choice or right
        // after raz, the answer is "no personalisation" rather than an error or a true value.
        return sharedPreferences.getBoolean("rgpd-analytics", false);
    }

    /**
     * Reads exactly the same key and default as isPersoFireBase, so the two measurement answers
     * always agree. To split them, a separate key would also be needed in the measurement block
     * and in raz.
     */
    @Override
    public boolean isPersoGa() {
        // Same private "UserInfo" file as the other queries, reached through Rgpd.ACTIVITY.
        SharedPreferences sharedPreferences = Rgpd.ACTIVITY.getSharedPreferences("UserInfo", 0);
        // Returns false when "rgpd-analytics" is absent, matching the behaviour of the Firebase
        // query.
        return sharedPreferences.getBoolean("rgpd-analytics", false);
    }

    /**
     * Answers whether AdMob may show personalised ads, based on the choice stored under the
     * advertising block's key.
     */
    @Override
    public boolean isPubPersoAdMob() {
        SharedPreferences sharedPreferences = Rgpd.ACTIVITY.getSharedPreferences("UserInfo", 0);
        // "rgpd-ad" is the key set as cleUserPref on the advertising block. A missing value gives
        // false, so ads stay non-personalised until true is stored under this key.
        return sharedPreferences.getBoolean("rgpd-ad", false);
    }

    /**
     * Clears the stored consent state. After this runs, all three queries return false through
     * their defaults, and "rgpdSet" is gone as well. Other keys in "UserInfo" are left untouched.
     */
    @Override
    public void raz() {
        // Uses the same file name and mode as the queries; otherwise the removals would hit a
        // different preference file.
        SharedPreferences sharedPreferences = Rgpd.ACTIVITY.getSharedPreferences("UserInfo", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // "rgpdSet" is not read anywhere in this class. It is removed here in the same edit as the
        // two choice keys, so all three disappear together.
        editor.remove("rgpdSet");
        editor.remove("rgpd-analytics");
        editor.remove("rgpd-ad");
        // commit writes synchronously on the calling thread and returns whether the write
        // succeeded. That result is not checked. By the time the method returns, the three keys
        // are gone from the in-memory preferences that later reads see.
        editor.commit();
    }
}
