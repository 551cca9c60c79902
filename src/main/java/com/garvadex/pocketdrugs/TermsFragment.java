package com.garvadex.pocketdrugs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TermsFragment extends Activity {

	WebView wvEPoll;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms);
        wvEPoll = (WebView) findViewById(R.id.terms);
        wvEPoll.getSettings().setJavaScriptEnabled(true);
        wvEPoll.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        wvEPoll.setWebViewClient(new WebViewClient() {

			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvEPoll.loadUrl("http://www.app-host.example/privacy/");
    }
	
    public void refreshPage()
	{
		if(this != null && wvEPoll != null)
			wvEPoll.loadUrl("http://www.app-host.example/privacy/");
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
