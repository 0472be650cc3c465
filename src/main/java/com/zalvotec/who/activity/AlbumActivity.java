/*
 * Shows a user's photo album in a grid and lets the signed-in user delete photos from their own
 * album. Loading starts in onPostCreate, after the adapter exists. Each network request shows the
 * shared progress dialog, and its callback posts a message to MyHandler, which dismisses the
 * dialog and changes the album list the adapter reads. The right header button switches the
 * adapter between normal and delete modes, and the adapter calls onDelete for a photo to remove.
 */
package com.zalvotec.who.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.beldavia.Tool;
import com.beldavia.request.PublicRequest;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.network.api.DeleteImageRequest;
import com.zalvotec.protocol.network.api.GetAlbumRequest;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.AlbumAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends BaseActivity implements AlbumAdapter.OnDeleteListener {
    public static final String EXTRA_ALBUM_LIST = "album_list";
    public static final String EXTRA_CURRENT_INDEX = "current_index";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_USER_NAME = "user_name";
    /**
     * Message codes posted from the network callbacks to MyHandler. Load success carries the
     * parsed list, and both delete codes carry the photo id.
     */
    static final int MSG_LOAD_SUCCESS = 1;
    static final int MSG_LOAD_FAILED = 2;
    static final int MSG_DELETE_SUCCESS = 3;
    static final int MSG_DELETE_FAILED = 4;
    /**
     * Header modes: in MODE_NORMAL the button shows the delete label; in MODE_DELETE it shows the
     * done label and the adapter shows delete controls.
     */
    private static final int MODE_DELETE = 1;
    private static final int MODE_NORMAL = 2;
    @InjectView(R.id.left_button)
    View mLeft;
    @InjectView(R.id.title)
    TextView mTitle;
    @InjectView(R.id.right_button)
    View mRight;
    @InjectView(R.id.right_tv)
    TextView mRightTv;
    @InjectView(R.id.grid_view)
    GridView mGridView;
    private int editMode = MODE_NORMAL;
    private AlbumAdapter albumAdapter;
    private String userId;
    private String userName;
    /**
     * The adapter holds this same list, so it is only changed in place, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<AlbumAdapter.Album> albums = new ArrayList<>();
    /**
     * The handler is created while the activity is constructed on the main thread, so its messages
     * are handled on the main looper.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restart, the ids come from the state written in onSaveInstanceState rather than
        // from the intent.
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString(EXTRA_USER_ID);
            userName = savedInstanceState.getString(EXTRA_USER_NAME);
        } else {
            userId = getIntent().getStringExtra(EXTRA_USER_ID);
            userName = getIntent().getStringExtra(EXTRA_USER_NAME);
        }
        setContentView(R.layout.activity_album);
        ButterKnife.inject(this);
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_USER_ID, userId);
        outState.putString(EXTRA_USER_NAME, userName);
    }

    private void initViews() {
        mLeft.setVisibility(View.VISIBLE);
        mRight.setVisibility(View.GONE);
        mTitle.setText(userName + "的相册");
        String myUserId = SettingManager.getInstance().getUserId();
        // userId must be non-null here or equals throws. The delete button is shown only on the
        // signed-in user's own album.
        if (userId.equals(myUserId)) {
            mRightTv.setVisibility(View.VISIBLE);
        } else {
            mRightTv.setVisibility(View.GONE);
        }
        mRightTv.setText("删除");
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        mLeft.setOnClickListener(closeListener);
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips between the two modes, tells the adapter whether delete controls
                // are on, and then redraws the grid.
                if (editMode == MODE_NORMAL) {
                    editMode = MODE_DELETE;
                    mRightTv.setText("完成");
                } else if (editMode == MODE_DELETE) {
                    editMode = MODE_NORMAL;
                    mRightTv.setText("删除");
                }
                albumAdapter.setEditMode(editMode == MODE_DELETE);
                albumAdapter.notifyDataSetChanged();
            }
        });
        albumAdapter = new AlbumAdapter(this, albums);
        albumAdapter.setOnDeleteListener(this);
        mGridView.setAdapter(albumAdapter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Loading runs after onCreate, so the adapter and views already exist when the results
        // arrive.
        loadAlbum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadAlbum() {
        InternetClient client = InternetClient.getInstance(getApplicationContext());
        RequestBase<String> request = new GetAlbumRequest(userId);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                handleAlbumResponse(request, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorReponse) {
                handler.obtainMessage(MSG_LOAD_FAILED).sendToTarget();
            }

            public void handleAlbumResponse(RequestBase<String> request, String response) {
                // A nonzero error code or an empty body posts no message, so the progress dialog
                // stays up until the user cancels it.
                int errorCode = Tool.handleErrorResponse(response);
                if (errorCode == 0) {
                    if (!TextUtils.isEmpty(response)) {
                        List<AlbumAdapter.Album> albums = new ArrayList<>();
                        // A missing iconImg or iconImgLarge makes getString throw, but the items
                        // parsed before it are still posted. For example, with three items where
                        // the second lacks iconImgLarge, only the first is shown.
                        try {
                            JSONArray json = new JSONArray(response);
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject object = json.getJSONObject(i);
                                String id = object.optString("id");
                                String rose_count = object.optString("rose_count");
                                String small = object.getString("iconImg");
                                String large = object.getString("iconImgLarge");
                                // Items with an empty small or large image address are skipped
                                // instead of ending the parse.
                                if (!TextUtils.isEmpty(small) && !TextUtils.isEmpty(large)) {
                                    albums.add(new AlbumAdapter.Album(id, rose_count, small, large));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handler.obtainMessage(MSG_LOAD_SUCCESS, albums).sendToTarget();
                    }
                }
            }
        });
        // The dialog is shown after the request is queued. Apart from a user cancel, only handler
        // messages dismiss it.
        TipsDialog.getInstance().showWithCancelable(this, "", true);
    }

    private void updateAlbums(List<AlbumAdapter.Album> newAlbums) {
        // A null list simply empties the grid.
        albums.clear();
        if (newAlbums != null) {
            albums.addAll(newAlbums);
        }
        albumAdapter.notifyDataSetChanged();
    }

    private void removeAlbum(String albumId) {
        if (albumId != null) {
            // The scan runs from the end and removes only the first match it meets, so with
            // duplicate ids the last occurrence is removed.
            for (int i = albums.size() - 1; i >= 0; i--) {
                if (albumId.equals(albums.get(i).id)) {
                    albums.remove(i);
                    break;
                }
            }
            // The grid is redrawn even when no item matched, and a null id changes nothing.
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(int position, final AlbumAdapter.Album album) {
        InternetClient client = InternetClient.getInstance(getApplicationContext());
        RequestBase<String> request = new DeleteImageRequest(album.id);
        client.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String response) {
                handleDeleteResponse(request, response);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorReponse) {
                handler.obtainMessage(MSG_DELETE_FAILED, album.id).sendToTarget();
            }

            public void handleDeleteResponse(RequestBase<String> request, String response) {
                int errorCode = Tool.handleErrorResponse(response);
                // A nonzero error code posts nothing, so the photo stays in the grid and the
                // dialog stays up until cancelled.
                if (errorCode == 0) {
                    handler.obtainMessage(MSG_DELETE_SUCCESS, album.id).sendToTarget();
                }
            }
        });
        TipsDialog.getInstance().showWithCancelable(this, "", true);
    }

    /**
     * The handler holds the activity weakly so a pending message does not keep a finished activity
     * in memory. Messages that arrive after the activity has been collected are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<AlbumActivity> activityRef;

        public MyHandler(AlbumActivity activity) {
            this.activityRef = new WeakReference<AlbumActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AlbumActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_LOAD_SUCCESS:
                        TipsDialog.getInstance().dismiss();
                        // The cast holds because MSG_LOAD_SUCCESS is only posted with a list of
                        // albums.
                        activity.updateAlbums((List<AlbumAdapter.Album>) msg.obj);
                        break;
                    case MSG_LOAD_FAILED:
                        TipsDialog.getInstance().dismiss();
                        Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_DELETE_SUCCESS:
                        TipsDialog.getInstance().dismiss();
                        activity.removeAlbum((String) msg.obj);
                        break;
                    case MSG_DELETE_FAILED:
                        TipsDialog.getInstance().dismiss();
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
