/*
 * Shows, in a Gallery sized to the display, the images that ArticleViewer left in its static
 * extImgMsg, and keeps a counter in step with the selected picture. The adapter's count gives the
 * total shown next to the position.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import ru.vellavio.popmech.adapters.PhotoGalleryAdapter;
import ru.vellavio.popmech.utils.Utilites;

/**
 * The pictures of the article last opened in ArticleViewer, one a screen, with their captions and
 * an "n / total" counter.
 */
public class PhotoGallery extends Activity {
	private TextView counter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_gallery_view);
		counter = (TextView) findViewById(R.id.gallery_num);
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		Point size = Utilites.getDisplaySize(this);
		final PhotoGalleryAdapter adapter = new PhotoGalleryAdapter(this, ArticleViewer.extImgMsg, size.x, size.y);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position starts at 0, so selecting the third of five pictures shows "3 / 5".
				counter.setText((position + 1) + " / " + adapter.getCount());
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// Sets the text before any selection arrives: an empty gallery shows "0 / 0", otherwise "1
		// / n".
		counter.setText((adapter.getCount() > 0 ? 1 : 0) + " / " + adapter.getCount());
	}
}
