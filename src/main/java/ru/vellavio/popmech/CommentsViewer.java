/*
 * Shows the comments for the item named by the "id" intent extra and lets the user post a new one,
 * either as a guest or after logging in. onCreate wires the views and starts a LoadComments worker
 * thread. The worker reads the cache or fetches the list over HTTP, or posts a comment form, then
 * reports back by posting message codes to the handler. The handler runs on the thread that built
 * the activity, updates the list or shows the confirmation or error dialog, and then calls
 * stopLoad. The flags isLoad and menuVisible are shared by the worker starters, the forms and the
 * options menu.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.CacheManager;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.adapters.CommentsViewerAdapter;
import ru.vellavio.popmech.beans.CommentFromServerBean;
import ru.vellavio.popmech.beans.CommentsBean;
import ru.vellavio.popmech.parsers.CommentFromServerParser;
import ru.vellavio.popmech.parsers.CommentsParser;
import ru.vellavio.popmech.utils.NetworkManager;
import ru.vellavio.popmech.utils.NoDataException;
import ru.vellavio.popmech.utils.PasscodeGenerator;

public class CommentsViewer extends Activity {
	/**
	 * id is the item whose comments are listed and posted; type is sent as source_type when
	 * posting and stays 1 unless the TYPE extra supplies another value.
	 */
	private int id = 0, type = 1;
	private ListView listView;
	private CommentsViewerAdapter adapter;
	/**
	 * isLoad disables the menu group while a worker runs; menuVisible hides the menu while either
	 * comment form is open.
	 */
	private boolean isLoad = false, menuVisible = true;
	private ProgressBar progress;
	private TextView countComments;
	private Button cancel_btn_reg, cancel_btn, sendComment, sendComment_reg, button_add;
	private Context context;
	private EditText login, pwd, reg_text, name, text;
	private Handler handler;
	private LinearLayout registeredDialog, unregisteredDialog;
	public static final String TYPE = "type";
	private String error_msg;
	private AWView mBanner;
	
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	private final int CHOISE_DIALOG = 0, WARNING = 1, ADMIT = 2, ERROR = 3;
	/**
	 * Shown when a post gets no usable reply, and also put in place of some server error texts by
	 * the handler.
	 */
	private static final String NO_ANSWER = "Нет ответа от сервера. Попробуйте чуть позже";
	PasscodeGenerator generator = PasscodeGenerator.getInstance();
	/**
	 * Device identifier sent as udid with the login request and with every comment post.
	 */
	String udid = DataBaseHandler.getInstance(context).getUUID();
	
	public CommentsViewer() {
		super();
		// The handler understands three codes: 1 carries the comment list, 2 means the post was
		// accepted and 4 carries an error text. The worker also sends 3 when a load fails; it
		// matches no case, so only stopLoad runs and the list keeps its old content.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case 1:
					ArrayList<CommentsBean> list = (ArrayList<CommentsBean>)msg.obj;
					// The header count shows the list size in brackets, for example "(12)" for
					// twelve comments.
					countComments.setText("(" + list.size() + ")");
					adapter.setObjects(list);
					adapter.notifyDataSetChanged();
					break;
				case 2: // Admit
					showDialog(ADMIT);
					break;
				case 4: // ошибка, пришедшая от сервера
					error_msg = msg.obj.toString();
					// Two server texts about a wrong code are replaced with friendlier wording
					// before the error dialog is shown.
					if (error_msg.equals("Неправильный код.")) {
						error_msg = NO_ANSWER;
					}
					if (error_msg.equals("Неправильный логин, пароль или код.")) {
						error_msg = "Неправильный логин, пароль или нет ответа от сервера";
					}
					showDialog(ERROR);
					break;
				}
				// Runs for every code, so each worker reply re-enables the buttons and shows the
				// list again.
				stopLoad();
			}
		};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.comments_viewer);
		
		mBanner = (AWView) findViewById(R.id.commentsBanner);
		
		context = this;
		
		// getExtras must not be null. A missing "id" extra reads as 0, and the activity then
		// closes at once.
		id = getIntent().getExtras().getInt("id");
		type = getIntent().getExtras().getInt(TYPE, type);
		if (id != 0) {
			initControl();
			startLoad(LoadComments.LOAD_LIST);
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
        mBanner.request('4');
    	super.onResume();
	}
	
	
	/**
	 * Looks up all views and puts the add-comment header on the list. Both forms share one
	 * ButtonListener, which tells the buttons apart by view id.
	 */
	private void initControl() {
		adapter = new CommentsViewerAdapter(context);
		
		listView = (ListView)findViewById(R.id.comments_viewer_list_view);
		progress = (ProgressBar)findViewById(R.id.comments_viewer_progress);
		countComments = (TextView)findViewById(R.id.comments_viewer_count);
		registeredDialog = (LinearLayout)findViewById(R.id.comments_viewer_registered_dialog);
		unregisteredDialog = (LinearLayout)findViewById(R.id.comments_viewer_unregistered_dialog);
		login = (EditText) findViewById(R.id.comments_viewer_login);
		pwd = (EditText) findViewById(R.id.comments_viewer_pwd);
		reg_text = (EditText) findViewById(R.id.comments_reg_text);
		name = (EditText) findViewById(R.id.comments_viewer_name);
		text = (EditText) findViewById(R.id.comments_text);
		sendComment = (Button) findViewById(R.id.comments_viewer_btn_yes);
		sendComment_reg = (Button) findViewById(R.id.comments_viewer_reg_btn_yes);
		cancel_btn_reg = (Button) findViewById(R.id.comments_viewer_reg_btn_no);
		cancel_btn = (Button) findViewById(R.id.comments_viewer_btn_no);
		ButtonListener btn_listener = new ButtonListener();
		sendComment.setOnClickListener(btn_listener);
		sendComment_reg.setOnClickListener(btn_listener);
		cancel_btn.setOnClickListener(btn_listener);
		cancel_btn_reg.setOnClickListener(btn_listener);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View add_comment = inflater.inflate(R.layout.comments_viewer_add, null);
		button_add = (Button) add_comment.findViewById(R.id.comments_viewer_add_button);
		// Connectivity is checked only here, so the add button stays hidden for this activity's
		// lifetime if it started offline.
		if (!NetworkManager.isConnected(context)) {
			add_comment.setVisibility(View.GONE);
		}
		
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(add_comment);
		button_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(CHOISE_DIALOG);
				// The add button stays disabled until stopLoad runs or a form's cancel button
				// re-enables it, so the choice dialog cannot be opened twice.
				button_add.setEnabled(false);
			}
		});
		
		listView.setAdapter(adapter);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case CHOISE_DIALOG:
				AlertDialog.Builder builder_choice = new AlertDialog.Builder(context);
				// "Yes" opens the login form and "No" opens the guest form. Both hide the options
				// menu until the form closes.
				builder_choice.setMessage("Вы хотите авторизоваться?")
					.setCancelable(false)
					.setPositiveButton("Да", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							registeredDialog.setVisibility(View.VISIBLE);
							menuVisible = false;
						}
					}).setNegativeButton("Нет", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							unregisteredDialog.setVisibility(View.VISIBLE);
							menuVisible = false;
						}
					});
				return builder_choice.create();
			case ERROR:
				AlertDialog.Builder builder_err = new AlertDialog.Builder(context);
				builder_err.setMessage(error_msg)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				return builder_err.create();
				case WARNING:
					AlertDialog.Builder builder_war = new AlertDialog.Builder(context);
					builder_war.setMessage("Заполнены не все поля")
					.setCancelable(true)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					return builder_war.create();
				case ADMIT:
					AlertDialog.Builder builder_adm = new AlertDialog.Builder(context);
					builder_adm.setMessage("Комментарий отправлен")
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// After a post is confirmed, both forms are hidden and the menu comes
							// back.
							dialog.dismiss();
							registeredDialog.setVisibility(View.INVISIBLE);
							unregisteredDialog.setVisibility(View.INVISIBLE);
							menuVisible = true;
						}
					});
					return builder_adm.create();
			}
		return null;
	}
	
	/**
	 * Only the first load goes through here. It hides the list behind the progress bar until the
	 * handler's stopLoad shows it again.
	 */
	private void startLoad(int mode) {
		isLoad = true;
		listView.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		LoadComments load = new LoadComments(mode, id, context);
		load.start();
	}
	
	/**
	 * Called on every handler message, whichever worker sent it.
	 */
	private void stopLoad() {
		isLoad = false;
		listView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.INVISIBLE);
		sendComment.setEnabled(true);
		sendComment_reg.setEnabled(true);
		button_add.setEnabled(true);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.comments_viewer_menu, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The first menu item is treated as the refresh item.
		MenuItem refreshItem = menu.getItem(0);
		
		// Blocks menu actions while a worker runs, so a second refresh cannot start alongside it.
		if (isLoad) {
			menu.setGroupEnabled(0, false);
		} else {
			menu.setGroupEnabled(0, true);
		}
		
		// This runs after the group setting, so the connection alone decides the first item's
		// enabled state, even during a load.
		if (NetworkManager.isConnected(context)) {
			refreshItem.setEnabled(true);
		} else {
			refreshItem.setEnabled(false);
		}
		
		if (menuVisible) {
			menu.setGroupVisible(0, true);
		} else {
			menu.setGroupVisible(0, false);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.comments_viewer_menu_refresh:
			// Refresh does not go through startLoad, so the list stays visible and no progress bar
			// shows. The new list arrives as handler code 1.
			isLoad = true;
			LoadComments load = new LoadComments(LoadComments.REFRESH_LIST, id, context);
    		load.start();
			break;
		}
		return false;
	}
	
	/**
	 * Checks that the open form's fields are filled before starting a send worker, and closes a
	 * form on cancel. Each check that fails shows WARNING and moves focus to the first empty
	 * field.
	 */
	private class ButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.comments_viewer_btn_yes:
					// Only an empty string fails the check; text made only of spaces counts as
					// filled.
					if (name.getText().toString().equals("")) {
						showDialog(WARNING);
						name.requestFocus();
						break;
					} else if (text.getText().toString().equals("")) {
						showDialog(WARNING);
						text.requestFocus();
						break;
					} else {
						// The send button stays disabled until the handler's stopLoad runs, which
						// prevents a double post.
						sendComment.setEnabled(false);
						isLoad = true;
						LoadComments load = new LoadComments(LoadComments.SEND_COMMENT, id, context);
						load.start();
					}
					break;
				case R.id.comments_viewer_btn_no:
					unregisteredDialog.setVisibility(View.INVISIBLE);
					menuVisible = true;
					button_add.setEnabled(true);
					break;
				case R.id.comments_viewer_reg_btn_yes:
					if (login.getText().toString().equals("")) {
						showDialog(WARNING);
						login.requestFocus();
						break;
					} else if (pwd.getText().toString().equals("")) {
						showDialog(WARNING);
						pwd.requestFocus();
						break;
					} else if (reg_text.getText().toString().equals("")) {
						showDialog(WARNING);
						reg_text.requestFocus();	
						break;
					} else {
						sendComment_reg.setEnabled(false);
						isLoad = true;
						LoadComments load = new LoadComments(LoadComments.SEND_REG_COMMENT, id, context);
						load.start();
					}
					break;
				case R.id.comments_viewer_reg_btn_no:
					registeredDialog.setVisibility(View.INVISIBLE);
					menuVisible = true;
					button_add.setEnabled(true);
					break;
			}
		}
	}
	
	/**
	 * One worker thread per request: the mode picked in the constructor decides whether it loads,
	 * refreshes or posts. Each instance runs once and reports only through handler messages.
	 */
	private class LoadComments extends Thread {
		public static final int LOAD_LIST = 0, REFRESH_LIST = 1, SEND_REG_COMMENT = 2, SEND_COMMENT = 3;
		private int currentmode = 0;
		private Context context;
		private int id;
		private CacheManager cm;
		CommentFromServerBean data_from_server;
		
		public LoadComments(int mode, int id, Context context) {
			
			this.setName("LoadComments");
			// Priority 3 is below Thread.NORM_PRIORITY, which is 5, so the work yields to the UI
			// thread.
			this.setPriority(3);
			
			currentmode = mode;
			this.context = context;
			this.id = id;
			cm = CacheManager.getInstance(context);
		}
		
		@Override
		public void run() {
			ArrayList<CommentsBean> list;
			switch (currentmode) {
				case LOAD_LIST:     		
					list = loadComments();
					// The load methods interrupt their own thread on failure after sending code 3.
					// This check then keeps them from also sending code 1 with a null or empty
					// list.
					if (!isInterrupted()) {
						handler.sendMessage(handler.obtainMessage(1, list));
					}
					break;
				case REFRESH_LIST:
					list = refreshComments();
					if (!isInterrupted()) {
						handler.sendMessage(handler.obtainMessage(1, list));
					}
					break;
				case SEND_REG_COMMENT:
					sendRegComment();
					break;
				case SEND_COMMENT:
					sendComment();
					break;
			}
		}
		
		/**
		 * Always goes to the network. A non-empty result replaces the cached list for this id
		 * through updateComments and is also stored in the database.
		 */
		private ArrayList<CommentsBean> refreshComments() {
			ArrayList<CommentsBean> list = null;
			if (NetworkManager.isConnected(context)) {
				String url = "http://www.journal.example/iphone/show/comments-list/source-type/1/source-id/" + id;
				CommentsParser parser = new CommentsParser(url);
				list = parser.parse();
				// A null or empty parse counts as failure, so an item with no comments ends in
				// code 3, not an empty list.
				if (list != null && list.size() > 0) {
					cm.updateComments(id, list);
					cm.insertCommentsInDb(list);
				} else {
					interrupt();
					handler.sendEmptyMessage(3);
				}
			} else {
				interrupt();
				handler.sendEmptyMessage(3);
			}
			return list;
		}
		
		/**
		 * Uses the cached list first. Only when the cache throws NoDataException does it download,
		 * then insert the list into the cache and the database.
		 */
		private ArrayList<CommentsBean> loadComments() {
			ArrayList<CommentsBean> list = null;
			try {
				list = cm.getComments(id);
			} catch (NoDataException e) {
				if (NetworkManager.isConnected(context)) {
					String url = "http://www.journal.example/iphone/show/comments-list/source-type/1/source-id/" + id;
					CommentsParser parser = new CommentsParser(url);
					list = parser.parse();
					if (list != null && list.size() > 0) {
						cm.insertComments(id, list);
						cm.insertCommentsInDb(list);
					} else {
						interrupt();
						handler.sendEmptyMessage(3);
					}
				} else {
					interrupt();
					handler.sendEmptyMessage(3);
				}
			}
			return list;
		}
		
		/**
		 * Posts the login, password, a fresh passcode and the udid as a form-encoded body over
		 * HTTPS. It returns the parsed server reply, which holds either the user id or an error
		 * text.
		 */
		private CommentFromServerBean identification(String login, String pass) {
			String passcode = generator.getPasscode();
			try {
				String data = URLEncoder.encode("login", "UTF-8") + "=" + URLEncoder.encode(login, "UTF-8");
				data += "&" + URLEncoder.encode("pass", "UTF-8") + "=" + URLEncoder.encode(pass, "UTF-8");
				data += "&" + URLEncoder.encode("passcode", "UTF-8") + "=" + URLEncoder.encode(passcode, "UTF-8");
				data += "&" + URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(udid, "UTF-8");
	
				// Send data
				URL url = new URL("https://www.journal.example/iphone/do/auth");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
				
				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				// Each reply line is parsed on its own, and the last parsed line wins.
				while ((line = rd.readLine()) != null) {
					CommentFromServerParser cfp = new CommentFromServerParser(line);
					data_from_server = cfp.parse();
				}
				wr.close();
				rd.close();
			}
			catch (Exception e) {
				// Any failure is only logged. The method then returns whatever was parsed before
				// it, which is null if no line was read.
				Log.d("ERROR MESSAGE", "bla-bla-bla error");
			}
			return data_from_server;
		}
		
		/**
		 * Posts a comment as a logged-in user in two requests: identification first, then the
		 * comment form. A null identification reply becomes NO_ANSWER, and a server error text is
		 * passed on as code 4.
		 */
		private void sendRegComment() {
			CommentFromServerBean user_data = identification(login.getText().toString(), pwd.getText().toString());
			if (user_data == null) {
				handler.sendMessage(handler.obtainMessage(4, NO_ANSWER));
			} else if (user_data.getError() == null) {
				String passcode = generator.getPasscode();
				try {
					String data = URLEncoder.encode("source_id", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(id), "UTF-8");
					data += "&" + URLEncoder.encode("source_type", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(type), "UTF-8");
					data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(user_data.getId()), "UTF-8");
					// Logged-in posts send the user id and an empty nickname; guest posts do the
					// reverse.
					data += "&" + URLEncoder.encode("user_nick", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
					data += "&" + URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(udid, "UTF-8");
					data += "&" + URLEncoder.encode("comment", "UTF-8") + "=" + URLEncoder.encode(reg_text.getText().toString(), "UTF-8");
					data += "&" + URLEncoder.encode("passcode", "UTF-8") + "=" + URLEncoder.encode(passcode, "UTF-8");
		
					// Send data
					URL url = new URL("http://www.journal.example/iphone/add/comments");
					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);
					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
					wr.write(data);
					wr.flush();
		
					// Get the response
					BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					// Each reply line posts its own message, so a reply with several lines raises
					// several dialogs. An empty reply posts nothing, so stopLoad does not run.
					while ((line = rd.readLine()) != null) {
						CommentFromServerParser cfp = new CommentFromServerParser(line);
						CommentFromServerBean cfb = cfp.parse();
						if (cfb.getError() != null) {
								handler.sendMessage(handler.obtainMessage(4, cfb.getError()));
							} else {
								handler.sendEmptyMessage(2);
							}
					}
					wr.close();
					rd.close();
				}
				catch (Exception e) {
					Log.d("REGISTERED", "не удалось отправить комментарий");
					handler.sendMessage(handler.obtainMessage(4, NO_ANSWER));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(4, user_data.getError()));
			}
		}
		
		/**
		 * Posts a guest comment with an empty user_id and the nickname typed in the guest form.
		 * The reply is handled line by line, the same way as for logged-in posts.
		 */
		private void sendComment() {
			String passcode = generator.getPasscode();
			try {
				String data = URLEncoder.encode("source_id", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(id), "UTF-8");
				data += "&" + URLEncoder.encode("source_type", "UTF-8") + "=" + URLEncoder.encode(Integer.toString(type), "UTF-8");
				data += "&" + URLEncoder.encode("user_id", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
				data += "&" + URLEncoder.encode("user_nick", "UTF-8") + "=" + URLEncoder.encode(name.getText().toString(), "UTF-8");
				data += "&" + URLEncoder.encode("udid", "UTF-8") + "=" + URLEncoder.encode(udid, "UTF-8");
				data += "&" + URLEncoder.encode("comment", "UTF-8") + "=" + URLEncoder.encode(text.getText().toString(), "UTF-8");
				data += "&" + URLEncoder.encode("passcode", "UTF-8") + "=" + URLEncoder.encode(passcode, "UTF-8");
	
				// Send data
				URL url = new URL("http://www.journal.example/iphone/add/comments");
				URLConnection conn = url.openConnection();
				conn.setDoOutput(true);
				OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
				wr.write(data);
				wr.flush();
	
				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = rd.readLine()) != null) {
					CommentFromServerParser cfp = new CommentFromServerParser(line);
					CommentFromServerBean cfb = cfp.parse();
					if (cfb.getError() != null) {
						handler.sendMessage(handler.obtainMessage(4, cfb.getError()));
					} else {
						handler.sendEmptyMessage(2);
					}
				}
				wr.close();
				rd.close();
			}
			catch (Exception e) {
				Log.d("UNREGISTERED", "не удалось отправить комментарий");
				// Any network or parsing failure, including a reply line that parses to null, ends
				// as code 4 with NO_ANSWER.
				handler.sendMessage(handler.obtainMessage(4, NO_ANSWER));
			}
		}
	}
}
