/*
 * Shows the privacy policy page in a WebView, with a progress bar that is hidden once loading
 * completes. Links clicked inside the page load in the same view. The static pendingBrowserOpen
 * flag, when set at creation, also opens the policy in an external viewer through go and is then
 * cleared. The up arrow and the back key both simply finish the activity.
 */
package loseweight.weightloss.absworkout.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cylalor.thirtydaylib.base.BaseActivity;

import loseweight.weightloss.absworkout.R;

public class PrivacyPolicyActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;
    /**
     * This is static, so its value is shared by every instance and outlives any single activity.
     * It is cleared right after it is used in onCreate, so the external open happens once per
     * setting.
     */
    private static boolean pendingBrowserOpen = false;

    @Override
    public void setToolbar() {
        getSupportActionBar().setTitle(getString(R.string.privacy_policy));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden only when progress reaches 100. If a load stops short of that,
                // the bar stays visible.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { //覆盖加载
                // The link is loaded into this same view. Returning true tells the WebView that
                // the app handled the URL, so no other app is asked to open it.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // Password and form-data saving are switched off before the first load, so nothing typed
        // into the page is stored by the WebView.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webView.loadUrl("http://policy.example/privacypolicy.html");

        if (pendingBrowserOpen) {
            go("http://policy.example/privacypolicy.html");
            pendingBrowserOpen = false;
        }
    }

    @Override
    public String getPageName() {
        return "隐私声明页面";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void findViews() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelected = false;
        // The up arrow is always consumed here and true is returned. Any other item is passed to
        // the base class, and its result is returned unchanged.
        if (item.getItemId() == android.R.id.home) {
            closePage();
            isSelected = true;
        }
        if (!isSelected) {
            if (super.onOptionsItemSelected(item)) {
                isSelected = true;
            }
        }

        return isSelected;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isSelected = false;
        // Back finishes the page directly rather than stepping back through the WebView's history,
        // and the event is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            isSelected = true;
        }

        if (!isSelected) {
            if (super.onKeyDown(keyCode, event)) {
                isSelected = true;
            }
        }

        return isSelected;
    }

    private void closePage() {
        finish();
    }

    /**
     * The URL is handed to whatever app handles ACTION_VIEW for it. FLAG_ACTIVITY_NEW_TASK starts
     * that app in its own task rather than on top of this one.
     */
    public void go(String privacyUrl) {
        Uri uri = Uri.parse(privacyUrl);
        Intent in = new Intent(Intent.ACTION_VIEW);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        in.setData(uri);
        startActivity(in);
    }
}
