/*
 * Shows a three-column grid of recommended emojis fetched from the server and lets the user pick
 * several and add them to their favourites. onCreate registers with EventBus, builds the adapter
 * over the shared emojiList and requests 48 emojis, and the adapter's refresh footer repeats that
 * request. Picks and unpicks arrive through the OnEmojiSelectListener callbacks and are kept in
 * selectedEmojis, whose size sets the add button's label. Adding writes the picks to the local
 * database first and then posts their ids. A success answer posts a FavoriateEmojiEvent, drops the
 * added emojis from the grid and leaves select mode, while a FavorPreviewEvent removes one grid
 * entry by position.
 */
package com.zalvotec.who.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.bean.PicSelectMode;
import com.beldavia.request.EmojiSavedRequest;
import com.beldavia.request.GetRcmdEmojisRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.DensityUtil;
import com.zalvotec.model.FavoriateEmojiModel;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.EmojiFunAdapter;
import com.zalvotec.who.event.FavorPreviewEvent;
import com.zalvotec.who.event.FavoriateEmojiEvent;
import com.zalvotec.who.listener.OnEmojiSelectListener;
import com.zalvotec.who.recycler.GridDivItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter reports each tick and untick here through OnEmojiSelectListener, so the selection
 * lives in this activity rather than in the adapter.
 */
public class EmojiFunActivity extends BaseActivity implements OnEmojiSelectListener {

    private RecyclerView emojiGrid;
    private GridLayoutManager layoutManager;
    /**
     * The same list object is given to the adapter and later filled in place with clear and
     * addAll, so the adapter never has to be handed a new list.
     */
    private List<FavoriateEmoji> emojiList;
    private EmojiFunAdapter adapter;
    /**
     * Emojis picked in multiple-select mode, in pick order. It is emptied both on entering and on
     * leaving select mode.
     */
    private List<FavoriateEmoji> selectedEmojis;
    private TextView selectBtn;
    private TextView cancelBtn;
    private TextView addBtn;

