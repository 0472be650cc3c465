/*
 * Kept as a singleton by SingleInstanceManager. After init has given it the three DAOs and
 * registered it with EventBus, it handles two kinds of chat event on a background thread. For
 * each, it finds or creates the matching Conversation row, updates its summary, time and unread
 * flag, and writes it back. Each handler then posts the full list, newest first. Reads and writes
 * of the conversation table are synchronized on the instance, so the XMPP handler, the MQTT
 * handler and calls from screens cannot interleave a lookup with its save. Every method other than
 * init needs init to have run first, because the DAO fields start out null.
 */
package com.zalvotec.model;

import android.content.Context;
import android.text.TextUtils;

import com.michael.corelib.coreutils.CustomThreadPool;
import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.protocol.db.dao.Conversation;
import com.zalvotec.protocol.db.dao.ConversationDao;
import com.zalvotec.protocol.db.dao.DaoSession;
import com.zalvotec.protocol.db.dao.DaoUtil;
import com.zalvotec.protocol.db.dao.Friend;
import com.zalvotec.protocol.db.dao.GroupInfo;
import com.zalvotec.protocol.db.dao.GroupInfoDao;
import com.zalvotec.protocol.db.dao.MqttChatMessage;
import com.zalvotec.protocol.db.dao.MqttChatMessageDao;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.mqtt.event.NewMessageEvent;
import com.zalvotec.protocol.xmpp.Utils;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.who.R;
import com.zalvotec.who.event.MessageEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

/**
 * The conversations of the messages tab, kept in the database: one per user chatted with over XMPP
 * and one per group chatted in over MQTT, each with its last message and whether it holds one not
 * read yet. It follows the chat lines as they go and come, and tells the screens with a
 * MessageEvent.
 */
public class ChatModel implements SingleInstanceManager.SingleInstanceBase {
    /**
     * Stored in Conversation.chatType and in MqttChatMessage chat types. It separates one-to-one
     * conversations (1) from group ones (2).
     */
    public static final int CHAT_TYPE_SINGLE = 1;
    public static final int CHAT_TYPE_GROUP = 2;

    private Context context;
    private ConversationDao conversationDao;
    private GroupInfoDao groupInfoDao;
    private MqttChatMessageDao mqttChatMessageDao;

