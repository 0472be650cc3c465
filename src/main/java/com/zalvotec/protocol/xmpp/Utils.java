/*
 * Carries protocol events from the XMPP layer to the rest of the app: the notifyMessage overloads
 * wrap a message, a stanza and a STATUS code in a StatusEvent and post it on the default EventBus,
 * or send a local broadcast with plain text. It also builds random resource strings, optionally
 * indents XML, and checks user-entered names for disallowed characters.
 */
package com.zalvotec.protocol.xmpp;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalvotec.config.Config;
import com.zalvotec.who.event.FriendListChangedEvent;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jivesoftware.smack.packet.Stanza;

public class Utils {
	/**
	 * Tags each StatusEvent so subscribers can switch on the kind of packet received; the
	 * two-argument notifyMessage leaves it null.
	 */
	public enum STATUS {
		// 登录成功回包
		LOGIN_SUCCESS,
		// 创建房间回包
		CREATE_ROOM_SUCCESS,
		// 加入房间回包 包含房间信息
		WANGJOIN_ROOM_REURN,
		// 房间内用户变更包
		ROOM_USER_INFO_PUSH,
		// 用户准备包
		USER_READY,
		// 游戏开始
		GAME_START,
		// 用户加入
		USER_JOIN,
		// NPC 加入
		NPC_JOIN,
		// 用户输入（过程状态）
		USER_INPUT,
		// 开始投票
		START_VOTE,
		// 用户投票
		USER_VOTE,
		// 开启新一轮
		START_ROUND,
		// 用户离开
		USER_LEAVE,
		// PK
		PK,
		// 猜测
		GUESS,
		// 开始准备
		START_PREPARE,
		// 惩罚
		PUNISH,
		// 游戏结束
		GAME_OVER,
		// 群聊
		GROUP_CHAT,
		// 单聊
		CHAT,
		// 网络连接失败
		NETWORK_ERROR,
		ADD_FRIEND,
		// 对方正在输入
		COMPOSING,
		// 对方讲话结束
		PAUSED,
		//送花 送自己
		SEND_ROSE,
		//局状态
		GAME_STATUS,

		////////////////////////////////////////
		GAME_LIAR_START,
		LIAR_CHANGE_DICE,
		LIAR_NEW_DICES,
		LIAR_DICE_DONE,
		LIAR_START_ROUND,
		LIAR_SHOUT,
		LIAR_OPEN,
		LIAR_GAME_RESULT,
		LIAR_GAME_OVER,

		GAME_PAINT_START,
		PAINT_START_ROUND,
		PAINT_STROKE,
		PAINT_GUESS_RESULT,
		PAINT_FINISH_ROUND,
		PAINT_HINT,
		PAINT_CLEAN_ALL,
		PAINT_ID_RESP,
		SAVE_DRAW_FEED_RESP,
		JOIN_ROOM_RETURN,
		PAINT_GAME_STATUS,
		LIAR_GAME_STATUS,

		PLAY_MUSIC,
		// 你画我猜
		GAME_GUESS_START,
		GUESS_START_ROUND,
		GUESS_CHOOSE_WORD,
		GUESS_RESULT,
		GUESS_FINISH_ROUND,
		GUESS_HINT,
		GUESS_GAME_STATUS,
		GUESS_GAME_OVER,

		// 谁画我猜
		GAME_DIXIT_START,
		DIXIT_INIT_CARD,
		DIXIT_START_ROUND,
		DIXIT_DESC_CARD,
		DIXIT_START_SELECT_CARD,
		DIXIT_SELECT_CARD,
		DIXIT_START_VOTE,
		DIXIT_VOTE,
		DIXIT_NEW_CARD,
		DIXIT_ROUND_RESULT,
		DIXIT_GAME_STATUS,
		DIXIT_GAME_OVER,

		// 扫雷
		GAME_MINE_START,
		MINE_START,
		MINE_ROUND_START,
		MINE_OPT,
		MINE_ROUND_FINISH,
		MINE_GAME_STATUS,
		MINE_GAME_OVER,

		//砸蛋
		THROW_EGG,
		RECV_ROSE,
		SHOW_ALERT,
		KICK

	}

	/**
	 * Event payload posted by the notifyMessage overloads; any field an overload does not take
	 * stays null.
	 */
	public static class StatusEvent {
		public String msg;
		public Stanza packet;
		public STATUS status;
		public Object extraObj;
		public String fromUid;
		public String amount;

