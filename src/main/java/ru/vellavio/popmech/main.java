/*
 * Hosts the app's five tabs and plays a splash sequence over them on first start. onCreate builds
 * the tabs and starts a background thread that clears the database and image caches. It then
 * queues splash steps on mSplashHandler as numbered messages: 3 runs the lamp animation, 4 plays a
 * sound, 2 fades into the tabs and 1 shows them at once. The banner listeners set banner_wait, and
 * while it is true the handler keeps requeuing each message instead of running it. A non-null
 * retained instance keeps the splash from replaying after a configuration change.
 */
package ru.vellavio.popmech;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import java.io.IOException;
import java.util.Random;

import ru.vellavio.adwired.AWView;
import ru.vellavio.adwired.events.OnNoBannerListener;
import ru.vellavio.adwired.events.OnStartListener;
import ru.vellavio.adwired.events.OnStopListener;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.widget.Anim;
import ru.vellavio.popmech.widget.TabView;

public class main extends TabActivity {
	/**
	 * Static so other classes can reach the tab host; it holds the host from the most recent
	 * onCreate.
	 */
	public static TabHost remoteTabHost;
	private TabHost tabHost;
	public static boolean run = true;
	public static boolean splash = true;
	private Context context;
	private DisplayMetrics metrics;
	private LinearLayout tabHostLayout;
	private ImageView splashImage;
	private FrameLayout mainAnimLay;
	private ImageView po, pu, lya, rn, aya, me, ha, ni, ka, glow;
	/**
	 * The ten fields are still null when this array is built, so it starts as ten null slots that
	 * initAnim fills; the fields themselves stay null.
	 */
	private ImageView[] anim = { po, pu, lya, rn, aya, me, ha, ni, ka, glow };
	/**
	 * Index i of animFrames is the drawable for anim[i]; the last slot is the glow overlay.
	 */
	private int[] animFrames = { R.drawable.po, R.drawable.pu, R.drawable.lya,
			R.drawable.rn, R.drawable.aya, R.drawable.me, R.drawable.ha,
			R.drawable.ni, R.drawable.ka, R.drawable.glow };
	public static boolean appIsRuning = true;
	private Object data;
	private boolean banner_wait = true;
	private boolean banner_run = false;

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Any non-null value makes getLastNonConfigurationInstance return non-null after a
		// configuration change, which skips the splash branch in onCreate.
		return false;
	}

	@Override
	public void onDestroy() {
		clearAnim();
		// Drops pending splash messages so neither the banner requeue loop nor delayed steps run
		// against a destroyed activity.
		mSplashHandler.removeCallbacksAndMessages(null);
		appIsRuning = false;
		finish();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		this.context = this;
		tabHost = getTabHost();
		remoteTabHost = tabHost;
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Hides the soft keyboard whenever the tab changes, so it does not carry over to
				// the next tab's screen.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tabHost.getApplicationWindowToken(),
						0);
			}
		});
		data = getLastNonConfigurationInstance();
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// The cache clearing runs on its own low-priority thread, so onCreate does not wait for
		// it.
		Thread clearCache = new Thread(){
			@Override
			public void run() {
				DataBaseHandler.getInstance(context).clearCache();
				ImageDownloader.clearMemoryCache();
			}
		};
		clearCache.setName("ClearCache");
		clearCache.setPriority(Thread.NORM_PRIORITY - 2);
		clearCache.start();
		
		if (data == null) {
			tabHostLayout = (LinearLayout) findViewById(R.id.main_tab_host_layout);
			splashImage = (ImageView) findViewById(R.id.splash_image_view);
			// A setting of 3 starts the lamp animation after 200 ms; any other value is itself
			// sent as the message code after 2000 ms, and a code that matches no case in the
			// handler does nothing.
			if (Settings.SplashAnim(context) == 3) {
				splashImage.setImageResource(0);
				initAnim();
				mSplashHandler.sendEmptyMessageDelayed(3, 200);
				mainAnimLay.setVisibility(View.VISIBLE);

			} else {
				splashImage.setImageResource(R.drawable.splash);
				mSplashHandler.sendEmptyMessageDelayed(
						Settings.SplashAnim(context), 2000);
			}
			appIsRuning = true;
			splash = true;
			// Marks this instance as having started its splash; the value is not read again in
			// this class.
			data = false;
		}

		Intent intent;
		TabHost.TabSpec spec;

		intent = new Intent().setClass(this, NewsTab.class);
		spec = tabHost
				.newTabSpec("news")
				.setIndicator(
						new TabView(context, R.drawable.ic_news,
								"\u041d\u043e\u0432\u043e\u0441\u0442\u0438"))
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, NewNumberTab.class);

		spec = tabHost
				.newTabSpec("newnumber")
				.setIndicator(
						new TabView(context, R.drawable.ic_new,
								"\u0421\u0432\u0435\u0436\u0438\u0439 \u2116"))
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, ArchiveTab.class);
		spec = tabHost
				.newTabSpec("archive")
				.setIndicator(
						new TabView(context, R.drawable.ic_archive,
								"\u0410\u0440\u0445\u0438\u0432"))
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, VideoTab.class);
		spec = tabHost
				.newTabSpec("video")
				.setIndicator(
						new TabView(context, R.drawable.ic_video,
								"\u0412\u0438\u0434\u0435\u043e"))
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, AboutTab.class);
		spec = tabHost
				.newTabSpec("about")
				.setIndicator(
						new TabView(context, R.drawable.ic_info,
								"\u0418\u043d\u0444\u043e"))
				.setContent(intent);
		tabHost.addTab(spec);
		tabHost.setCurrentTab(0);
		AWView banner = (AWView) findViewById(R.id.main_tab_Banner);
		// The banner listeners below drive banner_wait, which holds back every splash message until
		// the banner stops or reports no banner.
		banner.request('0');
		banner.setOnStartListener(new OnStartListener() {

			@Override
			public void onStart() {

				Log.i("START", "START");
				banner_run = true;
				banner_wait = true;

			}
		});
		banner.setOnStopListener(new OnStopListener() {

			@Override
			public void onStop() {
				Log.i("STOP", "STOP");
				banner_run = false;
				banner_wait = false;
			}
		});

		banner.setOnNoBannerListener(new OnNoBannerListener() {

			@Override
			public void onNoBanner() {
				Log.i("NO", "NO");
				banner_run = false;
				banner_wait = false;
			}
		});
	}

	private void initAnim() {
		anim[0] = (ImageView) findViewById(R.id.main_animation_imageView1);
		anim[1] = (ImageView) findViewById(R.id.main_animation_imageView2);
		anim[2] = (ImageView) findViewById(R.id.main_animation_imageView3);
		anim[3] = (ImageView) findViewById(R.id.main_animation_imageView4);
		anim[4] = (ImageView) findViewById(R.id.main_animation_imageView5);
		anim[5] = (ImageView) findViewById(R.id.main_animation_imageView6);
		anim[6] = (ImageView) findViewById(R.id.main_animation_imageView7);
		anim[7] = (ImageView) findViewById(R.id.main_animation_imageView8);
		anim[8] = (ImageView) findViewById(R.id.main_animation_imageView9);
		anim[9] = (ImageView) findViewById(R.id.main_animation_glow);
		mainAnimLay = (FrameLayout) findViewById(R.id.main_animation_lay);
		for (int i = 0; i < anim.length; i++) {
			// ImageView.setAlpha takes 0 to 255, so 20 leaves each frame almost transparent until
			// splashHardAnimation raises it to 255.
			anim[i].setAlpha(20);
			anim[i].setImageResource(animFrames[i]);
		}
		anim[9].setVisibility(View.GONE);
	}

	private void clearAnim() {
		for (int i = 0; i < anim.length; i++) {
			if (anim[i] != null) {
				// The null check is needed because initAnim runs only for the animated splash; on
				// the other path every slot is still null.
				anim[i].setImageResource(0);

			}
		}

	}

	private void splashHardAnimation() {
		Random rand = new Random();
		AlphaAnimation flash = new AlphaAnimation(0, 1);
		flash.setDuration(1000);
		// The glow fades in from 3000 ms to 4000 ms; when it ends, the splash image changes and
		// the fade-out (message 2) follows 2000 ms later.
		flash.setStartOffset(3000);
		anim[9].setAlpha(150);
		anim[9].startAnimation(flash);
		anim[9].setVisibility(View.VISIBLE);
		flash.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				splashImage.setImageResource(R.drawable.splash_2);
				mSplashHandler.sendEmptyMessageDelayed(2, 2000);
			}
		});
		// The sound (message 4) is queued 300 ms in, close to the first flickers.
		mSplashHandler.sendEmptyMessageDelayed(4, 300);
		for (int i = 0; i < anim.length - 1; i++) {
			AnimationSet set = new AnimationSet(true);
			AlphaAnimation alfa = new AlphaAnimation(0.2f, 1);
			alfa.setDuration(120);
			alfa.setRepeatCount(2);
			alfa.setRepeatMode(Animation.RESTART);
			// Each of the nine letter frames starts its flicker at a random 100, 300 or 500 ms.
			alfa.setStartOffset((rand.nextInt(3) + 1) * 200 - 100);
			set.addAnimation(alfa);
			anim[i].setAlpha(255);
			anim[i].startAnimation(set);
		}
	}

	// Splash steps are postponed while the banner is showing
	private Handler mSplashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (banner_wait) {
				// Each held message is requeued every 200 ms, so the splash sequence resumes where
				// it stopped once banner_wait turns false.
				mSplashHandler.sendEmptyMessageDelayed(msg.what, 200);
				// Before any banner event banner_run is false, so the splash image stays up while
				// waiting; once onStart fires, the image is hidden for the rest of the wait.
				if (banner_run) {
					splashImage.setVisibility(View.GONE);
				}
			} else {
				switch (msg.what) {
				case 1:
					splashImage.setVisibility(View.GONE);
					tabHostLayout.setVisibility(View.VISIBLE);
					break;
				case 2:
					// Releases the frame images before the splash gives way to the tab layout.
					clearAnim();
					Anim out = new Anim(true);
					out.addAlphaAnim(1, 0, 2000);
					out.setAnim(splashImage);
					splashImage.setVisibility(View.GONE);
					Anim in = new Anim(true);
					in.addAlphaAnim(0, 1, 2000);
					tabHostLayout.setVisibility(View.VISIBLE);
					in.setAnim(tabHostLayout);
					break;
				case 3:
					splashHardAnimation();
					break;
				case 4:
					MediaPlayer mp = MediaPlayer.create(context, R.raw.lamp);
					try {
						mp.prepare();
					} catch (IllegalStateException e) {
					} catch (IOException e) {
					}
					// MediaPlayer.create returns an already prepared player, so the
					// IllegalStateException that prepare then throws is caught and ignored; the
					// completion listener frees the player after one playback.
					mp.setOnCompletionListener(MediaPlayer::release);
					mp.start();
					break;
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent e) {
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the back key stops it from finishing the activity, so back never leaves
			// this screen.
			return true;
		}
		return super.onKeyDown(KeyCode, e);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
