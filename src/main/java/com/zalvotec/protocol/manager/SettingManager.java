package com.zalvotec.protocol.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.michael.corelib.coreutils.SingleInstanceManager;
import com.zalvotec.config.Config;

/**
 * The app's settings, kept in SharedPreferences. Where callers read one value under several
 * names (the avatar, the nickname, the coins, ...), those names share one key.
 */
public class SettingManager implements SingleInstanceManager.SingleInstanceBase {
    public static final String PREFS_NAME = "settings";

    public static boolean inRoom;
    public static boolean isInGame;
    public static boolean isInGameRoom;
    public static boolean isPaused;
    public static boolean isPlaying;
    public static boolean hideChat;
    public static int statusBarHeight;
    public static float density = 1f;

    private SharedPreferences prefs;

    protected SettingManager() {
    }

    public static SettingManager getInstance() {
        return SingleInstanceManager.getSingleInstanceByClass(SettingManager.class);
    }

    @Override
    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        density = context.getResources().getDisplayMetrics().density;
        Config.faqUrl = get("faq_address", "");
    }

    private String get(String key, String def) {
        return prefs.getString(key, def);
    }

    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBool(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    private void putBool(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    // server and protocol

    public String getApiHost() {
        return get("api_host", "localhost");
    }

    /**
     * The XMPP server that carries the game rooms; its domain is Config.uploadServer.
     */
    public String getXmppHost() {
        return get("xmpp_host", com.zalvotec.config.Config.uploadServer);
    }

    public int getXmppPort() {
        return Integer.parseInt(get("xmpp_port", "5222"));
    }

    /**
     * A key of the request protocol, by name; the app ships none.
     */
    public String getProtocolKey(String name) {
        return get("key_" + name, "");
    }

    public String getTicket() {
        return get("ticket", "");
    }

    public void setTicket(String ticket) {
        put("ticket", ticket);
    }

    public String getToken() {
        return get("token", "");
    }

    public void setToken(String token) {
        put("token", token);
    }

    public void setVersion(String version) {
        put("version", version);
    }

    public void setServerVersion(String version) {
        put("server_version", version);
    }

    public boolean isNeedShowUpdate() {
        return getBool("need_show_update", true);
    }

    public void setNeedShowUpdate(boolean show) {
        putBool("need_show_update", show);
    }

    public String getChannel() {
        return AppRuntimeManager.getInstance().getChannel();
    }

    public String getMqttConfigJson() {
        return get("mqtt_config", "");
    }

    /**
     * 1, the default, turns on the MQTT group chat (MqttUtils.isFeatureEnabled).
     */
    public int getMqttMode() {
        return getInt("mqtt_mode", 1);
    }

    public String getMqttPassword() {
        return get("mqtt_password", "");
    }

    public void setUploadToken(String token) {
        put("upload_token", token);
    }

    public String getUploadToken() {
        return get("upload_token", "");
    }

    public String getQiniuToken() {
        return getUploadToken();
    }

    /**
     * host[:port][/path] that image uploads go to; empty for Qiniu's own.
     */
    public String getUploadHost() {
        return get("upload_host", "");
    }

    /**
     * host[:port] that serves the uploaded images.
     */
    public String getImageHost() {
        return get("image_host", "");
    }

    public String getSessionKey() {
        return getTicket();
    }

    public String getRealTimeSortParam() {
        return getTicket();
    }

    // account

    /**
     * Logged in with an account: cleared or refused accounts (empty uid) are not.
     */
    public boolean isLoggedIn() {
        return getBool("logged_in", false) && !TextUtils.isEmpty(getUid());
    }

    public void setLoggedIn(boolean loggedIn) {
        putBool("logged_in", loggedIn);
    }

    public String getUid() {
        return get("uid", "");
    }

    public String getUserId() {
        return getUid();
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    public void setPasswd(String passwd) {
        put("passwd", passwd);
    }

    public String getPasswd() {
        return get("passwd", "");
    }

    public String getName() {
        return get("name", "");
    }

    public String getNickname() {
        return getName();
    }

    public String getUserName() {
        return getName();
    }

    public void setName(String name) {
        put("name", name);
    }

    public String getAvatarUrl() {
        return get("avatar", "");
    }

    public String getIconUrl() {
        return getAvatarUrl();
    }

    public void setImgUrlSmall(String url) {
        put("avatar", url);
    }

    public void setIconUrl(String url) {
        setImgUrlSmall(url);
    }

    public void setImageUrlLarge(String url) {
        put("avatar_large", url);
    }

    public void setLargeIconUrl(String url) {
        setImageUrlLarge(url);
    }

    public String getGender() {
        return get("gender", null);
    }

    public void setGender(String gender) {
        put("gender", gender);
    }

    public boolean isFemale() {
        return "f".equals(getGender()) || "2".equals(getGender());
    }

    public String getLocation() {
        return get("location", null);
    }

    public void setLocation(String location) {
        put("location", location);
    }

    public String getPhone() {
        return get("mobile", null);
    }

    public String getPhoneNumber() {
        return getPhone();
    }

    public void setMobile(String mobile) {
        put("mobile", mobile);
    }

    public void setPhoneNumber(String phone) {
        setMobile(phone);
    }

    public boolean shouldShowBindPhoneHint() {
        return android.text.TextUtils.isEmpty(getPhone());
    }

    public String getSignature() {
        return get("signature", "");
    }

    public void setSignature(String signature) {
        put("signature", signature);
    }

    public boolean isSignatureVisible() {
        return getBool("signature_visible", false);
    }

    public void setSignatureShouldShow(boolean show) {
        putBool("signature_visible", show);
    }

    public void setWord(String word) {
        put("word", word);
    }

    public String getWord() {
        return get("word", "");
    }

    public String getMoney() {
        return get("money", "0");
    }

    public String getCoin() {
        return getMoney();
    }

    public String getCoins() {
        return getMoney();
    }

    public void setMoney(String money) {
        put("money", money);
    }

    public void setScore(String score) {
        put("score", score);
    }

    public String getLevel() {
        return get("level", "1");
    }

    public void setLevel(String level) {
        put("level", level);
    }

    public String getVipLevel() {
        return get("vip_level", "0");
    }

    public void setVipLevel(String vipLevel) {
        put("vip_level", vipLevel);
    }

    public boolean isVip() {
        String level = getVipLevel();
        return !android.text.TextUtils.isEmpty(level) && !"0".equals(level);
    }

    public String getPrice() {
        return get("price", "0");
    }

    public void setPrice(String price) {
        put("price", price);
    }

    public boolean hasProfileRedDot() {
        return getBool("profile_red_dot", true);
    }

    public void setProfileRedDot(boolean show) {
        putBool("profile_red_dot", show);
    }

    // remote config

    public int getPayStatus() {
        return getInt("alipay_enabled", 0);
    }

    public void setAliPayEnabled(int enabled) {
        putInt("alipay_enabled", enabled);
    }

    public void setFaqAddress(String url) {
        put("faq_address", url);
        Config.faqUrl = url;
    }

    public void setWeekStarUrl(String url) {
        put("week_star_url", url);
    }

    public String getGiftTips() {
        return get("send_rose_hint", "");
    }

    public void setSendRoseHint(String hint) {
        put("send_rose_hint", hint);
    }

    public String getAnonymousMailCost() {
        return get("anonymous_mail_price", "0");
    }

    public void setAnonymousMailPrice(String price) {
        put("anonymous_mail_price", price);
    }

    public String getFaqSlave() {
        return get("faq_slave", "");
    }

    public void setFaqSlave(String url) {
        put("faq_slave", url);
    }

    public String getRoomPriceConfig() {
        return get("buy_house", "");
    }

    public String getVipRoomConfig() {
        return get("buy_house", "");
    }

    public void setBuyHouse(String config) {
        put("buy_house", config);
    }

    public void setLotteryBetOpenShare(int share) {
        putInt("lottery_bet_open_share", share);
    }

    // friends and nearby

    /**
     * Whom the nearby list shows: NearbyUser.GenderOppositeState*, the opposite gender by default.
     */
    public int getNearbyGenderFilter() {
        return getInt("nearby_gender_filter", 0);
    }

    public void setNearbyGenderFilter(int filter) {
        putInt("nearby_gender_filter", filter);
    }

    public boolean shouldShowOpenLocationDialog() {
        return getBool("show_open_location_dialog", true);
    }

    public void setShowOpenLocationDialog(boolean show) {
        putBool("show_open_location_dialog", show);
    }

    // game room (XMPP)

    /**
     * The room the user is in: the dispatcher's (its number, or its JID) or the MQTT lobby's.
     */
    public String getRoomId() {
        return get("room_id", null);
    }

    public void setRoomId(String roomId) {
        put("room_id", roomId);
    }

    public void setCurrentRoomId(String roomId) {
        setRoomId(roomId);
    }

    /**
     * The JID of the room the user is in, e.g. "r1001@conference.host"; null outside a room.
     */
    public String getRoomJid() {
        return get("room_jid", null);
    }

    /**
     * The game room one is in (an XMPP room or an MQTT lobby), or null outside a room.
     */
    public String getGameRoom() {
        return getRoomId();
    }

    /**
     * Null when the XMPP room is left, which leaves the game room too.
     */
    public void setRoomJid(String roomJid) {
        put("room_jid", roomJid);
        if (roomJid == null) {
            setRoomId(null);
        }
    }

    public void setRoomNumber(String roomNumber) {
        put("room_number", roomNumber);
    }

    public void setRoomExtra(String roomExtra) {
        put("room_extra", roomExtra);
    }

    public void setCurrentRoom(String room) {
        setRoomId(room);
    }

    public void setCurrentGameInfo(String gameInfo) {
        put("current_game_info", gameInfo);
    }

    /**
     * "player" or "observer" in the current game.
     */
    public String getRole() {
        return get("role", "player");
    }

    public String getRoundRoleStatus() {
        return getRole();
    }

    public void setRole(String role) {
        put("role", role);
    }

    /**
     * The seconds to get ready, and to draw, shown in the room's title.
     */
    public String getTimeLimit() {
        return get("time_limit", "");
    }

    public String getPaintTime() {
        return get("paint_time", "");
    }

    public String getGameTitle() {
        return get("game_title", "");
    }

    public void setChatListHeight(int height) {
        putInt("chat_list_height", height);
    }

    public void setGameMode3ChatListHeight(int height) {
        putInt("game_mode3_chat_list_height", height);
    }

    public boolean isMusicEnabled() {
        return getBool("music_enabled", true);
    }

    /**
     * "traffic" when room music may download over mobile data without asking.
     */
    public String getMusicNetworkMode() {
        return get("music_network_mode", "");
    }

    // main tabs

    /**
     * The rooms to offer a return to: the XMPP game room the user is in (cached room, offered by
     * the play tab) and the MQTT lobby the user is in (last room, offered by MainActivity).
     */
    public String getCachedRoomId() {
        return get("cached_room_id", null);
    }

    public void setCachedRoomId(String roomId) {
        put("cached_room_id", roomId);
    }

    public String getLastRoomId() {
        return get("last_room_id", null);
    }

    public void setLastRoomId(String roomId) {
        put("last_room_id", roomId);
    }

    /**
     * The tab shown last: "player", ...
     */
    public void setCurrentTab(String tab) {
        put("current_tab", tab);
    }

    /**
     * The game type of the room the dispatcher gave.
     */
    public void setGameType(String gameType) {
        put("game_type", gameType);
    }
}
