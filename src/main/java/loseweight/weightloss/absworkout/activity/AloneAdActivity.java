/*
 * Shows a web promotion page with particle effects drawn over it, and answers the page script's
 * question about which of its listed apps are missing from the device. onCreate picks a regional
 * server from the default time zone, adds language and package parameters, and loads the page.
 * onReceivedError moves through urlList to the next server, and when none is left it finishes with
 * result 77. JsBridge is registered under "opreation", keeps the page's reply until loading has
 * finished, and then calls the named page function. Links on the three promo hosts load in the
 * WebView, and every other link is handed to go as an ACTION_VIEW intent.
 */
package loseweight.weightloss.absworkout.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cylalor.thirtydaylib.base.BaseActivity;
import com.obrobex.firebase_analytics.AnalyticsHelper;
import com.obrobex.funnyad.effects.EffectAnimation;
import com.obrobex.funnyad.effects.EffectChronometer;
import com.obrobex.funnyad.effects.ParticlesView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import loseweight.weightloss.absworkout.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils2;
import unnamed.AppConstants;
import unnamed.BubbleEffectFactory;
import unnamed.StarEffectFactory;

public class AloneAdActivity extends BaseActivity {

    private WebView webView;
    private ParticlesView particlesView;

    /**
     * Static, so the value outlives one instance. onCreate overwrites it with getUrl's choice, and
     * removeAndGetNext moves it to the next fallback server.
     */
    private static String currentUrl = "https://sale.promo.example/app/list.html?id=1";
    private final String primaryUrl = "https://sale.promo.example/app/list.html?id=1";

    private final String euUrl = "https://eu-sale.promo.example/app/list.html?id=1";

    private final String asiaUrl = "https://asia-sale.promo.example/app/list.html?id=1";
    /**
     * Fallback order, filled by getUrl as primary, eu, asia. Example: the zone "Europe/Paris"
     * loads eu first. An error removes eu and loads primary from [primary, asia]. A second error
     * loads asia. A third error empties the list and the activity finishes.
     */
    private ArrayList<String> urlList = new ArrayList<>();

    /**
     * Holds one pending page callback. getandroid can arrive before or after onPageFinished, and
     * whichever comes second makes the call. isLoaded is set by runPendingCallback, and isCallback
     * stops getandroid from sending the call again.
     */
    public class JsBridge {

        private String callbackName = "";
        private JSONObject result = null;
        private boolean isLoaded = false;

        private boolean isCallback = false;

