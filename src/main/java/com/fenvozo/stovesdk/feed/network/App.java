/*
 * Holds the feed service endpoints: fixed API and web hosts for each environment, plus mutable
 * static URLs built from the QA hosts that the HTTP code appends API names to.
 */
package com.fenvozo.stovesdk.feed.network;

public class App {
    public final static String QOS_API_VERSION = "/v1/";

    public final static String QOS_WEB_ROOT = "/feeds/";

    public final static String QOS_API_SANDBOX = "https://sandbox-api.service.example/feed";
    public final static String QOS_API_DEV = "https://dev-api.service.example/feed";
    public final static String QOS_API_QA = "https://qa-api.service.example/feed";
    public final static String QOS_API_LIVE = "https://api.service.example/feed";

    public final static String QOS_WEB_SANDBOX = "https://sandbox-web.service.example";
    public final static String QOS_WEB_DEV = "https://dev-web.service.example";
    public final static String QOS_WEB_QA = "https://qa-web.service.example";
    public final static String QOS_WEB_LIVE = "https://web.service.example";

    public final static String KEY_URL = "url";

    public static String QOS_API = QOS_API_QA + QOS_API_VERSION;

    public static String QOS_WEB_URL = QOS_WEB_QA + QOS_WEB_ROOT;
    public static String QOS_WEB_DOMAIN = QOS_WEB_QA;
    /**
     * Computed once when the class loads, so reassigning QOS_WEB_URL later does not change this
     * value.
     */
    public static String QOS_SEARCH_URL = QOS_WEB_URL + "tags?query=";
}
