/*
 * Carries who a room occupant is (name, avatar URL, gender and an npc flag) as an empty extension
 * element attached to a presence. toXML writes the non-null fields as attributes and the Provider
 * reads the same four back. from() looks the element up on a presence by name and namespace and
 * substitutes an empty instance, so callers never get null, only null fields.
 */
package com.zalvotec.protocol.xmpp.message.presence;

import com.zalvotec.protocol.xmpp.ElementConstant;

import java.io.IOException;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Who enters a room, on the room presence:
 * {@code <userInfo xmlns="http://sswd.com" username="..." iconurl="..." gender="f"/>}; npc="1" marks
 * a player the server plays.
 */
public class UserInfoExtension implements ExtensionElement {
    public String username;
    public String iconurl;
    public String gender;
    /**
     * npc="1" marks a server-played player; null when the attribute is absent.
     */
    public String npc;

    /**
     * The presence's user info; an empty one when it carries none.
     */
    public static UserInfoExtension from(Presence presence) {
        // The lookup uses the same name and namespace constants this class reports, so an instance
        // added by this code is found again.
        UserInfoExtension info = presence.getExtension(ElementConstant.PRESENCE_USERINFO_ELEMENT,
                ElementConstant.PRESENCE_USERINFO_NAMESPACE);
        // The fallback has every field null, so callers must still check each field they read.
        return info != null ? info : new UserInfoExtension();
    }

    @Override
    public String getNamespace() {
        return ElementConstant.PRESENCE_USERINFO_NAMESPACE;
    }

    @Override
    public String getElementName() {
        return ElementConstant.PRESENCE_USERINFO_ELEMENT;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.optAttribute("username", username);
        xml.optAttribute("iconurl", iconurl);
        xml.optAttribute("gender", gender);
        xml.optAttribute("npc", npc);
        // The element is written self-closing, so no child content is ever sent.
        xml.closeEmptyElement();
        return xml;
    }

    public static class Provider extends ExtensionElementProvider<UserInfoExtension> {
        @Override
        public UserInfoExtension parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException {
            UserInfoExtension info = new UserInfoExtension();
            // Each missing attribute reads as null rather than an empty string.
            info.username = parser.getAttributeValue("", "username");
            info.iconurl = parser.getAttributeValue("", "iconurl");
            info.gender = parser.getAttributeValue("", "gender");
            info.npc = parser.getAttributeValue("", "npc");
            // Moves the parser on to the end of the empty userInfo element before returning.
            parser.nextTag();
            return info;
        }
    }
}
