/*
 * Shows the message history of one MQTT group chat channel, chId, in a RecyclerView that stacks
 * from the bottom. History is requested through MqttChatModel in pages of PAGE_SIZE older than
 * oldestMessageTime; each page arrives as an MqttMsgEvent and is inserted at the top, and pulling
 * down asks for the next page only while hasMore is set. Live messages arrive as NewMessageEvent
 * and are appended at the bottom when addressed to chId. The EventBus registration spans onCreate
 * to onDestroy, longer than the view, so the MqttMsgEvent handler checks that the injected views
 * still exist.
 */
package com.zalvotec.who.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.zalvotec.common.widget.emoji.utils.EmojiKeyboardUtils;
import com.zalvotec.model.MqttChatModel;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.mqtt.event.MqttMsgEvent;
import com.zalvotec.protocol.mqtt.event.NewMessageEvent;
import com.zalvotec.who.R;
import com.zalvotec.who.adapter.MessageListAdapter;
import com.zalvotec.who.message.sendpanel.SendPanel;
import com.zalvotec.who.widget.WBRecyclerView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;
    @InjectView(R.id.message_list)
    WBRecyclerView recyclerView;
    @InjectView(R.id.ptr_layout)
    PtrClassicFrameLayout ptrLayout;
    MessageListAdapter adapter;
    LinearLayoutManager layoutManager;
    private long chId, groupId;
    /**
     * False until a full page arrives, which keeps pull-to-refresh disabled.
     */
    private boolean hasMore = false;
    /**
     * Time cursor for the next page; Long.MAX_VALUE means no page has loaded yet, so the first
     * request starts from the newest message.
     */
    private long oldestMessageTime = Long.MAX_VALUE;
    List<MqttChatMessage> messages = new ArrayList<>();

    public static MessageListFragment newInstance(long chId, long groupId) {
        Bundle bundle = new Bundle();
        bundle.putLong("ch_id", chId);
        bundle.putLong("group_id", groupId);
        MessageListFragment chatShowFragment = new MessageListFragment();
        chatShowFragment.setArguments(bundle);
        return chatShowFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Requires the arguments set by newInstance; getArguments() is null otherwise.
        chId = getArguments().getLong("ch_id");
        groupId = getArguments().getLong("group_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messagelist, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        loadOlderMessages();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the injected views to null, which is why onEventMainThread(MqttMsgEvent) checks
        // ptrLayout.
        ButterKnife.reset(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void initRecyclerView() {
        ptrLayout.setKeepHeaderWhenRefresh(false);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOlderMessages();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when more history exists and the content is scrolled
                // to its top.
                return hasMore && PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        adapter = new MessageListAdapter(getActivity(), messages);
        layoutManager = new LinearLayoutManager(getActivity());
        // Fills from the bottom, so a short history sits at the bottom of the list like a chat.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // Any touch-down hides the soft keyboard and closes the send panel's extra area if
                // the activity holds a SendPanel; only ACTION_DOWN is reported as handled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    EmojiKeyboardUtils.hideKeyboard(getActivity());
                    View sendPanel = getActivity().findViewById(R.id.send_panel);
                    if (sendPanel instanceof SendPanel) {
                        ((SendPanel) sendPanel).closeExtra();
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // No item animator, so prepending a page does not animate.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
    }

    private void loadOlderMessages() {
        // Requests up to PAGE_SIZE messages older than oldestMessageTime; the reply comes back as
        // an MqttMsgEvent.
        MqttChatModel.getInstance().getGroupChatData(chId, oldestMessageTime, PAGE_SIZE);

    }

    public void onEventMainThread(MqttMsgEvent event) {
        if (ptrLayout == null) {
            return;
        }
        List<MqttChatMessage> messages = event.messages;
        ptrLayout.refreshComplete();

        // Example: a 20-message page sets hasMore and moves the cursor to its first message's
        // time; a 7-message page clears hasMore and leaves the cursor.
        hasMore = messages.size() == PAGE_SIZE;
        if (hasMore) { // 说明服务端还有历史消息
            oldestMessageTime = messages.get(0).getTime();
        }

        // The local messages is the page, shadowing the field, so the positions below count within
        // the page.
        this.messages.addAll(0, messages);
        adapter.notifyItemRangeInserted(0, messages.size());

        // After the first page (beforeTime still Long.MAX_VALUE) the list scrolls to the page's
        // last item, the newest message; later pages jump to page size minus 2, e.g. 18 for 20
        // messages, two rows above the previous top row.
        if (event.beforeTime == Long.MAX_VALUE) { // 首次请求历史记录完成后定位到最新的消息
            if (!messages.isEmpty()) {
                recyclerView.smoothScrollToPosition(messages.size() - 1);
            }
        } else {
            recyclerView.getLayoutManager().scrollToPosition(messages.size() - 2);
        }

    }

    public void onEventMainThread(NewMessageEvent event) {
        MqttChatMessage message = event.message;
        // Only messages whose recipient equals chId as text are appended.
        if (TextUtils.equals(message.getTo(), String.valueOf(chId))) {
            messages.add(message);
            adapter.notifyItemInserted(messages.size() - 1);
            scrollToBottom();
        }
    }

    public void scrollToBottom() {
        recyclerView.smoothScrollToPosition(messages.size());
    }

    public WBRecyclerView getRecyclerView() {
        return recyclerView;
    }

}
