package com.soltebex.endpoints;

public class Endpoints {
    public static boolean enabled;

    /*get dispatcher*/
    public static class DispatcherUrls {
        /**
         * All endpoints derive from this base, so changing it moves the event and ad-request URLs
         * too.
         */
        private static final String dispatcherUrl = "https://dispatcher.sample-network.example/v2.13/";

        /**
         * The base in force: the system property "soltebex.dispatcher.url" when it is set (for
         * example to a server on this machine), else the dispatcher above. Read on every call.
         */
        private static String base() {
            return System.getProperty("soltebex.dispatcher.url", dispatcherUrl);
        }

        /**
         * The base already ends in "/", so appId "abc" becomes base + "abc" with no separator
         * added.
         */
        public static String dispatcherUrl(String appId) {
            return base() + appId;
        }

        public static String eventUrl(String eventName) {
            return base() + "event/" + eventName;
        }

        public static String adRequestAdnUrl(String appId) {
            return base() + "adrequest-adn/" + appId;
        }

    }
}
