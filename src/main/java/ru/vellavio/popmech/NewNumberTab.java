/*
 * Shows the newest magazine issue in a list screen and lets the user open it, buy it through
 * in-app billing or restore earlier purchases. onCreate sets up a billing service and a purchase
 * observer, then load checks billing support and the network and either starts a background thread
 * that parses the current year's archive list or falls back to purchases stored in the database.
 * The thread posts the first parsed issue to numbersHandler, which hides it if the database
 * already has that issue number as purchased, then installs the adapter. A PURCHASED callback
 * whose item id matches the current issue goes to mLoadNumberHandler, which marks the issue
 * bought, saves it and rebuilds the list.
 */
package ru.vellavio.popmech;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.CacheManager;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.adapters.NewNumberTabAdapter;
import ru.vellavio.popmech.beans.NumberBean;
import ru.vellavio.popmech.billing.BillingService;
import ru.vellavio.popmech.billing.Consts;
import ru.vellavio.popmech.billing.PurchaseObserver;
import ru.vellavio.popmech.billing.ResponseHandler;
import ru.vellavio.popmech.parsers.ArchiveNumbersParser;
import ru.vellavio.popmech.utils.NetworkManager;

/**
 * Вкладка "Свежий номер"
 */
public class NewNumberTab extends ListActivity {

	private final String TAG = "NewNumberTab";

	/**
	 * Kept so the handlers and the click listener can reach the activity, where this would mean
	 * the inner object.
	 */
	private ListActivity mThis = this;
	private ProgressBar mProgress;
	private ImageView mErrorImage;

	private Handler numbersHandler;
	private Handler mLoadNumberHandler;

	private BillingService mBillingService = null;
	/**
	 * Newest issue from the last load; it is set before the purchased check, so it stays non-null
	 * even when the list hides the issue, and it is used to build and match purchase ids.
	 */
	private NumberBean mFreshNumber = null;
	private JournalPurchaseObserver mPurchaseObserver;

	private Handler mHandler;

	private AWView mBanner;

	private DataBaseHandler mDatabase;

	/**
	 * Result of the last checkBillingSupported call, passed to every adapter this screen builds.
	 */
	private boolean mMarketFlag = false;

	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 0;
	/**
	 * Product prefix; the full item id is this prefix, an underscore and the issue id, which
	 * onPurchaseStateChange splits apart again.
	 */
	private static final String mPurcahseId = "ru.vellavio.popmech.magazine";

	@Override
	protected void onResume() {
		super.onResume();
		mBanner.request('5');
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, or the call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fresh_number);

		mHandler = new Handler();
		mPurchaseObserver = new JournalPurchaseObserver(mHandler);

		mBillingService = new BillingService();
		mBillingService.setContext(getApplicationContext());

		mThis = this;
		mProgress = (ProgressBar) findViewById(R.id.pbFreshNumberProgress);
		mErrorImage = (ImageView) findViewById(R.id.ivFreshNumberNeedNetwork);

		mBanner = (AWView) findViewById(R.id.freshNumberBanner);

		mDatabase = DataBaseHandler.getInstance(mThis);

		// Registered here and in onStart, and unregistered in onStop, so billing callbacks reach
		// this screen while it is started.
		ResponseHandler.register(mPurchaseObserver);