		@Override
		public String toString() {
			return "StatusEvent{" +
					"msg='" + msg + '\'' +
					", packet=" + packet +
					", status=" + status +
					", extraObj=" + extraObj +
					", fromUid='" + fromUid + '\'' +
					'}';
		}
	}

	/**
	 * Builds a ten-character string of random decimal digits, leading zeros included, so the
	 * result always has length 10.
	 */
	public static String getRandomResource() {
		char[] chars = "0123456789".toCharArray();
		StringBuilder sb = new StringBuilder();
		Random random = new Random();
		for (int i = 0; i < 10; i++) {
			char c = chars[random.nextInt(chars.length)];
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Returns the input unchanged; only the two-argument overload actually re-indents.
	 */
	public static String prettyFormat(String input) {
		return input;
	}

	/**
	 * Parses the input as XML and writes it back indented; any parse or transform failure is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static String prettyFormat(String input, int indent) {
		try {
			StreamSource xmlInput = new StreamSource(new StringReader(input));
			StringWriter stringWriter = new StringWriter();
			StreamResult xmlOutput = new StreamResult(stringWriter);
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// the indent parameter is not used, the amount is always 2
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.transform(xmlInput, xmlOutput);
			// The writer is the StringWriter created above, so this returns the indented text.
			return xmlOutput.getWriter().toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Sends the text only inside this app's process; a receiver must register for this action and
	 * read the "key_status" extra.
	 */
	public static void notifyMessage(Context context, String text) {
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
		Intent intent = new Intent();
		intent.setAction("com.zalvotec.protocol.xmpp.status.notify");
		intent.putExtra("key_status", text);
		manager.sendBroadcast(intent);
	}

	public static void notifyMessage(String msg, Stanza packet) {
		StatusEvent event = new StatusEvent();
		event.msg = msg;
		event.packet = packet;
		EventBus.getDefault().post(event);
	}

	/**
	 * Of the notifyMessage overloads, only this one also writes a debug log line.
	 */
	public static void notifyMessage(String msg, Stanza packet, STATUS status) {
		StatusEvent event = new StatusEvent();
		event.msg = msg;
		event.packet = packet;
		event.status = status;
		EventBus.getDefault().post(event);
		Config.logDebug("[[notifyMessage]] "+ msg);
	}

	public static void notifyMessage(String msg, Stanza packet, STATUS status, Object extraObj, String fromUid) {
		StatusEvent event = new StatusEvent();
		event.msg = msg;
		event.packet = packet;
		event.status = status;
		event.extraObj = extraObj;
		event.fromUid = fromUid;
		EventBus.getDefault().post(event);
	}

	public static void notifyMessage(String msg, Stanza packet, STATUS status, Object extraObj, String fromUid, String amount) {
		StatusEvent event = new StatusEvent();
		event.msg = msg;
		event.packet = packet;
		event.status = status;
		event.extraObj = extraObj;
		event.fromUid = fromUid;
		event.amount = amount;
		EventBus.getDefault().post(event);
	}

	/**
	 * Posts an empty event that only signals the friend list changed; subscribers must reload the
	 * list themselves.
	 */
	public static void notifyFriendListChanged() {
		FriendListChangedEvent event = new FriendListChangedEvent();
		EventBus.getDefault().post(event);
	}

	/**
	 * 验证用先户昵称、用户名是否包含字母、数字、-、_、汉字以外的特殊字符
	 */
	public static boolean isConSpeCharacters(String string) {
		// Each part of the pattern may match nothing, so at any position the greedy classes
		// consume whatever allowed characters start there: CJK ideographs, ASCII letters, digits,
		// hyphens, underscores and whitespace. replaceAll therefore strips every allowed
		// character; for "ab!" the remainder is "!". A null argument makes matcher throw.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*");
		Matcher m = p.matcher(string);
		String after = m.replaceAll("");
		char[] ch = after.toCharArray();
		// An empty remainder means every character was allowed, including the case of an empty
		// input, so no special character is reported.
		if (ch.length == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 用户名是否包含特殊字符
	 */
	public static final String[] speStr = {"<",">","\\","/"};

	/**
	 * Returns true as soon as any entry of speStr occurs as a substring, so "a<b" gives true and
	 * "" gives false; a null argument throws.
	 */
	public static boolean hasSpeChar(String destStr) {
		boolean b = false;
		for(String str : speStr){
			if(destStr.contains(str)){
				b = true;
				break;
			}
		}
		return b;
	}
}
