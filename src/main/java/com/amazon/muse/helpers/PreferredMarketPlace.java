/*
 * Enumerates marketplaces. Each holds an id, its country codes, a Locale, four cookie key names
 * and a cookie domain. A static map, filled once when the enum loads, indexes every constant by
 * its id upper-cased in Locale.US, so fromEMID lookups ignore case. The getters hand out copies of
 * the array and the Locale, so callers cannot change the shared constants.
 */
package com.amazon.muse.helpers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for preferred domains.
 */
public enum PreferredMarketPlace {
    /**
     * United States
     */
    US("ATVPDKIKX0DER",
            new String[]{"US"},
            Locale.US,
            "x-main",
            "x-main",
            "at-main",
            "ubid-main",
            "www.amazon.com"),
    /**
     * United Kingdom
     */
    UK("A1F83G8C2ARO7P",
            new String[]{"GB"},
            Locale.UK,
            "x-acbfr",
            "x-acbuk",
            "at-acbuk",
            "ubid-acbuk",
            "www.amazon.co.uk"),
    /**
     * France
     */
    FR("A13V1IB3VIYZZH",
            new String[]{"FR"},
            Locale.FRANCE,
            "x-acbfr",
            "x-acbfr",
            "at-acbfr",
            "ubid-acbfr",
            "www.amazon.fr"),
    /**
     * Germany
     */
    DE("A1PA6795UKMFR9",
            new String[]{"DE"},
            Locale.GERMANY,
            "x-acbfr",
            "x-acbde",
            "at-acbde",
            "ubid-acbde",
            "www.amazon.de"),
    /**
     * Spain
     */
    ES("A1RKKUPIHCS9HS",
            new String[]{"ES"},
            new Locale("es", "ES"),
            "x-acbfr",
            "x-acbes",
            "at-acbes",
            "ubid-acbes",
            "www.amazon.es"),
    /**
     * Italy
     */
    IT("APJ6JRA9NG5V4",
            new String[]{"IT"},
            Locale.ITALY,
            "x-acbfr",
            "x-acbit",
            "at-acbit",
            "ubid-acbit",
            "www.amazon.it"),
    /**
     * Japan
     */
    JP("A1VC38T7YXB528",
            new String[]{"JP"},
            Locale.JAPAN,
            "x-acbjp",
            "x-acbjp",
            "at-acbjp",
            "ubid-acbjp",
            "www.amazon.co.jp"),
    /**
     * China
     */
    CN("AAHKV2X7AFYLW",
            new String[]{"CN"},
            Locale.CHINA,
            "x-acbcn",
            "x-acbcn",
            "at-main",
            "ubid-acbcn",
            "www.amazon.cn"),
    /**
     * Canada
     */
    CA("A2EUQ1WTGCTBG2",
            new String[]{"CA"},
            Locale.CANADA,
            "x-main",
            "x-acbca",
            "at-acbca",
            "ubid-acbca",
            "www.amazon.ca"),
    /**
     * India
     */
    IN("A21TJRUUN4KGV",
            new String[]{"IN"},
            new Locale("en", "IN"),
            "x-main",
            "x-acbin",
            "at-acbin",
            "ubid-acbin",
            "www.amazon.in"),
    /**
     * Brazil
     */
    BR("A2Q3Y263D00KWC",
            new String[]{"BR"},
            new Locale("pt", "BR"),
            "x-main",
            "x-acbbr",
            "at-acbbr",
            "ubid-acbbr",
            "www.amazon.com.br"),
    /**
     * Australia
     */
    AU("A39IBJ37TRP1C6",
            new String[]{"AU"},
            new Locale("en", "AU"),
            "x-acbjp",
            "x-acbau",
            "at-acbau",
            "ubid-acbau",
            "www.amazon.com.au"),
    /**
     * Mexico
     */
    MX("A1AM78C64UM0Y8",
            new String[]{"MX"},
            new Locale("es", "MX"),
            "x-main",
            "x-acbmx",
            "at-acbmx",
            "ubid-acbmx",
            "www.amazon.com.mx"),
    /**
     * Netherlands
     */
    NL("A1805IZSGTT6HS",
            new String[]{"NL"},
            new Locale("nl", "NL"),
            "x-main",
            "x-acbnl",
            "at-acbnl",
            "ubid-acbnl",
            "www.amazon.nl");

