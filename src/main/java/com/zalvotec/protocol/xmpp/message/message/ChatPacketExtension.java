/*
 * Represents a chat message payload as a Smack extension element. Scalar details (type, text,
 * media URLs, duration) travel as attributes, and an optional structured card travels as JSON text
 * inside a nested pc element. toXML writes the attributes, closes the start tag, then appends the
 * pc child only when pc is set. The Provider reads the attributes, then walks the element's
 * children until its own end, decoding any pc text through the same Gson instance.
 */
package com.zalvotec.protocol.xmpp.message.message;

import com.google.gson.Gson;
import com.zalvotec.protocol.xmpp.ElementConstant;

import java.io.IOException;
import java.io.Serializable;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A chat line, in a room or between two users:
 * {@code <chat xmlns="http://sswd" type="0" content="..."><pc xmlns="http://sswd">{json}</pc></chat>}.
 * type "0" is text, "1" a sound, "2" an image, "3" a dice roll; "4" (a feed comment) and "5" (a gift)
 * carry their card in pc.
 */
public class ChatPacketExtension implements ExtensionElement, Serializable {
    /**
     * One shared Gson converts PCData in both directions; being static, it is not part of the
     * serialized message.
     */
    private static final Gson GSON = new Gson();

    public String type;
    public String content;
    public String imageUrlThumbnail;
    public String imageUrlRaw;
    public String soundUrl;
    public String duration;
    /**
     * Null when the message carries no card, in which case no pc child is written.
     */
    public PCData pc;

    @Override
    public String getNamespace() {
        return ElementConstant.MESSAGE_CHAT_EXTENSION_NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ElementConstant.MESSAGE_CHAT_EXTENSION_ELEMENT;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // Each attribute is optional: null fields are simply left out, and the Provider reads them
        // back as null.
        xml.optAttribute("type", type);
        xml.optAttribute("content", content);
        xml.optAttribute("imageUrlThumbnail", imageUrlThumbnail);
        xml.optAttribute("imageUrlRaw", imageUrlRaw);
        xml.optAttribute("soundUrl", soundUrl);
        xml.optAttribute("duration", duration);
        // Ending the start tag here means the element always gets a separate end tag, even when pc
        // is null and it has no content.
        xml.rightAngleBracket();
        if (pc != null) {
            xml.halfOpenElement(ElementConstant.MESSAGE_PC_EXTENSION_ELEMENT);
            xml.xmlnsAttribute(ElementConstant.MESSAGE_PC_EXTENSION_NAMESPACE);
            xml.rightAngleBracket();
            // The JSON is escaped as XML text; the parser decodes the entities before Gson sees
            // it, so quotes or angle brackets in card fields survive the round trip.
            xml.escape(GSON.toJson(pc));
            xml.closeElement(ElementConstant.MESSAGE_PC_EXTENSION_ELEMENT);
        }
        xml.closeElement(this);
        return xml;
    }

    /**
     * The card a chat line carries: a feed comment or rose (v, feedId, content, comment, imgUrl), a
     * gift (tId, roseCount, leaveMessage, hadAccept) or a recommended user (rcm*).
     */
    public static class PCData implements Serializable {
        /**
         * Gson leaves v at 0 when the JSON has no v field, since unmatched primitive fields keep
         * their defaults.
         */
        public int v;
        public String content;
        public String feedId;
        public String imgUrl;
        public String comment;
        public String tId;
        public String roseCount;
        public String leaveMessage;
        public String hadAccept;
        public String rcmIcon;
        public String rcmUid;
        public String rcmName;
        public String rcmGender;
        public String rcmDesc;
    }

    public static class Provider extends ExtensionElementProvider<ChatPacketExtension> {
        @Override
        public ChatPacketExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            ChatPacketExtension chat = new ChatPacketExtension();
            chat.type = parser.getAttributeValue("", "type");
            chat.content = parser.getAttributeValue("", "content");
            chat.imageUrlThumbnail = parser.getAttributeValue("", "imageUrlThumbnail");
            chat.imageUrlRaw = parser.getAttributeValue("", "imageUrlRaw");
            chat.soundUrl = parser.getAttributeValue("", "soundUrl");
            chat.duration = parser.getAttributeValue("", "duration");
            // Runs until the END_TAG at initialDepth, the chat element's own end, so children at
            // any depth are skipped and the parser stops where the caller expects. Example: with
            // initialDepth 1, the pc start and end are at depth 2, so the loop keeps going until
            // the chat end at depth 1.
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != initialDepth) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && ElementConstant.MESSAGE_PC_EXTENSION_ELEMENT.equals(parser.getName())) {
                    // nextText reads the card's text and stops on the pc end, which sits deeper
                    // than initialDepth, so the loop continues; with several pc children the last
                    // one wins.
                    chat.pc = GSON.fromJson(parser.nextText(), PCData.class);
                }
            }
            return chat;
        }
    }
}
