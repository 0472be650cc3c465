/*
 * Turns each chat and game action into an Intent that starts XMPPService, with an action made of
 * XMPPService.ACTION_PREFIX plus a name. Room commands go through sendRoomCmd, which packs
 * key/value pairs into a JSON string under the "data" extra and the command name under "type".
 * Chat messages fill a ChatPacketExtension and pass it as the "chat" extra, with "to" added for
 * private chats. enterRoom and leaveRoom also write the room id and room JID kept in
 * SettingManager, so a leave is sent only after a JID has been stored.
 */
package com.zalvotec.common.util;

import android.content.Context;
import android.content.Intent;

import com.beldavia.bean.Stroke;
import com.zalvotec.config.Config;
import com.zalvotec.protocol.manager.SettingManager;
import com.zalvotec.protocol.xmpp.ElementConstant;
import com.zalvotec.protocol.xmpp.XMPPService;
import com.zalvotec.protocol.xmpp.message.message.ChatPacketExtension;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The commands of the game rooms and of XMPP chat. Each one starts XMPPService with its action;
 * the service sends it. Room commands go to the room's server as
 * {@code <cmd type="..." uid="<me>">{json}</cmd>}.
 */
public class XMPPCmdHelper {

    /**
     * Starts the service and logs in with the stored account.
     */
    public static void startService(Context context) {
        // There is no separate start action: startService creates the service if it is not running
        // and hands it the login intent.
        login(context);
    }

    public static void stopService(Context context) {
        // The only call that does not go through intent(); no logout is sent before the service
        // stops.
        context.stopService(new Intent(context, XMPPService.class));
    }

    public static void login(Context context) {
        context.startService(intent(context, "login"));
    }

    /**
     * Logs in again when the connection was lost.
     */
    public static void reconnect(Context context) {
        context.startService(intent(context, "reconnect"));
    }

    public static void logout(Context context) {
        context.startService(intent(context, "logout"));
    }

    /**
     * Tells the dispatcher that the user is online.
     */
    public static void sendLoginNotice(Context context) {
        // The "type" extra tells the service which kind of notice this is.
        context.startService(intent(context, "notice").putExtra("type", "login"));
    }

    /**
     * The answer is CREATE_ROOM_SUCCESS with a CreateRoomPacketExtension.
     */
    public static void createRoom(Context context) {
        // Sent without a "gameType" extra; createGameRoom sends the same action with one.
        context.startService(intent(context, ElementConstant.CREATE_ROOM_ELEMENT));
    }

    public static void createGameRoom(Context context, String gameType) {
        context.startService(intent(context, ElementConstant.CREATE_ROOM_ELEMENT).putExtra("gameType", gameType));
    }

    /**
     * Asks for a room of the game type; the answer is WANGJOIN_ROOM_REURN with a
     * WantJoinPacketExtension.
     */
    public static void wantJoinRoom(Context context, String gameType) {
        context.startService(intent(context, ElementConstant.WANTJOIN_ROOM_ELEMENT).putExtra("gameType", gameType));
    }

    /**
     * Asks to join the room; the answer is JOIN_ROOM_RETURN with a JoinPacketExtension.
     */
    public static void joinRoom(Context context, String roomId) {
        // The room id travels under the ElementConstant.JOIN_ROOM_ATTR extra key.
        context.startService(intent(context, ElementConstant.JOIN_ELEMENT).putExtra(ElementConstant.JOIN_ROOM_ATTR, roomId));
    }

    /**
     * Enters the room the dispatcher gave last, by its number ("1001", room JID
     * "r1001@conference.<domain>") or its JID. The room JID is kept at once, for the room screens
     * that read it before the room answers.
     */
    public static void enterRoom(Context context) {
        String roomId = SettingManager.getInstance().getRoomId();
        // An id containing "@" is treated as a full JID and used as is; "1001" becomes
        // "r1001@conference." followed by Config.uploadServer.
        String roomJid = roomId.contains("@") ? roomId : "r" + roomId + "@conference." + Config.uploadServer;
        SettingManager.getInstance().setRoomJid(roomJid);
        // The "enter" intent carries no room extra of its own.
        context.startService(intent(context, "enter"));
    }

    /**
     * Enters a room by its number from outside it: the dispatcher's answer to the join
     * (JOIN_ROOM_RETURN) opens the room's screen, which enters it, or says why not.
     */
    public static void enterRoom(Context context, String roomId) {
        // Only sends the join request; nothing is stored in SettingManager here, unlike the
        // no-argument enterRoom.
        joinRoom(context, roomId);
    }