    /**
     * Filled only by the static block below and not changed afterwards; it holds one entry per
     * constant.
     */
    private static final Map<String, PreferredMarketPlace> EMID_TO_ENUM
            = new HashMap<>();

    static {
        // Enum constants are built before static initializers run, so values() already holds all
        // of them here. Upper-casing with Locale.US keeps the keys the same whatever the device's
        // default locale is.
        for (final PreferredMarketPlace marketPlace : PreferredMarketPlace.values()) {
            EMID_TO_ENUM.put(marketPlace.getEMID().toUpperCase(Locale.US), marketPlace);
        }
    }

    private final String emId;
    /**
     * Two-letter region codes; each constant here lists exactly one.
     */
    private final String[] supportedCORs;
    private final Locale locale;
    /**
     * For some constants the realm key differs from the PFM key; UK, for example, uses "x-acbfr"
     * here and "x-acbuk" as its PFM key.
     */
    private final String xMainREALMKey;
    private final String xMainPFMKey;
    private final String atMainKey;
    private final String ubidMainKey;
    private final String cookieDomain;

    /**
     * Constructor.
     *
     * @param emId marketplace id
     * @param cookieDomain cookie domain for respective domain
     */
    PreferredMarketPlace(final String emId, final String[] supportedCORs, final Locale locale,
                         final String xMainREALMKey, final String xMainPFMKey,
                         final String atMainKey, final String ubidMainKey, final String cookieDomain) {
        // Constants pass their values by position, so the argument order in every constant above
        // must match this parameter list.
        this.emId = emId;
        this.supportedCORs = supportedCORs;
        this.locale = locale;
        this.xMainREALMKey = xMainREALMKey;
        this.xMainPFMKey = xMainPFMKey;
        this.atMainKey = atMainKey;
        this.ubidMainKey = ubidMainKey;
        this.cookieDomain = cookieDomain;
    }

    /**
     * @return marketplace id
     */
    public String getEMID() {
        return emId;
    }

    /**
     * @return possible CORs for the marketplace
     */
    public String[] getSupportedCORs() {
        // Returns a clone so that a caller writing into the array cannot alter the shared enum
        // constant.
        return supportedCORs.clone();
    }

    /**
     * @return locale for the marketplace
     */
    public Locale getLocale() {
        // Returns a copy for the same reason as getSupportedCORs.
        return (Locale) locale.clone();
    }

    /**
     * @return key for "x-main" cookie
     */
    public String getXMainKey() {
        // Returns the realm key field, not xMainPFMKey; for US both hold "x-main".
        return xMainREALMKey;
    }

    /**
     * @return key for "x-main" cookie used in some PFM domains
     */
    public String getXMainPFMKey() {
        return xMainPFMKey;
    }

    /**
     * @return key for "at-main" cookie
     */
    public String getAtMainKey() {
        return atMainKey;
    }

    /**
     * @return key for "ubid-main" cookie
     */
    public String getUbidMainKey() {
        return ubidMainKey;
    }

    /**
     * @return cookie domain for respective domain
     */
    public String getCookieDomain() {
        return cookieDomain;
    }

    /**
     * @return the default cookie domain.
     */
    public static String getDefaultCookieDomain() {
        // US's cookie domain serves as the default.
        return US.getCookieDomain();
    }

    /**
     * @return returns PreferredMarketPlace matching EMID if found, else returns null
     */
    public static PreferredMarketPlace fromEMID(final String emId) {
        // The argument is upper-cased first, so a lower-case id finds the same constant. An
        // unknown id gives null, and a null id throws NullPointerException.
        return EMID_TO_ENUM.get(emId.toUpperCase(Locale.US));
    }
}