    /**
     * Number of emojis asked for per load: 4 * 12 = 48, which fills 16 rows of the three-column
     * grid.
     */
    public static final int recommendCount = 4 * 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emoji_fun);

        // Paired with unregister in onDestroy. Registration is what lets onEventMainThread receive
        // FavorPreviewEvent.
        EventBus.getDefault().register(this);

        initToolbar();
        initActionBar();
        // initViews has to run before the adapter is set up below, because it creates emojiGrid
        // and layoutManager.
        initViews();

        emojiList = new ArrayList<>();
        selectedEmojis = new ArrayList<>();

        adapter = new EmojiFunAdapter(this, emojiList);
        adapter.setSelectListener(this);
        // The adapter calls this from its refresh footer. The reply replaces the whole grid rather
        // than adding to it.
        adapter.setRefreshListener(new EmojiFunAdapter.OnRefreshEmojiListener() {
            @Override
            public void onRefresh() {
                loadRecommendEmojis();
            }
        });
        emojiGrid.setAdapter(adapter);


        // The footer item spans the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Footer positions take every span (3 with the manager built in initViews), and
                // every other cell takes 1, so the footer sits alone on its own row.
                return adapter.isFooterPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // Gap between cells is 5dp converted to pixels for the screen density.
        emojiGrid.addItemDecoration(new GridDivItemDecoration(DensityUtil.dip2px(this, 5.0F)));

        // Sets the add label to a count of 0 before anything is picked.
        addBtn.setText(getResources().getString(R.string.str_emoji_add, selectedEmojis.size()));
        loadRecommendEmojis();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Sets up the toolbar title, navigation icon and color
     */
    private void initActionBar() {
        setTitle(getResources().getString(R.string.str_emoji_recommended));
        setNavigationIconRes(R.drawable.new_back);
        bindBackNavigation(this);
        setToolbarColor(getResources().getColor(R.color.white));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_fun, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The favourites item opens the management screen. Any other item, or a null one, falls
        // through to the base class.
        if (item != null && item.getItemId() == R.id.item_favorite){
            Intent intent = new Intent(this, EmojiManageActivity.class);
            startActivity(intent);
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    private void initViews() {
        emojiGrid = (RecyclerView)findViewById(R.id.emoji_fun_grid);
        // Three columns. The span lookup in onCreate relies on getSpanCount returning this value
        // for the footer.
        layoutManager = new GridLayoutManager(this, 3);
        emojiGrid.setLayoutManager(layoutManager);
        selectBtn = (TextView)findViewById(R.id.btn_select);
        cancelBtn = (TextView)findViewById(R.id.btn_cancel);
        addBtn = (TextView)findViewById(R.id.emoji_add);

        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitSelectMode();
            }
        });

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedEmojis();
            }
        });
    }

    /**
     * Swaps the select button for cancel and add, switches the adapter to MULTIPLE mode and
     * restarts the count at 0.
     */
    private void enterSelectMode() {
        selectBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.VISIBLE);
        adapter.setSelectMode(PicSelectMode.MULTIPLE);
        adapter.notifyDataSetChanged();
        selectedEmojis.clear();
        addBtn.setText(getResources().getString(R.string.str_emoji_add, selectedEmojis.size()));
    }

    /**
     * Restores the select button and SINGLE mode. It resets extra1 to 0 on every grid entry before
     * the redraw, then empties the selection so the label reads 0.
     */
    private void exitSelectMode() {
        selectBtn.setVisibility(View.VISIBLE);
        cancelBtn.setVisibility(View.GONE);
        addBtn.setVisibility(View.GONE);
        adapter.setSelectMode(PicSelectMode.SINGLE);
        for (int i=0; i<emojiList.size(); i++) {
            FavoriateEmoji emoji = emojiList.get(i);
            emoji.setExtra1(0);
        }
        adapter.notifyDataSetChanged();
        selectedEmojis.clear();
        addBtn.setText(getResources().getString(R.string.str_emoji_add, selectedEmojis.size()));
    }

    /**
     * With nothing picked, only a toast appears. Otherwise the picks are inserted into the local
     * database before the upload starts, so the local insert stands whatever the server replies.
     */
    private void addSelectedEmojis() {
        if (selectedEmojis.size() > 0) {
            FavoriateEmojiModel.getInstance().insertFavoriateToDatabase(selectedEmojis);
            uploadSelectedEmojis();
        }
        else {
            Toast.makeText(this, getResources().getString(R.string.select_emoji), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the favourite ids of all picks as one JSON array in a single request. The reply's
     * answer and desc are both read with getString, so a reply lacking either goes to the
     * JSONException catch and the screen stays unchanged.
     */
    private void uploadSelectedEmojis() {
        JSONArray emojis = new JSONArray();
        for (int i=0; i<selectedEmojis.size(); i++) {
            FavoriateEmoji emoji = selectedEmojis.get(i);
            emojis.put(emoji.getFavoriateId());
        }

        InternetClient client = InternetClient.getInstance(this);
        EmojiSavedRequest emojiSavedRequest = new EmojiSavedRequest(emojis);
        PublicRequest publicRequest = new PublicRequest(emojiSavedRequest);

        client.postRequest(publicRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase request, Object response) {
                String strRet = (String) response;
                handleResponse(request, strRet);
            }

            public void handleResponse(final RequestBase<String> request, final String strRet) {
                int iErrorType = Tool.getErrorType(strRet);
                // Only an error type of 0 from Tool.getErrorType is parsed. Any other value skips
                // the whole block.
                if (iErrorType == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(strRet);
                        String answer = jsonObject.getString("answer");
                        final String desc = jsonObject.getString("desc");
                        if ("success".equals(answer)) {
                            // Tells EventBus subscribers that favourites changed. Each added emoji
                            // is then removed from the grid with remove(Object), which matches by
                            // equals.
                            EventBus.getDefault().post(new FavoriateEmojiEvent(true));
                            for (int i=0; i<selectedEmojis.size(); i++) {
                                emojiList.remove(selectedEmojis.get(i));
                            }
                            // Toast and exitSelectMode touch views, so they run on the UI thread.
                            // exitSelectMode empties selectedEmojis, which is why the removal loop
                            // has to run before it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EmojiFunActivity.this, getResources().getString(R.string.str_add_emoji_success), Toast.LENGTH_SHORT).show();
                                    exitSelectMode();
                                }
                            });
                        }
                        else {
                            // Any answer other than success shows the server's desc text and still
                            // leaves select mode, discarding the picks.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EmojiFunActivity.this, desc, Toast.LENGTH_SHORT).show();
                                    exitSelectMode();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(RequestBase request, NetworkResponse response) {
                // A network failure only shows a toast. Select mode and the picks are kept, so add
                // can be pressed again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiFunActivity.this,
                                getResources().getString(R.string.request_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }

    /**
     * Asks for recommendCount emojis. A reply without an error key becomes the new grid content.
     */
    private void loadRecommendEmojis() {
        InternetClient client = InternetClient.getInstance(getApplicationContext());
        GetRcmdEmojisRequest recmdEmojisRequest = new GetRcmdEmojisRequest(String.valueOf(recommendCount));
        PublicRequest publicRequest = new PublicRequest(recmdEmojisRequest);
        client.postRequest(publicRequest, new InternetClient.NetworkCallback() {
            @Override
            public void onSuccess(RequestBase request, Object response) {
                String strRet = (String) response;
                handleResponse(request, strRet);
            }

            public void handleResponse(final RequestBase<String> request, final String strRet) {
                int iErrorType = Tool.getErrorType(strRet);
                if (iErrorType == 0) {
                    // Parsed into a new list that replaces the current one on the UI thread,
                    // instead of appending to it.
                    final List<FavoriateEmoji> loaded = new ArrayList<>();
                    FavoriateEmoji emoji;
                    try {
                        JSONObject json = new JSONObject(strRet);
                        if (json != null){
                            // A reply with an error key shows that text. loaded stays empty, and
                            // the swap below still runs, so the grid ends up empty.
                            if (json.has("error")) {
                                final String error = json.getString("error");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(EmojiFunActivity.this, error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else {
                                JSONArray array = json.getJSONArray("emojis");
                                // Each element needs id, url and url_large. A missing key throws,
                                // and the entries parsed before it are still shown, because the
                                // swap below sits after the catch.
                                if (array != null && array.length() > 0) {
                                    for (int i=0; i<array.length(); i++) {
                                        emoji = new FavoriateEmoji();
                                        emoji.setFavoriateId(array.getJSONObject(i).getString("id"));
                                        emoji.setUrl(array.getJSONObject(i).getString("url"));
                                        emoji.setUrlLarge(array.getJSONObject(i).getString("url_large"));
                                        // New entries start with extra1 at 0, the same value
                                        // exitSelectMode resets to.
                                        emoji.setExtra1(0);
                                        loaded.add(emoji);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The shared list is changed only here on the UI thread. It is replaced whole,
                    // so a refresh never duplicates entries.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emojiList.clear();
                            emojiList.addAll(loaded);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
            }

            @Override
            public void onFailed(RequestBase request, NetworkResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(EmojiFunActivity.this,
                                getResources().getString(R.string.request_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
    }

    /**
     * Called by the adapter when a cell is ticked. For example, the third pick makes the label
     * show 3.
     */
    @Override
    public void onEmojiSelected(FavoriateEmoji emoji) {
        selectedEmojis.add(emoji);
        addBtn.setText(getResources().getString(R.string.str_emoji_add, selectedEmojis.size()));
    }

    @Override
    public void onEmojiDeselected(FavoriateEmoji emoji) {
        // remove(Object) drops the first equal entry. Unticking an emoji that was never added
        // leaves the list and the count as they were.
        selectedEmojis.remove(emoji);
        addBtn.setText(getResources().getString(R.string.str_emoji_add, selectedEmojis.size()));
    }

    /**
     * EventBus delivers this on the main thread. The emoji at the event's position is removed from
     * the grid.
     */
    public void onEventMainThread(FavorPreviewEvent event) {
        // The event's position is used as a list index here, so it has to lie between 0 and
        // emojiList.size() - 1.
        emojiList.remove(event.getPosition());
        adapter.notifyDataSetChanged();
    }
}