    public static ChatModel getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(ChatModel.class);
    }

    @Override
    public void init(Context context) {
        // Keeps the application context, so the long-lived singleton does not hold a screen's
        // context.
        this.context = context.getApplicationContext();
        DaoSession daoSession = DaoUtil.getDaoSession(context);
        conversationDao = daoSession.getConversationDao();
        groupInfoDao = daoSession.getGroupInfoDao();
        mqttChatMessageDao = daoSession.getMqttChatMessageDao();
        // Registration comes last, so any event delivered to the handlers finds the DAOs already
        // set.
        EventBus.getDefault().register(this);
    }

    /**
     * Posts a MessageEvent with every conversation, the newest first.
     */
    public void loadAllMessage() {
        // The query runs off the calling thread. The result arrives later as a MessageEvent
        // carrying the list.
        CustomThreadPool.asyncWork(new Runnable() {
            @Override
            public void run() {
                postMessages();
            }
        });
    }

    public synchronized boolean hasUnRead() {
        // True when at least one conversation row has unread set to true. A null flag does not
        // count.
        return conversationDao.queryBuilder().where(ConversationDao.Properties.Unread.eq(true)).count() > 0;
    }

    /**
     * The conversation was opened: it holds nothing unread any more.
     */
    public void clearUnread(Message message) {
        // The caller's Message is marked read even when no conversation row exists for its user.
        message.setUnread(false);
        synchronized (this) {
            Conversation conversation = findConversation(message.getUserId());
            if (conversation != null) {
                conversation.setUnread(false);
                conversationDao.update(conversation);
            }
        }
        // Posted without the list set here, outside the lock, so screens are told of the change
        // without a new query.
        EventBus.getDefault().post(new MessageEvent());
    }

    public synchronized void deleteConversation(String userId) {
        // Matches by user id only, so it removes the row of either chat type that has this id.
        conversationDao.queryBuilder().where(ConversationDao.Properties.UserId.eq(userId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes the one-to-one chat lines with the user.
     */
    public synchronized void deleteAllSomeoneChat(String userId) {
        // Deletes rows where chat type is single and (from is the user or to is the user). Group
        // lines involving the user stay.
        mqttChatMessageDao.queryBuilder().where(MqttChatMessageDao.Properties.ChatType.eq(CHAT_TYPE_SINGLE),
                mqttChatMessageDao.queryBuilder().or(MqttChatMessageDao.Properties.From.eq(userId),
                        MqttChatMessageDao.Properties.To.eq(userId)))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    /**
     * A one-to-one chat line over XMPP, received or sent: it is kept, whether its chat shows or
     * not, and makes the conversation's last message.
     */
    public void onEventBackgroundThread(Utils.StatusEvent event) {
        // Only CHAT status events that carry a ChatPacketExtension are handled. Everything else is
        // ignored.
        if (event.status != Utils.STATUS.CHAT || !(event.extraObj instanceof ChatPacketExtension)) {
            return;
        }
        ChatPacketExtension chat = (ChatPacketExtension) event.extraObj;
        // A line counts as received when its sender is not the signed-in user. A sent line needs
        // the packet, because the peer comes from its recipient address.
        boolean received = !SettingManager.getInstance().getUid().equals(event.fromUid);
        if (!received && event.packet == null) {
            return;
        }
        // For a sent line the peer is the local part of the recipient address. For example
        // "u42@host/res" gives "u42".
        String userId = received ? event.fromUid : XmppStringUtils.parseLocalpart(event.packet.getTo());
        int format = toFormat(chat.type);
        Conversation conversation;
        synchronized (this) {
            conversation = getConversation(userId, CHAT_TYPE_SINGLE);
            // Friend data refreshes the name and avatar on every line. For a non-friend, an
            // earlier name is kept, or the user id is used when there is none.
            Friend friend = FriendModel.getInstance().getFriend(userId);
            if (friend != null) {
                conversation.setUserName(friend.getUserName());
                conversation.setUserHeader(friend.getUserHeader());
            } else if (conversation.getUserName() == null) {
                conversation.setUserName(userId);
            }
            // Saving inside the same lock as the lookup keeps both handlers from creating two rows
            // for one user.
            saveConversation(conversation, getSummary(format, chat.content), received);
        }
        // The line itself is stored after the conversation, outside the lock. A JSONException only
        // skips that store, and the list is still reposted.
        try {
            String me = SettingManager.getInstance().getUid();
            if (received) {
                // The sender's name and avatar travel with the line: the peer's come from the
                // conversation, and your own come from the settings.
                MqttChatModel.getInstance().saveChatMessage(userId, me, chat, conversation.getUserName(), conversation.getUserHeader());
            } else {
                MqttChatModel.getInstance().saveChatMessage(me, userId, chat, SettingManager.getInstance().getNickname(),
                        SettingManager.getInstance().getAvatarUrl());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postMessages();
    }

    /**
     * A group chat line over MQTT, received or sent.
     */
    public void onEventBackgroundThread(NewMessageEvent event) {
        MqttChatMessage message = event.message;
        // The null check comes first because comparing a null Integer with an int unboxes it and
        // would throw NullPointerException.
        if (message.getChatType() == null || message.getChatType() != CHAT_TYPE_GROUP) {
            return;
        }
        boolean received = !SettingManager.getInstance().getUid().equals(message.getFrom());
        String text = null;
        long groupId = 0;
        // An unreadable body is only logged. Its text stays null and groupId stays 0, and the
        // conversation is still saved.
        try {
            JSONObject body = new JSONObject(message.getBody());
            text = body.optString("text");
            groupId = body.optLong("groupId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        synchronized (this) {
            // Group conversations are keyed by the message's to field, in the same table and
            // lookup as user conversations.
            Conversation conversation = getConversation(message.getTo(), CHAT_TYPE_GROUP);
            conversation.setGroupId(groupId);
            // When the group is known locally, its name and avatars replace the stored ones.
            // Otherwise earlier values stay.
            GroupInfo group = groupInfoDao.queryBuilder().where(GroupInfoDao.Properties.GroupId.eq(groupId)).unique();
            if (group != null) {
                conversation.setUserName(group.getName());
                conversation.setUserHeader(group.getAvatars());
            }
            if (conversation.getUserHeader() == null) {
                // A conversation with no avatar yet gets the string "[]" as its header.
                conversation.setUserHeader("[]");
            }
            // A null format counts as 0, so the body's text becomes the summary.
            saveConversation(conversation, getSummary(message.getFormat() == null ? 0 : message.getFormat(), text), received);
        }
        postMessages();
    }

    /**
     * Copies every row into Message objects under the lock, then posts after releasing it, so
     * subscribers that run on the posting thread do not run while the lock is held.
     */
    private void postMessages() {
        List<Message> messages = new ArrayList<>();
        synchronized (this) {
            for (Conversation conversation : conversationDao.queryBuilder().orderDesc(ConversationDao.Properties.Time).list()) {
                Message message = new Message();
                message.setChatType(conversation.getChatType());
                message.setUserId(conversation.getUserId());
                // Nullable columns are turned into plain values here: a missing group id becomes
                // 0, and a missing unread flag becomes false.
                message.setGroupId(conversation.getGroupId() == null ? 0 : conversation.getGroupId());
                message.setUserName(conversation.getUserName());
                message.setUserHeader(conversation.getUserHeader());
                message.setSummary(conversation.getSummary());
                message.setTime(conversation.getTime());
                message.setUnread(Boolean.TRUE.equals(conversation.getUnread()));
                messages.add(message);
            }
        }
        MessageEvent event = new MessageEvent();
        event.messages = messages;
        EventBus.getDefault().post(event);
    }

    private Conversation findConversation(String userId) {
        // unique returns null when no row matches and throws when more than one does.
        return conversationDao.queryBuilder().where(ConversationDao.Properties.UserId.eq(userId)).unique();
    }

    /**
     * A new conversation is only built here, not stored. Its chat type is set once, at creation.
     */
    private Conversation getConversation(String userId, int chatType) {
        Conversation conversation = findConversation(userId);
        if (conversation == null) {
            conversation = new Conversation();
            conversation.setUserId(userId);
            conversation.setChatType(chatType);
        }
        return conversation;
    }

    private void saveConversation(Conversation conversation, String summary, boolean received) {
        conversation.setSummary(summary);
        // The row's time is when it is saved here, not the message's own time. That time orders
        // the list.
        conversation.setTime(System.currentTimeMillis());
        // A received line always marks the row unread. A sent line keeps the current flag and only
        // turns null into false, so sending does not clear unread lines.
        if (received) {
            conversation.setUnread(true);
        } else if (conversation.getUnread() == null) {
            conversation.setUnread(false);
        }
        // insertOrReplace writes both a conversation just built by getConversation and one loaded
        // from the table.
        conversationDao.insertOrReplace(conversation);
    }

    /**
     * The message format of an XMPP chat type: "0" text, "1" voice, "2" picture, "3" dice,
     * "8" a user's card.
     */
    private static int toFormat(String type) {
        // A switch on a null String throws NullPointerException, so null is treated as "0".
        // Example: "1" becomes 2 (voice) and "2" becomes 1 (picture); any unlisted type becomes 0
        // (text).
        switch (type == null ? "0" : type) {
            case "1":
                return 2;
            case "2":
                return 1;
            case "3":
                return 6;
            case "8":
                return 8;
            default:
                return 0;
        }
    }

    /**
     * The text of a message, or what it holds: format 1 picture, 2 voice, 6 dice, 8 a user's card.
     */
    private String getSummary(int format, String text) {
        // Example: format 6 gives the dice summary string. Any format not listed gives the text
        // itself, or an empty string when the text is null or empty.
        switch (format) {
            case 1:
                return context.getString(R.string.str_summary_image);
            case 2:
                return context.getString(R.string.str_summary_voice);
            case 6:
                return context.getString(R.string.str_summary_dice);
            case 8:
                return context.getString(R.string.str_summary_card);
            default:
                return TextUtils.isEmpty(text) ? "" : text;
        }
    }
}
