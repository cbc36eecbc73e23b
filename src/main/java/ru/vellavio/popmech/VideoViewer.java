/*
 * Plays in full screen the video whose URL VideoTab puts in the intent, starting with the URL
 * extra, and the menu can switch to URL_HD. VideoView prepares the stream asynchronously.
 * onPrepared hides the spinner and the background, starts playback and clears preparing, which
 * makes the options menu available. Switching quality stops playback, loads the other URI and sets
 * preparing again, so the menu stays hidden until the new stream is ready.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

public class VideoViewer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener , MediaPlayer.OnPreparedListener{
	private MediaController mediaController;
	private VideoView videoView;
	/**
	 * While true, onPrepareOptionsMenu returns false and the menu is not shown. It starts true
	 * because the first stream is loading.
	 */
	private boolean preparing = true;
	/**
	 * Records which stream is loaded; the quality item switches it and swaps its own title.
	 */
	private boolean HD = false;
	private Uri video;
	
	private String URL;
	private String URL_HD;
	
	private ProgressBar progress;
	private ImageView background;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_view);
        
        progress = (ProgressBar)findViewById(R.id.video_view_progress);
		
        videoView = (VideoView)findViewById(R.id.VideoView);
        
        // Both extras must be present; URL is parsed and loaded straight away, while URL_HD is
        // used only when the user switches quality.
        URL = this.getIntent().getExtras().getString(VideoTab.URL);
        URL_HD = this.getIntent().getExtras().getString(VideoTab.URL_HD);
        
        background = (ImageView)findViewById(R.id.video_view_bckg);
        
        video = Uri.parse(URL);
        
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        
        videoView.setKeepScreenOn(true);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        videoView.setOnPreparedListener(this);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.video_view_menu, menu);

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return !preparing && super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.video_view_HD:
			// Both branches stop playback, load the other stream, then show the spinner and
			// background until onPrepared runs again.
			if (HD) {
				videoView.stopPlayback();
				video = Uri.parse(URL);
				videoView.setVideoURI(video);
				HD = false;
				preparing = true;
				progress.setVisibility(View.VISIBLE);
				background.setVisibility(View.VISIBLE);
				item.setTitle("Выше качество");
			} else {
				videoView.stopPlayback();
				video = Uri.parse(URL_HD);
				videoView.setVideoURI(video);
				HD = true;
				preparing = true;
				progress.setVisibility(View.VISIBLE);
				background.setVisibility(View.VISIBLE);
				item.setTitle("Ниже качество");
			}
			
			break;
		}

		return true;
	}
	
	@Override
	public void onDestroy(){
		 super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Playback stops before the activity finishes.
			videoView.stopPlayback();
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
	
	
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("Video", "err - " + mp + " " + what + " " + extra);
		// Returning false leaves the error to VideoView's default handling.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try{
			progress.setVisibility(View.GONE);
			background.setVisibility(View.GONE);
			videoView.start();
			// preparing is cleared last, so if any step above throws, the menu stays hidden.
			preparing = false;
		}catch(Exception e){
			 Log.d("video", "video error: ", e);
		}
	}
}
