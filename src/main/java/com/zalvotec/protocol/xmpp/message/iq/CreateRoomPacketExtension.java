/*
 * Carries a request for a new room and its answer as an IQ whose child is an empty createRoom
 * element with optional gameType and roomNum attributes. getIQChildElementBuilder writes the two
 * public fields out as attributes. The nested Provider reads the same two attribute names back
 * into a fresh instance, so both sides must change together.
 */
package com.zalvotec.protocol.xmpp.message.iq;

import com.zalvotec.protocol.xmpp.ElementConstant;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the dispatcher for a new room, of a game type or of the default game, and its answer:
 * {@code <createRoom xmlns="http://sswd" gameType="..." roomNum="..."/>}.
 */
public class CreateRoomPacketExtension extends IQ {
    /**
     * Null means the attribute is left out on sending, or was absent on receiving.
     */
    public String gameType;
    public String roomNum;

    public CreateRoomPacketExtension() {
        super(ElementConstant.CREATE_ROOM_ELEMENT, ElementConstant.DEFAULT_NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // optAttribute skips a null value, so an unset field writes no attribute at all rather
        // than an empty one.
        xml.optAttribute("gameType", gameType);
        xml.optAttribute("roomNum", roomNum);
        // The child is always written self-closing with no content, which matches the Provider
        // reading attributes only.
        xml.setEmptyElement();
        return xml;
    }

    public static class Provider extends IQProvider<CreateRoomPacketExtension> {
        @Override
        public CreateRoomPacketExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            CreateRoomPacketExtension createRoom = new CreateRoomPacketExtension();
            // getAttributeValue gives null for a missing attribute, so absent values stay null
            // here too.
            createRoom.gameType = parser.getAttributeValue("", "gameType");
            createRoom.roomNum = parser.getAttributeValue("", "roomNum");
            // Moves the parser on to the end of the empty createRoom element before the instance
            // is handed back.
            parser.nextTag();
            return createRoom;
        }
    }
}
