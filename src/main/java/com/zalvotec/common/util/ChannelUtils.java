package com.zalvotec.common.util;

public class ChannelUtils {
    /**
     * Keeps letters, digits and underscores of the channel name.
     */
    public static String normalizeChannel(String channel) {
        return channel == null ? "" : channel.replaceAll("[^A-Za-z0-9_]", "");
    }
}
