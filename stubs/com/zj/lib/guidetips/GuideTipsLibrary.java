/*
 * Stands in for the native library "libguidetips" behind ExercisesUtils.getAllJson: returns the
 * asset named by the key as plain UTF-8 text, decoding nothing; "" when there is no such asset.
 */
package com.zj.lib.guidetips;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class GuideTipsLibrary {

    static String getAllJson(AssetManager assetManager, String key) {
        try (InputStream in = assetManager.open(key)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
