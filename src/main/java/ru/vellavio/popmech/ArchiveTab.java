/*
 * Lists magazine issues for one archive year at a time, between a fixed lower bound and a latest
 * year that depends on the current month. The year changes through the neighbour-year buttons, or
 * through a fading picker that edits bufferCurrentYear until the change is applied to currentYear.
 * Every load runs on a LoadNumbers thread, which reads CacheManager or fetches from the network
 * and reports back only through handler messages 1 to 4. handleMessage updates the adapter or the
 * error image and then calls stopLoad. isLoad and isShowDialog carry that state to the options
 * menu and the back key.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Calendar;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.CacheManager;
import ru.vellavio.popmech.adapters.ArchiveTabAdapter;
import ru.vellavio.popmech.beans.NumberBean;
import ru.vellavio.popmech.parsers.ArchiveNumbersParser;
import ru.vellavio.popmech.utils.NetworkManager;
import ru.vellavio.popmech.utils.NoDataException;

public class ArchiveTab extends Activity {

    private final int minYear = 2002;
    /**
     * Set during field initialisation, so initMaxYear runs before the constructor body and
     * currentYear can start from it.
     */
    private final int maxYear = initMaxYear();
    private int currentYear;
    private int bufferCurrentYear;
    private ListView listView;
    private Button prevYearButton;
    private Button nextYearButton;
    private Button currentYearButton;
    private ProgressBar progress;
    private ImageView errorImage;
    private Context context;
    private ArchiveTabAdapter adapter;
    private LoadNumbers load;
    private Handler handler;
    private LinearLayout dialogLayout;
    private TextSwitcher yearView;
    private ImageButton prevYearPicker;
    private ImageButton nextYearPicker;
    private Button apply;
    private Button cancel;
    private Animation show, hide;
    private boolean isShowDialog;
    /**
     * True from startLoad until any handler message calls stopLoad; the refresh menu item stays
     * disabled meanwhile.
     */
    private boolean isLoad;
    private boolean D;
    /**
     * Written inside initMaxYear while maxYear is being initialised; it has no initializer of its
     * own, so that value is not overwritten afterwards.
     */
    private boolean mFlagDeleteFirstNumberInList;
    private AWView mBanner;

    // In January the previous year is still the latest archive year
    private int initMaxYear() {
        // Calendar.MONTH counts from zero, so month == 0 is January; for example, in January of
        // year Y, maxYear becomes Y-1 and the flag is cleared.
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int currentMaxYear = Calendar.getInstance().get(Calendar.YEAR);
        mFlagDeleteFirstNumberInList = true;
        if (month == 0) {
            currentMaxYear--;
            mFlagDeleteFirstNumberInList = false;
        }

        return currentMaxYear;
    }


    public ArchiveTab() {
        currentYear = maxYear;
        bufferCurrentYear = currentYear;
        isShowDialog = false;
        isLoad = false;
        D = false;
        // Created in the constructor, so it is bound to the main thread's looper; LoadNumbers
        // posts from its background thread and handleMessage can then touch views safely.
        handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                // arg1 is the year a message was loaded for; one for a year no longer shown is
                // dropped.
                if (msg.arg1 != currentYear) {
                    return;
                }
                switch (msg.what) {
                    // Message 1 carries the loaded list in obj and replaces the adapter's data.
                    case 1:
                        ArrayList<NumberBean> objects = (ArrayList<NumberBean>) msg.obj;
                        adapter.setObjects(objects);
                        adapter.notifyDataSetChanged();
                        break;
                    // Sent when a refresh fetch returns null; the existing list is kept and only
                    // the progress bar is hidden.
                    case 2:
                        progress.setVisibility(ProgressBar.INVISIBLE);
                        break;
                    // 3 means the cache had nothing and the network returned no items; 4 means the
                    // cache had nothing and there was no connection. Both clear the list and show
                    // the error image.
                    case 3:
                        adapter.clearData();
                        adapter.notifyDataSetChanged();
                        errorImage.setVisibility(ImageView.VISIBLE);
                        break;
                    case 4:
                        adapter.clearData();
                        adapter.notifyDataSetChanged();
                        errorImage.setVisibility(ImageView.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Every message, whatever its code, ends the load state and makes the list visible
                // again.
                stopLoad();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt only suppresses a result if it lands before the isInterrupted check in
        // loadNumbersList.
        if (load != null && load.isAlive()) {
            load.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBanner.request('2');
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.archive_tab);

        context = this;
        // Views and the adapter must exist before startLoad, which touches listView, progress and
        // errorImage.
        initControl();
        startLoad(LoadNumbers.LOAD_NUMBERS);
    }

    private void initControl() {
        listView = (ListView) findViewById(R.id.archive_tab_list_view);
        prevYearButton = (Button) findViewById(R.id.archive_tab_prev_year);
        nextYearButton = (Button) findViewById(R.id.archive_tab_next_year);
        currentYearButton = (Button) findViewById(R.id.archive_tab_current_year);
        progress = (ProgressBar) findViewById(R.id.archive_tab_progress);
        errorImage = (ImageView) findViewById(R.id.archive_tab_error_image);
        dialogLayout = (LinearLayout) findViewById(R.id.archive_tab_year_picker);
        prevYearPicker = (ImageButton) findViewById(R.id.archive_tab_year_picker_prev);
        nextYearPicker = (ImageButton) findViewById(R.id.archive_tab_year_picker_next);
        apply = (Button) findViewById(R.id.archive_tab_year_picker_apply);
        cancel = (Button) findViewById(R.id.archive_tab_year_picker_cancel);
        yearView = (TextSwitcher) findViewById(R.id.archive_tab_year_picker_current);
        mBanner = (AWView) findViewById(R.id.archiveBanner);

        ButtonListener listener = new ButtonListener();
        PickerListener pickerlistener = new PickerListener();
        prevYearButton.setOnClickListener(listener);
        nextYearButton.setOnClickListener(listener);
        currentYearButton.setOnClickListener(listener);
        apply.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        prevYearPicker.setOnClickListener(pickerlistener);
        nextYearPicker.setOnClickListener(pickerlistener);
        dialogLayout.setOnClickListener(pickerlistener);

        // A TextSwitcher needs this factory to build its TextViews before setText can be called on
        // it.
        yearView.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(context);
                t.setGravity(Gravity.CENTER);
                t.setTextSize(22f);
                t.setTextColor(Color.BLACK);
                return t;
            }
        });
        adapter = new ArchiveTabAdapter(context);
        listView.setAdapter(adapter);
        // Sets the year labels and hides the out-of-range neighbour button before the first load.
        changeButton();

        createAnimation();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The bean is marked not bought and passed to NumberListActivity.setMagId before
                // the intent is started; the intent itself carries no extras.
                NumberBean bean = adapter.getItem(position);
                bean.setBuyied(false);
                NumberListActivity.setMagId(bean);
                Intent intent = new Intent().setClass(context, NumberListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Both fades last half a second, and visibility changes only when an animation ends: the
     * picker becomes VISIBLE after fading in and INVISIBLE after fading out.
     */
    private void createAnimation() {
        show = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        show.setDuration(500L);
        show.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogLayout.setVisibility(LinearLayout.VISIBLE);
            }
        });

        hide = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        hide.setDuration(500L);
        hide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dialogLayout.setVisibility(LinearLayout.INVISIBLE);
            }
        });
    }

    private void showDialogPicker() {
        // The flag changes at once, before the animation finishes, so the back key and the menu
        // checks see the new state immediately.
        isShowDialog = true;
        dialogLayout.startAnimation(show);
    }

    private void hideDialogPicker() {
        isShowDialog = false;
        dialogLayout.startAnimation(hide);
    }

    /**
     * A full load hides the list until a result arrives, while a refresh keeps the current list
     * visible under the progress bar. Each call interrupts the previous thread and makes a new one
     * for currentYear as it stands at that moment; load keeps only the latest thread.
     */
    private void startLoad(int mode) {
        if (mode == LoadNumbers.LOAD_NUMBERS) {
            listView.setVisibility(ListView.INVISIBLE);
        }
        isLoad = true;
        progress.setVisibility(ProgressBar.VISIBLE);
        errorImage.setVisibility(ImageView.INVISIBLE);
        if (load != null) {
            load.interrupt();
        }
        load = new LoadNumbers(context, mode, currentYear);
        load.start();
    }

    private void stopLoad() {
        isLoad = false;
        listView.setVisibility(ListView.VISIBLE);
        progress.setVisibility(ProgressBar.INVISIBLE);
    }

    /**
     * The prev button points to the newer year and the next button to the older one. For example,
     * at currentYear = minYear + 1 the labels read minYear + 2 and minYear and both buttons are
     * visible; at maxYear the prev button is hidden.
     */
    private void changeButton() {
        prevYearButton.setVisibility(Button.VISIBLE);
        nextYearButton.setVisibility(Button.VISIBLE);
        if (currentYear == maxYear) {
            prevYearButton.setVisibility(Button.INVISIBLE);
        } else if (currentYear == minYear) {
            nextYearButton.setVisibility(Button.INVISIBLE);
        }
        prevYearButton.setText(String.valueOf(currentYear + 1));
        nextYearButton.setText(String.valueOf(currentYear - 1));
        currentYearButton.setText("Архив: " + currentYear + " год");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.arhive_tab_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the refresh entry is the first item in arhive_tab_menu; it is enabled only while
        // connected and while no load is running.
        MenuItem refreshItem = menu.getItem(0);
        if (NetworkManager.isConnected(context)) {
            if (isLoad) {
                refreshItem.setEnabled(false);
            } else {
                refreshItem.setEnabled(true);
            }
        } else {
            refreshItem.setEnabled(false);
        }

        // Returning false while the picker is shown keeps the menu from being displayed.
        return !isShowDialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.archive_tab_menu_refresh:
                if (NetworkManager.isConnected(context)) {
                    // A refresh reloads currentYear straight from the network, skipping the cache
                    // read that a full load does first.
                    startLoad(LoadNumbers.REFRESH_CURRENT_NUMBERS);
                }
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back while the picker is open closes it and consumes the key; any other key, or back
        // with the picker closed, goes to the default handling.
        if (isShowDialog && keyCode == KeyEvent.KEYCODE_BACK) {
            hideDialogPicker();
            handled = true;
        }

        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private class ButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Scrolls to the top and steps to the newer year; changeButton hides this button
                // at maxYear, so it cannot be tapped past that year.
                case R.id.archive_tab_prev_year:
                    listView.setSelectionAfterHeaderView();
                    currentYear++;
                    changeButton();

                    startLoad(LoadNumbers.LOAD_NUMBERS);
                    break;

                case R.id.archive_tab_current_year:
                    if (!isShowDialog) {
                        bufferCurrentYear = currentYear;
                        yearView.setText(String.valueOf(currentYear));
                        showDialogPicker();
                    } else {
                        hideDialogPicker();
                    }
                    break;

                case R.id.archive_tab_next_year:
                    listView.setSelectionAfterHeaderView();
                    currentYear--;
                    changeButton();

                    startLoad(LoadNumbers.LOAD_NUMBERS);
                    break;

                // Discards the picker's edit by resetting the buffer to the year being shown.
                case R.id.archive_tab_year_picker_cancel:
                    bufferCurrentYear = currentYear;
                    hideDialogPicker();
                    break;

                // Commits the picked year, refreshes the labels, closes the picker and loads that
                // year.
                case R.id.archive_tab_year_picker_apply:
                    currentYear = bufferCurrentYear;
                    changeButton();
                    hideDialogPicker();
                    startLoad(LoadNumbers.LOAD_NUMBERS);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Background worker for one year's issue list: run dispatches on the mode given to the
     * constructor and posts its results to the activity's handler. Priority 3 is below
     * Thread.NORM_PRIORITY, which is 5.
     */
    private class LoadNumbers extends Thread {

        public static final int LOAD_NUMBERS = 0;
        public static final int REFRESH_CURRENT_NUMBERS = 1;
        private int currentMode = LOAD_NUMBERS;
        private Context context;
        private CacheManager cm = null;
        private int loadYear;

        public LoadNumbers(Context context, int mode, int year) {
            setName("LoadNumbersByYear");
            setPriority(3);
            this.context = context;
            this.currentMode = mode;
            this.loadYear = year;
            this.cm = CacheManager.getInstance(context);
        }

        /**
         * Builds the archive-list URL from loadYear and returns whatever
         * ArchiveNumbersParser.parse yields; callers allow for a null result.
         */
        private ArrayList<NumberBean> loadNumbers() {
            String loadUrl = "http://www.magazine.example/iphone/show/archive-list/year/"
                    + loadYear;
            ArchiveNumbersParser parser = new ArchiveNumbersParser(loadUrl);
            return parser.parse();
        }

        /**
         * Cache first: only a NoDataException from cm.getNumbers leads to the network.
         */
        private void loadNumbersList() {
            ArrayList<NumberBean> objects = null;
            try {
                objects = cm.getNumbers(loadYear);
            } catch (NoDataException e) {
                if (NetworkManager.isConnected(context)) {
                    objects = loadNumbers();
                    if (objects != null && objects.size() > 0) {
                        // A non-empty fetch is stored in both the cache and the database, so the
                        // next load of this year is served by getNumbers.
                        cm.insertNumbers(loadYear, objects);
                        cm.insertNumbersInDb(objects);
                    } else {
                        // The thread interrupts itself so the isInterrupted check below skips
                        // message 1 once an error message has been sent.
                        interrupt();
                        handler.sendMessage(handler.obtainMessage(3, loadYear, 0));
                    }
                } else {
                    interrupt();
                    handler.sendMessage(handler.obtainMessage(4, loadYear, 0));
                }
            }
            if (!isInterrupted()) {
                // Only a load for the latest archive year outside January goes through
                // cm.validateList before it is posted.
                if (loadYear == maxYear) {
                    if (mFlagDeleteFirstNumberInList) {
                        cm.validateList(objects);
                    }
                }
                handler.sendMessage(handler.obtainMessage(1, loadYear, 0, objects));
            }
        }

        /**
         * Always fetches from the network and overwrites the cached year with updateNumbers; a
         * null result sends message 2, so the old list stays and only the progress bar is hidden.
         */
        private void refreshNumbersList() {
            try {
                ArrayList<NumberBean> objects = loadNumbers();
                if (objects != null) {
                    cm.updateNumbers(loadYear, objects);
                    if (loadYear == maxYear) {
                        if (mFlagDeleteFirstNumberInList) {
                            cm.validateList(objects);
                        }
                    }
                    handler.sendMessage(handler.obtainMessage(1, loadYear, 0, objects));
                } else {
                    handler.sendMessage(handler.obtainMessage(2, loadYear, 0));
                }
            } catch (NullPointerException e) {
                if (D) {
                    Log.e("ArchiveTab:refreshList", e.getMessage());
                }
            }

        }

        @Override
        public void run() {
            switch (currentMode) {
                case LOAD_NUMBERS:
                    loadNumbersList();
                    break;
                case REFRESH_CURRENT_NUMBERS:
                    refreshNumbersList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Edits only bufferCurrentYear, kept between minYear and maxYear; for example, prev at maxYear
     * leaves it unchanged. Tapping the overlay itself closes the picker without committing.
     */
    private class PickerListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.archive_tab_year_picker:
                    hideDialogPicker();
                    break;

                case R.id.archive_tab_year_picker_prev:
                    if (bufferCurrentYear < maxYear) {
                        bufferCurrentYear++;
                    }
                    break;

                case R.id.archive_tab_year_picker_next:
                    if (bufferCurrentYear > minYear) {
                        bufferCurrentYear--;
                    }
                    break;
                default:
                    break;
            }
            // Runs after every case, including the overlay tap, so the switcher always shows the
            // buffered year.
            yearView.setText(String.valueOf(bufferCurrentYear));
        }
    }
}
