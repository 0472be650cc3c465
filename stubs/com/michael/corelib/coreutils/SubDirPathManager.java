// Small working replacement of the corelib library: a named folder under the app's files, made on
// demand; the path ends with a separator.
package com.michael.corelib.coreutils;

import android.content.Context;

import java.io.File;

public class SubDirPathManager {
    public static String tryToFetchPath(Context context, String subDir) {
        File dir = new File(context.getFilesDir(), subDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
