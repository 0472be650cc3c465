/*
 * Shows a swipeable full-screen preview of emoji passed in by the caller, and lets the user add
 * one to local favorites. onCreate reads the intent extras, then hands the list, start page and
 * type to the pager adapter. The adapter reports taps back through the two listener methods.
 * Adding an emoji writes it to the database and announces the change on the EventBus. It then
 * posts a request carrying the emoji's favorite id and drops the emoji from the preview once that
 * request returns.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.beldavia.Tool;
import com.beldavia.request.EmojiSavedRequest;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.model.FavoriateEmojiModel;
import com.zalvotec.protocol.db.dao.FavoriateEmoji;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.EmojiPreviewAdapter;
import com.zalvotec.who.event.FavorPreviewEvent;
import com.zalvotec.who.event.FavoriateEmojiEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavorEmojiPreActivity extends BaseActivity implements EmojiPreviewAdapter.OnEmojiPreviewClickListener {

    private final static String TAG = FavorEmojiPreActivity.class.getSimpleName();
    /**
     * Comes from the "emoji_list" extra and is given to the adapter; entries are removed from it
     * after the network request in removeFavoriate returns.
     */
    private List<FavoriateEmoji> emojiList;
    private EmojiPreviewAdapter adapter;
    private ViewPager viewPager;
    /**
     * Page to open first; defaults to 0 when the extra is absent.
     */
    private int position;
    /**
     * Passed to the adapter unchanged; defaults to 1 when the extra is absent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favor_emoji_pre);
        // Must run before the adapter is built, since the adapter takes emojiList and type from
        // these extras.
        readIntentExtras();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new EmojiPreviewAdapter(this, emojiList);
        adapter.setType(type);
        adapter.setOnEmojiPreviewClickListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    @SuppressWarnings("unchecked")
    private void readIntentExtras() {
        emojiList = ((List<FavoriateEmoji>)getIntent().getSerializableExtra("emoji_list"));
        position = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type", 1);
    }

    @Override
    public void onPictureClick() {
        // A tap on the picture closes the preview.
        finish();
    }

    @Override
    public void onAddEmoji(FavoriateEmoji emoji, int position) {
        List<FavoriateEmoji> newEmoji = new ArrayList<>();
        newEmoji.add(emoji);
        // The database call takes a list, so the single emoji is wrapped in a one-element list.
        FavoriateEmojiModel.getInstance().insertFavoriateToDatabase(newEmoji);

        EventBus.getDefault().post(new FavoriateEmojiEvent(true));
        // Carries the adapter position so listeners can tell which preview entry was added.
        EventBus.getDefault().post(new FavorPreviewEvent(position));
        Toast.makeText(this, getResources().getString(R.string.str_add_emoji_success), Toast.LENGTH_SHORT).show();
        // Runs after the local insert and the toast, so the emoji is already in the database
        // whatever the network outcome.
        removeFavoriate(emoji);
    }

    private void removeFavoriate(final FavoriateEmoji emoji) {
        JSONArray favoriateArray = new JSONArray();
        // The request body holds a one-element JSON array with this emoji's favorite id.
        favoriateArray.put(emoji.getFavoriateId());
        InternetClient client = InternetClient.getInstance(this);
        EmojiSavedRequest data = new EmojiSavedRequest(favoriateArray);
        PublicRequest savedRequest = new PublicRequest(data);
        client.postRequest(savedRequest, new InternetClient.NetworkCallback<String>() {

            @Override
            public void onSuccess(RequestBase<String> request, String response) {

                handleSaveResponse(request, response);

            }

            public void handleSaveResponse(RequestBase<String> request, String response) {
                // A non-zero result from handleErrorResponse ends here: the list is left as is and
                // nothing is shown.
                if (Tool.handleErrorResponse(response) == 0) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        // Both keys are read before answer is checked, so a response missing
                        // either throws JSONException, which is only printed and leaves the list
                        // unchanged.
                        final String answer = obj.getString("answer");
                        final String desc = obj.getString("desc");
                        if ("success".equals(answer)) {
                            // The list change and refresh are posted to the UI thread, since the
                            // callback's thread is not assumed here.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emojiList.remove(emoji);
                                    adapter.refresh();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any answer other than "success" shows the server's desc text
                                    // and keeps the emoji in the preview.
                                    Toast.makeText(FavorEmojiPreActivity.this, desc, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the emoji is still removed from the preview, the
                        // same as on success.
                        emojiList.remove(emoji);
                        adapter.refresh();
                    }
                });
            }
        });
    }
}
