/*
 * Builds VivaCityLabs API endpoint URLs from a configurable server base.
 */
package solvedex.filemanager.newproject.vivacitylabs;

public class VivaCityLabsAPI {

    public final VivaCityLabsAPIAddressing address = new VivaCityLabsAPIAddressing();

    /**
     * An inner class, so each addressing object belongs to the API instance that created it.
     */
    public class VivaCityLabsAPIAddressing {

        /**
         * Each endpoint method joins this base at call time, so changing it moves all four
         * endpoints.
         */
        public String server = "https://api.vivacitylabs.com";
        public String token;


        public String getToken() {
            return server + "/get-token";
        }
        public String refreshToken() {
            return server + "/refresh-token";
        }

        public String getCountLines() {
            return server + "/countline";
        }
        public String getCounts() {
            return server + "/counts";
        }
    }
}
