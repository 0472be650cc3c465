package com.zalvotec.who.message.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The unsent text left in the input field, per chat target, while the app runs.
 */
public class EditLeaveStringStorage {
    private static final EditLeaveStringStorage INSTANCE = new EditLeaveStringStorage();

    private final Map<String, String> drafts = new HashMap<>();

    public static EditLeaveStringStorage getInstance() {
        return INSTANCE;
    }

    public synchronized String get(String key) {
        return drafts.get(key);
    }

    public synchronized void put(String key, String text) {
        drafts.put(key, text);
    }

    public synchronized void remove(String key) {
        drafts.remove(key);
    }
}
