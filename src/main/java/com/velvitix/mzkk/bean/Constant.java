package com.velvitix.mzkk.bean;

/**
 * App-wide settings shared by the view models and adapters.
 */
public class Constant {
    /**
     * Root of the content server, without a trailing "/" (paths start with "/index.php").
     * MocoApplication sets it from R.string.api_base_url; version/check may replace it.
     */
    public static String API_BASE_URL = "";

    /**
     * Full content mode. Off until version/check (or the value it stored) turns it on; it picks
     * type=0 in the requests and enables the advert rows.
     */
    public static boolean isPush = false;

    /**
     * Umeng channel names in the order of the server's channel ids: "official" is 1, "huawei" 2,
     * and so on.
     */
    private static final String[] CHANNELS = {"official", "huawei", "xiaomi", "oppo", "vivo", "yingyongbao", "baidu", "360"};

    /**
     * Turns the Umeng channel (UMENG_CHANNEL meta-data) into the channel id the server takes.
     * An unknown or missing channel counts as the official one, "1".
     */
    public static String getChannelId(String channel) {
        for (int i = 0; i < CHANNELS.length; i++) {
            if (CHANNELS[i].equalsIgnoreCase(channel)) {
                return String.valueOf(i + 1);
            }
        }
        return "1";
    }
}
