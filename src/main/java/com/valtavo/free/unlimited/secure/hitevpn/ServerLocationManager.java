package com.valtavo.free.unlimited.secure.hitevpn;

/**
 * Holds the description of a picked server that a server list hands to its activity.
 */
public class ServerLocationManager {

    /**
     * A picked server: display name, protocol (1, 2 or 3), country code, flag URL, and for protocols
     * 2 and 3 the server itself as JSON in extras. The with* setters chain.
     */
    public static class ServerLocation {
        private String locationName;
        private int protocol;
        private String countryCode;
        private String serverImgURL;
        private String extras;

        public ServerLocation withLocationName(String locationName) {
            this.locationName = locationName;
            return this;
        }

        public ServerLocation withProtocol(int protocol) {
            this.protocol = protocol;
            return this;
        }

        public ServerLocation withCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public ServerLocation withServerImgURL(String serverImgURL) {
            this.serverImgURL = serverImgURL;
            return this;
        }

        public ServerLocation withExtras(String extras) {
            this.extras = extras;
            return this;
        }

        public String getLocationName() {
            return locationName;
        }

        public int getProtocol() {
            return protocol;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getServerImgURL() {
            return serverImgURL;
        }

        public String getExtras() {
            return extras;
        }
    }
}
