/*
 * Shows a web page given by the "URL" intent extra in a WebView with JavaScript on. The back key
 * steps back through the page history before it closes the screen.
 */
package com.evtavia.memorization.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amr.holyquran.R;

public class DetailsActivity extends Activity {
	private WebView detailsWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		String url;

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		url = extras.getString("URL");
		detailsWebView = (WebView) findViewById(R.id.detailsWebView);
		WebSettings settings = detailsWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		detailsWebView.loadUrl(url);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Only the key-down of back is consumed; with no history left the activity finishes,
			// and other keys go to the default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (detailsWebView.canGoBack())
					detailsWebView.goBack();
				else
					finish();
				return true;
			}
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
}
