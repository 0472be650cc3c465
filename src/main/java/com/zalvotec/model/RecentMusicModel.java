/*
 * A single shared store of the songs a user has ordered. init binds the greenDAO table, inserts
 * replace rows that have the same key, a lookup tests whether an id is present, and a call can
 * load every row.
 */
package com.zalvotec.model;

import android.content.Context;

import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.RecentMusic;
import com.zalvotec.protocol.db.dao.RecentMusicDao;

import java.util.List;

/**
 * The songs this user has ordered, kept in the database.
 */
public class RecentMusicModel implements SingleInstanceManager.SingleInstanceBase {

    private RecentMusicDao recentMusicDao;

    public static RecentMusicModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(RecentMusicModel.class);
    }

    @Override
    public void init(Context context) {
        recentMusicDao = DaoUtil.getDaoSession(context).getRecentMusicDao();
    }

    /**
     * Replacing by key in one transaction means ordering a song that is already stored leaves a
     * single row for it.
     */
    public void insertMusicToDatabase(List<RecentMusic> musics) {
        recentMusicDao.insertOrReplaceInTx(musics);
    }

    /**
     * Loads by primary key and is true only when a row with exactly that id exists.
     */
    public boolean isContainsMusic(String musicId) {
        return recentMusicDao.load(musicId) != null;
    }

    /**
     * No sort is applied here, so rows come back in the DAO's default order.
     */
    public List<RecentMusic> getRecentMusics() {
        return recentMusicDao.loadAll();
    }
}
