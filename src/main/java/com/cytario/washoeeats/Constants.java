package com.cytario.washoeeats;

import java.util.ArrayList;
import java.util.Arrays;

public class Constants {

    /**
     * The URLs below are built once when the class loads, so reassigning baseUrl later does not
     * change them.
     */
    /**
     * Scheme and host of both services; the system property "washoeeats.server" (for example
     * http://127.0.0.1:8080) points the app at another server.
     */
    static String server = System.getProperty("washoeeats.server", "https://app-server.example");
    public static String baseUrl = server + "/washoe_eats_server/businesses/";

    public static String getBusinessesUrl = baseUrl + "search.htm";
    /**
     * B_ID and I_DATE are literal tokens in the template and must be substituted before the
     * request is sent.
     */
    public static String getViolationsUrl = baseUrl + "get_violations.htm?business_id=B_ID&insp_date=I_DATE";
    public static String getCitiesUrl = baseUrl + "get_cities.htm";

    /**
     * Request codes must stay distinct so activity results can be told apart.
     */
    public static int businessListTurnOnLocation = 2;
    public static int REQUEST_CHECK_LOCATION_SERVICE = 3;
    public static int REQUEST_SEARCH = 4;

    public static int POST_DELAYED = 3000;

    public static String updateFavsUrl = baseUrl + "get_businesses.htm" ;

    public static ArrayList<String> conditionList = new ArrayList<String>(Arrays.asList("Please select", "Pass", "Condition Pass", "Fail", "Closed", "Food Safety Award"));

    static String geoCodingForAddressAPI = "https://maps.googleapis.com/maps/api/geocode/json?latlng=LATLNG&key=API_KEY";
    static String distanceMatrixAPI = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=ORIGIN&" +
            "destinations=DESTINATION&key=API_KEY";

    public static String ACCELA_APP_ID = "YOUR_ACCELA_APP_ID";
    public static String ACCELA_APP_SECRET = "YOUR_ACCELA_APP_SECRET";
    public static String UNIVERSAL_MSG_KEY_LIVE = "WashoeEatsSTORE";
    /**
     * The key is concatenated at class load, so later changes to UNIVERSAL_MSG_KEY_LIVE do not
     * reach this URL.
     */
    public static String URL_GET_SECRETS = server + "/services/keys/get_value.ws?key=" + UNIVERSAL_MSG_KEY_LIVE;
}
