// Plain stand-in for the XMPP side of the game's server (not rebuilt). On a real XMPP server it
// logs in as the room dispatcher (jaxl@<domain>/jaxl#dispather), answers the app's createRoom,
// wantJoin and join requests with rooms that it opens (it enters each as the occupant "host"),
// records each command the app sends (to a room's host, or to the dispatcher), and sends into a room
// the commands that a test gives, or that its data gives in answer to a command of the app:
// data/xmpp/<command type>.json, a list of {"type": STATUS name, "uid", "data", "body"} sent into the
// room (or to {"to": a nickname} alone), where "$uid" stands for the user whose command it answers.
// It also creates the accounts of users.
package standin;

import com.zalvotec.protocol.xmpp.ElementConstant;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.protocol.xmpp.message.iq.CreateRoomPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.JoinPacketExtension;
import com.zalvotec.protocol.xmpp.message.iq.WantJoinPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;
import com.zalvotec.protocol.xmpp.message.message.CmdPacketExtension;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.util.XmppStringUtils;

public class XmppRoomStandIn {
    public static final String DISPATCHER = "jaxl";
    public static final String DISPATCHER_RESOURCE = "jaxl#dispather";

    /**
     * What the app sent: a command to a room (room is its number) or a request or notice to the
     * dispatcher (room is null).
     */
    public static class Command {
        public final String room;
        public final String uid;
        public final String type;
        public final JSONObject data;

        Command(String room, String uid, String type, JSONObject data) {
            this.room = room;
            this.uid = uid;
            this.type = type;
            this.data = data;
        }
    }

    private final File dataDir;
    private final String host;
    private final int port;
    private final String domain;
    private final String password;
    private final List<Command> commands = Collections.synchronizedList(new ArrayList<Command>());
    private final Map<String, MultiUserChat> rooms = new ConcurrentHashMap<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private XMPPTCPConnection connection;
    private int nextRoom = 1001;
    private String denyReason;

    /**
     * @param dataDir  the folder whose xmpp/ holds the answers to commands
     * @param password the dispatcher's password; its account is created when missing
     */
    public XmppRoomStandIn(File dataDir, String host, int port, String domain, String password) {
        this.dataDir = dataDir;
        this.host = host;
        this.port = port;
        this.domain = domain;
        this.password = password;
    }

    /**
     * Creates the account of a user, as the game's server does when the user signs up.
     */
    public void register(String user, String userPassword) throws Exception {
        XMPPTCPConnection anonymous = new XMPPTCPConnection(configuration().build());
        anonymous.connect();
        try {
            AccountManager accounts = AccountManager.getInstance(anonymous);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(user, userPassword);
        } catch (XMPPException.XMPPErrorException e) {
            if (e.getXMPPError().getCondition() != XMPPError.Condition.conflict) {
                throw e;
            }
        } finally {
            anonymous.disconnect();
        }
    }

