/*
 * Models the request for any room of a game type and its reply as an IQ with an empty wantJoin
 * child. The three public fields map one-to-one onto optional attributes: written when non-null,
 * read back as null when absent. The reply reuses the same class, with roomId set on success or
 * denyReason on refusal.
 */
package com.zalvotec.protocol.xmpp.message.iq;

import com.zalvotec.protocol.xmpp.ElementConstant;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the dispatcher for a room of a game type, and its answer:
 * {@code <wantJoin xmlns="http://sswd" gameType="..." roomId="..." denyReason="..."/>}. An answer
 * with denyReason is a refusal.
 */
public class WantJoinPacketExtension extends IQ {
    /**
     * Filled in a request; a reply may echo it or leave it null.
     */
    public String gameType;
    /**
     * Null unless the dispatcher has named a room.
     */
    public String roomId;
    /**
     * Non-null marks the reply as a refusal, whatever roomId holds.
     */
    public String denyReason;

    public WantJoinPacketExtension() {
        super(ElementConstant.WANTJOIN_ROOM_ELEMENT, ElementConstant.DEFAULT_NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.optAttribute("gameType", gameType);
        // Shares the room attribute name with JoinPacketExtension through ElementConstant.
        xml.optAttribute(ElementConstant.JOIN_ROOM_ATTR, roomId);
        xml.optAttribute("denyReason", denyReason);
        // Nothing is ever nested inside wantJoin, so the child closes at once.
        xml.setEmptyElement();
        return xml;
    }

    public static class Provider extends IQProvider<WantJoinPacketExtension> {
        @Override
        public WantJoinPacketExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            WantJoinPacketExtension wantJoin = new WantJoinPacketExtension();
            wantJoin.gameType = parser.getAttributeValue("", "gameType");
            // Same constant as the writer, so a renamed attribute stays consistent.
            wantJoin.roomId = parser.getAttributeValue("", ElementConstant.JOIN_ROOM_ATTR);
            wantJoin.denyReason = parser.getAttributeValue("", "denyReason");
            // Steps to the end of the empty element before returning the filled instance.
            parser.nextTag();
            return wantJoin;
        }
    }
}
