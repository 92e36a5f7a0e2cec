/*
 * Shows a web page in a WebView, with its address and title read from the starting intent's
 * extras. onCreate finds the view, reads "urlK" through PostHelper.trim and "title", and sets the
 * title, using the agreement_title string when "title" is absent. setupWebView then installs a
 * client and loads the address. The shared LoadingDialog2 instance is shown when a load starts and
 * dismissed when a page finishes.
 */
package com.mividor.paybox.activity.more;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.paypaye.paybox.R;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.widget.dialog.LoadingDialog;
import com.mividor.paybox.widget.dialog.LoadingDialog2;

/**
 * 用户协议
 */
public class AgreementAct extends BaseActivity {
	private WebView webView; // 加入 webView 和 loading 对话框
	private LoadingDialog loadingDialog;
	private String url = null;
	private String title = null;

	private void initView() {
		webView = (WebView) findViewById(R.id.more_sub_agreement_wvew_content);
	}

	// 加入ebView 和 loading 对话框
	private void setupWebView() {
		// Does nothing when the layout lacks the WebView id, so no client is set and nothing
		// loads.
		if (webView != null) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					LoadingDialog2.getInstance().dismiss();
				}
			});
			// 指定要载入的页面地址
			loadUrl(url);
		}
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Public, so other code can load another address into the same view; the dialog shown here
	 * closes only when onPageFinished of the client set in setupWebView runs.
	 */
	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
			LoadingDialog2.getInstance().show(this);
			webView.reload();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_agreement_act);

		initView();
		Bundle bundle = this.getIntent().getExtras();
		url = com.c.net.action.PostHelper.trim(bundle.getString("urlK"));
		title = bundle.getString("title");
		if (title != null) {
			setTitle(this, title);
		} else {
			setTitle(this, R.string.agreement_title);
		}
		// Runs after url is assigned, because setupWebView loads whatever url holds at that
		// moment.
		setupWebView();
	}

}
