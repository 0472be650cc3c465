package com.zalvotec.protocol.xmpp.message.message;

import com.beldavia.bean.Stroke;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvotec.protocol.xmpp.ElementConstant;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A room command, both ways: {@code <cmd xmlns="http://sswd" type="..." uid="...">{json}</cmd>}.
 * type names the command (from the server, the name of a Utils.STATUS); uid is the user it is
 * from or about; the JSON text carries its values. The game start, game status, rose and music
 * values are read into this object, every other value into its CMDData.
 */
public class CmdPacketExtension implements ExtensionElement {
    private static final Gson GSON = new Gson();

    public transient String type;
    public transient String uid;
    public transient String json;
    public transient CMDData data;

    public ArrayList<StartUserInfo> startUserInfoList;
    public ArrayList<String> observerList;
    public String role;
    public String sence;
    public String url;
    public String birthRate;
    public String fileName;

    public static CmdPacketExtension create(String type, String uid, String json) {
        if (json == null || json.trim().length() == 0) {
            json = "{}";
        }
        CmdPacketExtension extension = GSON.fromJson(json, CmdPacketExtension.class);
        extension.type = type;
        extension.uid = uid;
        extension.json = json;
        extension.data = GSON.fromJson(json, CMDData.class);
        return extension;
    }

    @Override
    public String getNamespace() {
        return ElementConstant.MESSAGE_CMD_EXTENSION_NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ElementConstant.MESSAGE_CMD_EXTENSION_ELEMENT;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("type", type);
        xml.optAttribute("uid", uid);
        xml.rightAngleBracket();
        xml.escape(json);
        xml.closeElement(this);
        return xml;
    }

    /**
     * A player of a game that starts, or of the game in progress.
     */
    public static class StartUserInfo {
        public String uid;
        public String word;
        public boolean isDead;
        public String position;
    }

    public static class DixitCard {
        public String cardId;
    }

    public static class Player {
        public String uid;
        public String dices;
        public int score;
    }

    /**
     * The values of a game command.
     */
    public static class CMDData {
        // liar's dice
        public String dices;
        public int money;
        public String shoutUid;
        public int minCount;
        public int baseMoney;
        public int minDice;
        public String toOpenUid;
        public int count;
        public int dice;
        public String fakeSenderUid;
        public String winnerUid;
        public String loserUid;
        public HashMap<String, String> allDices;
        public String targetDice;
        public String isOneSuper;
        public int maxDiceCount;
        public int shoutedCount;
        public String[] winnerList;
        public String[] loserList;

        // draw and guess
        public String roundId;
        public String drawingUid;
        public List<String> wordList;
        public String paintUid;
        public Stroke stroke;
        public String guessUid;
        public int isRight;
        public String word;
        public int addScore;
        public int medalType;
        public String paintWord;
        public String hint;
        public String paintId;
        public String fromid;
        public String title;
        public String desc;

        // a game in progress
        public List<Player> playerList;
        public String speakingUid;
        public String descUid;
        public String state;
        public String rightCardId;
        public List<DixitCard> myCardList;
        public JsonObject tableDict;
        public int jackpot;
        public int leftMines;
        public int width;
        public JsonObject currentResult;

        // who is undercover: whom a vote is for
        public String targetUid;

        // mine: the cell opened and what it holds (the mines around it, -1 for a mine)
        public int x;
        public int y;
        public int value;

        // the answer to a friend request
        public String result;
    }

    public static class Provider extends ExtensionElementProvider<CmdPacketExtension> {
        @Override
        public CmdPacketExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            String type = parser.getAttributeValue("", "type");
            String uid = parser.getAttributeValue("", "uid");
            return create(type, uid, parser.nextText());
        }
    }
}
