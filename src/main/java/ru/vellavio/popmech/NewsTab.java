/*
 * Shows a scrollable list of news articles and fills it from worker threads that post results back
 * to main-thread Handlers. Each LoadNews thread runs one mode: first load (cached rows, then the
 * network), refresh of newer items, paging of older items, or filtering by rubric. It writes the
 * shared lists objects or sortedList and sends them to handler, whose stopLoad call re-enables the
 * UI. NEWS_FLAG decides which of the two lists later refresh and paging act on. RubricLoader fills
 * a rubric list that slides in over the news list. SaveDataThread downloads every listed article
 * for offline reading while saveHandler drives a progress dialog.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.DataManagement.DataHtmlPageSave;
import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.adapters.NewsTabAdapter;
import ru.vellavio.popmech.adapters.RubricAdapter;
import ru.vellavio.popmech.beans.ArticleBean;
import ru.vellavio.popmech.beans.NewsTabBean;
import ru.vellavio.popmech.beans.RubricBean;
import ru.vellavio.popmech.parsers.ArticleViewerParser;
import ru.vellavio.popmech.parsers.NewsTabParser;
import ru.vellavio.popmech.parsers.RubricParser;
import ru.vellavio.popmech.utils.NetworkManager;
import ru.vellavio.popmech.widget.Anim;

public class NewsTab extends Activity {
	private ListView listView, rubricListView;
	private NewsTabAdapter nta;
	private RubricAdapter rubricAdapter;
	private NewsTabParser ntp;
	private LinearLayout layout_get_more;
	/**
	 * Row hidden by the open-article animation; onResume makes it visible again when the user
	 * comes back from the viewer.
	 */
	private View view_item;
	private ImageView errorImage;
	private ProgressBar progress;
	private ProgressDialog progressDialog;
	private Context context;
	private AWView mBanner;
	
	private Animation showList, hideList, showRubric,hideRubric;
	/**
	 * objects holds the all-news list and sortedList the current rubric's list; LoadNews threads
	 * replace and append to both, and the same instances are handed to the adapter through handler
	 * messages.
	 */
	private ArrayList<NewsTabBean> objects, sortedList;
	/**
	 * Parsed from the chosen RubricBean id; in SORT mode the value 1 switches back to the all-news
	 * list instead of filtering.
	 */
	private int rubric_id;
	private RubricLoader loader;
	private SaveDataThread saveDataThread;
	
	/**
	 * Page counter for offline paging: reset to 1 by loadNews and sort, raised by each footer
	 * click, and multiplied by 20 to page through the database when there is no network.
	 */
	private int COUNTER;

	/**
	 * isLoadList is true between startLoad and stopLoad and disables menu group 0; isRubricShow
	 * makes onPrepareOptionsMenu return false, so the menu is not shown; canClick blocks a second
	 * row tap while the open animation runs.
	 */
	private boolean isLoadList = false, isRubricShow = false, canClick = true;
	
	private final int PROGRESS_DIALOG = 0;
	private boolean isLaunch = true;
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loader != null && loader.isAlive()) {
			loader.interrupt();
		}		
		if (saveDataThread != null) {
			saveDataThread.interrupt();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_tab);
		context = this;
		init();
			
		// Starts the first load right after init, so every view and adapter that handler touches
		// already exists.
		startLoad(LoadNews.LOAD_NEWS);		
	}
	
	@Override
	protected void onResume(){
		mBanner.request('6');
		// view_item is null until a row has been tapped once, hence the check.
		if(view_item!=null){
			view_item.setVisibility(View.VISIBLE);	}
		super.onResume();
		
	}
	
	
	private void init() {
		listView = (ListView) findViewById(R.id.news_tab_list_view);
		rubricListView = (ListView) findViewById(R.id.news_tab_list_view_rubric);
		progress = (ProgressBar) findViewById(R.id.news_tab_progress);
		errorImage = (ImageView) findViewById(R.id.news_tab_error_image);
		
		// The "load more" footer is built in code as a vertical image-plus-text layout and is
		// later hidden (code 3) or disabled (during loads) by the handler.
		layout_get_more = new LinearLayout(context);
		
		mBanner = (AWView)findViewById(R.id.newsBanner);
		
		
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		TextView button_more = new TextView(context);
		button_more.setText("Загрузить еще");
		button_more.setTextColor(Color.BLACK);
		button_more.setTextSize(15);
		button_more.setLayoutParams(layoutParams);
		ImageView image = new ImageView(context);
		image.setImageResource(R.drawable.save);
		
		layout_get_more.setGravity(Gravity.CENTER_HORIZONTAL);
		layout_get_more.setOrientation(LinearLayout.VERTICAL);
		layout_get_more.addView(image);
		layout_get_more.addView(button_more);
		
		// Added before setAdapter, which older Android versions require for footer views.
		listView.addFooterView(layout_get_more);
		layout_get_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// COUNTER is raised before the load thread starts, which reads it.
				COUNTER++;
				startLoad(LoadNews.GETMORE);
			}
		});
		nta = new NewsTabAdapter(context);
		listView.setAdapter(nta);
		rubricAdapter = new RubricAdapter(context);
		rubricListView.setAdapter(rubricAdapter);
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Taps are ignored while canClick is false, which lasts from animation start to
				// end; the row is hidden, animated, and the ArticleViewer opens only when the
				// animation ends, with the tapped bean's id as the "id" extra.
				if(canClick){
					Anim anim = new Anim(true);
					view.setAnimation(anim.ElementAnim());
					view.setVisibility(View.INVISIBLE);
					
					NewsTab.this.view_item = view;
					
					final NewsTabBean bean = nta.getItem(position);
					anim.getCurrentAnimation().setAnimationListener(
					new AnimationListener() { 
						@Override
						public void onAnimationStart(Animation animation) {
							canClick = false;
							
							
							
						}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							canClick = true;	
							Intent intent = new Intent().setClass(context, ArticleViewer.class);
							intent.putExtra("id", bean.getId());
							startActivity(intent);
						}
					});

				}					 
			}
		});

		rubricListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Closes the rubric list, marks the row as selected in the adapter, and clears the
				// image memory cache before the list contents change. It then runs SORT and shows
				// the footer again, which code 3 may have hidden. Integer.parseInt throws if the
				// bean id is not numeric.
				hideRublicList();
				RubricBean bean = rubricAdapter.getItem(position);
				rubricAdapter.setSelectedPos(position);
				rubricAdapter.notifyDataSetChanged();
				view.setSelected(true);
				rubric_id = Integer.parseInt(bean.getId());
				ImageDownloader.clearMemoryCache();
				startLoad(LoadNews.SORT);
				layout_get_more.setVisibility(View.VISIBLE);
			}
		});
		initAnimation();
		Anim anim = new Anim();
		anim.setLayoutAnim(listView, 0.4f);
		
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the save-progress dialog on the first showDialog(PROGRESS_DIALOG). Both the abort
		// button and the back key call stopProgressDialog. Because onKey always returns true,
		// every other key is consumed as well.
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setTitle("Загрузка статей");
			progressDialog.setMessage("");
			progressDialog.setButton("Прервать загрузку",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							stopProgressDialog();
						}
					});
			progressDialog.setOnKeyListener(new OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						stopProgressDialog();
					}
					return true;
				}
			});
			return progressDialog;
		default:
			return null;
		}
	}

	/**
	 * On "yes", starts SaveDataThread over the adapter's current list and then shows the dialog.
	 * saveHandler only runs on the main thread after this click handler returns, so progressDialog
	 * already exists when the first progress message arrives.
	 */
	private void showChoiseDialog() {
		AlertDialog.Builder choiseDialog = new AlertDialog.Builder(context)
								   			.setTitle("Вы уверены?")
								   			.setMessage("Загрузка займет некоторое время?")
								   			.setPositiveButton("Да", 
								   					new DialogInterface.OnClickListener(){
								   						public void onClick(DialogInterface dialog, 
								   											int whichButton) {
								   							saveDataThread = new SaveDataThread(nta.getObject(), context, saveHandler);
								   							saveDataThread.start();
								   							showDialog(PROGRESS_DIALOG);
								   						}	
								   					})								   			
								   			.setNegativeButton("Нет", 
								   					new DialogInterface.OnClickListener(){
								   						public void onClick(DialogInterface dialog, 
								   											int whichButton) {}	
								   					});	   		
		choiseDialog.create().show();
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.news_tab_menu, menu);
		return true;
	}
	
	/**
	 * Items are fetched by position: 0 is refresh and 2 is save. Group 0 is disabled while a load
	 * runs, and the two items are then switched by connectivity. Returning false while the rubric
	 * list or the error state is active keeps the menu from opening.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.getItem(0);
		MenuItem saveItem = menu.getItem(2);
		if (isLoadList) {
			menu.setGroupEnabled(0, false);
		} else {
			menu.setGroupEnabled(0, true);
		}
		if (NetworkManager.isConnected(context) == false) {
			refreshItem.setEnabled(false);
			saveItem.setEnabled(false);
		}else if (!isLoadList) {
			refreshItem.setEnabled(true);
			saveItem.setEnabled(true);
		}
		return !isRubricShow;
	}
	
	
	
	/**
	 * Refresh reuses whichever list NEWS_FLAG selects; the rubric entry hides a leftover error
	 * image before sliding the rubric list in.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.news_tab_menu_refresh:
			startLoad(LoadNews.REFRESH);
			break;
		case R.id.news_tab_menu_rubriki:
			errorImage.setVisibility(View.INVISIBLE);
			showRubricList();
			break;
		case R.id.news_tab_menu_save_list:
			showChoiseDialog();
			break;
		}
		return false;
	}
	
	
	/**
	 * While the rubric list is open, back only closes it instead of leaving the activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (isRubricShow) {
				hideRublicList();
				result = true;
			} else {
				result =  super.onKeyDown(keyCode, event);
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * removeDialog discards the dialog, so the next showDialog builds a fresh one through
	 * onCreateDialog with progress at zero. This is also the END path, where the interrupt reaches
	 * a thread that has already finished its loop.
	 */
	private void stopProgressDialog() {
		saveDataThread.interrupt();
		progressDialog.dismiss();
		removeDialog(PROGRESS_DIALOG);
	}

	/**
	 * The list is hidden only on the first load. The footer is disabled until stopLoad, so a second
	 * GETMORE cannot start while one is running.
	 */
	private void startLoad(int mode) {
		isLoadList = true;
		if(mode == LoadNews.LOAD_NEWS) listView.setVisibility(ListView.INVISIBLE);
		errorImage.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		layout_get_more.setEnabled(false);
		
		LoadNews load = new LoadNews(context, mode);
		load.start();
	}

	/**
	 * Also clears isRubricShow, so any handler case that sets it and then reaches stopLoad ends
	 * with it false.
	 */
	private void stopLoad() {
		isLoadList = false;
		listView.setVisibility(ListView.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		layout_get_more.setEnabled(true);
		isRubricShow = false;
	}

	
	
	/**
	 * Codes 6 and 7 come from a SORT that is still running, so they update the UI without calling
	 * stopLoad. Every other code ends the load through stopLoad. Codes 1 and 2 do the same adapter
	 * update; the sender uses 1 for the all-news list and 2 for the rubric list. Code 3 means the
	 * database has no further page, 4 and 5 mean nothing could be shown, 10 means no new items,
	 * and 11 means the network fetch returned nothing. A worker may send several of these per run,
	 * for example 10 followed by 1, so stopLoad can run more than once.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 6){
				progress.setVisibility(View.VISIBLE);
			}else if(msg.what == 7){
				layout_get_more.setEnabled(false);	
				isRubricShow = true;
			}else{
				switch (msg.what) {
				
				case 1:
					nta.setObjects((ArrayList<NewsTabBean>) msg.obj);
					nta.notifyDataSetChanged();					
					break;
				case 2:
					nta.setObjects((ArrayList<NewsTabBean>) msg.obj);
					nta.notifyDataSetChanged();
					break;
				case 3:
					layout_get_more.setVisibility(View.INVISIBLE);
					break;
				case 4:
					errorImage.setVisibility(View.VISIBLE);
					isRubricShow = true;
					break;
				case 5:
					errorImage.setVisibility(View.VISIBLE);
					isRubricShow = false;
					break;
				case 10:				
					Toast.makeText(context, "нет данных для обновления", Toast.LENGTH_SHORT).show();
					break;
				case 11:					
					Toast.makeText(context, "проблемы с сетью", Toast.LENGTH_LONG).show();
					break;
				}				
				stopLoad();
			}
		};
	};
	
	
	/**
	 * One-shot worker: the mode is fixed at construction and run() handles exactly that mode. The
	 * constants are the values startLoad passes in.
	 */
	private class LoadNews extends Thread{

		public  final static int LOAD_NEWS = 0;
		public final static int REFRESH = 1;
		public final static int GETMORE = 2;
		public final static int SORT = 3;
		private int currentMode = 0;
		private String loadUrl;
		private DataBaseHandler dbh;
		
		private Context context;
		
		public LoadNews(Context context, int mode) {
			setName("LoadNews");
			// Priority 3, below Thread.NORM_PRIORITY (5).
			setPriority(3);
			this.context = context;	
			currentMode = mode;
			dbh = DataBaseHandler.getInstance(context);
		}
		
		/**
		 * Builds a fresh sortedList from the in-memory objects whose theme id equals RubricId and
		 * resets COUNTER. For example, theme ids [2, 5, 2] with RubricId 2 give a two-item list.
		 * A null objects gives an empty list.
		 */
		private ArrayList<NewsTabBean> sort(int RubricId){
			COUNTER = 1;
			sortedList = new ArrayList<NewsTabBean>();
			if (objects != null) for (NewsTabBean bean : objects) {
				if (bean.getTheme_id() == RubricId) {
					sortedList.add(bean);
				}
			}
			return sortedList;
		}
		
		/**
		 * When online, cached rows are posted first (code 1) so something shows at once. Then the
		 * latest 20 items are fetched, items with a non-zero mag id are dropped, and the rest are
		 * stored and replace objects. If nothing remains, code 11 is posted and objects keeps the
		 * cached rows. When offline, only the database is read. A null result reaches run() and
		 * becomes code 4.
		 */
		private ArrayList<NewsTabBean> loadNews() {
			if (NetworkManager.isConnected(context)) {				
				COUNTER = 1;
				objects = dbh.selectNews(0, 0);
				
				if(objects!=null && objects.size()>0){
				handler.sendMessage(handler.obtainMessage(1, objects));}
				
				String loadUrl = "http://www.magazine.example/iphone/show/article-list/count/20/";
				ntp = new NewsTabParser(loadUrl);
				
//				if not null and not zero elements
				ArrayList<NewsTabBean> temp = new ArrayList<NewsTabBean>();
				ArrayList<NewsTabBean> list = ntp.parse();
				if(list!=null && list.size()!=0){
				
				for (NewsTabBean bean : list ){
//					filter magazin articles from popmech.ru articles
					if(bean!=null && bean.getMag_id()==0){
					temp.add(bean);
					}
				}}					
				if(temp.size()>0){
					dbh.insertArticles(temp, true);
					objects = temp;					
				}else{
					handler.sendEmptyMessage(11);
				}				
			} else {
				objects = dbh.selectNews(0, 0);
			}
			return objects;
		}

		/**
		 * Asks for items newer than the first (newest) entry by passing its date in seconds:
		 * getTime() of 1500000000500 ms becomes date-from 1500000000. New items are stored and
		 * prepended; if none, code 10 is posted. objects must be non-null.
		 */
		private ArrayList<NewsTabBean> refreshNews() {

			if (objects.isEmpty()) {
				loadUrl = "http://www.magazine.example/iphone/show/article-list/count/20/";
			} else {
				long oldVersion = (objects.get(0).getDate_add().getTime() / 1000);
				loadUrl = "http://www.magazine.example/iphone/show/article-list/count/20/date-from/" + oldVersion;
			}
			
			ntp = new NewsTabParser(loadUrl);
			
			ArrayList<NewsTabBean> temp = new ArrayList<NewsTabBean>();
			ArrayList<NewsTabBean> list = ntp.parse();
			if(list!=null) for (NewsTabBean bean : list ){
				if(bean.getMag_id()==0){
				temp.add(bean);
				}
			}
			if(temp.size()>0){
				dbh.insertArticles(temp, true);
				objects.addAll(0, temp);				
			}else{
				handler.sendEmptyMessage(10);
			}
			return objects;
		}
		
		
		/**
		 * Same as refreshNews() but for sortedList, limited to the rubric's heading id and 10
		 * items per request.
		 */
		private ArrayList<NewsTabBean> refreshNews(int RubricId) {
			if (sortedList.isEmpty()) {
				loadUrl = "http://www.magazine.example/iphone/show/article-list/count/10/heading-id/"
							+ RubricId;
			}else{
				long oldVersion = (sortedList.get(0).getDate_add().getTime() / 1000);
				loadUrl = "http://www.magazine.example/iphone/show/article-list/count/10/heading-id/" 
							+ RubricId 
							+ "/date-from/" + oldVersion;
			}
			
			ntp = new NewsTabParser(loadUrl);
			
			ArrayList<NewsTabBean> temp = new ArrayList<NewsTabBean>();
			ArrayList<NewsTabBean> list = ntp.parse();
			if(list!=null) for (NewsTabBean bean : list ){
				if(bean.getMag_id()==0){
				temp.add(bean);
				}
			}
			if(temp.size()>0){
				dbh.insertArticles(temp, true);
				sortedList.addAll(0, temp);
			}else{
				handler.sendEmptyMessage(10);
			}
			return sortedList;
		}

		
		/**
		 * Asks for older items by using the last entry's date as date-to, with date-from 1 as the
		 * lower bound. Results are stored and appended. objects must be non-empty, or get(size-1)
		 * throws.
		 */
		private ArrayList<NewsTabBean> getMoreNews() {
			long oldVersion = (objects.get(objects.size() - 1).getDate_add()
					.getTime() / 1000);
			loadUrl = "http://www.magazine.example/iphone/show/article-list/count/20/date-from/1/date-to/" + oldVersion;
			
			ntp = new NewsTabParser(loadUrl);

			ArrayList<NewsTabBean> temp = new ArrayList<NewsTabBean>();
			ArrayList<NewsTabBean> list = ntp.parse();
			if(list!=null && list.size()!=0){
//			if not null and not zero elements
			for (NewsTabBean bean : list ){
				if(bean!=null && bean.getMag_id()==0){
				temp.add(bean);
				}
			}}
			if(temp.size()>0){
				dbh.insertArticles(temp, true);
				objects.addAll(temp);
			}else{
				handler.sendEmptyMessage(10);
			}
			return objects;
		}
		
		
		/**
		 * Rubric version of getMoreNews: appends up to 5 older items to sortedList; an empty
		 * sortedList has nothing older to ask for and is returned as it is.
		 */
		private ArrayList<NewsTabBean> getMoreNews(int RubricId) {

			if (sortedList.isEmpty()) return sortedList;
			long oldVersion = (sortedList.get(sortedList.size() - 1).getDate_add().getTime() / 1000);
			loadUrl = "http://www.magazine.example/iphone/show/article-list/count/5/heading-id/"
														+ RubricId 
														+ "/date-from/1/date-to/" + oldVersion;
			ntp = new NewsTabParser(loadUrl);
			
			ArrayList<NewsTabBean> temp = new ArrayList<NewsTabBean>();
			ArrayList<NewsTabBean> list = ntp.parse();
			if(list!=null && list.size()!=0){
			for (NewsTabBean bean : list ){
				if(bean!=null && bean.getMag_id()==0){
				temp.add(bean);
				}
			}}
			if(temp.size()>0){
				dbh.insertArticles(temp, true);
				sortedList.addAll(temp);
			}else{
				handler.sendEmptyMessage(10);
			}
			return sortedList;
		}
		
		
		/**
		 * Every branch ends by posting at least one message, because the UI reset in stopLoad
		 * happens only on the handler side.
		 */
		@Override
		public void run() {
			
			switch (currentMode) {
			
			// loadNews leaves objects null only when the database returns null and, if online, no
			// usable network items came back; code 4 then shows the error image.
			case LOAD_NEWS:					
				loadNews();
				if (objects == null) {
					handler.sendEmptyMessage(4);
					break;
				}else{
					NEWS_FLAG = 1;
					handler.sendMessage(handler.obtainMessage(1, objects));
				}
				break;
			case REFRESH:
				// NEWS_FLAG chooses the list: 1 refreshes objects, 0 refreshes sortedList for
				// rubric_id.
				if(NEWS_FLAG == 1){
					refreshNews();					
					handler.sendMessage(handler.obtainMessage(1, objects));
				}else{
					refreshNews(rubric_id);					
					handler.sendMessage(handler.obtainMessage(2, sortedList));
				}				
				break;
			case GETMORE:
				if(NetworkManager.isConnected(context)){
				
					if(NEWS_FLAG == 1){
						getMoreNews();						
						handler.sendMessage(handler.obtainMessage(1, objects));				
					}else{
						getMoreNews(rubric_id);
						handler.sendMessage(handler.obtainMessage(2, sortedList));					
					}
				
				}else{
					
					// Offline paging reads the next database page: the first argument of
					// selectNews is COUNTER*20, so COUNTER 2 gives 40. A null page posts code 3,
					// which hides the footer.
					if(NEWS_FLAG == 1){				
						
						ArrayList<NewsTabBean> objects_to_add = dbh.selectNews(COUNTER*20, 0);						
						if(objects_to_add != null){
							objects.addAll(objects_to_add);
							handler.sendMessage(handler.obtainMessage(1, objects));
						}else{						
							handler.sendEmptyMessage(3);
						}						
					}else{
						
						ArrayList<NewsTabBean> objects_to_add = dbh.selectNews(COUNTER*20, rubric_id);						
						if(objects_to_add != null){
							sortedList.addAll(objects_to_add);
							handler.sendMessage(handler.obtainMessage(2, sortedList));
						}else{
							handler.sendEmptyMessage(3);
						}						
					}
					
				}
				
				break;
			// rubric_id 1 returns to the all-news list.
			case SORT:				
				if(NetworkManager.isConnected(context)){
					
					if(rubric_id == 1){
						NEWS_FLAG = 1;
						handler.sendMessage(handler.obtainMessage(1, objects));
					}else{
						// Otherwise cached rubric rows are shown first, and code 7 disables the
						// footer and hides the menu. sortedList is then rebuilt from the in-memory
						// objects. With 20 or more matches that list is shown. With fewer, the
						// flag switches to the rubric list, the progress bar shows (code 6), and
						// the network supplies newer and then older rubric items.
						sortedList = dbh.selectNews(0, rubric_id);
						if(sortedList!=null && sortedList.size()>0){
						handler.sendMessage(handler.obtainMessage(2, sortedList));}
						handler.sendEmptyMessage(7);						
						sort(rubric_id);
						
						if(sortedList.size()>=20){							
							handler.sendMessage(handler.obtainMessage(2, sortedList));
						}else{
							NEWS_FLAG = 0;
							handler.sendEmptyMessage(6);
							refreshNews(rubric_id);
							getMoreNews(rubric_id);
							handler.sendMessage(handler.obtainMessage(2, sortedList));
						}
						
					}					
				}else{
					
					if(rubric_id == 1){
						NEWS_FLAG = 1;
						handler.sendMessage(handler.obtainMessage(1, objects));
					}else{
						// Offline, the in-memory filter comes first. Only if it is empty are
						// database rows for the rubric used, and code 5 shows the error image when
						// there are none.
						sort(rubric_id);
						NEWS_FLAG = 0;
						if(sortedList.size()<1){
							ArrayList<NewsTabBean> objects_to_add = dbh.selectNews(0, rubric_id);
							if(objects_to_add == null){
								handler.sendEmptyMessage(5);
							}else{
								sortedList.addAll(objects_to_add);
								handler.sendMessage(handler.obtainMessage(2, sortedList));
							}
						}else{
							handler.sendMessage(handler.obtainMessage(2, sortedList));
						}
					}					
				}				
				break;
			}
		}
	}
	
	/**
	 * Read by LoadNews on its own thread: 1 means refresh and paging use objects, 0 means they use
	 * sortedList.
	 */
	public int NEWS_FLAG = 1;  //flag that reports to loader what ArrayList is used
		
	/**
	 * The rubric animations chain the news-list animations: showRubric starts hideList, and
	 * hideRubric starts showList. Each end listener sets the final visibility because the slide
	 * animations do not change it themselves. All four last 500 ms.
	 */
	private void initAnimation() {		
		final int durationTime = 500;
		showList = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		showList.setDuration(durationTime);
		showList.setAnimationListener(new AnimationListener() {		
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.VISIBLE);				
			}
		});
		
		hideList = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		hideList.setDuration(durationTime);
		hideList.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.INVISIBLE);
			}
		});
		
		showRubric = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		showRubric.setDuration(durationTime);
		showRubric.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				listView.startAnimation(hideList);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				rubricListView.setVisibility(View.VISIBLE);
			}
		});
		
		hideRubric = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
		hideRubric.setDuration(durationTime);
		hideRubric.setAnimationListener(new AnimationListener() {			
			@Override
			public void onAnimationStart(Animation animation) {
				listView.startAnimation(showList);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				rubricListView.setVisibility(View.INVISIBLE);				
			}
		});
		
	}
	
	
	/**
	 * Rubrics are loaded only when no loader is running and the adapter is empty; later openings
	 * reuse the adapter contents.
	 */
	private void showRubricList() {
		isRubricShow = true;
		if ((loader == null || !loader.isAlive()) && rubricAdapter.getCount() == 0) {
			loader = new RubricLoader(context);
			loader.start();
			progress.setVisibility(View.VISIBLE);
		}
		rubricListView.startAnimation(showRubric);
	}

	/**
	 * Interrupting stops the loader from posting further rubric messages once the list is closed.
	 */
	private void hideRublicList() {
		isRubricShow = false;
		progress.setVisibility(View.INVISIBLE);
		if (loader != null && loader.isAlive()) {
			loader.interrupt();
			loader = null;
		}
		rubricListView.startAnimation(hideRubric);
		
	}

	
	/**
	 * Reads cached rubrics and posts code 1, then fetches from the network and stores non-empty
	 * results. It finally posts code 2 with whichever list it holds, or code 3 when that list is
	 * null or empty. isInterrupted checks keep it silent after hideRublicList.
	 */
	private class RubricLoader extends Thread {
		private DataBaseHandler dbh;
		private Context context;
		
		public RubricLoader(Context context) {
			setName("LoadRubrics");
			// Priority 4, one above LoadNews.
			setPriority(4);
			dbh = DataBaseHandler.getInstance(context);
			this.context = context;
		}

		@Override
		public void run() {
			ArrayList<RubricBean> objects = dbh.selectRubrics();
			if (!isInterrupted() && objects != null && objects.size()>0) {
				rubricHandler.sendMessage(rubricHandler.obtainMessage(1, objects));
			}

			if (NetworkManager.isConnected(context)) {
				RubricParser parser = new RubricParser("http://www.magazine.example/iphone/show/heading-list/");
				objects = parser.parse();
				if(objects!=null && objects.size()>0){				
					dbh.insertRubric(objects);
				}
			}
			
			if (!isInterrupted()) {
				if (objects != null && objects.size()>0 ) {
					rubricHandler.sendMessage(rubricHandler.obtainMessage(2,objects));
				} else {
					rubricHandler.sendEmptyMessage(3);
				}
			}
		}
	};

	
	
	@SuppressWarnings("unchecked")
	private Handler rubricHandler = new Handler() {
		// Code 3 closes the list. Codes 1 and 2 both replace the adapter contents, and only the
		// final code 2 hides the progress bar.
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				hideRublicList();
			} else {
				ArrayList<RubricBean> rubrics = (ArrayList<RubricBean>) msg.obj;
				rubricAdapter.setObjects(rubrics);			
				rubricAdapter.notifyDataSetChanged();
				if (msg.what == 2) {
					progress.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	
	/**
	 * Walks the given list in order. For each article not yet cached, it fetches the article,
	 * stores its images, saves its HTML through DataHtmlPageSave, and records the saved location
	 * in the database. Progress is reported through saveHandler using the constants below. An
	 * interrupt is checked before each article, so the article in progress still completes.
	 */
	static class SaveDataThread extends Thread {
		
		public static final int SHOW_MAX = 0;
		public static final int SHOW_MSG = 1;
		public static final int SHOW_CURPOS = 2;
		public static final int END = 3;
		
		private ArrayList<NewsTabBean> objects;
		private DataHtmlPageSave dhps;
		private DataBaseHandler dbh;
		private Handler saveHandler;
		
		
		public SaveDataThread(ArrayList<NewsTabBean> objects, Context context, Handler saveHandler) {
			setName("SaveNews");
			this.saveHandler = saveHandler;
			setPriority(4);
			this.objects = objects;
			dbh = DataBaseHandler.getInstance(context);
			dhps = new DataHtmlPageSave();
			dhps.setMode(DataHtmlPageSave.LOAD_NOASYNC);
		}
		
		
		@Override
		public void run() {
			if (!isInterrupted()) {
				saveHandler.sendMessage(saveHandler.obtainMessage(SHOW_MAX, objects.size()));
				saveHandler.sendMessage(saveHandler.obtainMessage(SHOW_MSG, "Подготовка"));
			}
			int curpos = 0;
			for (NewsTabBean bean : objects) {
				if (isInterrupted()) {
					break;
				} else {
					int id = bean.getId();
					boolean cacheState = dbh.isCached(id);
					if (!cacheState) {
						String url = "http://www.magazine.example/iphone/show/article/id/" + id;
						ArticleViewerParser parser = new ArticleViewerParser(url);		
						ArticleBean articleBean = parser.parse();
						if(articleBean!=null){
							dbh.insertImage(articleBean.getImages(), id);
							String htmlText = articleBean.getHtml();
							String htmlUrl = dhps.saveHtml(htmlText, String.valueOf(id));
							dbh.updateArticle(htmlUrl, id, true);							
						}	
					}
					
					// curpos counts articles that were already cached as well, so the bar reaches
					// the maximum set by SHOW_MAX.
					curpos++;
					if (!isInterrupted()) {
						saveHandler.sendMessage(saveHandler.obtainMessage(SHOW_CURPOS, Integer.valueOf(curpos)));
						saveHandler.sendMessage(saveHandler.obtainMessage(SHOW_MSG, bean.getHeader()));
					}
				}
			}
			if (!isInterrupted()) {
				saveHandler.sendEmptyMessage(END);
			}
		}
	}

	
	/**
	 * Each message's obj type matches the cast here. END closes the dialog through
	 * stopProgressDialog.
	 */
	private Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SaveDataThread.SHOW_MAX:
				progressDialog.setMax((Integer) msg.obj);
				break;
			case SaveDataThread.SHOW_MSG:
				progressDialog.setMessage((String)msg.obj);
				break;
			case SaveDataThread.SHOW_CURPOS:
				progressDialog.setProgress((Integer)msg.obj);
				break;
			case SaveDataThread.END:
				stopProgressDialog();
				break;
			}
		}
	};
	

}
