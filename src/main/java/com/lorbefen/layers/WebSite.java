/*
 * Opens the link passed in the weblink_ extra inside a WebView with JavaScript and zoom controls
 * enabled. A loading dialog covers the screen until a page finishes loading.
 */
package com.lorbefen.layers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebSite extends Activity {

    public WebView webView;
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        // The extras must carry weblink_; without any extras getExtras returns null and this line
        // throws.
        url = getIntent().getExtras().getString("weblink_");
        // Indeterminate, and final so that the client below can dismiss it. Later page loads find
        // it already hidden and skip the dismiss.
        final ProgressDialog pd = ProgressDialog.show(WebSite.this, "", "Loading...", true);

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Setting a client keeps tapped links loading inside this WebView rather than handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (pd!=null && pd.isShowing()) {
                    pd.dismiss();
                }
                if (url.equals(url)) {
                    view.clearHistory();
                }
            }
        });
        webView.loadUrl(url);
    }
}
