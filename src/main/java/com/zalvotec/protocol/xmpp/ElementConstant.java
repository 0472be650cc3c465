/*
 * Holds the element names, attribute names and namespaces that the XMPP code uses to build and
 * match its custom stanza extensions, plus a helper that turns a bare user id into a full address
 * on the configured server. Several constants share the same string, so the namespace alone often
 * cannot tell extensions apart and the element name has to be checked as well.
 */
package com.zalvotec.protocol.xmpp;

import com.zalvotec.config.Config;

public class ElementConstant {
	public static final String ADD_FRIEND_ELEMENT="addFriend";
	public static final String CREATE_ROOM_ELEMENT = "createRoom";
	/**
	 * The concatenation is fixed once, when this class is initialized, whereas toFromUserFormat
	 * reads Config.uploadServer again on each call.
	 */
	public static final String CREATE_ROOM_DISPATCHER = "jaxl@" + Config.uploadServer + "/jaxl#dispather";
	public static final String JOIN_ROOM_ATTR = "roomId";
	public static final String JOIN_ELEMENT = "join";
	public static final String COME_ON_ELEMENT = "comeOn";
	public static final String PAUSE_ELEMENT = "pause";
	public static final String QUERY_ELEMENT = "query";
	public static final String ANSWER_ELEMENT = "answer";
	public static final String KICK_ELEMENT = "kick";
	public static final String WANTJOIN_ROOM_ELEMENT = "wantJoin";
	public static final String USER_LIST_ELEMENT = "userList";
	public static final String SEND_ROSE_ELEMENT="sendRose";
	public static final String USER_ELEMENT = "user";
	public static final String ORDER_MUSIC="orderMusic";

	/**
	 * The same literal as the chat and pc extension namespaces, and the one the cmd and notice
	 * namespaces alias, so those four extensions differ only by element name.
	 */
	public static final String DEFAULT_NAMESPACE = "http://sswd";
	public static final String PRESENCE_DEFAULT_NAMESPACE = "jabber:client";

	public static final String PRESENCE_USERINFO_ELEMENT="userInfo";
	public static final String PRESENCE_USERINFO_NAMESPACE="http://sswd.com";
	public static final String PRESENCE_LEAVE_REASON_ELEMENT="reason";
	
	///< presence of x
	public static final String ENTRY_PRESENCE_ELEMENT = "x";
	public static final String ENTRY_PRESENCE_HISTORY_ELEMENT = "history";
	public static final String ENTRY_PRESENCE_HISTORY_ATTR_MAX = "maxstanzas";
	public static final String ENTRY_PRESENCE_HISTORY_ATTR_SECOND = "seconds";

	//////////////////////////////< message namespace >////////////////////////////////
	public static final String MESSAGE_CHAT_EXTENSION_NAMESPACE = "http://sswd";
	public static final String MESSAGE_CHAT_EXTENSION_ELEMENT = "chat";
	public static final String MESSAGE_CMD_EXTENSION_NAMESPACE =DEFAULT_NAMESPACE ;
	public static final String MESSAGE_CMD_EXTENSION_ELEMENT = "cmd";
	public static final String MESSAGE_NOTICE_EXTENSION_NAMESPACE =DEFAULT_NAMESPACE ;
	public static final String MESSAGE_NOTICE_EXTENSION_ELEMENT = "notice";
	/**
	 * The composing and paused states share the standard XMPP chat-state namespace and differ only
	 * by element name.
	 */
	public static final String MESSAGE_COMPOSING_EXTENSION_NAMESPACE = "http://jabber.org/protocol/chatstates";
	public static final String MESSAGE_COMPOSING_EXTENSION_ELEMENT = "composing";
	public static final String MESSAGE_PAUSED_EXTENSION_NAMESPACE = "http://jabber.org/protocol/chatstates";
	public static final String MESSAGE_PAUSED_EXTENSION_ELEMENT = "paused";
	public static final String MESSAGE_PC_EXTENSION_NAMESPACE="http://sswd";
	public static final String MESSAGE_PC_EXTENSION_ELEMENT="pc";

	public static final String X_PRESENCE_EXTENSION_NAMESPACE="http://jabber.org/protocol/muc";
	public static final String X_PRESENCE_EXTENSION_USER_NAMESPACE="http://jabber.org/protocol/muc#user";
	public static final String X_PRESENCE_EXTIONSION_ELEMENT="x";

	/**
	 * Appends "@" and the upload server to the given id, so an id of 123 becomes "123@" followed
	 * by that server; a null id yields the text "null@" plus the server.
	 */
	public static final String toFromUserFormat(String to){
		return to + "@" + Config.uploadServer;
	}
}
