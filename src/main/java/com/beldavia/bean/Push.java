/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.beldavia.bean;

public class Push {
}