    public static void leaveRoom(Context context) {
        // The cached room id is cleared even when no room JID is stored.
        SettingManager.getInstance().setCachedRoomId(null);
        String roomJid = SettingManager.getInstance().getRoomJid();
        // The JID is cleared before the leave is sent, so a second call finds null and sends
        // nothing.
        if (roomJid != null) {
            SettingManager.getInstance().setRoomJid(null);
            context.startService(intent(context, "leave").putExtra("room", roomJid));
        }
    }

    public static void inviteToRoom(Context context, String uid, String roomNumber) {
        context.startService(intent(context, "invite").putExtra("to", uid).putExtra("roomNumber", roomNumber));
    }

    // room chat

    public static void sendGroupMessage(Context context, String content, String type) {
        // Group messages carry no "to" extra; only type and content are filled.
        ChatPacketExtension chat = new ChatPacketExtension();
        chat.type = type;
        chat.content = content;
        context.startService(intent(context, "groupchat").putExtra("chat", chat));
    }

    public static void sendMessage(Context context, String content, String type) {
        // Alias of sendGroupMessage; the overload that takes toUid sends a private chat instead.
        sendGroupMessage(context, content, type);
    }

    public static void sendGroupImageMessage(Context context, String imageUrlThumbnail, String imageUrlRaw) {
        ChatPacketExtension chat = new ChatPacketExtension();
        // Type "2" marks an image message; only the two URLs are set.
        chat.type = "2";
        chat.imageUrlThumbnail = imageUrlThumbnail;
        chat.imageUrlRaw = imageUrlRaw;
        context.startService(intent(context, "groupchat").putExtra("chat", chat));
    }

    public static void sendVoiceMessage(Context context, String soundUrl, long duration) {
        ChatPacketExtension chat = new ChatPacketExtension();
        // Type "1" marks a voice message; the duration is sent as its decimal string, e.g. 3
        // becomes "3".
        chat.type = "1";
        chat.soundUrl = soundUrl;
        chat.duration = String.valueOf(duration);
        context.startService(intent(context, "groupchat").putExtra("chat", chat));
    }

    // chat between two users

    public static void sendChatMessage(Context context, String toUid, String type, String content,
                                       String imageUrlThumbnail, String imageUrlRaw, ChatPacketExtension.PCData pc) {
        // Every argument is copied into the extension, nulls included.
        ChatPacketExtension chat = new ChatPacketExtension();
        chat.type = type;
        chat.content = content;
        chat.imageUrlThumbnail = imageUrlThumbnail;
        chat.imageUrlRaw = imageUrlRaw;
        chat.pc = pc;
        context.startService(intent(context, "chat").putExtra("to", toUid).putExtra("chat", chat));
    }

    public static void sendMessage(Context context, String toUid, String type, String content,
                                   String imageUrlThumbnail, String imageUrlRaw, ChatPacketExtension.PCData pc) {
        // sendMessage with toUid, sendCommand, sendCmd and sendCmdMessage are four aliases with
        // identical behaviour.
        sendChatMessage(context, toUid, type, content, imageUrlThumbnail, imageUrlRaw, pc);
    }

    public static void sendCommand(Context context, String toUid, String type, String content,
                                   String imageUrlThumbnail, String imageUrlRaw, ChatPacketExtension.PCData pc) {
        sendChatMessage(context, toUid, type, content, imageUrlThumbnail, imageUrlRaw, pc);
    }

    public static void sendCmd(Context context, String toUid, String type, String content,
                               String imageUrlThumbnail, String imageUrlRaw, ChatPacketExtension.PCData pc) {
        sendChatMessage(context, toUid, type, content, imageUrlThumbnail, imageUrlRaw, pc);
    }

    public static void sendCmdMessage(Context context, String toUid, String type, String content,
                                      String imageUrlThumbnail, String imageUrlRaw, ChatPacketExtension.PCData pc) {
        sendChatMessage(context, toUid, type, content, imageUrlThumbnail, imageUrlRaw, pc);
    }

    public static void sendChatVoiceMessage(Context context, String toUid, String type, String content,
                                            String soundUrl, long duration) {
        // Unlike sendVoiceMessage, the caller chooses the type and may add content.
        ChatPacketExtension chat = new ChatPacketExtension();
        chat.type = type;
        chat.content = content;
        chat.soundUrl = soundUrl;
        chat.duration = String.valueOf(duration);
        context.startService(intent(context, "chat").putExtra("to", toUid).putExtra("chat", chat));
    }

    /**
     * Recommends a user (the card in pc) to toUid.
     */
    public static void sendRcmdCard(Context context, String toUid, ChatPacketExtension.PCData pc) {
        // Type "8" with only the card data set.
        sendChatMessage(context, toUid, "8", null, null, null, pc);
    }

    // room commands

    public static void addFriend(Context context, String uid) {
        sendRoomCmd(context, ElementConstant.ADD_FRIEND_ELEMENT, "uid", uid);
    }

