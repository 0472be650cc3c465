/*
 * A class with no fields or methods, so it holds no state.
 */
package com.zalvotec.model;

public class ShareModel {
}
