/*
 * Fetches a banner for a place on a background thread and shows it as HTML in a WebView, either
 * inside this view or, for fullscreen banners, as a separate window. request starts
 * BannerRequestThread, which asks AWCore for the banner and posts it to onRequestComplete, so
 * bannerShow runs on the handler's thread. When the page has loaded, TypicalBannersClient reports
 * SHOWN, calls the start listener and arms the auto-hide and close-button timers; bannerHide
 * undoes all of this. A touch opens the banner's menu or an advanced window, whose "adwired:"
 * links become actions reported to AWCore.
 */
package ru.vellavio.adwired;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Timer;

import ru.vellavio.adwired.events.OnNoBannerListener;
import ru.vellavio.adwired.events.OnStartListener;
import ru.vellavio.adwired.events.OnStopListener;
import ru.vellavio.adwired.menu.BaseMenuElement;
import ru.vellavio.adwired.menu.CallBackMenuElement;
import ru.vellavio.adwired.menu.OpenLinkMenuElement;
import ru.vellavio.adwired.menu.PhoneCallMenuElement;
import ru.vellavio.adwired.menu.SendEmailMenuElement;
import ru.vellavio.adwired.menu.ShowOnMapMenuElement;

public class AWView extends FrameLayout {

    private final static String TAG = "AWView:";
    /**
     * Reference to this view, used from inner classes and callbacks in place of AWView.this.
     */
    private AWView m_This;
    private RelativeLayout m_BannerLayout;
    private WebView m_BannerView;
    private WebView m_WebViewAdvanded;
    /**
     * Place id of the last started request; it is sent with every action reported to AWCore.
     */
    private char m_PlaceId;
    /**
     * Banner last accepted by bannerShow; bannerHide does not clear it, so later callbacks still
     * see the previous banner.
     */
    private AWBanner m_Banner;
    /**
     * Both timers are created in TypicalBannersClient.onPageFinished and are cancelled and set to
     * null in bannerHide.
     */
    private Timer m_AutohideTimer;
    private Timer m_CloseButtonTimer;
    private ImageView m_CloseButton;
    private ProgressBar m_AdvancedProgress;

    /**
     * Window root of the advanced view, holding the advanced WebView and its progress bar;
     * advancedBannerHide removes it from the WindowManager.
     */
    private FrameLayout m_AdvandedLayout;
    private WindowManager m_WindowManager = null;
    /**
     * Window parameters shared by the fullscreen banner and the advanced window: full size, bottom
     * gravity and a transparent pixel format.
     */
    private WindowManager.LayoutParams m_StartupLayoutParams;

    private OnStartListener m_OnStartListener;
    private OnStopListener m_OnStopListener;
    private OnNoBannerListener m_OnNoBannerListener;

    private AWCore m_Core;
    /**
     * This first instance is never started, so isAlive is false and the first request replaces it
     * with a real thread.
     */
    private BannerRequestThread m_RequestThread = new BannerRequestThread('0');

    public AWView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AWView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AWView(Context context) {
        super(context);
        init(context);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A rotation shows up here as a layout with changed bounds, so the banner is told the new
        // orientation only when the bounds actually change.
        if (changed) {
            changeOrientation();
        }
    }

    /**
     * Maps the screen orientation to a name and calls the page function AWImageChange in both
     * WebViews. For example, LANDSCAPE gives the URL javascript:AWImageChange("AWLandscape"). Any
     * orientation other than the four listed returns before anything is sent.
     */
    private void changeOrientation() {
        String result;

        ORIENTATION_TYPE orientation = Utilites.getScreenOrientation(getContext());
        switch (orientation){
            case LANDSCAPE:
            case REVERSE_LANDSCAPE:
                result = "AWLandscape";
                break;
            case REVERSE_PORTRAIT:
            case PORTRAIT:
                result = "AWPortrait";
                break;
            default:
                return;
        }

        String script = "javascript:AWImageChange(\"" + result + "\")";

        if (m_BannerView != null) {
            m_BannerView.loadUrl(script);
        }

        if (m_WebViewAdvanded != null) {
            m_WebViewAdvanded.loadUrl(script);
        }

        if (m_BannerLayout != null
                && m_Banner != null
                && m_BannerView != null) {

            // If no entry matches the current orientation, the layout keeps whatever visibility it
            // already had.
            for(AWOrientation o : m_Banner.m_alOrientations){
                if (o.type == orientation){
                    // The banner layout is shown only when the matching orientation entry is
                    // marked as origin. Only the first entry whose type matches is used.
                    m_BannerLayout.setVisibility(o.isOrigin ? VISIBLE : INVISIBLE);
                    m_BannerLayout.invalidate();
                    m_This.invalidate();
                    return;
                }
            }

        }
    }

