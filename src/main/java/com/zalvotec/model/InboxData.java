/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.zalvotec.model;

public class InboxData {
}
