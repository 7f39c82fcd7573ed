/*
 * Gives the pattern for endpoint URLs and the version number of each endpoint that does not use
 * version 1.
 */
package com.elrevik.core.data;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains the API constants.
 */
public class APIConstants {

    /**
     * Filled with domain, version and endpoint name: domain D, version 2 and FindUser give
     * D/API/v2/FindUser.
     */
    public static final String API_URL_FORMAT = "%s/API/v%d/%s";

    /**
     * Names missing from this map get version 1 in APIExecutor.getAPIVersion.
     */
    public static final Map<String, Integer> API_VERSION_MAPPING;

    static {
        API_VERSION_MAPPING = new HashMap<String, Integer>();

        API_VERSION_MAPPING.put("AcceptFriendRequest", 2);
        API_VERSION_MAPPING.put("CancelFriendRequest", 2);
        API_VERSION_MAPPING.put("FindUser", 2);
        API_VERSION_MAPPING.put("FindUserBySns", 2);
        API_VERSION_MAPPING.put("GetFriendRequestList", 2);
        API_VERSION_MAPPING.put("GetHomePage", 2);
        API_VERSION_MAPPING.put("GetNotificationList", 2);
        API_VERSION_MAPPING.put("GetUserProfile", 2);
        API_VERSION_MAPPING.put("RejectFriendRequest", 2);
        API_VERSION_MAPPING.put("SendFriendRequest", 2);
    }
}
