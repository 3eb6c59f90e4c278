/*
 * Supplies the base URL that every request class prefixes to its path: the value of the
 * kichikumoji.api system property when it is set, otherwise the HTTPS address built from the
 * production host constants.
 */
package cn.garlania.kichikumoji.api;

public class ApiConfig {

    private static final String ServerHost = "api.example";
    private static final String TestServerHost = "api-test.example";

    private static final String Protocol = "https://";

    private static final String APIFolder = "";
    private static final String TestAPIFolder = "";

    private static final String APIPath = Protocol + ServerHost + APIFolder;
    private static final String TestAPIPath = Protocol + TestServerHost + TestAPIFolder;

    public static String getApiPath() {
        // -Dkichikumoji.api=http://127.0.0.1:PORT points the app at a server on this machine
        return System.getProperty("kichikumoji.api", APIPath);


    }
}
