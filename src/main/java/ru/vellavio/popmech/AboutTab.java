/*
 * Shows a screen whose two buttons open the About and Settings activities, with an AWView banner
 * that is asked to request content each time the screen resumes.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ru.vellavio.adwired.AWView;

public class AboutTab extends Activity {

	private Button about, settings;
	private Context context;
	private AWView mBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_tab);

		about = (Button) findViewById(R.id.about_about);
		settings = (Button) findViewById(R.id.about_settings);
		mBanner = (AWView) findViewById(R.id.aboutBanner);

		// Stored so the anonymous listeners can build intents, since inside them this refers to
		// the listener and not the activity.
		context = this;

		about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent().setClass(context, About.class);
				startActivity(intent);

			}
		});

		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent().setClass(context, Settings.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the banner is requested again whenever the tab comes back;
		// ArchiveTab passes '2' instead.
		mBanner.request('1');
	}
}
