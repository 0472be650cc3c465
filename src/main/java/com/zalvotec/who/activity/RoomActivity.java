/*
 * Shows a pull-to-refresh list of rooms and lets the user buy one. Each load goes
 * GetRoomListRequest → Gson Room → flattened RoomInfo list → new RoomAdapter, triggered at
 * creation, by pull-to-refresh, by RoomRefreshEvent and after a successful purchase. Buying runs
 * menu item → action dialog built from the price config → edit dialog for a slogan →
 * onDialogConfirm → BuyHouseRequest. onCreate registers EventBus and a broadcast receiver and sets
 * EntryFragment.isRoomEntering; onDestroy reverses all three.
 */
package com.zalvotec.who.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.gson.Gson;
import com.beldavia.Tool;
import com.beldavia.bean.Room;
import com.beldavia.bean.WBAction;
import com.beldavia.request.BuyHouseRequest;
import com.beldavia.request.GetRoomListRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.view.XListView;
import com.jakewharton.rxbinding.widget.RxAdapterView;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.common.util.TipsDialog;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.RoomAdapter;
import com.zalvotec.who.event.RoomRefreshEvent;
import com.zalvotec.who.fragment.EntryFragment;
import com.zalvotec.who.fragment.dialog.ActionDialogFragment;
import com.zalvotec.who.fragment.dialog.EditDialogFragment;
import com.zalvotec.who.listener.DialogFragmentCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class RoomActivity extends BaseActivity implements ActionDialogFragment.OnWBActionClickListener, DialogFragmentCallback {

	private static final String TAG = RoomActivity.class.getSimpleName();

	@InjectView(R.id.lv)
	XListView lv;

	private Gson gson = new Gson();

	private RoomAdapter roomAdapter;

	private Room room;

	/**
	 * Flattened rooms that the item-click handler indexes into; it stays null until the first
	 * successful load and is replaced on every reload.
	 */
	private List<Room.RoomInfo> roomInfos;
	/**
	 * Built once in onCreate from the price config and handed to the buy dialog each time it
	 * opens.
	 */
	private ArrayList<WBAction> wbActions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_room);
	    EventBus.getDefault().register(this);
	    // Must run before the lv calls below, or lv is still null.
	    ButterKnife.inject(this);
	    initToolbar();
	    initActionBar();

	    // Load-more is turned off, so pull-to-refresh is the only gesture that reloads the list.
	    lv.setPullLoadEnable(false);
	    lv.setXListViewListener(new XListView.IXListViewListener(){

	    	@Override
		    public void onRefresh() {
	    		loadRoomList();
		    }

		    @Override
		    public void onLoadMore() {

		    }

	    });

	    loadRoomList();
	    // throttleFirst passes only the first click in each 500 ms window, so a double tap joins
	    // once.
	    RxAdapterView.itemClicks(lv).throttleFirst(500, TimeUnit.MILLISECONDS).subscribe(new Action1<Integer>() {
		    @Override
		    public void call(Integer item) {
			    // The list position is shifted down by one, so position 1 maps to roomInfos[0].
			    fetchGameAndJoin(RoomActivity.this, roomInfos.get(item-1).room_id);
		    }

	    });
	    // Stays true while this screen exists and is reset to false in onDestroy.
	    EntryFragment.isRoomEntering = true;

		IntentFilter filter = new IntentFilter();
		filter.addAction("NETWORK_ERROR");
		filter.addAction("DISMISS_DIALOG");
		registerReceiver(refreshReceiver,filter);
		buildRoomActions();
	}

	/**
	 * Expects a config object with keys "0" and "1", each holding "name" and "money". For example
	 * {"0":{"name":"A","money":"10"},…} yields the label "A(10" + str_jinbi + ")" for id 21 and
	 * type 0, and the second entry gets id 22 and type 1. On a JSONException the actions already
	 * added stay, so a missing "1" leaves one choice.
	 */
	private void buildRoomActions() {
		wbActions = new ArrayList<>();
		String strMoney = SettingManager.getInstance().getRoomPriceConfig();
		try {
			JSONObject object = new JSONObject(strMoney);
			WBAction action = new WBAction();
			action.setId(21);
			action.setType(0);
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(object.getJSONObject("0").getString("name")).append("(").append(object.getJSONObject("0").getString("money")).append(getResources().getString(R.string.str_jinbi)).append(")");
			action.setName(stringBuilder.toString());
			wbActions.add(action);

			WBAction action2 = new WBAction();
			action2.setId(22);
			action2.setType(1);
			// Clears the builder so the second label does not start with the first.
			stringBuilder.delete(0,stringBuilder.length());
			stringBuilder.append(object.getJSONObject("1").getString("name")).append("(").append(object.getJSONObject("1").getString("money")).append(getResources().getString(R.string.str_jinbi)).append(")");
			action2.setName(stringBuilder.toString());
			wbActions.add(action2);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initActionBar() {
	    setTitle(getResources().getString(R.string.str_more_room));
	    setNavigationIconRes(R.drawable.new_back);
	    bindBackNavigation(this);
	    setTitleColorRes(R.color.white);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_room, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
		if ((item != null) && (item.getItemId() == R.id.menu_buy_room)) {
			handled = true;
			showBuyRoomDialog();
		}
		// Items other than buy-room fall through to the superclass.
		return handled ? handled : super.onOptionsItemSelected(item);
	}

	private void showBuyRoomDialog() {
		((ActionDialogFragment) ActionDialogFragment.newBuilder(this, getSupportFragmentManager())
				.setTag("ActionDialogFragment")
				.setTitle(getResources().getString(R.string.str_select_room_type))
				.setActions(wbActions)
				.show())
				.setOnWBActionClickListener(this);
	}

	@Override
	public void onWBActionClick(WBAction action) {
		// Closes the choice dialog, removes any earlier "dialog" fragment in the same transaction,
		// then opens the slogan editor with the chosen action stored under "action" for
		// onDialogConfirm.
		dismissFragmentByTag("ActionDialogFragment");
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
	    if (prev != null) {
		    ft.remove(prev);
	    }

	    Bundle bundle = new Bundle();
	    bundle.putParcelable("action", action);

	    DialogFragment newFragment =
			    EditDialogFragment.newInstance(getResources().getString(R.string.str_input_room_slogan), 1, bundle);
	    newFragment.show(ft, "dialog");
	}

	@Override
	public void onDialogConfirm(String editContent, String url, Bundle extras) {
		// Reads back the action placed in the bundle by onWBActionClick; its type, as a string,
		// selects the room type in the request.
		final WBAction action = extras.getParcelable("action");
		InternetClient client = InternetClient.getInstance(this);
		// An empty slogan is sent as null.
		RequestBase request = new BuyHouseRequest(SettingManager.getInstance().getUid(), String.valueOf(action.getType()), TextUtils.isEmpty(editContent) ? null : editContent, null, null);
		request = new PublicRequest(request);
		client.postRequest(request, new InternetClient.NetworkCallback<String>() {

			@Override
			public void onSuccess(RequestBase<String> request, String obj) {
				handleResponse(request, obj);
			}

			private void handleResponse(RequestBase<String> request, String response) {
				int ret = Tool.handleErrorResponse(response);
				if (ret == 0) {
					try {
						JSONObject object = new JSONObject(response);
						// Both "answer" and "desc" are required; if either is missing, the catch
						// below swallows the error and no toast appears. Only "success" also
						// reloads the list.
						final String answer = object.getString("answer");
						final String desc = object.getString("desc");
						if ("success".equals(answer)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RoomActivity.this, desc, Toast.LENGTH_SHORT).show();
									loadRoomList();
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RoomActivity.this, desc, Toast.LENGTH_SHORT).show();
								}
							});
						}
                    } catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Purchase network failures produce no message.
			@Override
			public void onFailed(RequestBase<String> request, NetworkResponse obj) {

			}
		});
	}

	@Override
	public void onDialogCancel() {
		dismissProgressDialog();
	}

	private void loadRoomList() {

		InternetClient client = InternetClient.getInstance(getApplicationContext());
		RequestBase request = new GetRoomListRequest();
		request = new PublicRequest(request);
		client.postRequest(request, new InternetClient.NetworkCallback<String>() {

			@Override
			public void onSuccess(RequestBase<String> request, String obj) {
				handleResponse(request, obj);
			}

			private void handleResponse(RequestBase<String> request, String response) {
				// Every branch calls stopRefresh, so the pull indicator ends whether the load
				// succeeded or not.
				int ret = Tool.handleErrorResponse(response);
				if (ret == 0) {
					room = gson.fromJson(response, Room.class);
					roomInfos = buildRoomInfoList(room);
					roomAdapter =
							new RoomAdapter(RoomActivity.this,roomInfos);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lv.setAdapter(roomAdapter);
							lv.stopRefresh();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							lv.stopRefresh();
						}
					});
				}
			}

			@Override
			public void onFailed(RequestBase<String> request, NetworkResponse obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						lv.stopRefresh();
						Toast.makeText(RoomActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	/**
	 * Joins own, follow and pub rooms in that order, copying each section's desc onto that
	 * section's first room. For example, 2 own rooms and 3 public rooms give 5 entries, with descs
	 * at indices 0 and 2. Only pub is checked for an empty list.
	 */
	private List<Room.RoomInfo> buildRoomInfoList(Room room) {
		List<Room.RoomInfo> roomInfos = new ArrayList<>();
		if (room.own != null) {
			room.own.roomList.get(0).desc = room.own.desc;
			roomInfos.addAll(room.own.roomList);
		}
		if (room.follow != null) {
			room.follow.roomList.get(0).desc = room.follow.desc;
			roomInfos.addAll(room.follow.roomList);
		}
		if (room.pub != null && room.pub.roomList.size() != 0) {
			room.pub.roomList.get(0).desc = room.pub.desc;
			roomInfos.addAll(room.pub.roomList);
		}
		return roomInfos;
	}

	@Override
	protected void onDestroy() {
		// Undoes the EventBus, flag and receiver setup from onCreate.
		EventBus.getDefault().unregister(this);
		EntryFragment.isRoomEntering = false;
		unregisterReceiver(refreshReceiver);
		super.onDestroy();

	}

	/**
	 * EventBus calls this on the main thread, so the reload starts from the UI thread.
	 */
	public void onEventMainThread (RoomRefreshEvent event) {
		loadRoomList();
	}

	public void onEventMainThread(Utils.StatusEvent event) {
		// Only the JOIN_ROOM_RETURN status closes the progress dialog; other statuses are ignored.
		if (event.status == Utils.STATUS.JOIN_ROOM_RETURN) {
			dismissProgressDialog();
		}
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// NETWORK_ERROR closes the screen and DISMISS_DIALOG closes the shared tips dialog;
			// other actions are ignored.
			switch (action) {
				case "NETWORK_ERROR":
				finish();
				break;
				case "DISMISS_DIALOG":
				TipsDialog.getInstance().dismiss();
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		openCocosGameActivity();
	}
}
