package com.zalvotec.who.listener;

/**
 * Told when a list of recommended users has been emptied, so that its owner can load more.
 */
public interface OnUserUpdateListener {
    void onUserListEmpty();
}