    public static void kickUser(Context context, String uid) {
        sendRoomCmd(context, ElementConstant.KICK_ELEMENT, "uid", uid);
    }

    public static void sendRose(Context context, String uid, String count) {
        // The count is sent as the string given, not as a number.
        sendRoomCmd(context, ElementConstant.SEND_ROSE_ELEMENT, "uid", uid, "count", count);
    }

    public static void sendVote(Context context, String uid) {
        // Shares the type "vote" with sendCardVote; the two are told apart only by the "uid" or
        // "cardId" key.
        sendRoomCmd(context, "vote", "uid", uid);
    }

    public static void sendComeOnCard(Context context) {
        // With no pairs, the data sent is an empty JSON object.
        sendRoomCmd(context, ElementConstant.COME_ON_ELEMENT);
    }

    public static void sendPauseCard(Context context) {
        sendRoomCmd(context, ElementConstant.PAUSE_ELEMENT);
    }

    public static void sendSongCmd(Context context, String musicId) {
        sendRoomCmd(context, ElementConstant.ORDER_MUSIC, "musicId", musicId);
    }

    // liar's dice

    public static void sendShakeCommand(Context context) {
        sendRoomCmd(context, "shake");
    }

    public static void sendConfirmDiceCommand(Context context) {
        sendRoomCmd(context, "confirmDice");
    }

    public static void sendShoutCommand(Context context, int count, int dice) {
        // The ints are stored as JSON numbers, e.g. count 3 and dice 5 give "count":3 and
        // "dice":5, not strings.
        sendRoomCmd(context, "shout", "count", count, "dice", dice);
    }

    public static void sendOpenCommand(Context context, String uid) {
        sendRoomCmd(context, "open", "uid", uid);
    }

    public static void sendNextRoundCommand(Context context) {
        sendRoomCmd(context, "nextRound");
    }

    // draw and guess

    public static void sendStroke(Context context, String uid, Stroke stroke) {
        try {
            // Parsing the stroke's JSON string nests it as an object rather than a quoted string;
            // a malformed string ends in IllegalArgumentException.
            sendRoomCmd(context, "stroke", "paintUid", uid, "stroke", new JSONObject(stroke.toJsonString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void sendChosenWord(Context context, String word) {
        sendRoomCmd(context, "chooseWord", "word", word);
    }

    public static void sendAnswer(Context context, String answer) {
        sendRoomCmd(context, ElementConstant.ANSWER_ELEMENT, "answer", answer);
    }

    public static void sendClearPaint(Context context) {
        sendRoomCmd(context, "clearPaint");
    }

    public static void sendThrowEgg(Context context, String uid) {
        sendRoomCmd(context, "throwEgg", "uid", uid);
    }

    /**
     * Asks the room's server for a paint id (PAINT_ID_RESP) to save the round's painting under.
     */
    public static void sendSavePaint(Context context, String timeCost, String paintUid, String endTime, String roundId) {
        sendRoomCmd(context, "savePaint", "timeCost", timeCost, "paintUid", paintUid, "endTime", endTime, "roundId", roundId);
    }

    public static void sendPaintImage(Context context, String paintId, String url) {
        sendRoomCmd(context, "paintImage", "paintId", paintId, "url", url);
    }

    // dixit

    public static void sendDescCard(Context context, String cardId, String desc) {
        sendRoomCmd(context, "descCard", "cardId", cardId, "desc", desc);
    }

    public static void sendSelectCard(Context context, String cardId) {
        sendRoomCmd(context, "selectCard", "cardId", cardId);
    }

    public static void sendCardVote(Context context, String cardId) {
        sendRoomCmd(context, "vote", "cardId", cardId);
    }

    // mine

    /**
     * Opens the cell in column x, row y.
     */
    public static void sendMineOpt(Context context, int x, int y) {
        // x and y go out as JSON numbers.
        sendRoomCmd(context, "opt", "x", x, "y", y);
    }

    private static Intent intent(Context context, String action) {
        // Every service request is identified only by this action string plus its extras.
        return new Intent(context, XMPPService.class).setAction(XMPPService.ACTION_PREFIX + action);
    }

    /**
     * keysAndValues alternate key and value. A non-String key throws ClassCastException, and an
     * odd count throws ArrayIndexOutOfBoundsException at the last key. A null value leaves that
     * key out, because JSONObject.put removes the mapping.
     */
    private static void sendRoomCmd(Context context, String type, Object... keysAndValues) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                data.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            // A JSONException, e.g. from a NaN double, is rethrown unchecked so the callers above
            // need no try blocks.
            throw new IllegalArgumentException(e);
        }
        // The data goes into the intent as a string, not as an object.
        context.startService(intent(context, "cmd").putExtra("type", type).putExtra("data", data.toString()));
    }
}
