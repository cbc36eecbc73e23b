/*
 * Shows a paged list of videos from a remote feed, with a slide-in rubric list that filters the
 * feed. init starts a worker thread that builds the request from offset and heading_id, parses the
 * response and posts the list to mHandler on the main thread. mHandler either appends the rows
 * through initAdapter or shows the error image. The footer, the rubric list and the refresh item
 * each set offset, heading_id or isRefreshed before calling init, because the worker reads them.
 * Rubrics come from RubricLoader, which posts cached and then downloaded rows to rubricHandler;
 * tapping a video animates its row and then opens VideoViewer with both stream URLs.
 */
package ru.vellavio.popmech;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.adapters.RubricAdapter;
import ru.vellavio.popmech.adapters.VideoListAdapter;
import ru.vellavio.popmech.beans.RubricBean;
import ru.vellavio.popmech.beans.VideoListBean;
import ru.vellavio.popmech.parsers.RubricParser;
import ru.vellavio.popmech.parsers.VideoListParser;
import ru.vellavio.popmech.utils.NetworkManager;
import ru.vellavio.popmech.widget.Anim;

public class VideoTab extends ListActivity {
	/**
	 * When set, the next page to arrive replaces the current rows instead of being appended;
	 * initAdapter clears it after wiping the lists.
	 */
	private boolean isRefreshed = false;
	/**
	 * True while a feed request is in flight; onPrepareOptionsMenu keeps the first menu item
	 * disabled while it is set.
	 */
	private boolean isLoaded = false;
	/**
	 * Lets the back key close the rubric list instead of leaving the activity.
	 */
	private boolean isRubricShow = false;

	private ListView list;
	private ListView rubric_list;

	private ImageView network_failed;
	/**
	 * Holds the same rows as the adapter, so onListItemClick can map a click position back to its
	 * bean.
	 */
	private ArrayList<VideoListBean> messages_;
	private VideoListAdapter adapter = null;
	private RubricAdapter rubricAdapter;
	private LinearLayout layout_get_more;
	private ProgressBar prg_bar;
	/**
	 * Index of the first item requested. Each footer tap adds 10, which matches the page size of
	 * 10 in the request.
	 */
	private int offset;
	/**
	 * Counts the loads init starts; only the result of the latest one reaches the list.
	 */
	private int loads;
	private Menu optionsMenu;
	private Context context;
	private Animation showList;
	private Animation hideList;
	private Animation showRubric;
	private Animation hideRubric;

	public static final String URL = "URL";
	public static final String URL_HD = "URL_HD";
	public static final String NAME = "NAME";
	/**
	 * Rubric filter sent with every request; a chosen rubric with id 1 is sent as 0.
	 */
	private int heading_id = 0;
	/**
	 * Row hidden by the click animation; onResume shows it again when the user comes back from the
	 * player.
	 */
	private View view_item;
	private RubricLoader loader;

	/**
	 * Cleared when a row animation starts and set again when it ends, so taps during the animation
	 * are ignored.
	 */
	private boolean canClick = true;

