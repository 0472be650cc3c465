package com.zalvotec.who.event;

import com.zalvotec.model.UserInfo;

import java.util.ArrayList;

/**
 * Fetched user info; users is null when the fetch failed.
 */
public class UserInfoEvent {
    public ArrayList<UserInfo> users;
}
