/*
 * Wrapper holding a single UserInfo reference, with no behavior of its own.
 */
package com.beldavia.bean;

import com.zalvotec.model.UserInfo;

public class PaintUserInfo {
    public UserInfo userInfo;
}
