/*
 * Models the join-by-number request and its reply as an IQ with an empty join child holding
 * optional roomId and denyReason attributes. Serializing writes whichever fields are non-null. The
 * Provider fills a new instance from the same attributes, leaving absent ones null.
 */
package com.zalvotec.protocol.xmpp.message.iq;

import com.zalvotec.protocol.xmpp.ElementConstant;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Asks the dispatcher to join a room by its number, and its answer:
 * {@code <join xmlns="http://sswd" roomId="..." denyReason="..."/>}. An answer without roomId is a
 * refusal, with denyReason.
 */
public class JoinPacketExtension extends IQ {
    /**
     * Null in a reply means the join was refused; denyReason then says why.
     */
    public String roomId;
    public String denyReason;

    public JoinPacketExtension() {
        super(ElementConstant.JOIN_ELEMENT, ElementConstant.DEFAULT_NAMESPACE);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // The room attribute's name comes from a shared constant that the Provider and
        // WantJoinPacketExtension also use, so changing it changes both packets on the wire.
        xml.optAttribute(ElementConstant.JOIN_ROOM_ATTR, roomId);
        xml.optAttribute("denyReason", denyReason);
        xml.setEmptyElement();
        return xml;
    }

    public static class Provider extends IQProvider<JoinPacketExtension> {
        @Override
        public JoinPacketExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            JoinPacketExtension join = new JoinPacketExtension();
            // Reads with the same constant the writer uses, so the two stay in step.
            join.roomId = parser.getAttributeValue("", ElementConstant.JOIN_ROOM_ATTR);
            join.denyReason = parser.getAttributeValue("", "denyReason");
            // Leaves the parser at the end of the join element, which holds because join carries
            // no child elements.
            parser.nextTag();
            return join;
        }
    }
}
