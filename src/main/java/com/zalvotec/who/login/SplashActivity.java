package com.zalvotec.who.login;

import android.app.Activity;

/**
 * The launcher: the lead's version (branch issue12) replaces this one.
 */
public class SplashActivity extends Activity {
}
