package com.sellalia.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the app.
 */
public class FileUtils {
    /** The text (UTF-8) of an asset, "" when there is none. */
    public static String getFromAssets(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return MIniFile.readAll(in);
        } catch (IOException e) {
            L.e(e.getMessage());
            return "";
        }
    }
}
