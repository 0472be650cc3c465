/*
 * Locates a Cocos game's files, either under the local base directory or inside the app's bundled
 * assets, and reads the "version" field from the version.json in that folder. Paths are rebuilt on
 * every call from the current cocosBaseDir and the game's cocosGameName. Any name containing
 * "wolf" maps to one shared "wolf" folder, except in isGameInAssets, which matches the exact name.
 * The version readers swallow I/O and JSON errors and return null instead.
 */
package com.zalvotec.common.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.zalvotec.config.BaseConfig;
import com.zalvotec.model.Game;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CocosFileUtils {

    /**
     * Not final, so reassigning it changes every path built afterwards.
     */
    public static String cocosBaseDir = BaseConfig.COCOS_DIR;
    public static final String VERSION_JSON_NAME = "version.json";

    private CocosFileUtils(){};

    /**
     * 游戏是否已经下载
     */
    public static boolean isGameDownloaded(Game game) {
        // Only the folder's existence is tested, so an empty or partial folder still counts as
        // downloaded.
        String dirStr = getGameDirPath(game.cocosGameName);
        File dir = new File(dirStr);
        return dir.exists();
    }

    /**
     * 本地是否有版本文件
     * @param game
     */
    public static boolean hasVersionFile(Game game) {
        String fileStr = getVersionFilePath(game.cocosGameName);
        File file = new File(fileStr);
        return file.exists();
    }

    /**
     * 获取游戏的版本
     */
    public static String getLocalVersion(Game game) {
        String fileStr = getVersionFilePath(game.cocosGameName);
        File file = new File(fileStr);
        // 读取文件内容
        StringBuilder sb = new StringBuilder();
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the builder
            // stays empty and the JSON step below ends in null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line;
            while((line = reader.readLine()) != null) {
                // Lines are joined without separators; JSON stays valid because line breaks are
                // only whitespace there.
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // json解析
        try {
            // An empty builder makes this throw JSONException, so the method returns null; a valid
            // file without a "version" key also returns null.
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject.has("version")) {
                return jsonObject.getString("version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 游戏是否在assets目录中
     * @param game
     */
    public static boolean isGameInAssets(Context context, Game game) {
        try {
            // An empty path lists the top-level asset entries, so only a folder directly under
            // assets with exactly the game's name matches.
            String[] dirs = context.getAssets().list("");
            for (String dir : dirs) {
                if (dir.equals(game.cocosGameName)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否已经有版本文件
     */
    public static boolean hasAssetVersionFile(Context context, Game game) {
        try {
            String shortName = game.cocosGameName;
            if (shortName.contains("wolf")) {
                shortName = "wolf";
            }
            // Returns true only when version.json sits directly inside that asset folder.
            String[] dirs = context.getAssets().list(shortName);
            for (String dir : dirs) {
                if (dir.equals(VERSION_JSON_NAME)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取游戏资源的版本
     */
    public static String getAssetVersion(Context context, Game game) {
        String shortName = game.cocosGameName;
        AssetManager assetManager = context.getAssets();
        // 读取文件内容
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader reader = null;
            // Same "wolf" mapping as getVersionFilePath; for example a name "wolf_hd" opens
            // "wolf/version.json".
            if (shortName.contains("wolf")) {
                reader = new BufferedReader(new InputStreamReader(assetManager.open("wolf"+File.separator+VERSION_JSON_NAME)));
            } else {
                reader = new BufferedReader(new InputStreamReader(assetManager.open(shortName+File.separator+VERSION_JSON_NAME)));
            }

            String line;
            while((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // json解析
        try {
            // As in getLocalVersion, a failed open leaves the builder empty and the method returns
            // null.
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject.has("version")) {
                return jsonObject.getString("version");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    private static String getGameDirPath(String shortName) {
        // Substring match, so every name containing "wolf" shares one download folder and one
        // version file.
        if (shortName.contains("wolf")) {
            return cocosBaseDir+File.separator+"wolf";
        } else {
            return cocosBaseDir+File.separator+shortName;
        }
    }

    private static String getVersionFilePath(String shortName) {
        if (shortName.contains("wolf")) {
            return cocosBaseDir + File.separator + "wolf" + File.separator + VERSION_JSON_NAME;
        } else {
            return cocosBaseDir + File.separator + shortName + File.separator + VERSION_JSON_NAME;
        }
    }

}
