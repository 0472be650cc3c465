/*
 * Event object whose only payload is an integer check type.
 */
package com.zalvotec.who.event;

public class CheckEvent {
    public int checkType;
}
