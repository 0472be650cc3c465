package com.zalvotec.model;

import android.content.Context;

import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.Music;
import com.zalvotec.protocol.db.dao.MusicDao;

import java.util.List;

/**
 * The song list of the song-request desk, kept in the database so that it can be searched.
 */
public class MusicModel implements SingleInstanceManager.SingleInstanceBase {

    private MusicDao musicDao;

    public static MusicModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(MusicModel.class);
    }

    @Override
    public void init(Context context) {
        musicDao = DaoUtil.getDaoSession(context).getMusicDao();
    }

    /**
     * Stores the songs, replacing those with the same id.
     */
    public void insertMusicToDatabase(List<Music> musics) {
        musicDao.insertOrReplaceInTx(musics);
    }

    /**
     * The songs whose name or artist contains the query.
     */
    public List<Music> getMusics(String query) {
        String pattern = "%" + query + "%";
        return musicDao.queryBuilder()
                .whereOr(MusicDao.Properties.Name.like(pattern), MusicDao.Properties.Artist.like(pattern))
                .list();
    }
}