    /**
     * Called from every constructor, so the shared AWCore, the WindowManager and the window
     * parameters are ready before request is called.
     */
    private void init(Context context) {
        m_Core = AWCore.getInstance(context);
        m_This = this;
        m_WindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // FLAG_FORCE_NOT_FULLSCREEN keeps the status bar visible over windows added with these
        // parameters.
        m_StartupLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                PixelFormat.TRANSPARENT);

        m_StartupLayoutParams.gravity = Gravity.BOTTOM;

    }

    public void setOnStartListener(OnStartListener listener) {
        m_OnStartListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        m_OnStopListener = listener;
    }

    public void setOnNoBannerListener(OnNoBannerListener listener) {
        m_OnNoBannerListener = listener;
    }

    /**
     * A call made while the previous request thread is still running is not queued. It is reported
     * to the no-banner listener instead. Otherwise the place id is stored, the current banner is
     * hidden, and a new thread is started for the new place.
     */
    public void request(char placeID) {

        if (m_RequestThread == null) {
            m_RequestThread = new BannerRequestThread(placeID);
        }

        if (m_RequestThread.isAlive()) {
            if (m_OnNoBannerListener != null) {
                m_OnNoBannerListener.onNoBanner();
            }
        } else {
            m_PlaceId = placeID;
            // Hiding happens before the new thread starts, so the old banner and its timers are
            // gone before the new banner arrives.
            bannerHide();
            m_RequestThread = new BannerRequestThread(placeID);
            m_RequestThread.start();
        }

    }

    /**
     * Removal depends on the banner type. A fullscreen banner's window is removed from the
     * WindowManager. A STANDART or SLIM banner is removed by clearing and hiding this view. The
     * stop listener is called only on these paths. For fullscreen, an IllegalArgumentException
     * from a layout that is not attached is swallowed, and the stop listener is then skipped. The
     * timers are cancelled in every case.
     */
    private void bannerHide() {

        if (m_BannerView != null && m_Banner != null) {

            AWBannerType btype = m_Banner.getType();

            if (btype == AWBannerType.FULLSCREEN && m_WindowManager != null) {

                try {
                    m_WindowManager.removeView(m_BannerLayout);
                    if (m_OnStopListener != null) {
                        m_OnStopListener.onStop();
                    }
                } catch (IllegalArgumentException iae) {
                }

            } else if (btype == AWBannerType.STANDART || btype == AWBannerType.SLIM) {
                // Removing all children also drops the close button, since it was added inside
                // m_BannerLayout.
                m_This.removeAllViews();
                m_This.setVisibility(INVISIBLE);
                m_This.invalidate();
                if (m_OnStopListener != null) {
                    m_OnStopListener.onStop();
                }
            }

        }

        if (m_AutohideTimer != null) {
            m_AutohideTimer.cancel();
            m_AutohideTimer = null;
        }

        if (m_CloseButtonTimer != null) {
            m_CloseButtonTimer.cancel();
            m_CloseButtonTimer.purge();
            m_CloseButtonTimer = null;
        }

        // With these set to null, a pending ShowCloseButtonTask or a late onPageFinished skips the
        // hidden banner instead of acting on it.
        m_BannerView = null;
        m_BannerLayout = null;

        System.gc();

    }

    /**
     * Runs on the handler's thread once a request completes. A null banner is reported to the
     * no-banner listener. A non-null banner is accepted only if it has content, has advanced
     * content when isAdvanced is true, and its type is not INVALID. A non-null banner that fails
     * these checks is dropped without notifying any listener.
     */
    private void bannerShow(AWBanner banner) {

        // Nothing is shown while the parent is not visible, or the view has left its parent, and
        // the fetched banner is then dropped without notifying any listener.
        if (getParent() != null && ((View)getParent()).getVisibility() == View.VISIBLE) {

            if (banner != null) {
                if (banner.getContent() != null
                        && (banner.isAdvanced() == false || banner.getAdvancedContent() != null)
                        && banner.getType() != AWBannerType.INVALID) {

                    m_Banner = banner;

                    // Each banner gets a fresh WebView. JavaScript is enabled so that
                    // changeOrientation can call AWImageChange in the page.
                    m_BannerView = new WebView(getContext());
                    m_BannerView.setWebViewClient(new TypicalBannersClient(getContext()));
                    m_BannerView.setVerticalScrollBarEnabled(false);
                    m_BannerView.setHorizontalScrollBarEnabled(false);
                    m_BannerView.setDrawingCacheEnabled(false);
                    m_BannerView.clearCache(true);
                    WebSettings settings = m_BannerView.getSettings();
                    settings.setJavaScriptEnabled(true);
                    settings.setAllowFileAccess(true);

                    m_BannerLayout = new RelativeLayout(getContext());

                    // When the banner does not allow direct interaction, onBannerTouchListener
                    // consumes every touch, so the page itself never receives taps or scrolls.
                    if (m_Banner.isDirectInteraction() == false) {
                        m_BannerView.setOnTouchListener(new onBannerTouchListener());
                    }

                    // Non-fullscreen banners are sized to their content and placed inside this
                    // view, which is made visible again after bannerHide set it to INVISIBLE.
                    if (m_Banner.getType() != AWBannerType.FULLSCREEN) {

                        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                        m_BannerView.setLayoutParams(bannerLayoutParams);
                        m_BannerLayout.addView(m_BannerView);

                        FrameLayout.LayoutParams inThisLayout = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);

                        m_BannerLayout.setLayoutParams(inThisLayout);
                        addView(m_BannerLayout);
                        setVisibility(VISIBLE);
                        invalidate();

                    } else {

                        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);

                        m_BannerView.setLayoutParams(bannerLayoutParams);
                        m_BannerLayout.addView(m_BannerView);

                        // The fullscreen layout fades from transparent to opaque over 500 ms,
                        // starting 500 ms after it is laid out.
                        AlphaAnimation anim = new AlphaAnimation(0, 1);
                        anim.setDuration(500);
                        anim.setStartOffset(500);
                        LayoutAnimationController lac = new LayoutAnimationController(anim);
                        m_BannerLayout.setLayoutAnimation(lac);


                        // If the window cannot be added, the method returns before loading
                        // content. No page then finishes, so SHOWN is never sent, even though
                        // m_Banner and m_BannerView are already set.
                        try {
                            m_WindowManager.addView(m_BannerLayout, m_StartupLayoutParams);
                        } catch (Exception e) {
                            return;
                        }
                    }

                    // Loading with a null base URL; completion is handled in
                    // TypicalBannersClient.onPageFinished, which starts the timers and reports
                    // SHOWN.
                    m_BannerView.loadDataWithBaseURL(null, m_Banner.getContent(), "text/html", "utf-8", null);
                }
            } else if (m_OnNoBannerListener != null) {
                m_OnNoBannerListener.onNoBanner();
            }
        }
    }

    /**
     * Builds a black, full-size window holding a hidden WebView and a centred progress bar, adds
     * it through the WindowManager, then reports ADVOPEN. The WebView stays hidden until its page
     * finishes loading. Nothing is done when m_Banner or m_WindowManager is null.
     */
    private void advancedBannerShow() {
        if (m_Banner != null && m_WindowManager != null) {

            Context context = getContext();
            FrameLayout.LayoutParams advBannerlayoutParam = new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            advBannerlayoutParam.gravity = Gravity.CENTER;

            m_WebViewAdvanded = new WebView(context);
            m_WebViewAdvanded.setBackgroundColor(Color.BLACK);
            m_WebViewAdvanded.setWebViewClient(new AdvancedBannersClient(context));
            WebSettings settings = m_WebViewAdvanded.getSettings();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);

            m_WebViewAdvanded.setLayoutParams(advBannerlayoutParam);
            m_WebViewAdvanded.setOnKeyListener(m_AdvancedOnKeyListener);
            // Kept GONE until AdvancedBannersClient.onPageFinished reveals it; meanwhile
            // onPageStarted shows the progress bar.
            m_WebViewAdvanded.setVisibility(GONE);
            m_WebViewAdvanded.loadDataWithBaseURL(null, m_Banner.getAdvancedContent(), "text/html", "utf-8", null);


            m_AdvancedProgress = new ProgressBar(context);
            FrameLayout.LayoutParams progressLP = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            progressLP.gravity = Gravity.CENTER;
            m_AdvancedProgress.setLayoutParams(progressLP);
            m_AdvancedProgress.setVisibility(GONE);

            m_AdvandedLayout = new FrameLayout(context);
            m_AdvandedLayout.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT));
            m_AdvandedLayout.setBackgroundColor(Color.BLACK);
            m_AdvandedLayout.addView(m_WebViewAdvanded);
            m_AdvandedLayout.addView(m_AdvancedProgress);

            m_WindowManager.addView(m_AdvandedLayout, m_StartupLayoutParams);

            if (m_Banner != null) {
                if (m_Core != null) {
                    m_Core.sendAction(m_PlaceId, m_Banner, ActionItem.ADVOPEN);
                }
            }
        }
    }

    /**
     * Any exception from removeView, such as when the layout is not attached, is ignored, so
     * calling this again has no further effect.
     */
    private void advancedBannerHide() {
        if (m_WindowManager != null && m_AdvandedLayout != null) {
            try {
                m_WindowManager.removeView(m_AdvandedLayout);
            } catch (Exception e) {
            }
        }
    }

    //отреагировать на кнопку "Назад"
    private OnKeyListener m_AdvancedOnKeyListener = new OnKeyListener() {
        // Back steps back through the advanced page history, or closes the window when there is no
        // history left. The method returns true for every key and action, so the advanced WebView
        // consumes all key events, not only Back.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (m_WebViewAdvanded != null) {
                        if (m_WebViewAdvanded.canGoBack()) {
                            m_WebViewAdvanded.goBack();
                        } else {
                            advancedBannerHide();
                        }
                    }
                }
            }
            return true;
        }
    };


    /**
     * Shows progress while the advanced page loads and turns every link clicked in it into an
     * action reported to AWCore.
     */
    private class AdvancedBannersClient extends WebViewClient {

        private Context m_Context;

        public AdvancedBannersClient(Context context) {
            m_Context = context;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (m_AdvancedProgress != null) {
                m_AdvancedProgress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            m_WebViewAdvanded.setVisibility(View.VISIBLE);
            if (m_AdvancedProgress != null) {
                m_AdvancedProgress.setVisibility(View.INVISIBLE);
            }

            changeOrientation();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null) {

                if (m_Banner != null) {
                    if (m_Core != null) {
                        // Links are read as "adwired:<command>;<argument>". For example,
                        // "adwired:tel;123" splits into the command ["adwired","tel"] and the
                        // argument "123". A command that takes an argument runs nothing without the
                        // ";" part.
                        if (url.startsWith("adwired")) {
                            String[] params = url.split(";");
                            String[] command = params[0].split(":");

                            // A URL that merely starts with "adwired", such as "adwiredx:go",
                            // fails this check. It is then opened as an ordinary link further
                            // down.
                            if (command.length > 1 && command[0].trim().equalsIgnoreCase("adwired")) {

                                BaseMenuElement menuElement = null;

                                // Both close and cancel remove the advanced window; they differ
                                // only in the action reported to AWCore.
                                if (command[1].equalsIgnoreCase("close")) {
                                    advancedBannerHide();

                                    m_Core.sendAction(m_PlaceId, m_Banner, ActionItem.CLOSE);
                                } else if (command[1].equalsIgnoreCase("cancel")) {
                                    advancedBannerHide();

                                    m_Core.sendAction(m_PlaceId, m_Banner, ActionItem.CANCEL);

                                } else if (params.length < 2) {
                                    // no argument for the commands below
                                } else if (command[1].equalsIgnoreCase("http")) {
                                    menuElement = new OpenLinkMenuElement(m_Context, params[1]);
                                } else if (command[1].equalsIgnoreCase("callback")) {
                                    menuElement = new CallBackMenuElement(m_Context, params[1]);
                                } else if (command[1].equalsIgnoreCase("mailto")) {
                                    menuElement = new SendEmailMenuElement(m_Context, params[1]);
                                } else if (command[1].equalsIgnoreCase("tel")) {
                                    menuElement = new PhoneCallMenuElement(m_Context, params[1]);
                                } else if (command[1].equalsIgnoreCase("map")) {
                                    menuElement = new ShowOnMapMenuElement(m_Context, params[1]);
                                } else if (command[1].equalsIgnoreCase("video")) {
                                    OpenLinkMenuElement olme = new OpenLinkMenuElement(m_Context, params[1]);
                                    olme.setType("video");
                                    menuElement = olme;
                                }

                                if (menuElement != null) {
                                    // Whatever execute returns is sent to AWCore as the action for
                                    // this click.
                                    m_Core.sendAction(m_PlaceId, m_Banner, menuElement.execute(m_Context));
                                }

                                return true;
                            }
                        }
                    }


                }

            }

            // если клик по ссылке
            OpenLinkMenuElement olme = new OpenLinkMenuElement(m_Context, url);
            // With no banner, the link element is built but never executed, so nothing opens.
            if (m_Banner != null) {
                m_Core.sendAction(m_PlaceId, m_Banner, olme.execute(m_Context));
            }
            return true;
        }

    }

    //отреагировать на кнопки на баннере
    private class onBannerTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (m_Banner != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    Context context = getContext();

                    if (m_Banner.isAdvanced() == false) {
                        AlertDialog menu = m_Banner.getMenuForContext(context, m_PlaceId);
                        if (menu != null) {
                            menu.show();
                        }
                    } else {
                        AWView.this.advancedBannerShow();
                    }

                }
            }

            return true;
        }
    }

    //отреагировать на клики на HTML-элементах стандартного баннера
    private class TypicalBannersClient extends WebViewClient {

        private Context m_Context;

        public TypicalBannersClient(Context context) {
            m_Context = context;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (m_BannerView != null && m_Banner != null) {

                changeOrientation();

                if (m_Banner.isCloseable()) {

                    if (m_Banner.getAutohideDelay() > 0) {
                        m_AutohideTimer = new Timer("AdWired autohide delay");
                        m_AutohideTimer.schedule(new HideTimerTask(), (long) (m_Banner.getAutohideDelay() * 1000));
                    }

                    m_CloseButtonTimer = new Timer("AdWired close button delay");
                    m_CloseButtonTimer.schedule(new ShowCloseButtonTask(), (long) (m_Banner.getCloseButtonDelay() * 1000));
                }

                m_Core.sendAction(m_PlaceId, m_Banner, ActionItem.SHOWN);

                if (m_OnStartListener != null) {
                    m_OnStartListener.onStart();
                }
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            super.shouldOverrideUrlLoading(view, url);

            AlertDialog.Builder ad = new AlertDialog.Builder(AWView.this.getContext());
            Resources res = Resources.getInstance(AWView.this.getContext());
            ad.setTitle(res.open_link_title);
            ad.setMessage(res.open_link_message);
            ad.setPositiveButton(res.dialog_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        m_Context.startActivity(browserIntent);
                    } catch (Exception e){
                        Log.e(TAG + "webViewClient", "Can't open link: " + e.getMessage());
                    }
                }
            });
            ad.setNegativeButton(res.dialog_no, null);
            ad.create().show();

            return true;
        }

    }

    /**
     * Adds a close button to the top right of the banner layout with a slide-in animation. A
     * fullscreen banner uses the dialog button drawable; other types use presence_offline. It does
     * nothing if the banner was already hidden. A click reports CLOSE and then hides the banner.
     */
    class ShowCloseButtonTask extends MainThreadTimerTask {

        @Override
        public void executeInMainThread() {

            if (m_BannerLayout != null && m_Banner != null) {

                m_CloseButton = new ImageView(getContext());

                switch (m_Banner.getType()) {
                    case FULLSCREEN:
                        m_CloseButton.setBackgroundResource(android.R.drawable.btn_dialog);
                        break;
                    default:
                        m_CloseButton.setBackgroundResource(android.R.drawable.presence_offline);
                        break;
                }

                RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                blp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                blp.addRule(RelativeLayout.ALIGN_TOP);
                m_CloseButton.setLayoutParams(blp);
                m_CloseButton.setAnimation(AnimationUtils.makeInAnimation(getContext(), true));
                m_BannerLayout.addView(m_CloseButton);

                m_CloseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        m_Core.sendAction(m_PlaceId, m_Banner, ActionItem.CLOSE);
                        bannerHide();
                    }
                });
            }
        }
    }

    /**
     * Auto-hide removes the banner without reporting any action to AWCore, unlike the close
     * button, which reports CLOSE.
     */
    class HideTimerTask extends MainThreadTimerTask {

        @Override
        public void executeInMainThread() {
            bannerHide();
        }
    }

    /**
     * Keeps its own copy of the place id, so the id it requests is the one passed when it was
     * created.
     */
    private class BannerRequestThread extends Thread {

        private char m_PlaceId;

        public BannerRequestThread(char placeId) {
            m_PlaceId = placeId;
            this.setName("AWBannerRequestThread");
        }

        @Override
        public void run() {
            super.run();

            // The blocking fetch runs on this thread, off the UI thread. A null result is still
            // posted and ends up in the no-banner path of bannerShow.
            AWBanner banner = m_Core.getBannerForPid(m_PlaceId);

            Message msg = new Message();
            msg.obj = banner;
            onRequestComplete.sendMessage(msg);

        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view, and bannerShow runs there.
     */
    private Handler onRequestComplete = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            AWBanner banner = (AWBanner) msg.obj;

            bannerShow(banner);

        }
    };

}
