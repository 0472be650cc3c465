/*
 * Runs the client side of the game-room XMPP link as an Android service. onStartCommand queues
 * each prefixed intent on one worker thread, where handle() picks the action by its suffix; every
 * action except logout and leave first goes through login(), which builds a connection only when
 * none is authenticated. Outgoing actions turn the intent's extras and the settings' uid and room
 * jid into presences, messages or IQs. Incoming messages and presences reach a Smack listener, are
 * matched against the current room or the room just left, and are posted through
 * Utils.notifyMessage.
 */
package com.zalvotec.protocol.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.zalvotec.common.util.AppRuntimeUtils;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.message.iq.CreateRoomPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.JoinPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.WantJoinPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;
import com.zalvotec.protocol.xmpp.message.presence.UserInfoExtension;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.filter.OrFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.packet.MUCInitialPresence;
import org.jivesoftware.smackx.muc.packet.MUCItem;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jxmpp.util.XmppStringUtils;

/**
 * Holds the XMPP connection of the game rooms. XMPPCmdHelper starts it with an action
 * ("com.zalvotec.protocol.xmpp.XMPPService.login", ".enter", ".cmd", ...) and extras; the actions
 * run one after another on a worker thread. What arrives is posted as a Utils.StatusEvent.
 */
public class XMPPService extends Service {
    private static final String TAG = "XMPPService";
    /**
     * Intents whose action lacks this prefix are ignored; what follows it, such as "enter", is the
     * name handle() switches on.
     */
    public static final String ACTION_PREFIX = "com.zalvotec.protocol.xmpp.XMPPService.";
    /**
     * The room's own occupant: the game's server.
     */
    public static final String HOST = "host";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance() returns null while the service is
     * not running.
     */
    private static XMPPService instance;

    /**
     * Stays null until login() has both connected and logged in; disconnect() sets it back to
     * null.
     */
    private XMPPTCPConnection connection;
    /**
     * One thread, so queued actions run one at a time in arrival order, each seeing the connection
     * the one before left.
     */
    private ExecutorService worker;
    /**
     * The room left last: XMPPCmdHelper forgets it at once, and the server's echo of the leave is
     * still the user's USER_LEAVE.
     */
    private volatile String leftRoomJid;

    static {
        // Registering in the static block makes the providers exist before any connection is
        // built, so the cmd, chat and userinfo extensions and the three IQ answers are parsed into
        // the typed classes that onMessage, onPresence and ask read.
        addProviders();
    }

    public static void addProviders() {
        ProviderManager.addExtensionProvider(ElementConstant.MESSAGE_CMD_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CMD_EXTENSION_NAMESPACE, new CmdPacketExtension.Provider());
        ProviderManager.addExtensionProvider(ElementConstant.MESSAGE_CHAT_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CHAT_EXTENSION_NAMESPACE, new ChatPacketExtension.Provider());
        ProviderManager.addExtensionProvider(ElementConstant.PRESENCE_USERINFO_ELEMENT,
                ElementConstant.PRESENCE_USERINFO_NAMESPACE, new UserInfoExtension.Provider());
        ProviderManager.addIQProvider(ElementConstant.CREATE_ROOM_ELEMENT, ElementConstant.DEFAULT_NAMESPACE,
                new CreateRoomPacketExtension.Provider());
        ProviderManager.addIQProvider(ElementConstant.WANTJOIN_ROOM_ELEMENT, ElementConstant.DEFAULT_NAMESPACE,
                new WantJoinPacketExtension.Provider());
        ProviderManager.addIQProvider(ElementConstant.JOIN_ELEMENT, ElementConstant.DEFAULT_NAMESPACE,
                new JoinPacketExtension.Provider());
    }

    public static XMPPService getInstance() {
        return instance;
    }

