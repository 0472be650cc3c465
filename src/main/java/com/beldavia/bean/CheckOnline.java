package com.beldavia.bean;

/**
 * The online check's answer: the server's timestamp and version, and an update offer (flag "1"
 * may be declined, "2" may not; addr is the APK, msg says what is new).
 */
public class CheckOnline {
    public String timestamp;
    public String version;
    public String flag;
    public String msg;
    public String addr;
}
