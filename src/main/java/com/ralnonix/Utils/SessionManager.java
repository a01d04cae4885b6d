/*
 * Keeps the login and the chosen event in one private SharedPreferences file, in two groups that
 * are written and read as wholes. createUserDetail and getUserDetail handle the user;
 * selectedEventDetails and getSelectedEventDetails handle the event, sub-event and bar. Writes go
 * through apply(), so a read right after sees the new values while the disk write finishes later.
 * Instances opened on the same app share the file, so values written through one are read by all.
 */
package com.ralnonix.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/** Stores the logged-in user and the selected event, sub-event and bar. */
public class SessionManager {

    private static final String PREF_NAME = "StockSession";

    private static final String KEY_PASSWORD = "password";
    private static final String KEY_RUNNER_ID = "runner_id";
    private static final String KEY_API_TOKEN = "api_token";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_LOGGED_IN = "logged_in";

    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_EVENT_NAME = "event_name";
    private static final String KEY_EVENT_DATE = "event_date";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_EVENT_CONTACT = "event_contact";
    private static final String KEY_TEAM_WORK_CONTACT = "team_work_contact";
    private static final String KEY_SUB_EVENT_ID = "sub_event_id";
    private static final String KEY_SUB_EVENT_NAME = "sub_event_name";
    private static final String KEY_SUB_EVENT_DATE = "sub_event_date";
    private static final String KEY_BAR_ID = "bar_id";
    private static final String KEY_BAR_NAME = "bar_name";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites all six user values in one edit; this class has no method that clears only some
     * of them.
     */
    public void createUserDetail(String password, String runnerId, String apiToken, String name, String email, boolean loggedIn) {
        pref.edit()
                .putString(KEY_PASSWORD, password)
                .putString(KEY_RUNNER_ID, runnerId)
                .putString(KEY_API_TOKEN, apiToken)
                .putString(KEY_NAME, name)
                .putString(KEY_EMAIL, email)
                .putBoolean(KEY_LOGGED_IN, loggedIn)
                .apply();
    }

    /**
     * The map is keyed by the preference key strings themselves, for example runner_id, and a
     * value never written comes back as null. The logged-in flag is not in the map and is read
     * separately through isLoggedIn.
     */
    public HashMap<String, String> getUserDetail() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_PASSWORD, pref.getString(KEY_PASSWORD, null));
        user.put(KEY_RUNNER_ID, pref.getString(KEY_RUNNER_ID, null));
        user.put(KEY_API_TOKEN, pref.getString(KEY_API_TOKEN, null));
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        return user;
    }

    /**
     * False until createUserDetail has stored true.
     */
    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_LOGGED_IN, false);
    }

    public void selectedEventDetails(String eventId, String eventName, String eventDate, String address,
                                     String eventContact, String teamWorkContact, String subEventId,
                                     String subEventName, String subEventDate, String barId, String barName) {
        pref.edit()
                .putString(KEY_EVENT_ID, eventId)
                .putString(KEY_EVENT_NAME, eventName)
                .putString(KEY_EVENT_DATE, eventDate)
                .putString(KEY_ADDRESS, address)
                .putString(KEY_EVENT_CONTACT, eventContact)
                .putString(KEY_TEAM_WORK_CONTACT, teamWorkContact)
                .putString(KEY_SUB_EVENT_ID, subEventId)
                .putString(KEY_SUB_EVENT_NAME, subEventName)
                .putString(KEY_SUB_EVENT_DATE, subEventDate)
                .putString(KEY_BAR_ID, barId)
                .putString(KEY_BAR_NAME, barName)
                .apply();
    }

    /**
     * Reads back the same eleven keys that selectedEventDetails writes, so a key added to one
     * method must be added to the other. A field stored as an empty string comes back empty, while
     * a field never stored comes back as null.
     */
    public HashMap<String, String> getSelectedEventDetails() {
        String[] keys = {KEY_EVENT_ID, KEY_EVENT_NAME, KEY_EVENT_DATE, KEY_ADDRESS, KEY_EVENT_CONTACT,
                KEY_TEAM_WORK_CONTACT, KEY_SUB_EVENT_ID, KEY_SUB_EVENT_NAME, KEY_SUB_EVENT_DATE, KEY_BAR_ID, KEY_BAR_NAME};
        HashMap<String, String> event = new HashMap<>();
        for (String key : keys) {
            event.put(key, pref.getString(key, null));
        }
        return event;
    }
}
