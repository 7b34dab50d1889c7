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
        private static final String eventUrl = dispatcherUrl + "event/";
        private static final String adRequestAdnUrl = dispatcherUrl + "adrequest-adn/";

        /**
         * The base already ends in "/", so appId "abc" becomes base + "abc" with no separator
         * added.
         */
        public static String dispatcherUrl(String appId) {
            return dispatcherUrl + appId;
        }

        public static String eventUrl(String eventName) {
            return eventUrl + eventName;
        }

        public static String adRequestAdnUrl(String appId) {
            return adRequestAdnUrl + appId;
        }

    }
}