    public XMPPTCPConnection getXmppManager() {
        return connection;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        worker = Executors.newSingleThreadExecutor();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With START_STICKY the system may restart the service with a null intent; that, like any
        // action outside the prefix, queues nothing.
        if (intent != null && intent.getAction() != null && intent.getAction().startsWith(ACTION_PREFIX)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An exception is caught and logged with the full action, so a failed
                        // action ends there and the actions queued after it still run.
                        handle(intent.getAction().substring(ACTION_PREFIX.length()), intent);
                    } catch (Exception e) {
                        Log.w(TAG, intent.getAction(), e);
                    }
                }
            });
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        instance = null;
        // The flag and instance are cleared at once, but the disconnect is queued behind any
        // actions still waiting; shutdown lets those finish and accepts no new tasks.
        AppRuntimeUtils.isXmppConnected = false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void handle(String action, Intent intent) throws Exception {
        // logout and leave are handled before login(): logging out must not connect first, and
        // leaving only sends when already authenticated, never logging in just to leave.
        if ("logout".equals(action)) {
            disconnect();
            return;
        }
        if ("leave".equals(action)) {
            if (connection != null && connection.isAuthenticated()) {
                // Remembered before the presence goes out, so onPresence still accepts the room's
                // unavailable echo after the settings' room jid has changed or been cleared.
                leftRoomJid = intent.getStringExtra("room");
                Presence presence = new Presence(Presence.Type.unavailable);
                // The occupant nickname is the uid, the same resource onPresence later reads back
                // as the occupant's uid.
                presence.setTo(leftRoomJid + "/" + SettingManager.getInstance().getUid());
                connection.sendStanza(presence);
            }
            return;
        }
        // A failed login has already posted NETWORK_ERROR; the action is dropped, not retried.
        if (!login()) {
            return;
        }
        String roomJid = SettingManager.getInstance().getRoomJid();
        if ("enter".equals(action)) {
            Presence presence = new Presence(Presence.Type.available);
            presence.setTo(roomJid + "/" + SettingManager.getInstance().getUid());
            MUCInitialPresence muc = new MUCInitialPresence();
            // no room history: what was said before entering is not replayed
            MUCInitialPresence.History history = new MUCInitialPresence.History();
            history.setMaxStanzas(0);
            muc.setHistory(history);
            presence.addExtension(muc);
            // Name, avatar and gender ride on the join presence, so other occupants get them with
            // the join.
            UserInfoExtension userInfo = new UserInfoExtension();
            userInfo.username = SettingManager.getInstance().getName();
            userInfo.iconurl = SettingManager.getInstance().getAvatarUrl();
            userInfo.gender = SettingManager.getInstance().getGender();
            presence.addExtension(userInfo);
            connection.sendStanza(presence);
        } else if ("ready".equals(action) || "cmd".equals(action)) {
            // ready is a cmd whose type is fixed to "ready"; both still take data from the intent
            // and go as a private chat to the room's host occupant, not to the whole room.
            String type = "ready".equals(action) ? "ready" : intent.getStringExtra("type");
            Message message = new Message(roomJid + "/" + HOST, Message.Type.chat);
            message.addExtension(CmdPacketExtension.create(type, SettingManager.getInstance().getUid(),
                    intent.getStringExtra("data")));
            connection.sendStanza(message);
        } else if ("notice".equals(action)) {
            Message message = new Message(ElementConstant.CREATE_ROOM_DISPATCHER, Message.Type.chat);
            message.addExtension(CmdPacketExtension.create(intent.getStringExtra("type"),
                    SettingManager.getInstance().getUid(), null));
            connection.sendStanza(message);
        } else if ("groupchat".equals(action) || "chat".equals(action)) {
            ChatPacketExtension chat = (ChatPacketExtension) intent.getSerializableExtra("chat");
            Message message;
            if ("groupchat".equals(action)) {
                message = new Message(roomJid, Message.Type.groupchat);
            } else {
                // A private line goes to the "to" user as converted by toFromUserFormat; a group
                // line goes to the bare room jid.
                message = new Message(ElementConstant.toFromUserFormat(intent.getStringExtra("to")), Message.Type.chat);
            }
            // The chat's content is also put in the plain body, and the extension is attached as
            // well.
            message.setBody(chat.content);
            message.addExtension(chat);
            connection.sendStanza(message);
            if ("chat".equals(action)) {
                // the line sent goes to the chat screen as well, from the user
                Utils.notifyMessage(chat.content, message, Utils.STATUS.CHAT, chat, SettingManager.getInstance().getUid());
            }
        } else if ("invite".equals(action)) {
            // A MUC invitation is sent through the room, which passes it on to the invitee; the
            // room number travels in the reason field.
            Message message = new Message(roomJid);
            MUCUser muc = new MUCUser();
            MUCUser.Invite invite = new MUCUser.Invite();
            invite.setTo(ElementConstant.toFromUserFormat(intent.getStringExtra("to")));
            invite.setReason(intent.getStringExtra("roomNumber"));
            muc.setInvite(invite);
            message.addExtension(muc);
            connection.sendStanza(message);
        } else if ("createRoom".equals(action)) {
            CreateRoomPacketExtension request = new CreateRoomPacketExtension();
            request.gameType = intent.getStringExtra("gameType");
            // The three room requests go through ask, which holds this worker until the dispatcher
            // answers or the wait runs out.
            ask(request, Utils.STATUS.CREATE_ROOM_SUCCESS);
        } else if ("wantJoin".equals(action)) {
            WantJoinPacketExtension request = new WantJoinPacketExtension();
            request.gameType = intent.getStringExtra("gameType");
            ask(request, Utils.STATUS.WANGJOIN_ROOM_REURN);
        } else if ("join".equals(action)) {
            JoinPacketExtension request = new JoinPacketExtension();
            request.roomId = intent.getStringExtra("roomId");
            ask(request, Utils.STATUS.JOIN_ROOM_RETURN);
        }
    }

    /**
     * Connects and logs in as the user (uid and password from the account), unless already in.
     * LOGIN_SUCCESS is posted on a new login, NETWORK_ERROR when it fails.
     */
    private boolean login() {
        // Reusing an authenticated connection posts nothing; LOGIN_SUCCESS comes only from a fresh
        // login below.
        if (connection != null && connection.isAuthenticated()) {
            return true;
        }
        // Drops a connection that exists but is not authenticated, and clears the flag, before
        // building a new one.
        disconnect();
        SettingManager settings = SettingManager.getInstance();
        // Each login gets a fresh resource from Utils.getRandomResource; the uid and password come
        // from the settings.
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(Config.uploadServer)
                .setHost(settings.getXmppHost())
                .setPort(settings.getXmppPort())
                .setUsernameAndPassword(settings.getUid(), settings.getPasswd())
                .setResource(Utils.getRandomResource())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        final XMPPTCPConnection newConnection = new XMPPTCPConnection(config);
        // Only messages and presences reach this listener, so processPacket may treat every
        // non-Message as a Presence; IQ answers reach ask through its collector instead.
        StanzaFilter filter = new OrFilter(StanzaTypeFilter.MESSAGE, StanzaTypeFilter.PRESENCE);
        newConnection.addSyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                if (stanza instanceof Message) {
                    onMessage((Message) stanza);
                } else {
                    onPresence((Presence) stanza);
                }
            }
        }, filter);
        // Only connectionClosedOnError is handled: an error clears the flag and posts
        // NETWORK_ERROR, while a call to disconnect() posts nothing.
        newConnection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                AppRuntimeUtils.isXmppConnected = false;
                Utils.notifyMessage(e.toString(), null, Utils.STATUS.NETWORK_ERROR);
            }
        });
        // On failure the half-made connection is disconnected and never stored, so connection
        // stays null from the disconnect() above and the next action tries a fresh login.
        try {
            newConnection.connect();
            newConnection.login();
        } catch (Exception e) {
            Log.w(TAG, "login", e);
            newConnection.disconnect();
            Utils.notifyMessage(e.toString(), null, Utils.STATUS.NETWORK_ERROR);
            return false;
        }
        // Stored only after login succeeds, so later actions never see a connection that is not
        // yet logged in.
        connection = newConnection;
        AppRuntimeUtils.isXmppConnected = true;
        Utils.notifyMessage("login", null, Utils.STATUS.LOGIN_SUCCESS);
        return true;
    }

    private void disconnect() {
        AppRuntimeUtils.isXmppConnected = false;
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Asks the dispatcher and posts its answer under status. No answer posts nothing.
     */
    private void ask(IQ request, Utils.STATUS status) throws Exception {
        // Every request goes to the dispatcher as a set IQ, whatever the caller set before.
        request.setTo(ElementConstant.CREATE_ROOM_DISPATCHER);
        request.setType(IQ.Type.set);
        // nextResultOrThrow waits for the reply with this IQ's id and throws on a timeout or an
        // error reply; the exception reaches the catch in onStartCommand and is only logged. The
        // answer is posted both as the message and as the extra, with the status name as text.
        IQ answer = connection.createPacketCollectorAndSend(request).nextResultOrThrow();
        Utils.notifyMessage(status.name(), answer, status, answer, null);
    }

    /**
     * A command becomes the event of the status it names. Group chat and chat lines become
     * GROUP_CHAT and CHAT, with the sender's uid (in a room, "host" for the server).
     */
    private void onMessage(Message message) {
        String from = message.getFrom();
        // In a room the sender is the resource, the occupant nickname: "room@conf/42" gives "42".
        // Elsewhere it is the local part: "42@server/res" gives "42". A private message from an
        // occupant counts as the room through isRoom.
        String fromUid = message.getType() == Message.Type.groupchat || isRoom(from)
                ? XmppStringUtils.parseResource(from) : XmppStringUtils.parseLocalpart(from);
        CmdPacketExtension cmd = message.getExtension(ElementConstant.MESSAGE_CMD_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CMD_EXTENSION_NAMESPACE);
        ChatPacketExtension chat = message.getExtension(ElementConstant.MESSAGE_CHAT_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CHAT_EXTENSION_NAMESPACE);
        if (cmd != null) {
            Utils.STATUS status;
            try {
                // valueOf throws when the type names no STATUS, so a command this client does not
                // know is logged and dropped.
                status = Utils.STATUS.valueOf(cmd.type);
            } catch (Exception e) {
                Log.w(TAG, "unknown command " + cmd.type);
                return;
            }
            Object extraObj;
            // Most statuses carry cmd.data; these branches pick a different extra for the few
            // whose listeners need the uid, the body, the result or the whole cmd.
            if (status == Utils.STATUS.USER_READY) {
                extraObj = cmd.uid;
            } else if (status == Utils.STATUS.PUNISH) {
                extraObj = message.getBody();
            } else if (status == Utils.STATUS.ADD_FRIEND) {
                extraObj = cmd.data.result;
            } else if (status.name().startsWith("GAME_") || status == Utils.STATUS.RECV_ROSE
                    || status == Utils.STATUS.PLAY_MUSIC) {
                extraObj = cmd;
            } else {
                extraObj = cmd.data;
            }
            // The sender is the cmd's uid when set, else the one derived from the jid, so a
            // command from the host with no uid is posted as from "host".
            Utils.notifyMessage(message.getBody(), message, status, extraObj,
                    TextUtils.isEmpty(cmd.uid) ? fromUid : cmd.uid);
        } else if (message.getType() == Message.Type.groupchat) {
            // the room's subject and other lines without text are not chat
            if (chat != null || message.getBody() != null) {
                Utils.notifyMessage(message.getBody(), message, Utils.STATUS.GROUP_CHAT, chat, fromUid);
            }
        } else if (chat != null) {
            Utils.notifyMessage(message.getBody(), message, Utils.STATUS.CHAT, chat, fromUid);
        }
    }

    /**
     * Room presences: an occupant that comes is USER_JOIN (NPC_JOIN for one the server plays), one
     * that goes is USER_LEAVE, with the reason it was removed for, if any.
     */
    private void onPresence(Presence presence) {
        String from = presence.getFrom();
        // Only presences from the current room or from the room left last pass; any other
        // presence, such as a contact's, is dropped.
        if (!isRoom(from) && !XmppStringUtils.parseBareJid(from).equals(leftRoomJid)) {
            return;
        }
        String uid = XmppStringUtils.parseResource(from);
        if (presence.getType() == Presence.Type.available) {
            UserInfoExtension userInfo = presence.getExtension(ElementConstant.PRESENCE_USERINFO_ELEMENT,
                    ElementConstant.PRESENCE_USERINFO_NAMESPACE);
            // An occupant counts as an NPC only when its userinfo has npc "1"; without the
            // extension it is a USER_JOIN.
            boolean npc = userInfo != null && "1".equals(userInfo.npc);
            Utils.notifyMessage(null, presence, npc ? Utils.STATUS.NPC_JOIN : Utils.STATUS.USER_JOIN, uid, uid);
        } else if (presence.getType() == Presence.Type.unavailable) {
            MUCUser muc = MUCUser.from(presence);
            MUCItem item = muc != null ? muc.getItem() : null;
            // The removal reason from the MUC item, when the room gives one, is the event text; a
            // plain leave posts null.
            Utils.notifyMessage(item != null ? item.getReason() : null, presence, Utils.STATUS.USER_LEAVE, uid, uid);
        }
    }

    private boolean isRoom(String jid) {
        String roomJid = SettingManager.getInstance().getRoomJid();
        // False when either jid is null, so with no room set only the leftRoomJid check in
        // onPresence can match.
        return jid != null && roomJid != null && roomJid.equals(XmppStringUtils.parseBareJid(jid));
    }
}