		load();
	}

	private void load() {
		// An unsupported result only shows a dialog; loading still goes on below.
		mMarketFlag = mBillingService.checkBillingSupported();

		if (!mMarketFlag) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}

		if (NetworkManager.isConnected(mThis)) {
			mProgress.setVisibility(View.VISIBLE);
			mErrorImage.setVisibility(View.INVISIBLE);

			NumbersLoader loader = new NumbersLoader();
			loader.start();
		} else {
			// Offline with stored purchases, an empty message is sent, whose obj is null, so
			// numbersHandler clears mFreshNumber and builds the adapter without a fresh issue.
			if (DataBaseHandler.getInstance(mThis).selectPurchasedNumbers() != null) {
				numbersHandler.sendEmptyMessage(0);
			} else {
				mErrorImage.setVisibility(View.VISIBLE);
			}
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog("Ошибка", R.string.no_binding_with_market);
			break;
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog("Ошибка", R.string.no_connection_with_market);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	private Dialog createDialog(String title, int messageId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so only the OK button, whose null listener just dismisses, closes it.
		builder.setTitle(title).setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);
		return builder.create();
	}

	/**
	 * This is a {@link PurchaseObserver} that is used to get callbacks when
	 * Android Market sends messages to this application so that we can update
	 * the UI.
	 */
	private class JournalPurchaseObserver extends PurchaseObserver {
		public JournalPurchaseObserver(Handler handler) {
			super(NewNumberTab.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if (!supported) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {

			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				// For example "ru.vellavio.popmech.magazine_42" splits into the prefix and "42";
				// the prefix has no underscore, so a valid id always gives exactly two parts.
				String[] items = itemId.split("_");
				if (items.length == 2
						&& items[0].equals(NewNumberTab.mPurcahseId)) {
					if (mFreshNumber != null) {
						// Integer.decode turns "42" into 42 and throws NumberFormatException on a
						// non-numeric suffix.
						int id = Integer.decode(items[1]);

						if (id == mFreshNumber.getId()) {
							Message msg = new Message();
							msg.obj = mFreshNumber;
							msg.what = 0;
							// The handler marks the issue bought and saves it, then load fetches
							// the list again.
							mLoadNumberHandler.sendMessage(msg);

							load();
						}
					}

				}
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
			} else {
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
			}
		}
	}

	private class NumbersLoader extends Thread {
		public NumbersLoader() {
			super();
			// Two steps below normal priority, so the UI thread is favoured during the network
			// parse.
			this.setPriority(Thread.NORM_PRIORITY - 2);
			this.setName("Numbers Loader");
		}

		@Override
		public void run() {
			super.run();

			@SuppressWarnings("deprecation")
			Date date = new Date();
			// Date.getYear counts from 1900, so adding 1900 gives the full current year for the
			// archive URL.
			ArchiveNumbersParser anp = new ArchiveNumbersParser(
					String
							.format(
									"http://magazine.example/iphone/show/archive-list/year/%d",
									date.getYear() + 1900));
			ArrayList<NumberBean> result = anp.parse();
			// A null or empty result sends an empty message, so no fresh issue is shown; otherwise
			// the first element is taken as the newest issue.
			if (result != null) {
				if (result.size() > 0) {
					Message msg = new Message();
					msg.obj = result.get(0);
					numbersHandler.sendMessage(msg);
				} else {
					numbersHandler.sendEmptyMessage(0);
				}
			} else {
				numbersHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ResponseHandler.register(mPurchaseObserver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(mPurchaseObserver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBillingService.unbind();
	}

	public NewNumberTab() {
		// Handlers created here bind to the looper of the thread that constructs the activity, so
		// messages sent from NumbersLoader are handled on that thread.
		numbersHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				NumberBean nb = (NumberBean) msg.obj;
				// Stored before the purchased check, so a later purchase can still be matched even
				// if the row is hidden.
				mFreshNumber = nb;

				if (nb != null) {
					ArrayList<NumberBean> nnbl = mDatabase
							.selectPurchasedNumbers();

					// проверка на уже купленные номера
					if (nnbl != null) {
						for (NumberBean iterNB : nnbl) {
							// Issues are matched by magazine number, not by id.
							if (iterNB.getMagNumber() == nb.getMagNumber()) {
								nb = null;
								break;
							}
						}
					}
				}

				NewNumberTabAdapter nnta = new NewNumberTabAdapter(
						mThis.getApplicationContext(), nb, buttonListener,
						mMarketFlag);

				mThis.setListAdapter(nnta);

				mProgress.setVisibility(View.GONE);
			};
		};

		mLoadNumberHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Only what 0 is handled; onPurchaseStateChange always sends 0.
				if (msg.what == 0) {
					NumberBean nb = (NumberBean) msg.obj;

					CacheManager cm = CacheManager.getInstance(mThis);
					// Cached information for this issue id is removed before the bought copy is
					// written to the database.
					cm.deleteCacheInformationFor(nb.getId());

					nb.setBuyied(true);
					mDatabase.insertOneNumber(nb);

					Toast
							.makeText(mThis,
									String.format("Номер %d куплен!", nb
											.getMagNumber()),
									3).show();

					// The bought issue is passed on directly, whereas numbersHandler would hide it
					// as already purchased.
					NewNumberTabAdapter nnta = new NewNumberTabAdapter(mThis
							.getApplicationContext(), nb, buttonListener,
							mMarketFlag);

					mThis.setListAdapter(nnta);
				}
			}
		};
	}

	/**
	 * Обработчик событий кликов кнопок
	 */
	private final View.OnClickListener buttonListener = new View.OnClickListener() {

		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnFreshNumberRead:
			case R.id.btnFreshNumberAnounce:
				// The button's tag holds the bean of its row.
				NumberBean nb = (NumberBean) v.getTag();

				// When online and the tapped issue's number differs from the fresh one, its bought
				// flag is cleared before it is opened.
				if ((NetworkManager.isConnected(mThis)) && (nb != null)) {
					if ((mFreshNumber != null)
							&& (mFreshNumber.getMagNumber() != nb
									.getMagNumber())) {
						nb.setBuyied(false);
					}
				}

				// The issue is handed over through a static setter before the list activity
				// starts.
				NumberListActivity.setMagId(nb);
				Intent intent = new Intent().setClass(mThis,
						NumberListActivity.class);
				mThis.startActivity(intent);
				break;

			case R.id.btnFreshNumberBuy:
				if (mFreshNumber != null) {
					// With id 42 this gives "ru.vellavio.popmech.magazine_42", the form
					// onPurchaseStateChange parses.
					String deb = String.format("%s_%d", mPurcahseId, mFreshNumber
							.getId());
					mBillingService.requestPurchase(deb, null);
				}
				break;
			case R.id.btnFreshNumberInformation: {
				AlertDialog.Builder adb = new AlertDialog.Builder(mThis);
				String message = "<html><head></head><body>"
						+ "<p><b>Возможные проблемы при загрузке свежего номера журнала</b></p>"
						+ "<p>Если вы приобрели свежий номер журнала и у вас не грузятся статьи, проверьте системное время вашего устройства. Это может оказаться причиной ограничения доступа к ресурсу. Также, проверьте наличие стабильного соединения с интернет (желательно Wi-Fi).</p>"
						+ "<p>Если Вы ранее уже покупали в данном приложении именно этот выпуск свежего номера, но его нет в списке приобретенных выпусков, то выполните запрос на восстановление ранее купленных номеров.</p>"
						+ "</body></html>";
				// Html.fromHtml turns the markup into styled text for the dialog body.
				adb.setMessage(Html.fromHtml(message));
				adb.setCancelable(true);
				adb.show();
				break;
			}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.fresh_number_menu, menu);

		// Once the DB_INITIALIZED preference is true, the restore item is hidden.
		if (getPreferences(MODE_PRIVATE).getBoolean("DB_INITIALIZED",
				false)) {
			menu.findItem(R.id.new_number_tab_menu_restore).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_number_tab_menu_refresh:
			load();
			break;
		case R.id.new_number_tab_menu_restore: {
			// A false result means the restore request could not be sent, so the cannot-connect
			// dialog is shown.
			boolean isRestoreTransaction = mBillingService
					.restoreTransactions();

			if (!isRestoreTransaction)
				showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
			break;
		}

		// Items are handled above, but the result still comes from the superclass.
		return super.onOptionsItemSelected(item);
	}
}
