package ru.vellavio.popmech;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The app's about text, a page shipped with the app in its assets.
 */
public class About extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		WebView about = (WebView) findViewById(R.id.webviewabout);
		about.loadUrl("file:///android_asset/about.html");
	}
}
