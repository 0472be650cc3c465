/*
 * Shows three tabs of lottery groups (participate, joined, launch) in one pull-to-refresh list and
 * fetches each tab from the server on demand. A tab change, a pull, onResume and a successful
 * dismissal all call loadList with a tab's type code. Its callback parses the groups, flattens
 * them into rows through flattenLotteries and rebuilds that tab's adapter, then on the UI thread
 * shows the adapter of whichever tab currentTab names. currentTab is shared state: item clicks and
 * long clicks read it to index into the matching flattened row list. The right title button asks
 * the server before opening LaunchCaiCaiActivity, and the left one closes the screen.
 */
package com.zalvotec.who.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldavia.Tool;
import com.beldavia.bean.CaiCai;
import com.beldavia.request.CaiCaiDismissRequest;
import com.beldavia.request.GetCaiCaiListRequest;
import com.beldavia.request.GetChangePriceRequest;
import com.beldavia.request.PublicRequest;
import com.beldavia.view.XListView;
import com.michael.corelib.internet.InternetClient;
import com.michael.corelib.internet.core.NetworkResponse;
import com.michael.corelib.internet.core.RequestBase;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.CaiCaiAdapter;
import com.zalvotec.who.event.BaseEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CaiCaiActivity extends BaseActivity {

    @InjectView(R.id.lv)
    XListView lv;
    @InjectView(R.id.rg)
    RadioGroup rg;
    @InjectView(R.id.ll_list_null)
    LinearLayout llListNull;
    @InjectView(R.id.tv_list_null_1)
    TextView tvListNull1;
    @InjectView(R.id.tv_list_null_2)
    TextView tvListNull2;

    /**
     * Raw groups per tab as last parsed. Each list is replaced whole on every successful load,
     * never merged, and is null until that tab's first load.
     */
    private List<CaiCai> participateCaiCais;
    private List<CaiCai> joinedCaiCais;
    private List<CaiCai> launchedCaiCais;
    /**
     * Built only in a load response, so each adapter is null until its tab has loaded once.
     */
    private CaiCaiAdapter participateAdapter;
    private CaiCaiAdapter joinedAdapter;
    private CaiCaiAdapter launchAdapter;
    /**
     * Type codes sent with the list request and matched in the response switch. Being constant
     * strings, they can serve as case labels.
     */
    private final String participateType = "0";             //参与的
    private final String joinedType = "1";
    private final String launchType = "2";                  //发起的

    /**
     * Radio button ids that the check listener maps to tabs.
     */
    private final int participateRadioId = R.id.rb1;
    private final int joinedRadioId = R.id.rb2;
    private final int launchRadioId = R.id.rb3;

    /**
     * Index of the shown tab, 0 to 2. It is written by onCreate and the radio listener and read by
     * the row clicks, loadCurrentTab and every load response.
     */
    private int currentTab;
    /**
     * Flattened rows per tab, backing both the adapters and the click handlers. They start empty
     * so the empty-view checks work before any load.
     */
    private List<CaiCai.Lotter> participateLotteries = new ArrayList<>();
    private List<CaiCai.Lotter> joinedLotteries = new ArrayList<>();
    private List<CaiCai.Lotter> launchLotteries = new ArrayList<>();

    private Gson gson = new Gson();

    /**
     * Tab indexes held in currentTab. As constant ints they act as case labels.
     */
    private final int participateTabIndex = 0;
    private final int joinedTabIndex = 1;
    private final int launchTabIndex = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caicai);
        ButterKnife.inject(this);

        // Paired with unregister in onDestroy. launch() relies on this pairing to tell whether the
        // activity is still alive.
        EventBus.getDefault().register(this);

        // Only pull-down refresh is used: load-more is off, onLoadMore does nothing and onRefresh
        // reloads the current tab.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadCurrentTab();
            }

            @Override
            public void onLoadMore() {
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CaiCaiActivity.this, LotteryDetailActivity.class);
                switch (currentTab) {
                    case participateTabIndex:
                        // The data index is the list position minus one, so row position 1 reads
                        // element 0 of the current tab's rows. The lottery id travels as the
                        // lotteryId extra.
                        intent.putExtra("lotteryId", participateLotteries.get(position - 1).lottery_id);
                        break;
                    case joinedTabIndex:
                        intent.putExtra("lotteryId", joinedLotteries.get(position - 1).lottery_id);
                        break;
                    case launchTabIndex:
                        intent.putExtra("lotteryId", launchLotteries.get(position - 1).lottery_id);
                        break;
                }
                startActivity(intent);
            }
        });
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the launch tab offers the dismiss dialog. Returning true consumes the long
                // press on every tab, so it does not also count as a click.
                if (currentTab == launchTabIndex) {
                    AlertDialog alertDialog = new AlertDialog.Builder(CaiCaiActivity.this)
                            .setPositiveButton("解散", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // position is final, so the button uses the row that was
                                    // pressed even though it runs later.
                                    dismissLottery(launchLotteries.get(position - 1).lottery_id);
                                }
                            })
                            .create();

                    alertDialog.show();
                }

                return true;
            }
        });

        // The joined tab is checked before the listener is attached, so this check fires no
        // callback. The first load is the explicit loadList call at the end of onCreate.
        currentTab = joinedTabIndex;
        rg.check(joinedRadioId);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case participateRadioId:
                        currentTab = participateTabIndex;
                        // The request starts first, but the adapter set here is the one from the
                        // previous load, or null. The response later sets the fresh adapter and
                        // rechecks the empty view.
                        loadList(participateType);
                        lv.setAdapter(participateAdapter);
                        // Each tab has its own empty-state text; the joined tab always hides the
                        // empty view.
                        if (participateLotteries.size() == 0) {
                            llListNull.setVisibility(View.VISIBLE);
                            tvListNull1.setText(R.string.caicai_participate_list_null_1);
                            tvListNull2.setText(R.string.caicai_participate_list_null_2);
                        } else {
                            llListNull.setVisibility(View.GONE);
                        }
                        break;
                    case joinedRadioId:
                        currentTab = joinedTabIndex;
                        loadList(joinedType);
                        lv.setAdapter(joinedAdapter);
                        llListNull.setVisibility(View.GONE);
                        break;
                    case launchRadioId:
                        currentTab = launchTabIndex;
                        loadList(launchType);
                        lv.setAdapter(launchAdapter);
                        if (launchLotteries.size() == 0) {
                            llListNull.setVisibility(View.VISIBLE);
                            tvListNull1.setText(R.string.caicai_launch_list_null_1);
                            tvListNull2.setText(R.string.caicai_launch_list_null_2);
                        } else {
                            llListNull.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });

        // onResume then calls loadCurrentTab, which requests the joined tab a second time.
        loadList(joinedType);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whichever tab is current every time the activity resumes, including straight
        // after onCreate.
        loadCurrentTab();
    }
    /**
     * Gives the registered subscriber an event method; events it receives are ignored.
     */
    public void onEventMainThread(BaseEvent event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Requests one tab's groups. On result code 0 it rebuilds that tab's list and adapter, then
     * redraws whichever tab is current. Failures and non-zero codes end the pull-to-refresh and
     * leave the lists as they were; a network failure also shows a toast.
     */
    private void loadList(final String tabType) {

        InternetClient internetClient = InternetClient.getInstance(this.getApplicationContext());

        // Each call starts its own request. If several responses for one tab overlap, each
        // overwrites that tab's data in turn.
        GetCaiCaiListRequest request = new GetCaiCaiListRequest(tabType);
        internetClient.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {

            // Holds the requested tab type, so the response is filed under that tab and not under
            // whichever tab is current when it arrives.
            private String type = tabType;

            @Override
            public void onSuccess(RequestBase<String> request, String result) {
                handleResponse(request, result);

            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorResponse) {
                // Views are touched only inside runOnUiThread, here and in the other callbacks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv.stopRefresh();
                        Toast.makeText(CaiCaiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public void handleResponse(RequestBase<String> request, String result) {

                if (Tool.getResultCode(result) == 0) {

                    switch (type) {
                        case participateType:                           // 0 参与的
                            // The same result string is parsed by Gson as a list of groups. Each
                            // case replaces its tab's groups, rows and adapter together, so the
                            // three stay matched.
                            participateCaiCais = gson.fromJson(result, new TypeToken<List<CaiCai>>() {
                            }.getType());

                            participateLotteries = flattenLotteries(participateCaiCais);

                            participateAdapter = new CaiCaiAdapter(CaiCaiActivity.this, participateLotteries);
                            break;
                        case joinedType:
                            joinedCaiCais = gson.fromJson(result, new TypeToken<List<CaiCai>>() {
                            }.getType());

                            joinedLotteries = flattenLotteries(joinedCaiCais);

                            joinedAdapter = new CaiCaiAdapter(CaiCaiActivity.this, joinedLotteries);
                            break;
                        case launchType:                                 // 2 发起的
                            launchedCaiCais = gson.fromJson(result, new TypeToken<List<CaiCai>>() {
                            }.getType());

                            launchLotteries = flattenLotteries(launchedCaiCais);

                            // A type string outside the three codes matches no case and changes no
                            // data, yet the current tab is still redrawn below.
                            launchAdapter = new CaiCaiAdapter(CaiCaiActivity.this, launchLotteries);

                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Switches on currentTab, not on type. A response for a hidden tab
                            // updates its data quietly, while the shown tab's adapter is set
                            // again.
                            switch (currentTab) {
                                case participateTabIndex:
                                    lv.setAdapter(participateAdapter);
                                    if (currentTab == participateTabIndex) {
                                        if (participateLotteries.size() == 0) {
                                            llListNull.setVisibility(View.VISIBLE);
                                            tvListNull1.setText(R.string.caicai_participate_list_null_1);
                                            tvListNull2.setText(R.string.caicai_participate_list_null_2);
                                        } else {
                                            llListNull.setVisibility(View.GONE);
                                        }
                                    }
                                    break;
                                case joinedTabIndex:
                                    lv.setAdapter(joinedAdapter);
                                    llListNull.setVisibility(View.GONE);
                                    break;
                                case launchTabIndex:
                                    lv.setAdapter(launchAdapter);
                                    if (currentTab == launchTabIndex) {
                                        if (launchLotteries.size() == 0) {
                                            llListNull.setVisibility(View.VISIBLE);
                                            tvListNull1.setText(R.string.caicai_launch_list_null_1);
                                            tvListNull2.setText(R.string.caicai_launch_list_null_2);
                                        } else {
                                            llListNull.setVisibility(View.GONE);
                                        }
                                    }
                            }

                            // Ends the refresh indicator whether or not the load came from a pull.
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

        });
    }

    /**
     * Concatenates each group's lotteryList into one row list in group order and writes the
     * group's name into the type of that group's first entry. Example: groups A with 2 entries and
     * B with 1 give 3 rows, with A's name at index 0 and B's at index 2.
     */
    private List<CaiCai.Lotter> flattenLotteries(List<CaiCai> caiCais){
        List<CaiCai.Lotter> lotters = new ArrayList<>();
        for (int i = 0; i < caiCais.size(); i++) {
            String name = caiCais.get(i).name;
            // get(0) needs every group to have at least one entry. The name is written into the
            // parsed object itself, so the group list also carries the change.
            caiCais.get(i).lotteryList.get(0).type = name;          //将分组名称放入第一个对象中
            lotters.addAll(caiCais.get(i).lotteryList);
        }

        return lotters;
    }

    /**
     * Sends the publishLottery request. On code 0 it reads answer and desc: success shows desc as
     * the title of a confirm dialog whose OK opens LaunchCaiCaiActivity, and any other answer
     * toasts desc.
     */
    @OnClick(R.id.right_button)
    protected void launch() {
        InternetClient internetClient = InternetClient.getInstance(getApplicationContext());

        GetChangePriceRequest request = new GetChangePriceRequest("publishLottery");
        internetClient.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String result) {
                handleResponse(request, result);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CaiCaiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public void handleResponse(RequestBase<String> request, String result) {
                if (Tool.getResultCode(result) == 0) {
                    JSONObject jsonObject = null;
                    try {
                        // If answer or desc is missing, a JSONException is thrown. It is only
                        // printed, and nothing is shown to the user.
                        jsonObject = new JSONObject(result);

                        final String answer = jsonObject.getString("answer");
                        final String description = jsonObject.getString("desc");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Registration ends in onDestroy, so no dialog or toast is built
                                // once the activity has been destroyed.
                                if (EventBus.getDefault().isRegistered(CaiCaiActivity.this)) {
                                    if (answer.equals("success")) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(CaiCaiActivity.this).setTitle(description)
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(CaiCaiActivity.this, LaunchCaiCaiActivity.class);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton("取消", null)
                                                .create();
                                        alertDialog.show();
                                    } else {
                                        Toast.makeText(CaiCaiActivity.this, description, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

    @OnClick(R.id.left_button)
    protected void quit() {
        finish();
    }

    /**
     * Asks the server to dismiss the given lottery. On code 0 it always toasts desc, and only a
     * success answer triggers a fresh load of the launch tab.
     */
    private void dismissLottery(String lotteryId){
        InternetClient internetClient = InternetClient.getInstance(getApplicationContext());

        CaiCaiDismissRequest request = new CaiCaiDismissRequest(lotteryId);
        internetClient.postRequest(new PublicRequest(request), new InternetClient.NetworkCallback<String>() {
            @Override
            public void onSuccess(RequestBase<String> request, String result) {
                handleResponse(request, result);
            }

            @Override
            public void onFailed(RequestBase<String> request, NetworkResponse errorResponse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CaiCaiActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            public void handleResponse(RequestBase<String> request, String result) {
                if (Tool.getResultCode(result) == 0) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);

                        final String answer = jsonObject.getString("answer");
                        final String desc = jsonObject.getString("desc");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CaiCaiActivity.this, desc, Toast.LENGTH_SHORT).show();
                                if (answer.equals("success")){
                                    // Loads the launch tab even if another tab is now current. Its
                                    // response then stores launch data but redraws only the
                                    // current tab.
                                    loadList(launchType);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Maps currentTab to its type code; a value outside 0 to 2 loads nothing.
     */
    private void loadCurrentTab() {
        switch (currentTab) {                                               // 当前处在哪一个RadioGroup
            case participateTabIndex:
                loadList(participateType);
                break;
            case joinedTabIndex:
                loadList(joinedType);
                break;
            case launchTabIndex:
                loadList(launchType);
                break;
        }

    }
}
