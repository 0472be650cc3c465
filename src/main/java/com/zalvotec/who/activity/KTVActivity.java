/*
 * Lets the user browse, search and order karaoke songs, and closes once an order is sent. onCreate
 * builds three list views that share one screen. The first shows the full catalogue, filled from a
 * one-hour ACache entry or a network request. The second shows recently ordered songs from
 * RecentMusicModel, and the third shows live search results from MusicModel. The radio group and
 * the search view decide which list is visible. Tapping any song opens a confirm dialog; on
 * confirm, orderMusic checks the coin balance, sends the order over MQTT or XMPP and records the
 * song as recent.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.bean.RoomGameConfig;
import com.beldavia.request.MusicListRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.XMPPCmdHelper;
import com.zalvotec.model.MusicModel;
import com.zalvotec.model.RecentMusicModel;
import com.zalvotec.protocol.db.cache.ACache;
import com.zalvotec.protocol.db.dao.Music;
import com.zalvotec.protocol.db.dao.RecentMusic;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.MqttUtils;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.MusicAdapter;
import com.zalvotec.who.container.RoomUtils;
import com.zalvotec.who.message.SPMetaData;
import com.zalvotec.who.widget.MaterialSearchView;
import com.zalvotec.who.widget.SimpleAlertDialog;
import com.zalvotec.who.widget.WanbaActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ktv 点歌台界面
 */
public class KTVActivity extends BaseActivity {

    private MaterialSearchView searchView;
    private WanbaActionBar actionBar;

    private RadioGroup guideGroup;

    /**
     * JSON of an SPMetaData taken from the intent; when it is null or empty the order goes through
     * XMPP rather than a room's MQTT topic.
     */
    private String metaData;

    /**
     * Key for the raw song-list response in ACache; whether it is present decides if loadAllMusic
     * goes to the network at all.
     */
    public static final String ALL_MUSIC_KEY = "all_music";

    /**
     * Replaced by a new adapter on every call to search, always wrapping the same searchResults
     * list.
     */
    private MusicAdapter searchAdapter;

    private MusicAdapter musicAdapter;

    /**
     * Backing list of musicAdapter; loadMusicList only appends to it and nothing here clears it.
     */
    private List<Music> musicList;

    private ListView musicListView;

    private MusicAdapter recentMusicAdapter;

    /**
     * Filled once in onCreate from stored recent songs; orderMusic stores new songs in the
     * database but not in this list, and then closes the activity.
     */
    private List<Music> recentMusicList;

    private ListView recentMusicListView;

    private ListView searchListView;

    /**
     * Cleared and refilled in place on each search, so every adapter built by search sees the same
     * list object.
     */
    private List<Music> searchResults;

    private ACache cache;

    /* (non-Javadoc)
     * @see com.zalvotec.who.activity.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ktv);
        readIntentExtras();
        initActionBar();
        searchView = (MaterialSearchView) findViewById(R.id.search_view);
        searchView.setVisibility(View.GONE);
        guideGroup = (RadioGroup) findViewById(R.id.guide);

        cache = ACache.get(this);

        musicList = new ArrayList<Music>();
        musicListView = (ListView) findViewById(R.id.music_list);
        recentMusicList = new ArrayList<Music>();
        recentMusicListView = (ListView) findViewById(R.id.recent_music_list);
        searchResults = new ArrayList<Music>();
        searchListView = (ListView) findViewById(R.id.search_list);
        // The lists and list views must exist before this point. showAllMusic toggles
        // their visibility, and loadAllMusic can fill musicList synchronously from the cache.
        showAllMusic();
        loadAllMusic();
        loadRecentMusic();
        // Listeners are attached last, so the initial check of all_music in showAllMusic
        // does not reach onCheckedChanged.
        setListeners();
    }

    /**
     * getStringExtra returns null when the extra is absent, and TextUtils.isEmpty in orderMusic
     * treats that like an empty string.
     */
    private void readIntentExtras() {
        metaData = getIntent().getStringExtra("metaData");
    }

    /**
     * When the tab listener calls this, the button is already checked, so RadioGroup.check returns
     * without firing the listener again.
     */
    private void showAllMusic() {
        guideGroup.check(R.id.all_music);
        musicListView.setVisibility(View.VISIBLE);
        recentMusicListView.setVisibility(View.GONE);
        searchListView.setVisibility(View.GONE);
    }

