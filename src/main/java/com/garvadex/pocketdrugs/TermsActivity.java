/*
 * Opens a screen whose WebView shows the terms page from the app's web host, with JavaScript on.
 * Any link the page follows stays inside the same view, and refreshPage loads that page again once
 * the view exists.
 */
package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TermsActivity extends Activity {
	WebView wvPage;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        wvPage = (WebView) findViewById(R.id.terms);
        wvPage.getSettings().setJavaScriptEnabled(true);
        wvPage.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Loading each requested URL in this view and returning true stops link clicks from
        // leaving for another app.
        wvPage.setWebViewClient(new WebViewClient() {

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvPage.loadUrl("http://www.app-host.example/terms/");
    }
	
    public void refreshPage()
	{
		if(this != null && wvPage != null)
			wvPage.loadUrl("http://www.app-host.example/terms/");
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }
}
