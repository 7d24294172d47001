/*
 * Plays a YouTube video inside a WebView by loading a bundled HTML player page from assets, with
 * the video id, start offset, activity name and package sent as query parameters. initWebView must
 * run first: it creates the WebView, registers the inner bridge under the activity's short class
 * name, and reports to the listener through onReady or onFail. Calls go both ways: the page calls
 * the bridge's annotated methods to fake a tap or send analytics, and Java runs page functions
 * such as pauseVideo() through javascript: URLs. A load error sets hasError, which makes
 * isSupported false for later setups; openInYoutube hands the video to the YouTube app or browser
 * instead, and release tears the WebView down.
 */
package com.cylalor.thirtydaylib.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylalor.thirtydaylib.R;
import com.obrobex.firebase_analytics.AnalyticsHelper;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVideoPlayer {

    private Activity activity;

    private JsBridge jsBridge;
    private WebView webView;

    /**
     * Set only by a page load error and never cleared on this instance, so once set, isSupported
     * stays false and each later initWebView call goes straight to onFail.
     */
    private boolean hasError = false;
    private String videoUrl;
    private String activityName;
    private String packageName;

    private WebVideoListener listener;

    public interface WebVideoListener {
        void onReady();

        void onFail();
    }

    public WebVideoPlayer(Activity activity, String youtubeUrl) {
        this.activity = activity;
        // Keeps only the text after the last dot, e.g. "ui.MainActivity" becomes "MainActivity";
        // the same string names the JavaScript interface and is sent as the activityname
        // parameter.
        activityName = lastPathSegment(activity.getLocalClassName());
        packageName = activity.getPackageName();
        this.videoUrl = youtubeUrl;
        hasError = false;
    }

    public boolean isSupported() {
        // Requires API 21 or newer and no load error seen on this instance.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !hasError;
    }

    public void initWebView(ViewGroup frame, WebVideoListener listener) {
        // Any of these being null returns silently, without calling either callback.
        if (listener == null || activity == null || frame == null) {
            return;
        }
        this.listener = listener;
        if (!isSupported()) {
            this.listener.onFail();
            return;
        }

        final long startTime = System.currentTimeMillis();
        AnalyticsHelper.logEvent(activity, "action_web_video", "web_init");

        try {
            webView = new WebView(activity);
            webView.setBackgroundColor(activity.getResources().getColor(R.color.td_black));

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Views already in the frame, such as a WebView from an earlier call, are removed so
            // only this one fills it.
            frame.removeAllViews();
            frame.addView(webView, lp);

            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(true);

            jsBridge = new JsBridge();
            // Registered before the page is loaded so the page can reach the bridge as soon as it
            // runs; only the methods marked @JavascriptInterface are callable from the page.
            webView.addJavascriptInterface(jsBridge, activityName);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            String folder = "file:///android_asset" + File.separator + "pauseVideo"+ File.separator +
                    "webvideo.html";

            webView.loadUrl(buildPlayerUrl(folder));

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Integer division truncates the elapsed time, so 2,500 ms is logged as
                    // "pageFinished:2s".
                    AnalyticsHelper.logEvent(activity, "action_web_video", "pageFinished:" + (System.currentTimeMillis() - startTime) / 1000 + "s");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true keeps the WebView from following any URL handed to this
                    // callback, so the player page stays loaded.
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AnalyticsHelper.logEvent(activity, "action_web_video",
                                "error:" + Build.VERSION.SDK_INT + "::" + error.getErrorCode() + "::"
                                        + error.getDescription().toString());
                    } else {
                        AnalyticsHelper.logEvent(activity, "action_web_video",
                                "error:" + Build.VERSION.SDK_INT + "::" + error.toString());
                    }
                    // Marks the instance before notifying, so a listener that retries sees
                    // isSupported return false.
                    hasError = true;
                    WebVideoPlayer.this.listener.onFail();
                }
            });
            // onReady is reported once setup finishes, before the page has loaded; a later load
            // error can still follow with onFail.
            this.listener.onReady();
        }catch (Throwable e) {
            e.printStackTrace();
            WebVideoPlayer.this.listener.onFail();
        }
    }

    public void openInYoutube() {
        if (activity == null){
            return;
        }
        // The id is null or empty when videoUrl is blank or unmatched; it is used as is in both
        // URIs.
        String videoId = extractVideoId(videoUrl);
        Intent appYouTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId));
        Intent webYouTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId));
        // The app scheme is tried first; if no activity handles it the browser URL is tried, and
        // if that also finds no activity nothing opens.
        try {
            activity.startActivity(appYouTubeIntent);
        } catch (ActivityNotFoundException ex) {
            try {
                activity.startActivity(webYouTubeIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseVideo() {
        // Does nothing until initWebView has created the bridge and view, or after release.
        if (jsBridge != null && webView != null) {
            jsBridge.pause(webView);
        }
    }

    private String extractVideoId(String url) {
        if (url != null && url.trim().length() > 0) {
            String pattern = "(?:youtube(?:-nocookie)?\\.com\\/(?:[^\\/\\n\\s]+\\/\\S+\\/|(?:v|e(?:mbed)?)\\/|" +
                    "\\S*?[?&]v=)|youtu\\.be\\/)([a-zA-Z0-9_-]{11})";

            String videoId = "";
            Pattern compiledPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
            Matcher matcher = compiledPattern.matcher(url);

            if (matcher.find()) {
                videoId = matcher.group(1);
            }

            return videoId;
        }
        return null;
    }

    private String lastPathSegment(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        String[] strArray = str.split("\\.");
        if (strArray == null || strArray.length == 0) {
            return "";
        }
        return strArray[strArray.length - 1];
    }

    private String buildPlayerUrl(String playerUrl) {
        // Builds the asset URL's query: devicetype is always 1 and gotime comes from
        // parseStartSeconds, so a url ending in "&t=1m30s" sends gotime=90.
        return playerUrl + "?videoid=" + extractVideoId(videoUrl)
                + "&activityname=" + activityName
                + "&devicetype=1"
                + "&gotime=" + parseStartSeconds(videoUrl)
                + "&pkg=" + packageName;
    }

    // Reads the start offset of a "t=" parameter, given as "1m30s", "90s" or "90".
    private int parseStartSeconds(String url) {
        int startSeconds = 0;
        try {
            String timeTag = "";
            // Tags are tried in this order and the first one present wins; lastIndexOf then takes
            // its last occurrence in the url.
            String[] tags = {"&t=", "#t=", "&#t="};
            for (String t : tags) {
                if (url.lastIndexOf(t) != -1) {
                    timeTag = t;
                    break;
                }
            }

            if (timeTag.isEmpty()) {
                return 0;
            }

            int tagIndex = url.lastIndexOf(timeTag);
            if (tagIndex == -1) {
                return 0;
            }

            // Everything after the tag is taken as the time, so text after it can keep it from
            // parsing, e.g. "90&x" matches no branch and gives 0.
            String time = url.substring(tagIndex + timeTag.length());

            // For "1m30s", minutes come from the text before m and seconds from the text between m
            // and s: 1 * 60 + 30 = 90.
            if (time.contains("m") && time.contains("s")) {
                int minutes = Integer.parseInt(time.substring(0, time.indexOf("m")));
                int seconds = Integer.parseInt(time.substring(time.indexOf("m") + "m".length(), time.indexOf("s")));
                startSeconds = minutes * 60 + seconds;
            } else if (time.indexOf("s") == time.length() - 1) {
                startSeconds += Integer.parseInt(time.substring(0, time.indexOf("s")));
            } else if (TextUtils.isDigitsOnly(time)) {
                startSeconds += Integer.parseInt(time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startSeconds;
    }

    // Sends a down/up pair to the view as if it was tapped at (x, y).
    private static void simulateTouch(View view, float x, float y) {
        // A view not yet laid out has its width or height halve to 0, so no events are sent.
        if (view == null || x <= 0 || y <= 0) {
            return;
        }
        long downTime = SystemClock.uptimeMillis();
        MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
        // onTouchEvent is called directly, so touch listeners and dispatchTouchEvent are bypassed.
        view.onTouchEvent(downEvent);
        // The up event shares the down time and comes 90 ms later so the pair reads as a tap; both
        // are recycled only after the view has handled them.
        MotionEvent upEvent = MotionEvent.obtain(downTime, downTime + 90, MotionEvent.ACTION_UP, x, y, 0);
        view.onTouchEvent(upEvent);
        downEvent.recycle();
        upEvent.recycle();
    }

    /**
     * Drops the listener first, then asks the page to stop and clear the video while JavaScript is
     * still on, and only then stops loading, detaches the clients, disables JavaScript, clears the
     * cache and destroys the view. Afterwards pauseVideo does nothing and initWebView must run
     * again to play.
     */
    public void release() {
        listener = null;
        if (webView != null) {
            if (jsBridge != null) {
                jsBridge.clear(webView);
                jsBridge = null;
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearCache(true);
            webView.removeAllViews();
            try {
                webView.destroy();
            }catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
        }
    }

    /**
     * Holds the two methods the page may call and wrappers that run page functions through
     * javascript: URLs; it reads the outer webView field, so it sees release setting it to null.
     */
    private class JsBridge {
        // Called from the page; taps the center of the player to start playback.
        @JavascriptInterface
        public void analogPlayVideo() {
            if (webView != null) {
                // Bridge calls arrive off the UI thread, so the tap is posted to the view and runs
                // 800 ms later on the UI thread; webView is checked again there because release
                // may have run meanwhile.
                webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (webView != null) {
                                simulateTouch(webView, webView.getWidth() / 2, webView.getHeight() / 2);
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 800);
            }
        }

        @JavascriptInterface
        public void gareport(String event, String category, String action, String label) {
            if (activity != null) {
                // Category, action and label are paired by position with these three keys.
                String[] elements = {"t_category", "t_action", "t_label"};
                String[] values = {category, action, label};
                AnalyticsHelper.logEventParams(activity, "action_webvideo", elements, values);
            }
        }

        /**
         * Not annotated, so the page cannot call it; runs the page's pauseVideo() function.
         */
        public void pause(WebView webView) {
            if (webView != null) {
                webView.loadUrl("javascript:pauseVideo()");
            }
        }

        private void stop(WebView webView) {
            if (webView != null) {
                webView.loadUrl("javascript:stopVideo()");
            }
        }

        /**
         * Runs stopVideo() and then clearVideo() on the page; release calls it before disabling
         * JavaScript.
         */
        public void clear(WebView webView) {
            if (webView != null) {
                stop(webView);
                webView.loadUrl("javascript:clearVideo()");
            }
        }
    }

}
