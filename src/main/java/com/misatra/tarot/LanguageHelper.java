/*
 * Resolves a comma-separated list of language codes to one code, memoizing each spec string's
 * answer in resolvedCache. The preference list is built on first use and kept until clearCache
 * nulls both caches, so a change of device locale or Prefs.altLanguage only takes effect after
 * clearCache. Tokens are compared exactly, without trimming, so " es" or "en-US" never match.
 */
package com.misatra.tarot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Picks a content language from a comma-separated list of codes, preferring the device language,
 * then the language chosen by Prefs.altLanguage, then English.
 */
public class LanguageHelper {

    private static ArrayList cachedLanguages = null;
    private static HashMap resolvedCache = null;

    public static final String[] LANGUAGE_CODES = new String[] { "en", "es", "de", "fr", "it", "ru", "nl", "pt" };
    public static final String[] LANGUAGE_NAMES = new String[] { "English", "Español", "Deutsch", "Français", "Italiano", "Русский", "Nederlands", "Português" };

    static public void clearCache() {
        cachedLanguages = null;
        resolvedCache = null;
    }

    static public boolean isCurrentLanguage(String langSpec) {
        String lang = resolveLanguage(langSpec);
        // resolveLanguage leaves cachedLanguages built, since both caches are only cleared
        // together; index 0 is the device language, so this is true only when the spec includes
        // it.
        return lang.equals(cachedLanguages.get(0));
    }

    /**
     * Gives for example "en-US", or just "en" when the default locale has no country.
     */
    static public String getLocaleTag() {
        Locale currentLocale = Locale.getDefault();
        String loc = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        if (country != null && country.length() > 0) {
            loc += "-";
            loc += country;
        }
        return loc;
    }

    static public String resolveLanguage(String langSpec) {
        String lang = null;
        if (resolvedCache == null) {
            resolvedCache = new HashMap();
        }

        lang = (String)resolvedCache.get(langSpec);
        if (lang == null) {
            lang = pickLanguage(langSpec);
            resolvedCache.put(langSpec, lang);
        }

        return lang;
    }

    static private String pickLanguage(String langSpec) {

        if (cachedLanguages == null) {
            refreshLanguageList();
        }
        // The preference list order wins over the spec's order: with device "de" and altLanguage 1
        // the list is [de, es, en], so spec "en,es" gives "es", and spec "fr,it" matches nothing
        // and gives "en".
        String[] choices = langSpec.split(",");

        for (String a : (ArrayList<String>) cachedLanguages) {
            for (String b : choices) {
                if (a.equals(b)) {
                    return a;
                }
            }
        }
        return "en";
    }

    static private void refreshLanguageList() {

        ArrayList list = new ArrayList();
        list.add(Locale.getDefault().getLanguage());
        // Prefs.altLanguage is used as an index into LANGUAGE_CODES, so it must lie between 0 and
        // 7.
        list.add(LANGUAGE_CODES[Prefs.altLanguage]);
        list.add("en");

        // Runs only from pickLanguage, after resolveLanguage has created resolvedCache, so clear()
        // always has a map to empty.
        boolean shouldReset = true;
        if (cachedLanguages != null) {
            shouldReset = false;
            if (list.size() != cachedLanguages.size()) {
                shouldReset = true;
            } else {
                for (int i = 0 ; i < list.size() ; i++) {
                    String a = (String)list.get(i);
                    String b = (String)cachedLanguages.get(i);
                    if (!a.equals(b)) {
                        shouldReset = true;
                        break;
                    }
                }
            }
        }
        if (shouldReset) {
            cachedLanguages = list;
            resolvedCache.clear();
        }
    }

}