        /**
         * obj maps each key to a JSON array whose element 2 is a package name. Example:
         * {"a":["x","y","p.one"],"b":["z"]} with p.one not installed gives {"a":"true"} and isShow
         * true; "b" is skipped. Invalid JSON, no missing app, or AppConstants.isDebug set each
         * finish the activity with result code 77.
         */
        @JavascriptInterface
        public void getandroid(String func, String obj) {
            try {
                JSONObject jsonObject = new JSONObject(obj);
                boolean isShow = false;
                Iterator<String> keys = jsonObject.keys();
                JSONObject obj1 = new JSONObject();
                while (keys.hasNext()) {
                    String action = keys.next();
                    JSONArray array = jsonObject.getJSONArray(action);
                    // Arrays with fewer than three elements carry no package, so their key is left
                    // out of the result.
                    if (array.length() > 2) {
                        String s = array.getString(2);

                        boolean isInstall = AppUtils2.isAppInstalled(AloneAdActivity.this, s);
                        if (isInstall) {
                            obj1.put(action, "false");
                        } else {
                            obj1.put(action, "true");
                            isShow = true;
                        }
                    }
                }
                if (isShow && !AppConstants.isDebug) {
                    this.callbackName = func;
                    this.result = obj1;
                    // Before the page has loaded, the stored name and result wait for
                    // onPageFinished, whose runPendingCallback makes the call.
                    if (isLoaded && !isCallback) {
                        // This bridge call runs on a background thread, and the WebView takes
                        // calls on the main thread only.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                runPendingCallback();
                            }
                        });
                    }
                } else {
                    setResult(77);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                setResult(77);
                finish();
            }
        }

        /**
         * Sets isLoaded before the early return, so a later getandroid knows it can call at once.
         * It builds "javascript:name({...})" from the JSONObject's string form. isCallback is not
         * checked here, so each onPageFinished with a pending result sends the call again.
         */
        public void runPendingCallback() {
            isLoaded = true;
            if (webView == null || TextUtils.isEmpty(callbackName) || result == null) {
                return;
            }
            String call = "javascript:" + callbackName + "(" + result
                    + ")";
            webView.loadUrl(call);
            isCallback = true;
        }

        /**
         * The referrer starts with "&", so url must already contain a query. The first intent is
         * pinned to one package with setPackage. If starting it throws, for example because that
         * package is absent, it is retried without the package so any viewer can open it.
         */
        @JavascriptInterface
        public void geturl(String url) {
            String refer = "&referrer=utm_source%3DNABS%26utm_medium%3Dsetting_drawer";
            url = url + refer;
            AnalyticsHelper.logEvent(AloneAdActivity.this, "alone_ads_web_download", url);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private JsBridge jsBridge = new JsBridge();
    /**
     * When set at onCreate, the built URL is also opened outside through go, and the flag is
     * cleared so this happens once.
     */
    private static boolean isFocus = false;

    @Override
    public void setToolbar() {

    }

    @Override
    public String getPageName() {
        return "Web独立推广页";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview_alonead;
    }

    @Override
    public void findViews() {
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getUrl also fills urlList, so it must run before any error reaches removeAndGetNext.
        currentUrl = getUrl();
        webView = (WebView) findViewById(R.id.webView);
        particlesView = (ParticlesView) findViewById(R.id.effects_view);
        // Effects are built on a worker thread, and readyHandler sets and starts them on the main
        // thread.
        startParticleLoad();
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };
        webView.setWebChromeClient(wvcc);
        WebViewClient wvc = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never navigates on its own. Exceptions
                // from go, such as no activity for the URL, are only printed.
                if (isPromoPage(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        go(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The pending page callback is sent and the WebView is shown only after a page
                // finishes; open_success is logged each time this runs.
                jsBridge.runPendingCallback();
                webView.setVisibility(View.VISIBLE);
                AnalyticsHelper.logEvent(AloneAdActivity.this, "alone_ads_web_click", "open_success");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // fall back to the next regional server, give up when none is left
                String next = removeAndGetNext(currentUrl);
                if (!TextUtils.isEmpty(next)) {
                    String finalUrl = buildUrl(next);
                    webView.loadUrl(finalUrl);
                } else {
                    setResult(77);
                    finish();
                    AnalyticsHelper.logEvent(AloneAdActivity.this, "alone_ads_web_click", "open_error:" + errorCode);
                }
            }
        };
        webView.setWebViewClient(wvc);

        String cacheDirPath = getApplicationContext().getCacheDir()
                .getAbsolutePath();
        // 设置数据存储路径
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAppCachePath(cacheDirPath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        // The page script reaches JsBridge by this exact name. It is registered before the first
        // loadUrl so the first page can call it.
        webView.addJavascriptInterface(jsBridge, "opreation");
        String finalUrl = buildUrl(currentUrl);
        webView.loadUrl(finalUrl);
        if (isFocus) {
            String url = buildUrl(currentUrl);
            go(url);
            isFocus = false;
        }
    }

    /**
     * Accepts only https URLs whose host matches one of the three server hosts, ignoring case;
     * path and query do not matter. Example: an http URL or an empty string returns false.
     */
    private boolean isPromoPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (!"https".equalsIgnoreCase(uri.getScheme()) || host == null) {
            return false;
        }
        for (String base : new String[]{primaryUrl, euUrl, asiaUrl}) {
            if (host.equalsIgnoreCase(Uri.parse(base).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends "&lang=<language>_<country>&pkg=<package name>" in lower case. Example: locale en_US
     * gives "&lang=en_us". The leading "&" relies on url already having a query.
     */
    private String buildUrl(String url) {
        String langLocale = getResources()
                .getConfiguration().locale.getLanguage().toLowerCase() + "_" + getResources()
                .getConfiguration().locale.getCountry().toLowerCase();

        String langParam = "&lang=" + langLocale;
        String pkgParam = "&pkg=" + getPackageName();

        return url + langParam + pkgParam;
    }

    /**
     * Picks by a case-insensitive substring of the zone ID: "Asia/Tokyo" gives asiaUrl,
     * "America/New_York" gives primaryUrl. It also fills urlList, so calling it twice would add
     * duplicates.
     */
    private String getUrl() {
        urlList.add(primaryUrl);
        urlList.add(euUrl);
        urlList.add(asiaUrl);

        String zoneId = TimeZone.getDefault().getID();
        if (!TextUtils.isEmpty(zoneId)) {
            if (zoneId.toLowerCase().contains("europe")) {
                return euUrl;
            } else if (zoneId.toLowerCase().contains("asia")) {
                return asiaUrl;
            } else {
                return primaryUrl;
            }
        } else {
            return primaryUrl;
        }
    }

    /**
     * Removing a URL that is not in the list changes nothing. The first remaining entry becomes
     * currentUrl. An empty string tells onReceivedError to give up.
     */
    private String removeAndGetNext(String url) {
        urlList.remove(url);
        if (urlList != null && urlList.size() > 0) {
            currentUrl = urlList.get(0);
            return currentUrl;
        } else {
            return "";
        }
    }


    /**
     * Builds the effect list off the main thread and posts it as message 0 to readyHandler.
     */
    private void startParticleLoad() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readyHandler.obtainMessage(0, createEffects()).sendToTarget();
            }
        }).start();
    }

    /**
     * Created with the activity on the main thread, so message 0 sets the effects it carries and
     * starts the animators there. The null check covers onDestroy having run first.
     */
    private Handler readyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (particlesView != null) {
                    particlesView.setEffects((List<EffectAnimation>) msg.obj);
                    particlesView.startEffects();
                }
            }
        }
    };

    /**
     * Stops the view before releasing it. Setting particlesView to null makes readyHandler skip a
     * message that arrives after destruction.
     */
    private void releaseEffects() {
        if (particlesView != null) {
            particlesView.stopEffects();
            particlesView.release();
            particlesView = null;
        }
        if (firstEffect != null) {
            firstEffect.release();
            firstEffect = null;
        }
        if (secondEffect != null) {
            secondEffect.release();
            secondEffect = null;
        }
    }

    private EffectAnimation firstEffect;
    private EffectAnimation secondEffect;

    /**
     * result is always a new list, so both effects are always built. They share one Paint, one
     * EffectChronometer and a full-screen rect. A repeat count of -1 (ValueAnimator.INFINITE) keeps
     * them running until releaseEffects.
     */
    private List<EffectAnimation> createEffects() {
        List<EffectAnimation> result = null;
        if (null == result) {
            result = new ArrayList<>();
        }
        final boolean isEmpty = result.isEmpty();
        if (isEmpty) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect rect = new Rect(0, 0, com.obrobex.funnyad.effects.DisplayUtils.getScreenWidth(this), com.obrobex.funnyad.effects.DisplayUtils.getScreenHeight(this));
            EffectChronometer factory = new EffectChronometer(this);
            StarEffectFactory starFactory = new StarEffectFactory(this, factory);
            firstEffect = new EffectAnimation(starFactory, rect, paint);
            firstEffect.setRepeatCount(-1);
            firstEffect.setRepeatMode(ValueAnimator.RESTART);
            result.add(firstEffect);

            BubbleEffectFactory bubbleEffectFactory = new BubbleEffectFactory(this, factory);
            secondEffect = new EffectAnimation(bubbleEffectFactory, rect, paint);
            secondEffect.setRepeatCount(-1);
            secondEffect.setRepeatMode(ValueAnimator.RESTART);
            result.add(secondEffect);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Effects are released before super.onDestroy while the fields are still set.
        releaseEffects();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                closeActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Opens url in a new task. startActivity throws ActivityNotFoundException when nothing handles
     * it; shouldOverrideUrlLoading catches this, but the isFocus path in onCreate does not.
     */
    public void go(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setData(uri);
        startActivity(it);
    }
}
