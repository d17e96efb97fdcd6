package com.quadarix.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Filled by Gson from the app config JSON. Any map is null when its key is missing from the JSON.
 * Getters return the stored maps themselves, so changes made by callers are seen here.
 */
@SuppressWarnings({"unused"})
public class MPAppConfig {

    @SerializedName("logConfig")
    private EventLoggingConfig logConfig;

    /**
     * Get the event logging configuration
     * @return the logging config
     */
    EventLoggingConfig getLogConfig() {
        return logConfig;
    }

    @SerializedName("appSettings")
    private HashMap<String, String> appSettings;
    @SerializedName("menuInfo")
    private HashMap< String, ArrayList<MPMenuInfo>> menuInfo;
    @SerializedName("translations")
    private HashMap<String, String> translations;
    @SerializedName("venueImages")
    private HashMap<String, String> venueImages;

    //types of MenuInfo
    public static final String MENU_INFO_MAIN_MENU = "mainmenu";
    public static final String MENU_INFO_FAB_MENU = "fabmenu";

    //predefined names for AppSettings
    public static final String APP_SETTING_TITLE = "title";
    public static final String APP_SETTING_COUNTRY_CODE = "phoneCountryCode";
    public static final String APP_SETTING_DEFAULT_VENUE = "defaultVenue";
    public static final String APP_SETTING_POSITIONING_DISABLED = "positioningDisabled";
    public static final String APP_SETTING_HIDE_FAB_BUTTON = "hideFabMenu";
    public static final String APP_SETTING_HIDE_TRAVEL_MODE_SELECTOR = "hideTravelModeSelector";
    public static final String APP_SETTING_FEED_BACK_URL = "feedbackUrl";

    /**
     * Get the app's app settings
     * @return HashMap of app settings
     */
    public HashMap<String, String> getAppSettings() {
        return appSettings;
    }

    /**
     * Get the app's menu info
     * @param type - MENU_INFO_MAIN_MENU or MENU_INFO_FAB_MENU
     * @return list of menu info for the menu type
     */
    public ArrayList<MPMenuInfo> getMenuInfo(String type) {
        // A null type returns null. An unknown type also yields null from the map.
        if (type == null || menuInfo == null) {
            return null;
        }

        return menuInfo.get(type);
    }

    /**
     * Get the app's translations
     * @return HashMap of translations
     */
    public HashMap<String, String> getTranslations() {
        return translations;
    }

    /**
     * Get the icons used for each venue
     * @return HashMap of icons
     */
    public HashMap<String, String> getVenueImages() {
        return venueImages;
    }
}