    private void showRecentMusic() {
        guideGroup.check(R.id.recent_music);
        musicListView.setVisibility(View.GONE);
        recentMusicListView.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.GONE);
    }

    private void initActionBar() {
        actionBar = (WanbaActionBar) findViewById(R.id.action_bar);
        actionBar.setLeftAction(R.drawable.rank_back_icon);
        actionBar.getNavIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setMiddleAction(WanbaActionBar.Type.TEXT, 0, getResources().getString(R.string.str_diangetai), getResources().getColor(R.color.white));
        actionBar.setRightAction(WanbaActionBar.Type.IMAGE, R.drawable.new_search, "", 0);
        actionBar.getRightAction().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
    }

    /**
     * The radio group keeps its checked id while hidden, which is what hideSearch reads to bring
     * back the right list.
     */
    private void showSearch() {
        actionBar.setVisibility(View.GONE);
        guideGroup.setVisibility(View.GONE);
        searchView.setVisibility(View.VISIBLE);

        musicListView.setVisibility(View.GONE);
        recentMusicListView.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);

        searchView.showSearch();
    }

    /**
     * Reverses showSearch, showing whichever list the checked tab points to; the search list is
     * hidden in every case.
     */
    private void hideSearch() {
        searchView.setVisibility(View.GONE);
        actionBar.setVisibility(View.VISIBLE);
        guideGroup.setVisibility(View.VISIBLE);
        switch (guideGroup.getCheckedRadioButtonId()){
            case R.id.all_music:
                musicListView.setVisibility(View.VISIBLE);
                recentMusicListView.setVisibility(View.GONE);
                break;
            case R.id.recent_music:
                musicListView.setVisibility(View.GONE);
                recentMusicListView.setVisibility(View.VISIBLE);
                break;
            default:break;
        }
        searchListView.setVisibility(View.GONE);
    }

    private void setListeners(){
        guideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.all_music:
                        showAllMusic();
                        break;
                    case R.id.recent_music:
                        showRecentMusic();
                        break;
                }
            }
        });

        // Submitting and every text change both rerun search, so the results follow each
        // keystroke.
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return false;

            }



            @Override
            public boolean onQueryTextChange(String searchText) {
                search(searchText);
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                hideSearch();
            }
        });

        // All three lists order the tapped item the same way; getItemAtPosition asks the list's
        // adapter, so the cast relies on each adapter holding Music items.
        musicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music music = (Music) parent.getItemAtPosition(position);
                orderMusic(music);
            }
        });
        recentMusicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music music = (Music) parent.getItemAtPosition(position);
                orderMusic(music);
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Music music = (Music) parent.getItemAtPosition(position);
                orderMusic(music);
            }
        });


    }

    /**
     * A null item does nothing. The dialog shows the song name and price, but the coin check runs
     * only on confirm and compares both as integers. With 50 coins, a 30-coin song is sent; a
     * 60-coin song shows the not-enough-money toast and the activity stays open.
     */
    private void orderMusic(final Music music){
        if (music != null) {
            SimpleAlertDialog dialog = new SimpleAlertDialog(
                    this,
                    getResources().getString(R.string.str_tip_diange)+" "+music.getName(),
                    getResources().getString(R.string.str_tip_diange_cost,music.getPrice())
            );
            dialog.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Integer.valueOf(SettingManager.getInstance().getCoins()) >= Integer.valueOf(music.getPrice())) {
                        // inside a room the request goes over MQTT, otherwise over XMPP
                        if (!TextUtils.isEmpty(metaData)) {
                            // The room description's config field is itself a JSON string of
                            // RoomGameConfig, so it is parsed a second time. The config picks the
                            // publish topic, and its game name goes into the song message.
                            SPMetaData spMetaData = new Gson().fromJson(metaData, SPMetaData.class);
                            // If metaData parses to null, no message is sent, but the song is
                            // still recorded below and the activity still closes.
                            if (spMetaData != null) {
                                RoomGameConfig gameConfig = new Gson().fromJson(spMetaData.config, RoomGameConfig.class);
                                MqttUtils.sendMqttData(RoomUtils.getPublishTopic(gameConfig), "song",RoomUtils.buildSongMessage(music.getMusicId(),gameConfig.getGameName()),spMetaData.roomId,gameConfig.getGameName());
                            }
                        }
                        else {
                            XMPPCmdHelper
                                    .sendSongCmd(KTVActivity.this, music.getMusicId());

                        }

                        // Recent songs are kept by id without duplicates: a song already stored is
                        // not inserted again.
                        if(!RecentMusicModel
                                .getInstance()
                                .isContainsMusic(music.getMusicId()))
                        {
                            RecentMusic  recentMusic = new RecentMusic();
                            recentMusic.setMusicId(music.getMusicId());
                            recentMusic.setName(music.getName());
                            recentMusic.setPrice(music.getPrice());
                            recentMusic.setArtist(music.getArtist());
                            List<RecentMusic> list = new ArrayList<>();
                            list.add(recentMusic);
                            RecentMusicModel.getInstance().insertMusicToDatabase(list);
                        }
                        // Reached after every confirmed, affordable order, whichever branch sent
                        // the message.
                        finish();
                    } else {
                        Toast.makeText(KTVActivity.this, getResources().getString(R.string.str_tip_diange_no_money), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * An empty or null query leaves the results empty, so clearing the box empties the list.
     * Matches from MusicModel.getMusics are copied into searchResults and a fresh adapter is set.
     * runOnUiThread runs the setAdapter call at once when already on the UI thread.
     */
    private void search(String query) {
        searchResults.clear();
        if(!TextUtils.isEmpty(query)) {
            List<Music> list = MusicModel.getInstance().getMusics(query);
            for(int i=0;i<list.size();i++)
            {
                searchResults.add(list.get(i));
            }
        }
        searchAdapter = new MusicAdapter(KTVActivity.this, searchResults, R.layout.item_music);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                searchListView.setAdapter(searchAdapter);
            }
        });
    }


    /**
     * While the search view is open, back closes it instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * A cached response is parsed at once with insertToDB false, because this code inserted it
     * into the database when it was first fetched. Otherwise the list is requested. A reply whose
     * result code is not 0 is dropped without any message, and only a failed request shows a
     * toast. UI work in onFailed and loadMusicList is posted through runOnUiThread, so the
     * callback need not arrive on the UI thread.
     */
    private void loadAllMusic() {
        if (cache.getAsString(ALL_MUSIC_KEY) != null) {
            loadMusicList(cache.getAsString(ALL_MUSIC_KEY), false);
        }
        else {
            InternetClient networkClient = InternetClient.getInstance(getApplicationContext());

            MusicListRequest musicListRequest = new MusicListRequest();

            PublicRequest request = new PublicRequest(musicListRequest);

            networkClient.postRequest(request, new InternetClient.NetworkCallback() {
                @Override
                public void onSuccess(RequestBase request, Object result) {
                    handleResponse(request, (String) result);
                }

                // Called from onSuccess with the raw body; after a result code of 0, loadMusicList
                // parses the same string as a JSON array of songs.
                public void handleResponse(RequestBase<String> request, String s) {
                    if (Tool.getResultCode(s) == 0) {
                        // cached for one hour
                        cache.put(ALL_MUSIC_KEY, s, 3600);
                        if (!TextUtils.isEmpty(s))
                            loadMusicList(s, true);
                    }
                }
                @Override
                public void onFailed(RequestBase request, NetworkResponse networkResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(KTVActivity.this,getResources().getString(R.string.request_failed),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Each stored RecentMusic is copied into a Music so the shared MusicAdapter and orderMusic can
     * use it. With no records, no adapter is set and the recent tab stays empty.
     */
    private void loadRecentMusic()
    {
        List<RecentMusic> record = RecentMusicModel
                .getInstance()
                .getRecentMusics();
        if(record != null && record.size()>0) {
            for (int i = 0; i < record.size(); i++) {
                Music music = new Music();
                music.setMusicId(record.get(i).getMusicId());
                music.setName(record.get(i).getName());
                music.setPrice(record.get(i).getPrice());
                music.setArtist(record.get(i).getArtist());
                recentMusicList.add(music);
            }
            recentMusicAdapter = new MusicAdapter(KTVActivity.this, recentMusicList, R.layout.item_music);
            recentMusicListView.setAdapter(recentMusicAdapter);
        }
    }

    /**
     * Entries that are not objects, or that have an empty id, are skipped. Price is read as a
     * string and converted, so a missing or non-numeric price throws NumberFormatException and
     * ends the loop. Songs parsed before that point stay in musicList, and the database insert is
     * skipped. The adapter is set in every case, even after a parse error.
     */
    private void loadMusicList(String response, boolean insertToDB) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject != null) {
                    Music music = new Music();
                    music.setMusicId(jsonObject.optString("id"));
                    music.setName(jsonObject.optString("name"));
                    music.setPrice(Integer.valueOf(jsonObject.optString("price")));
                    music.setArtist(jsonObject.optString("artist"));
                    if (!TextUtils.isEmpty(music.getMusicId())) {
                        musicList.add(music);
                    }
                }
            }
            if (insertToDB) {
                MusicModel.getInstance().insertMusicToDatabase(musicList);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        musicAdapter = new MusicAdapter(KTVActivity.this, musicList, R.layout.item_music);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicListView.setAdapter(musicAdapter);
            }
        });
    }



}
