/*
 * Holds two flags, success and complete, for one login result.
 */
package com.zalvotec.who.event;

public class WeiXinLoginEvent {
    public boolean success;
    public boolean complete;
}
