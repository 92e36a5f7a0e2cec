/*
 * Shows a fixed web page in a WebView under the mzw_title header, with a progress dialog that each
 * loadPage call opens and onPageFinished closes.
 */
package com.mividor.paybox.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypaye.paybox.R;

public class MZWAct  extends BaseActivity{

	private WebView webView;
	private String defaultUrl = "http://m.maizuo.com/";
	ProgressDialog loadingDialog = null;
	private void bindViews() {
		webView = (WebView) findViewById(R.id.more_sub_agreement_wvew_content);
	}
	
	private void initWebView() {
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient(){
				public void onPageFinished(WebView view, String url) {
					loadingDialog.dismiss();
				};
			});
			loadPage(defaultUrl);
		}
	}

	public WebView getWebView() {
		return webView;
	}
	/**
	 * loadUrl starts loading and reload loads the page again; onPageFinished dismisses whichever
	 * dialog loadingDialog holds at that moment, and each call replaces that field.
	 */
	public void loadPage(String url) {
		if (webView != null) {
			webView.loadUrl(url);
			loadingDialog = ProgressDialog.show(MZWAct.this,"加载中","请稍后...");
			webView.reload();
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_agreement_act);
		bindViews();

		setTitle(this, R.string.mzw_title);

		initWebView();
	}

}
