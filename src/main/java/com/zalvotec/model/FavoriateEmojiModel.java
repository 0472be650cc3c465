package com.zalvotec.model;

import android.content.Context;

import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.protocol.db.dao.FavoriateEmojiDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's favourite emojis, kept in the database.
 */
public class FavoriateEmojiModel implements SingleInstanceManager.SingleInstanceBase {

    private FavoriateEmojiDao favoriateEmojiDao;

    public static FavoriateEmojiModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(FavoriateEmojiModel.class);
    }

    @Override
    public void init(Context context) {
        favoriateEmojiDao = DaoUtil.getDaoSession(context).getFavoriateEmojiDao();
    }

    public synchronized void insertFavoriateToDatabase(List<FavoriateEmoji> emojis) {
        favoriateEmojiDao.insertOrReplaceInTx(emojis);
    }

    public synchronized void deleteFavoriateEmoji(FavoriateEmoji emoji) {
        favoriateEmojiDao.delete(emoji);
    }

    /**
     * The stored favourites, oldest first, after a first empty entry that stands for the add cell of
     * the favourites panel.
     */
    public synchronized List<FavoriateEmoji> getAllFavoriateEmojis() {
        List<FavoriateEmoji> emojis = new ArrayList<>();
        emojis.add(new FavoriateEmoji());
        emojis.addAll(favoriateEmojiDao.loadAll());
        return emojis;
    }
}
