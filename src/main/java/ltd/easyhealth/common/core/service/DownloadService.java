/*
 * Background service that fetches a remote JSON configuration and stores its fields through
 * ConfigStore. It then caches the referenced images in the download directory and rewrites each
 * image URL in the stored JSON to the local file path. onStartCommand runs checkUpdate on a worker
 * thread. If the network is up, the response is not empty, the remote version is not lower than
 * the stored one and the directory has more than 20 MB free, downloadAssets runs the icon, cover
 * and background steps in order on a second thread. Every ending path posts message 0 to the
 * handler, which stops the service.
 */
package ltd.easyhealth.common.core.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import config.ConfigStore;

import tools.FileNameGenerator;
import tools.NetworkUtil;
import tools.StorageUtil;
import tools.UpdateFetcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载服务（下载相关配置文件）
 */
public class DownloadService extends Service {

    /**
     * Message code for stopping the service. It is a constant, so it can serve as a case label.
     * The onStartCommand parameter of the same name is unrelated.
     */
    private final int startId = 0;

    /**
     * The no-argument Handler binds to the thread that builds the service, which is the main
     * thread for a system-created service. stopSelf therefore runs there even though the worker
     * threads send the message.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case startId:
                    Log.e("checkUpdate", "stop.....");
                    stopSelf();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 存储应用图标
     */
    private void saveAppIcons(Context context) {

        try {
            // Expected to be a JSON array of objects, each with an "app_icon" URL.
            String appIconsJson = ConfigStore.getAppIconsJson(context);

            if (appIconsJson == null || appIconsJson.equals(""))
                return;

            JSONArray arr = new JSONArray(appIconsJson);
            // Only entries whose icon was downloaded or already cached go into arr2, so a failed
            // download drops the entry. For example, three entries with one failure store two.
            JSONArray arr2 = new JSONArray();

            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                try {
                    String url = json.getString("app_icon");

                    // The file name comes from the URL, so an existing file with that name counts
                    // as cached and is not fetched again.
                    String name = new FileNameGenerator().generate(url);

                    File file = new File(ConfigStore.getDownloadDir(context) + "/" + name);

                    boolean b = false;
                    if (!file.exists()) {
                        b = downloadFile(url, file) != null;
                    } else {
                        b = true;
                    }

                    if (b) {
                        json.put("app_icon", file.getAbsolutePath());
                        arr2.put(json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The filtered list replaces the stored one even when it ends up empty.
            ConfigStore.setAppIcons(context, arr2.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载文件
     */
    private String downloadFile(String fromUrl, File toFile) {

        // Returns the absolute path after a full copy on HTTP 200. It returns null for any other
        // status or any failure.
        InputStream in = null;
        FileOutputStream out = null;

        try {
            URL url = new URL(fromUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("GET");

            int code = conn.getResponseCode();
            // A status other than 200 returns before the file is touched.
            if (code != 200) {
                return null;
            }

            if (!toFile.exists() || toFile.length() == 0) {
                toFile.createNewFile();
            }

            in = conn.getInputStream();
            out = new FileOutputStream(toFile);

            int len = -1;
            // The body is copied in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();

            return toFile.getAbsolutePath();
        } catch (Error e) {
            if (toFile.exists()) {
                toFile.delete();
            }
            e.printStackTrace();
        } catch (Exception e) {
            if (toFile.exists()) {
                toFile.delete();
            }
            e.printStackTrace();
        } finally {
            // The finally block runs on every path, including the early non-200 return, where
            // neither stream was opened.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 存储应用相关广告封面图片
     */
    private void saveAppCovers(Context context) {

        try {
            // Expected to be an array of objects with "package", "app_icon" and "app_cover"
            // fields.
            String appcoversJson = ConfigStore.getAppCoversJson(context);

            if (appcoversJson == null || appcoversJson.equals(""))
                return;

            JSONArray arr = new JSONArray(appcoversJson);

            // Unlike saveAppIcons, every entry is kept. A field whose image could not be fetched
            // keeps its original URL.
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json = arr.getJSONObject(i);
                String coverName = json.optString("app_icon", "");
                String coverPic = json.optString("app_cover", "");
                String packageName = json.optString("package", "");
                // The icon and the cover each have their own try, so a failed icon does not skip
                // the cover.
                try {
                    boolean b = false;
                    // Entries with an empty package are left untouched for both images.
                    if (!packageName.equals("") && !coverName.equals("")) {
                        String fname = new FileNameGenerator().generate(coverName);
                        File coverfile = new File(ConfigStore.getDownloadDir(context) + "/" + fname);
                        if (!coverfile.exists()) {
                            b = downloadFile(coverName, coverfile) != null;
                        } else {
                            b = true;
                        }
                        if (b) {
                            json.put("app_icon", coverfile.getAbsolutePath());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    boolean b = false;
                    if (!packageName.equals("") && !coverPic.equals("")) {
                        String fname = new FileNameGenerator().generate(coverPic);
                        File coverfile = new File(ConfigStore.getDownloadDir(context) + "/" + fname);
                        if (!coverfile.exists()) {
                            b = downloadFile(coverPic, coverfile) != null;
                        } else {
                            b = true;
                        }
                        if (b) {
                            json.put("app_cover", coverfile.getAbsolutePath());
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The whole array, including the rewritten paths, is written back over the stored
            // covers JSON.
            ConfigStore.setAppCovers(context, arr.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储应用背景包图片
     */
    private void saveBackgroundImages(Context context) {

        try {
            String bgImagesJson = ConfigStore.getBackgroundImagesJson(context);
            if (bgImagesJson == null || bgImagesJson.equals(""))
                return;
            // Expected to be an object that maps each key to an array of objects with a "bg_img"
            // URL.
            JSONObject jobj = new JSONObject(bgImagesJson);

            Iterator keys = jobj.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                JSONArray obj = jobj.getJSONArray(key);
                JSONArray arr = new JSONArray();

                for (int i = 0; i < obj.length(); i++) {
                    try {
                        JSONObject json = obj.getJSONObject(i);
                        String url = json.getString("bg_img");

                        String name = new FileNameGenerator().generate(url);

                        File file = new File(ConfigStore.getDownloadDir(context) + "/" + name);

                        boolean b = false;
                        if (!file.exists()) {
                            b = downloadFile(url, file) != null;
                        } else {
                            b = true;
                        }
                        if (b) {
                            json.put("bg_img", file.getAbsolutePath());
                        }
                        // Entries are kept even when the download fails, with their URL unchanged.
                        // Only an entry that throws, such as one missing "bg_img", is dropped from
                        // the key's array.
                        arr.put(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Each key's array is replaced by the rebuilt one before the whole object is
                // written back.
                jobj.put(key, arr);
            }

            ConfigStore.setBackgroundImages(context, jobj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查更新
     */
    public synchronized void checkUpdate(final Context context) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        // The cache is cleared before the fetch, so it is cleared even when the
                        // response then ends the update.
                        ConfigStore.clearCache(context);
                        String conf = new UpdateFetcher(context).fetch();
                        // An empty string or an empty JSON array ends the update without changing
                        // any stored field.
                        if (conf.equals("") || conf.equals("[]")) {
                            handler.sendEmptyMessage(startId);
                            return;
                        }
                        JSONObject json = new JSONObject(conf);
                        // optInt returns 0 when "version" is missing.
                        int remoteVersion = json.optInt("version");
                        int version = ConfigStore.getVersion(context);
                        // Equal versions still proceed. For example, with stored version 5, a
                        // remote version of 5 re-stores the fields and refetches missing images,
                        // while a remote version of 4 stops.
                        if (remoteVersion < version) {
                            handler.sendEmptyMessage(startId);
                            return;
                        }

                        ConfigStore.setVersion(context, json.optInt("version"));
                        // The update interval defaults to 5 when the response lacks it.
                        ConfigStore.setUpdateInterval(context, json.optInt("update_interval", 5));
                        ConfigStore.setTextAd(context, json.optString("textad", ""));
                        ConfigStore.setUpdateAd(context, json.optString("update", ""));
                        // The "exitad", "self_ads" and "self_spread" strings become the icon,
                        // cover and background JSON that the three save methods later read and
                        // rewrite with local paths.
                        ConfigStore.setAppIcons(context, json.optString("exitad", ""));
                        ConfigStore.setAppCovers(context, json.optString("self_ads", ""));
                        ConfigStore.setBackgroundImages(context, json.optString("self_spread", ""));
                        ConfigStore.setExtendsData(context, json.optString("extends_data", ""));


                        String downloadDir = ConfigStore.getDownloadDir(context);

                        // Requires strictly more than 20 MB available, so exactly 20 stops the
                        // service without downloading.
                        if (!TextUtils.isEmpty(downloadDir) && StorageUtil.getInstance().getAvailableMb(downloadDir) > 20) {
                            // No stop message is sent here. The finally block in downloadAssets
                            // sends it once all three steps end.
                            downloadAssets(context);
                        } else {
                            handler.sendEmptyMessage(startId);
                        }
                    } else {
                        handler.sendEmptyMessage(startId);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(startId);
                    e.printStackTrace();
                } catch (Error e) {
                    handler.sendEmptyMessage(startId);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 下载相关资源图片
     */
    public void downloadAssets(final Context context) {

        // The three steps run in sequence. Each catches its own JSON parse failures, so a bad icon
        // list does not block covers or backgrounds.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    saveAppIcons(context);
                    saveAppCovers(context);
                    saveBackgroundImages(context);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stop message is sent whether or not a step threw.
                    handler.sendEmptyMessage(startId);
                }
            }
        }).start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("checkUpdate", "start.....");
        // Each start command begins a new check, and the service stops itself when that check's
        // chain ends.
        checkUpdate(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