    public void start() throws Exception {
        XMPPService.addProviders();
        register(DISPATCHER, password);
        connection = new XMPPTCPConnection(configuration()
                .setUsernameAndPassword(DISPATCHER, password)
                .setResource(DISPATCHER_RESOURCE)
                .build());
        connection.registerIQRequestHandler(new RoomRequestHandler(ElementConstant.CREATE_ROOM_ELEMENT));
        connection.registerIQRequestHandler(new RoomRequestHandler(ElementConstant.WANTJOIN_ROOM_ELEMENT));
        connection.registerIQRequestHandler(new RoomRequestHandler(ElementConstant.JOIN_ELEMENT));
        connection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processPacket(Stanza stanza) {
                onMessage((Message) stanza);
            }
        }, StanzaTypeFilter.MESSAGE);
        connection.connect();
        connection.login();
    }

    public void stop() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Opens a new room, numbered from 1001 on, and returns its number.
     */
    public synchronized String openRoom() throws Exception {
        String number = String.valueOf(nextRoom++);
        openRoom(number);
        return number;
    }

    public void openRoom(String number) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(connection).getMultiUserChat(roomJid(number));
        if (muc.createOrJoin(XMPPService.HOST)) {
            muc.sendConfigurationForm(new Form(DataForm.Type.submit));
        }
        rooms.put(number, muc);
    }

    /**
     * The next join or wantJoin request is refused with this reason.
     */
    public void deny(String reason) {
        denyReason = reason;
    }

    /**
     * What the stand-in sends into the room when the app sends a command of this type, in the
     * form of a data/xmpp file; it is used instead of that file.
     */
    public void answer(String type, String json) {
        answers.put(type, json);
    }

    /**
     * Sends a command into the room: type is the name of a Utils.STATUS, uid the user it is from or
     * about, json its values, body its text.
     */
    public void send(String room, String type, String uid, String json, String body) throws Exception {
        Message message = rooms.get(room).createMessage();
        message.setBody(body);
        message.addExtension(CmdPacketExtension.create(type, uid, json));
        rooms.get(room).sendMessage(message);
    }

    /**
     * A line of the host in the room's chat.
     */
    public void say(String room, String text) throws Exception {
        Message message = rooms.get(room).createMessage();
        message.setBody(text);
        ChatPacketExtension chat = new ChatPacketExtension();
        chat.type = "0";
        chat.content = text;
        message.addExtension(chat);
        rooms.get(room).sendMessage(message);
    }

    public void kick(String room, String uid, String reason) throws Exception {
        rooms.get(room).kickParticipant(uid, reason);
    }

    public List<Command> commands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /**
     * The last command of this type the app sent, or null.
     */
    public Command lastCommand(String type) {
        List<Command> all = commands();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).type.equals(type)) {
                return all.get(i);
            }
        }
        return null;
    }

    private String roomJid(String number) {
        return "r" + number + "@conference." + domain;
    }

    private XMPPTCPConnectionConfiguration.Builder configuration() {
        return XMPPTCPConnectionConfiguration.builder()
                .setServiceName(domain)
                .setHost(host)
                .setPort(port)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
    }

    private void onMessage(Message message) {
        CmdPacketExtension cmd = message.getExtension(ElementConstant.MESSAGE_CMD_EXTENSION_ELEMENT,
                ElementConstant.MESSAGE_CMD_EXTENSION_NAMESPACE);
        if (cmd == null) {
            return;
        }
        String from = message.getFrom();
        String room = null;
        String local = XmppStringUtils.parseLocalpart(from);
        if (XmppStringUtils.parseDomain(from).startsWith("conference.")) {
            room = local.substring(1);
        }
        try {
            commands.add(new Command(room, cmd.uid, cmd.type, new JSONObject(cmd.json)));
            if (room != null) {
                sendAnswers(room, cmd.type, cmd.uid);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void sendAnswers(String room, String type, String uid) throws Exception {
        String json = answers.get(type);
        File file = new File(dataDir, "xmpp/" + type + ".json");
        if (json == null && file.isFile()) {
            json = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        if (json == null) {
            return;
        }
        JSONArray replies = new JSONArray(json.replace("$uid", uid));
        for (int i = 0; i < replies.length(); i++) {
            JSONObject reply = replies.getJSONObject(i);
            JSONObject data = reply.optJSONObject("data");
            Message message = reply.has("to") ? new Message(roomJid(room) + "/" + reply.getString("to"), Message.Type.chat)
                    : rooms.get(room).createMessage();
            message.setBody(reply.optString("body", null));
            message.addExtension(CmdPacketExtension.create(reply.getString("type"), reply.optString("uid", null),
                    data != null ? data.toString() : null));
            connection.sendStanza(message);
        }
    }

    /**
     * Answers the dispatcher's requests: a new room, a room of a game type, or a known room.
     */
    private class RoomRequestHandler extends AbstractIqRequestHandler {
        RoomRequestHandler(String element) {
            super(element, ElementConstant.DEFAULT_NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async);
        }

        @Override
        public IQ handleIQRequest(IQ request) {
            String uid = XmppStringUtils.parseLocalpart(request.getFrom());
            IQ answer;
            try {
                if (request instanceof CreateRoomPacketExtension) {
                    CreateRoomPacketExtension createRoom = new CreateRoomPacketExtension();
                    createRoom.gameType = ((CreateRoomPacketExtension) request).gameType;
                    commands.add(new Command(null, uid, ElementConstant.CREATE_ROOM_ELEMENT,
                            new JSONObject().put("gameType", createRoom.gameType)));
                    createRoom.roomNum = openRoom();
                    answer = createRoom;
                } else if (request instanceof WantJoinPacketExtension) {
                    WantJoinPacketExtension wantJoin = new WantJoinPacketExtension();
                    wantJoin.gameType = ((WantJoinPacketExtension) request).gameType;
                    commands.add(new Command(null, uid, ElementConstant.WANTJOIN_ROOM_ELEMENT,
                            new JSONObject().put("gameType", wantJoin.gameType)));
                    if (denyReason != null) {
                        wantJoin.denyReason = denyReason;
                        denyReason = null;
                    } else {
                        wantJoin.roomId = openRoom();
                    }
                    answer = wantJoin;
                } else {
                    JoinPacketExtension join = new JoinPacketExtension();
                    String roomId = ((JoinPacketExtension) request).roomId;
                    commands.add(new Command(null, uid, ElementConstant.JOIN_ELEMENT,
                            new JSONObject().put("roomId", roomId)));
                    if (denyReason != null) {
                        join.denyReason = denyReason;
                        denyReason = null;
                    } else if (!rooms.containsKey(roomId)) {
                        join.denyReason = "房间不存在";
                    } else {
                        join.roomId = roomId;
                    }
                    answer = join;
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            answer.setType(IQ.Type.result);
            answer.setTo(request.getFrom());
            answer.setStanzaId(request.getStanzaId());
            return answer;
        }
    }
}
