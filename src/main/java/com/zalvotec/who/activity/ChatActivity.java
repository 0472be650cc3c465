package com.zalvotec.who.activity;

/**
 * The one-to-one chat (the chat area's screen; this is only its name until that lands).
 */
public class ChatActivity extends BaseActivity {
}
