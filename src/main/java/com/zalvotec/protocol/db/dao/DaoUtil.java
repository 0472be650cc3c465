/*
 * Opens the SQLite database named DB_NAME through greenDAO's DevOpenHelper and keeps one
 * DaoSession in static fields, guarded by the synchronized getter.
 */
package com.zalvotec.protocol.db.dao;

import android.content.Context;

/**
 * The app's one greenDAO session over its SQLite database.
 */
public class DaoUtil {
    public static final String DB_NAME = "who.db";

    private static DaoSession daoSession;
    private static Context sessionContext;

    /**
     * One session per application context.
     */
    public static synchronized DaoSession getDaoSession(Context context) {
        // Compared by identity: a different application context object opens a fresh helper and
        // replaces the cached session.
        if (daoSession == null || sessionContext != context.getApplicationContext()) {
            sessionContext = context.getApplicationContext();
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(sessionContext, DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
        }
        return daoSession;
    }
}
