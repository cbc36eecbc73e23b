/*
 * Shows the article list of one magazine issue. The issue is handed in statically through setMagId
 * before the activity starts. A background thread loads the list and a main-thread handler puts it
 * into the adapter. A first load reads CacheManager and goes to the server only when the cache
 * holds nothing and the device is online, while a refresh always asks the server and replaces the
 * cached list. isLoad keeps the menu disabled during a load, and the save item hands the listed
 * articles to NewsTab's save thread, whose messages drive a progress dialog.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.CacheManager;
import ru.vellavio.popmech.adapters.NewsTabAdapter;
import ru.vellavio.popmech.beans.NewsTabBean;
import ru.vellavio.popmech.beans.NumberBean;
import ru.vellavio.popmech.parsers.NewsTabParser;
import ru.vellavio.popmech.utils.NetworkManager;
import ru.vellavio.popmech.utils.NoDataException;
import ru.vellavio.popmech.utils.PasscodeGenerator;

/**
 * The articles of one issue, chosen with setMagId before the activity starts, sorted by page.
 * They come from CacheManager (memory, then database), else from the server; a bought issue asks
 * for the full texts.
 */
public class NumberListActivity extends Activity {
	/**
	 * Must be set through setMagId before the activity is created, because onCreate reads it
	 * straight away.
	 */
	private static NumberBean magBean;
	private NewsTabAdapter adapter;
	private ProgressBar progress;
	private ImageView errorImage;
	private AWView mBanner;
	private ProgressDialog progressDialog;
	private NewsTab.SaveDataThread saveDataThread;
	/**
	 * True from startLoad until the handler has applied the result; onPrepareOptionsMenu reads it.
	 */
	private boolean isLoad = false;

	public static void setMagId(NumberBean bean) {
		magBean = bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_list_activity);
		ListView listView = (ListView) findViewById(R.id.number_list_activity_list_view);
		progress = (ProgressBar) findViewById(R.id.number_list_activity_progress);
		errorImage = (ImageView) findViewById(R.id.number_list_activity_error_image);
		// The banner view is asked for place '7' in onResume, so it is requested again each time
		// the activity comes back.
		mBanner = (AWView) findViewById(R.id.numberListBanner);
		((TextView) findViewById(R.id.number_list_activity_title)).setText(String.format("%s №%d (%d)",
				magBean.getDate(), magBean.getMonthId(), magBean.getMagNumber()));

		adapter = new NewsTabAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent().setClass(NumberListActivity.this, ArticleViewer.class);
				intent.putExtra(ArticleViewer.ID, adapter.getItem(position).getId());
				// Passes whether the issue is bought, so the viewer opens the article in the
				// matching mode.
				intent.putExtra(ArticleViewer.MODE_EXTRA, magBean.isBuyied());
				startActivity(intent);
			}
		});
		// The first load may use cached data; only the refresh menu item passes true.
		startLoad(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mBanner.request('7');
	}

	private void startLoad(final boolean refresh) {
		isLoad = true;
		progress.setVisibility(View.VISIBLE);
		errorImage.setVisibility(View.INVISIBLE);
		final int magId = magBean.getId();
		// For issue 42, an issue not bought gives ".../mag-id/42", and a bought one appends
		// "/type/4/passcode/" plus a freshly generated passcode, which asks for full texts.
		final String url = "http://www.magazine.example/iphone/show/article-list/mag-id/" + magId
				+ (magBean.isBuyied() ? "/type/4/passcode/" + PasscodeGenerator.getInstance().getPasscodeByOzerovTechnique() : "");
		Thread loader = new Thread("LoadNumberArticles") {
			@Override
			public void run() {
				CacheManager cm = CacheManager.getInstance(NumberListActivity.this);
				ArrayList<NewsTabBean> list = null;
				// A refresh skips the cache; NoDataException means nothing is cached, which leaves
				// list null so the server is tried.
				if (!refresh) {
					try {
						list = cm.getArticlesList(magId);
					} catch (NoDataException e) {
					}
				}
				// Offline with nothing cached, list stays null, and the handler ends up showing
				// the error image.
				if (list == null && NetworkManager.isConnected(NumberListActivity.this)) {
					list = new NewsTabParser(url).parse();
					// A null or empty server reply is not stored, so a failed fetch doesn't
					// overwrite what the cache holds.
					if (list != null && list.size() > 0) {
						// A refresh replaces the issue's cached entry, and a first load adds one.
						if (refresh) {
							cm.updateArticle(magId, list);
						} else {
							cm.insertArticle(magId, list);
						}
						cm.insertArticlesInDB(list);
					}
				}
				if (list != null) {
					cm.sortArticleList(list);
				}
				// The result goes to a handler created on the main thread, so the adapter and
				// views are touched only there; list may be null.
				handler.sendMessage(handler.obtainMessage(0, list));
			}
		};
		loader.start();
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			ArrayList<NewsTabBean> list = (ArrayList<NewsTabBean>) msg.obj;
			adapter.setObjects(list);
			adapter.notifyDataSetChanged();
			// The error image appears whenever the adapter reports no rows after the update,
			// whether the load failed or the issue had no articles.
			if (adapter.getCount() == 0) {
				errorImage.setVisibility(View.VISIBLE);
			}
			progress.setVisibility(View.INVISIBLE);
			isLoad = false;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.number_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each showing of the menu, so both items are greyed out while a load runs or
		// the device is offline.
		boolean enabled = !isLoad && NetworkManager.isConnected(this);
		menu.setGroupEnabled(0, enabled);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.number_activity_menu_refresh:
			startLoad(true);
			break;
		case R.id.number_activity_menu_save:
			saveArticles();
			break;
		}
		return false;
	}

	/**
	 * Stores every listed article for offline reading with NewsTab's save thread.
	 */
	private void saveArticles() {
		// A new dialog for each save; saveHandler updates and closes it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Загрузка статей");
		progressDialog.setMessage("");
		progressDialog.setButton("Прервать загрузку", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The cancel button interrupts the running save thread.
				saveDataThread.interrupt();
			}
		});
		progressDialog.show();
		// The articles currently in the adapter are saved, and progress comes back through
		// saveHandler on the main thread.
		saveDataThread = new NewsTab.SaveDataThread(adapter.getObject(), this, saveHandler);
		saveDataThread.start();
	}

	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// SHOW_MSG replaces the dialog's text with the string in msg.obj; END closes the
			// dialog.
			if (msg.what == NewsTab.SaveDataThread.SHOW_MSG) {
				progressDialog.setMessage((String) msg.obj);
			} else if (msg.what == NewsTab.SaveDataThread.END) {
				progressDialog.dismiss();
			}
		}
	};
}
