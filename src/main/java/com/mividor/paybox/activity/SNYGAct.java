/*
 * Shows a mobile web page in a WebView with a blocking progress dialog. onCreate sets the layout,
 * finds the WebView and sets the title, then installs a client whose page-finished callback closes
 * the dialog before the fixed home URL is loaded.
 */
package com.mividor.paybox.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypaye.paybox.R;

public class SNYGAct extends BaseActivity {
	private WebView webView;
	private String homeUrl = "http://m.suning.com";
	ProgressDialog progressDialog = null;

	private void initWebView() {
		webView = (WebView) findViewById(R.id.more_sub_agreement_wvew_content);
	}

	private void setupWebView() {
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					// progressDialog is assigned in loadPage on the UI thread before this callback
					// can run, so it refers to the dialog from the latest loadPage call.
					progressDialog.dismiss();
				}
			});
			loadPage(homeUrl);
		}
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * 加载指定url的页面
	 */
	public void loadPage(String url) {
		// If the layout holds no WebView with that id, nothing is loaded and no dialog is shown.
		if (webView != null) {
			webView.loadUrl(url);
			// Each call opens a new dialog, and the field keeps only the newest one.
			progressDialog = ProgressDialog.show(SNYGAct.this, "加载中", "请稍后...");
			webView.reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_agreement_act);
		initWebView();
		setTitle(this, R.string.snyg_title);
		setupWebView();
	}
}
