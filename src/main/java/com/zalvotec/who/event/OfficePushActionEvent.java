package com.zalvotec.who.event;

import com.zalvotec.model.Advertisement;

/**
 * A tap on an official item (a web feed): what it carries and which action (opt) it asks for.
 */
public class OfficePushActionEvent {
    public Advertisement.AdParaValue value;
    public int opt;

    public OfficePushActionEvent(Advertisement.AdParaValue value, int opt) {
        this.value = value;
        this.opt = opt;
    }
}