	private AWView mBanner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_tab);

		context = this;

		messages_ = new ArrayList<VideoListBean>();
		adapter = new VideoListAdapter(this, R.layout.video_tab_list_row,
				messages_);

		prg_bar = (ProgressBar) findViewById(R.id.video_tab_prg_bar);

		list = getListView();
		rubric_list = (ListView) findViewById(R.id.video_tab_list_view_rubric);
		network_failed = (ImageView) findViewById(R.id.video_tab_error_image);
				
		mBanner = (AWView) findViewById(R.id.videoBanner);
		
		offset = 0;

		// The footer is an icon above a label. It stays hidden until the first page arrives, so an
		// empty list shows no load-more control.
		layout_get_more = new LinearLayout(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView button_more = new TextView(this);
		button_more.setText("Загрузить еще");
		button_more.setTextColor(Color.BLACK);
		button_more.setTextSize(15);
		button_more.setLayoutParams(layoutParams);

		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.save);
		
		layout_get_more.setGravity(Gravity.CENTER_HORIZONTAL);
		layout_get_more.setOrientation(LinearLayout.VERTICAL);
		layout_get_more.addView(image);
		layout_get_more.addView(button_more);
		// The footer is added before initAdapter attaches the adapter, which older Android
		// versions require for addFooterView.
		list.addFooterView(layout_get_more);

		rubricAdapter = new RubricAdapter(this);
		rubric_list.setAdapter(rubricAdapter);
		
		layout_get_more.setVisibility(View.GONE);
		
		layout_get_more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves forward one page: an offset of 0 becomes 10 and requests items 10 to 19.
				// The footer stays disabled until mHandler enables it again, so repeated taps
				// cannot skip pages.
				offset = offset + 10;

				layout_get_more.setEnabled(false);

				prg_bar.setVisibility(View.VISIBLE);
				init();
			}
		});
		
		rubric_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				hideRublicList();

				RubricBean bean = rubricAdapter.getItem(index);
				
				rubricAdapter.setSelectedPos(index);
				rubricAdapter.notifyDataSetChanged();

				v.setSelected(true);

				// Id 1 maps to heading 0 and any other id is used as it stands: "1" gives 0 and
				// "7" gives 7. A non-numeric id makes parseInt throw.
				heading_id = Integer.parseInt(bean.getId()) == 1 ? 0 : Integer
						.parseInt(bean.getId());

				ImageDownloader.clearMemoryCache();

				// Makes the page fetched below replace the current rows, starting again from
				// offset 0.
				isRefreshed = true;

				offset = 0;
				init();
				
				layout_get_more.setVisibility(View.VISIBLE);
			}
		});

		
		
		Anim anim = new Anim();
		anim.setLayoutAnim(list, 0.4f);
		
		initAnimation();
		init();
	}

	@Override
	protected void onDestroy() {
		ImageDownloader.clearMemoryCache();
		
		// RubricLoader checks the interrupt flag only before posting, so this stops its messages
		// but not database or network work already in progress.
		if (loader != null && loader.isAlive()) {
			loader.interrupt();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		if (view_item != null) {
			view_item.setVisibility(View.VISIBLE);
		}
		
		mBanner.request('8');

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open rubric list; otherwise it gets the default handling.
			if (isRubricShow) {
				hideRublicList();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks a load as in flight and fetches one page off the main thread. offset and heading_id
	 * are read when the thread runs, not when init is called. The worker's looper is prepared but
	 * never looped.
	 */
	private void init() {
		isLoaded = true;
		final int load = ++loads;

		final Thread thread = new Thread() {
			public void run() {
				Looper.prepare();
				loadFeed(load, "http://www.journal.example/iphone/show/video-list/offset/"
						+ offset
						+ "/count/10/heading-id/"
						+ heading_id);
			}
		};
		thread.setName("VideoList_INIT");
		thread.setPriority(Thread.NORM_PRIORITY - 2);
		thread.start();
	}

	/**
	 * Posts the parsed list as a message whose what is the load's number. A null result, or one
	 * that throws, arrives in mHandler with a null obj.
	 */
	private void loadFeed(int load, String URL) {
		try {
			VideoListParser parser = new VideoListParser(URL);

			mHandler.sendMessage(mHandler.obtainMessage(load, parser.parse()));
		} catch (Throwable t) {
			mHandler.sendEmptyMessage(load);
		}
	}

	/**
	 * Runs on the main thread from mHandler. The adapter is attached only with the first page, so
	 * until then the list has no adapter, and onPrepareOptionsMenu relies on that.
	 */
	private void initAdapter(ArrayList<VideoListBean> msgFromThread) {
		if (isRefreshed) {
			adapter.clear();
			messages_.clear();

			ImageDownloader.clearMemoryCache();

			isRefreshed = false;
		}

		adapter.addToList(msgFromThread);
		adapter.notifyDataSetChanged();

		messages_.addAll(msgFromThread);

		if (list.getAdapter() == null) {
			list.setAdapter(adapter);
		}

		layout_get_more.setVisibility(View.VISIBLE);
		prg_bar.setVisibility(View.GONE);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		super.onListItemClick(list, view, position, id);

		// On tap the row animates out. When the animation ends, VideoViewer starts with the
		// low-quality file as URL and the full file as URL_HD.
		if (canClick) {
			final int pos = position;
			Anim anim = new Anim(true);
			view.setAnimation(anim.ElementAnim());
			view.setVisibility(View.INVISIBLE);
			
			view_item = view;
			anim.getCurrentAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {
							canClick = true;
							Intent intent = new Intent().setClass(
									view_item.getContext(), VideoViewer.class);
							intent.putExtra(URL, messages_.get(pos)
									.getVideo_file_low());
							intent.putExtra(URL_HD, messages_.get(pos)
									.getVideo_file());

							startActivity(intent);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
							canClick = false;
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.video_menu, menu);

		optionsMenu = menu;
		// The first item starts disabled because onCreate has already started a load.
		optionsMenu.getItem(0).setEnabled(false);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Item 0 is enabled only when no load is in flight. Item 1 is enabled only when the list
		// has an adapter holding rows.
		if (!isLoaded) {
			optionsMenu.getItem(0).setEnabled(true);
		} else {
			optionsMenu.getItem(0).setEnabled(false);
		}

		if (list != null) {
			if (list.getAdapter() != null && !list.getAdapter().isEmpty()) {
				optionsMenu.getItem(1).setEnabled(true);
			} else {
				optionsMenu.getItem(1).setEnabled(false);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Reloads from the first page. isRefreshed makes the result replace the current rows.
		case R.id.video_tab_menu_refresh:
			offset = 0;
			prg_bar.setVisibility(View.VISIBLE);
			init();
			isRefreshed = true;
			network_failed.setVisibility(View.GONE);
			optionsMenu.getItem(0).setEnabled(false);
			break;
		case R.id.video_tab_menu_rubriki:
			showRubricList();
			// The whole menu group stays hidden while the rubric list is open; hideRublicList
			// shows it again.
			optionsMenu.setGroupVisible(0, false);
			break;
		}

		return true;
	}

	/**
	 * Message codes match RubricLoader: 1 carries cached rubrics, 2 carries the final rubrics and
	 * stops the spinner, and 3 means none were found, which closes the list.
	 */
	private Handler rubricHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				hideRublicList();
			} else {
				ArrayList<RubricBean> rubrics = (ArrayList<RubricBean>) msg.obj;
				rubricAdapter.setObjects(rubrics);
				rubricAdapter.notifyDataSetChanged();

				if (msg.what == 2) {
					prg_bar.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result of an earlier load than the latest one is dropped.
			if (msg.what != loads) {
				return;
			}

			isLoaded = false;

			// A null result means failure at offset 0 and shows the error image. At a later offset
			// it means there are no more pages: with offset 20, the footer is hidden and the
			// existing rows stay.
			if (msg.obj != null) {
				layout_get_more.setEnabled(true);
				initAdapter((ArrayList<VideoListBean>) msg.obj);

				if (optionsMenu != null) {
					optionsMenu.getItem(1).setEnabled(true);
				}
			} else {
				prg_bar.setVisibility(View.GONE);
				if (offset == 0) {
					network_failed.setVisibility(View.VISIBLE);

					if (optionsMenu != null) {
						optionsMenu.getItem(1).setEnabled(false);
					}
				} else {
					layout_get_more.setVisibility(View.GONE);
					if (optionsMenu != null) {
						optionsMenu.getItem(1).setEnabled(true);
					}
				}
			}
		}
	};

	/**
	 * The two lists slide in tandem. Starting showRubric slides the video list out, and starting
	 * hideRubric slides it back. Visibility changes only when an animation ends, and each
	 * animation lasts 500 ms.
	 */
	private void initAnimation() {
		int durationTime = 500;

		showList = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		showList.setDuration(durationTime);
		showList.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				list.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		hideList = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		hideList.setDuration(durationTime);
		hideList.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				list.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		showRubric = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		showRubric.setDuration(durationTime);
		showRubric.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				rubric_list.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				list.startAnimation(hideList);
			}
		});

		hideRubric = AnimationUtils.loadAnimation(this,
				android.R.anim.slide_out_right);
		hideRubric.setDuration(durationTime);
		hideRubric.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				rubric_list.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				list.startAnimation(showList);
			}
		});
	}

	private void showRubricList() {
		isRubricShow = true;

		// The loader starts only when no rubrics are loaded yet. loader is never cleared, so no
		// second load starts in this activity, even if the first one ended with no rows.
		if (loader == null && rubricAdapter.getCount() == 0) {
			loader = new RubricLoader(context);
			loader.start();

			prg_bar.setVisibility(View.VISIBLE);
		}

		rubric_list.startAnimation(showRubric);
	}

	private void hideRublicList() {
		isRubricShow = false;

		if (loader != null && loader.isAlive()) {
			loader.interrupt();
		}

		rubric_list.startAnimation(hideRubric);

		optionsMenu.setGroupVisible(0, true);

		prg_bar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Posts the database rubrics first so the list fills at once. When online, it downloads
	 * rubrics, stores them and posts them as the final set.
	 */
	private class RubricLoader extends Thread {
		private DataBaseHandler dbHandler;
		private Context context;

		public RubricLoader(Context context) {
			setName("LoadRubrics");
			setPriority(NORM_PRIORITY - 1);

			dbHandler = DataBaseHandler.getInstance(context);
			this.context = context;
		}

		public void run() {
			ArrayList<RubricBean> objects = dbHandler.selectRubrics();

			if (!isInterrupted()) {
				if (objects != null && objects.size() > 0) {
					rubricHandler.sendMessage(rubricHandler.obtainMessage(1,
							objects));
				}
			}

			// With no connection, objects still holds the database rows, so they are posted again
			// as message 2, which stops the spinner.
			if (NetworkManager.isConnected(context)) {
				RubricParser parser = new RubricParser(
						"http://www.journal.example/iphone/show/heading-list/");
				objects = parser.parse();

				if (objects != null && objects.size() > 0) {
					dbHandler.insertRubric(objects);
				}
			}

			if (!isInterrupted()) {
				if (objects != null && objects.size() > 0) {
					rubricHandler.sendMessage(rubricHandler.obtainMessage(2,
							objects));
				} else {
					// Sent only when neither source gave any rows.
					rubricHandler.sendEmptyMessage(3);
				}
			}
		}
	}
}
