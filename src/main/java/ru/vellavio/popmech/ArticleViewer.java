/*
 * Displays one article, chosen by the id passed in the launching intent, inside a WebView. A
 * background LoadHtmlPage thread finds or builds a local HTML file for the article and reports
 * back through the handler: what 1 carries is loaded into the WebView, 2 means nothing could be
 * had, and 3 delivers the article's images. ViewerWebClient handles every link: it opens linked
 * articles in new viewers, sends outside links to the browser after a prompt, and opens the photo
 * gallery. A font panel, an options menu and stored preferences let the reader resize the body
 * text, refresh, view photos or open comments.
 */
package ru.vellavio.popmech;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.vellavio.adwired.AWView;
import ru.vellavio.popmech.DataManagement.DataBaseHandler;
import ru.vellavio.popmech.DataManagement.DataHtmlPageSave;
import ru.vellavio.popmech.ImageManager.ImageDownloader;
import ru.vellavio.popmech.beans.ArticleBean;
import ru.vellavio.popmech.beans.ImageBean;
import ru.vellavio.popmech.beans.NewsTabBean;
import ru.vellavio.popmech.parsers.ArticleViewerParser;
import ru.vellavio.popmech.utils.NetworkManager;
import ru.vellavio.popmech.utils.PasscodeGenerator;

/**
 * @description Просмотрщик статей
 */

public class ArticleViewer extends Activity
{
   public final static String ID = "id";
   public final static String MODE_EXTRA = "MODE";
   /**
    * Static, so it outlives this instance and other classes can reach it; onCreate resets it to an
    * empty list, and it is pointed at this viewer's images before the gallery opens.
    */
   public static ArrayList<ImageBean> extImgMsg;  //Хранилище расположения изображений
   private ArrayList<ImageBean> images = new ArrayList<ImageBean>();  // this article's images
   
   private WebView webview;
   /**
    * The current loader thread; onDestroy interrupts it while it is still running.
    */
   private LoadHtmlPage loadPage = null;
   private Context context;
   private ProgressBar progress;
   private ImageButton fontUp,fontDown;
   private LinearLayout fontChangePanel;
   /**
    * Body font size as a percentage; loaded from preferences in onCreate and kept between 60 and
    * 120 by the buttons when it starts from the default of 80.
    */
   private static int currentFontSize;
   /**
    * Must be non-zero: onCreate finishes the activity at once when the intent's id is 0.
    */
   private int currentId = 0;
   /**
    * Written by the loader thread from the article bean, and passed to the comments screen.
    */
   private int currentType = 0;
   /**
    * True from the start of a load until the page finishes or the load fails; onPrepareOptionsMenu
    * uses it to disable the whole menu.
    */
   private boolean isLoad = false;
   private boolean isChangeFontPanelVisible = false;
   /**
    * When true, loadHtml adds a type and passcode to the article request.
    */
   private boolean isPurchasedMode = false;
   private Animation show,hide;
   private AWView mBanner;
	
   /**
    * Runs on the main thread, so the loader can post results here without touching views from its
    * own thread.
    */
   private Handler handler = new Handler()
   {
      public void handleMessage(Message msg)
      {
         // 1: page url to show, 2: no page could be had, 3: images of the article
         switch(msg.what)
         {
            case 1:
               String url = (String)msg.obj;
               webview.loadUrl(url);
               break;
            case 2:
               enableFunctionButton();
               stopLoad();
               break;
            case 3:
               // Both fields end up pointing at the same list object.
               extImgMsg = images = (ArrayList<ImageBean>)msg.obj;
               break;
         }
      }
   };
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      if(loadPage!=null && loadPage.isAlive())
      {
         // Interrupting sets the flag that run and loadHtml check before posting, so results that
         // come after this point are dropped.
         loadPage.setPriority(Thread.MIN_PRIORITY);
         loadPage.interrupt();
      }
   }
   
   @Override
   protected void onResume() {
	   super.onResume();
	   // Asks the banner view for content each time the activity comes back to the front.
	   mBanner.request('3');
   }
   
   /**
    * The launching intent must carry extras with an int id and a boolean mode. Views are looked up
    * only when the id is non-zero, because finish is called otherwise.
    */
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.article_viewer);
      context = this;
      extImgMsg = new ArrayList<ImageBean>();
      currentId = getIntent().getExtras().getInt(ID);
      isPurchasedMode = getIntent().getExtras().getBoolean(MODE_EXTRA);
      mBanner = (AWView)findViewById(R.id.articleBanner);
      // Read before the first load so that onPageFinished applies the stored size.
      getFontSize();
      
      if(currentId != 0)
      {
         initControl();
         startLoad();
      }
      else
      {
         finish();
      }
   }
   
   /**
    * The Back key closes an open font panel first, and only goes on to the default handling, which
    * leaves the activity, when the panel is already hidden.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean flag = false;
      
      if (keyCode == KeyEvent.KEYCODE_BACK)
      {
            if(isChangeFontPanelVisible)
            {
               hidePanel();
               flag = true;
            }
            else
            {
               flag = super.onKeyDown(keyCode, event);
            }   
      }
      else
      {
         flag = super.onKeyDown(keyCode, event);
      }
      
      return flag;
   }
   
   /**
    * The first load hides the WebView behind the progress bar until onPageFinished or the failure
    * message calls stopLoad.
    */
   private void startLoad()
   {
      progress.setVisibility(View.VISIBLE);
      webview.setVisibility(View.INVISIBLE);
      disableFunctionButton();
      
      loadPage = new LoadHtmlPage(currentId,this,LoadHtmlPage.LOAD);
      loadPage.start();
   }
   
   /**
    * Always downloads the article again. Unlike startLoad, it leaves the old page visible while
    * the progress bar shows.
    */
   private void refresh()
   {
      progress.setVisibility(View.VISIBLE);
      disableFunctionButton();
      
      loadPage = new LoadHtmlPage(currentId,this,LoadHtmlPage.REFRESH);
      loadPage.start();
   }
   
   private void stopLoad()
   {
      progress.setVisibility(View.INVISIBLE);
      webview.setVisibility(View.VISIBLE);
   }
   
   /**
    * Injects JavaScript that sets the body's font size. For example, 85 becomes '85%'. It only
    * works once a page with a body has loaded and with JavaScript enabled, which initControl sets.
    */
   private void setFontSize()
   {
      webview.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.fontSize = '"+currentFontSize+"%'; })()");
   }
   
   /**
    * Called only for a non-zero id. It must run before startLoad, because the loader's callbacks
    * use webview and progress.
    */
   private void initControl()
   {
      fontUp = (ImageButton)findViewById(R.id.article_viewer_font_up);
      fontDown = (ImageButton)findViewById(R.id.article_viewer_font_down);
      fontChangePanel = (LinearLayout)findViewById(R.id.article_viewer_font_change_panel);
      progress = (ProgressBar)findViewById(R.id.article_viewer_progress);
      webview = (WebView)findViewById(R.id.article_viewer_webview);
      webview.setWebViewClient(new ViewerWebClient());
      webview.getSettings().setJavaScriptEnabled(true);
      // The WebView skips its own cache; offline reading relies on the HTML files saved by
      // DataHtmlPageSave.
      webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
      webview.getSettings().setSupportZoom(false);
   
      ButtonListener buttonListener = new ButtonListener();
      fontUp.setOnClickListener(buttonListener);
      fontDown.setOnClickListener(buttonListener);
      webview.setOnClickListener(buttonListener);
      
      initAnimation();
   }
   
   /**
    * The panel's visibility is set only when an animation ends, so it stays visible during the
    * fade-out and shows up once the fade-in is done.
    */
   private void initAnimation()
   {
      show = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
      show.setDuration(500);
      show.setAnimationListener(new Animation.AnimationListener()
      {
         public void onAnimationStart(Animation animation)
         {
         }
         
         public void onAnimationRepeat(Animation animation)
         {
         }
         
         public void onAnimationEnd(Animation animation)
         {
            fontChangePanel.setVisibility(View.VISIBLE);
         }
         
      });
      
      hide = AnimationUtils.loadAnimation(this,android.R.anim.fade_out);
      hide.setDuration(500);
      hide.setAnimationListener(new Animation.AnimationListener()
      {
         public void onAnimationStart(Animation animation)
         {
         }
         
         public void onAnimationRepeat(Animation animation)
         {
         }
         
         public void onAnimationEnd(Animation animation)
         {
            fontChangePanel.setVisibility(View.INVISIBLE);
         }
         
      });
   }
   
   /**
    * The flag changes at once, before the animation ends, so Back and menu taps react to the new
    * state right away.
    */
   private void showPanel()
   {
      isChangeFontPanelVisible = true;
      fontChangePanel.startAnimation(show);
   }
   
   private void hidePanel()
   {
      isChangeFontPanelVisible = false;
      fontChangePanel.startAnimation(hide);
   }
   
   private void enableFunctionButton()
   {
      isLoad = false;
   }
   
   private void disableFunctionButton()
   {
      isLoad = true;
   }
   
   /**
    * Asks before leaving the app. Confirming starts an ACTION_VIEW intent for the URL, which the
    * system passes to a browser.
    */
   private void showDialog(final String Url)
   {
      new AlertDialog.Builder(context).setTitle("Переход по внешней ссылке")
         .setPositiveButton("Открыть в браузере", new DialogInterface.OnClickListener()
            {
            public void onClick(DialogInterface dialog, int whichButton)
               {
               Uri uri = Uri.parse(Url);
               Intent intent = new Intent(Intent.ACTION_VIEW, uri);
               startActivity(intent);
               }
            }).setNegativeButton("Отменить", new DialogInterface.OnClickListener()
               {
               public void onClick(DialogInterface dialog, int whichButton)
                  {
                  // cancelled
                  }
               }).create().show();
   }
   
   /**
    * Handles every link click in the article. shouldOverrideUrlLoading returns true in every case,
    * so the WebView never navigates by itself.
    */
   private class ViewerWebClient extends WebViewClient
   {	
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, final String url)
      {
         // A fixed address inside the article markup stands for the photo gallery rather than a
         // real page.
         if(url.equals("http://open.photogallery.srochno/"))
         {
            goToImageViewer();
         }
         else
         {
            URL load;
            
            try
            {
               load = new URL(url);
               String protoc = load.getProtocol();
               String query = load.getQuery();
               String host = load.getHost();
               
               // A file link is turned into a redirect request that reuses its query string.
               // Offline, the click does nothing.
               if(protoc.equals("file"))
               {
                  if(NetworkManager.isConnected(context))
                  {
                     String loadUrl = "http://www.magazine.example/go.php?" + query;
                     showDialog(loadUrl);
                  }
               }
               else if(protoc.equals("http") || protoc.equals("https"))
               {
                  if(host.equals("www.magazine.example"))
                  {
                     String file = load.getPath();
                     // Takes the first run of 2 to 5 digits in the path as the article id. For
                     // example, "/a/123456-x" gives "12345", and "/a/7/" gives no match, so the
                     // click is ignored.
                     Pattern pat = Pattern.compile("[0-9]{2,5}");
                     Matcher mat = pat.matcher(file);
                     if(mat.find())
                     {
                        String id = mat.group(0);

                        // Offline, a linked article opens only if the database says it is cached;
                        // otherwise the user is told a connection is needed.
                        if(!NetworkManager.isConnected(context))
                        {
                           boolean cacheState = DataBaseHandler.getInstance(context).isCached(Integer.parseInt(id));
                           
                           if(cacheState)
                           {
                              // No MODE extra is put here, so the new viewer reads false and loads
                              // the article in the non-purchased mode.
                              Intent intent = new Intent().setClass(context,
                                    ArticleViewer.class);
                              intent.putExtra(ID,Integer.parseInt(id));
                              ArticleViewer.this.startActivity(intent);
                           }
                           else 
                           {
                              new AlertDialog.Builder(context).setMessage(
                                    "Доступ к статье возможен при наличии активного Интернет соединения").setPositiveButton("ок",
                                          new DialogInterface.OnClickListener()
                                             {
                                                public void onClick(DialogInterface dialog, int whichButton)
                                                {
                                                   // don't care
                                                   
                                                }
                                             }).create().show();
                           }
                        }
                        else
                        {
                           Intent intent = new Intent().setClass(context,
                                 ArticleViewer.class);
                           intent.putExtra(ID,Integer.parseInt(id));
                           ArticleViewer.this.startActivity(intent);
                        }
                     }
                  }
                  else
                  {
                     // Any other web host goes through the browser prompt, but only while online.
                     if(NetworkManager.isConnected(context))
                     {
                        showDialog(url);   
                     }
                  }
               }
            }
            catch(MalformedURLException e)
            {
               // malformed links are ignored
            }
         }
         return true;
      }
      
      /**
       * Runs for every finished page load, including refreshes. It re-applies the font size
       * because a new document comes back with its default body style.
       */
      @Override
      public void onPageFinished(WebView view, String url)
      {
         enableFunctionButton();
         setFontSize();
         stopLoad();
      }
   }
   
   /**
    * Opens PhotoGallery only when this viewer has received a non-empty image list from the loader;
    * otherwise it shows an alert saying the gallery is empty.
    */
   private void goToImageViewer()
   {
      extImgMsg = images;
      if(extImgMsg != null && extImgMsg.size() > 0)
      {
         // Clears the downloader's in-memory image cache before the gallery starts.
         ImageDownloader.clearMemoryCache();
         Intent photo_intent = new Intent().setClass(context,PhotoGallery.class);
         startActivity(photo_intent);
      }
      else
      {
         new AlertDialog.Builder(context).setTitle("Фотогалерея").setMessage(
               "Фотогалерея не содержит фотографий")
            .setPositiveButton("OK", new DialogInterface.OnClickListener()
               {
                  public void onClick(DialogInterface dialog, int whichButton)
                  {
                     // don't care
                  }
               }).create().show();
      }
   }
   
   /**
    * Shared by the WebView and both font buttons, and tells them apart by view id.
    */
   private class ButtonListener implements View.OnClickListener
   {
      public void onClick(View v)
      {
         switch(v.getId())
         {
            case R.id.article_viewer_webview:
               {
                  // catch click on webview
                  if(isChangeFontPanelVisible)
                  {
                     hidePanel();
                  }
                  
                  break;
               }
            case R.id.article_viewer_font_up:
               // Font steps are 5 points. Starting from 115, one tap gives 120, and further taps
               // are ignored. The new size is applied to the page and then stored.
               if(currentFontSize < 120)
               {
                  currentFontSize = currentFontSize + 5;
                  setFontSize();
                  saveFontSize();
               }
               break;
            case R.id.article_viewer_font_down:
               if(currentFontSize > 60)
               {
                  currentFontSize = currentFontSize - 5;
                  setFontSize();
                  saveFontSize();
               }
               break;        
         }
      }
   }
   
   /**
    * Background worker that resolves the article to the URL of a local HTML file and posts
    * messages to the activity's handler. It reads and writes outer fields such as currentType and
    * isPurchasedMode, and declares its own currentId.
    */
   private class LoadHtmlPage extends Thread
   {
      public static final int LOAD = 0;
      public static final int REFRESH = 1;
      private int currentId;
      private DataBaseHandler dbh;
      private DataHtmlPageSave dhps;
      private int currentMode = LOAD;
      
      public LoadHtmlPage(int id, Context context, int mode)
      {
         setName("LoadHtmlPage");
         setPriority(Thread.NORM_PRIORITY);
         currentId = id;
         dbh = DataBaseHandler.getInstance(context);
         dhps = new DataHtmlPageSave();
         // Sets the page saver's LOAD_NOASYNC mode; saveHtml is called directly on this thread and
         // its return value is used as the page URL.
         dhps.setMode(DataHtmlPageSave.LOAD_NOASYNC);
         currentMode = mode;
      }
      
      @Override
      public void run()
      {
         String url = null;
         ArticleBean bean;
         
         // LOAD prefers cached data and downloads only when needed; REFRESH always downloads.
         switch(currentMode)
         {
            case LOAD:
               url = getHtmlUrl();
               break;
            case REFRESH:
               bean = loadHtml(currentId,dhps);
               
               if(bean!=null)
               {
                  currentType = bean.getType();
                  url = bean.getCacheUrl();
               }
               
               break;
         }
         
         // A non-null URL is sent with what 1 to be shown; otherwise what 2 stops the spinner.
         // Both are skipped once the thread is interrupted.
         if(!this.isInterrupted() && url != null)
         {
            handler.sendMessage(handler.obtainMessage(1,url));
         }
         else if(!this.isInterrupted())
         {
            handler.sendEmptyMessage(2);
         }
      }
      
      /**
       * Returns null for id 0, when a download fails, or when nothing is stored offline. A cached
       * article keeps its database URL and type, and its images are read from the database.
       */
      private String getHtmlUrl()
      {
         String htmlUrl = null;
         ArticleBean bean = null;
         
         if(currentId != 0)
         {
            boolean cacheState = dbh.isCached(currentId);
            
            if(!cacheState)
            {
               // Uncached and online, the article is downloaded and saved.
               if(NetworkManager.isConnected(context))
               {
                  bean = loadHtml(currentId,dhps);
                  
                  if(bean!=null)
                  {
                     currentType = bean.getType();
                     htmlUrl = bean.getCacheUrl();
                  }
               }
               else
               {
                  // Uncached and offline, it falls back to a URL stored in the database, then to
                  // HTML built from the stored news entry. That HTML is saved to a file and
                  // recorded with the flag false.
                  htmlUrl = dbh.getCacheUrlById(currentId);
                  
                  if(htmlUrl==null)
                  {
                     NewsTabBean newsTabBean = dbh.selectNewsTabBeanById(currentId);
                     
                     if(newsTabBean!=null)
                     {
                        String htmlBody = newsTabBean.getHtml(context);
                        
                        htmlUrl = dhps.saveHtml(htmlBody,String.valueOf(currentId));
                        dbh.updateArticle(htmlUrl,currentId,false);
                     }
                  }
               }
            }
            else
            {
               htmlUrl = dbh.getCacheUrlById(currentId);
               NewsTabBean mBean = dbh.selectNewsTabBeanById(currentId);
               currentType = mBean.getType();
               
               if(!this.isInterrupted())
               {
                  handler.sendMessage(handler.obtainMessage(3,dbh.selectImagesByArticleId(currentId)));
               }
            }
         }
         
         return htmlUrl;
      }
      
      /**
       * Downloads and parses the article, sends its images to the handler, and stores the images,
       * the article and the saved HTML file's URL with the flag true. It then puts that URL on the
       * bean, which run and getHtmlUrl read. It returns null when parsing yields nothing, and then
       * nothing is stored.
       */
      private ArticleBean loadHtml(final int id, DataHtmlPageSave dhps)
      {
         String url;
         if(isPurchasedMode)         
         {
            // Purchased mode adds a type segment of 4 and a passcode from PasscodeGenerator to the
            // request path.
            url = "http://www.magazine.example/iphone/show/article/id/"+id+"/type/4/passcode/"+PasscodeGenerator.getInstance().getPasscodeByOzerovTechnique();   
         }
         else
         {
            url = "http://www.magazine.example/iphone/show/article/id/"+id;
         }
         
         ArticleViewerParser parser = new ArticleViewerParser(url);
         ArticleBean bean = parser.parse();
         
         if(bean!=null)
         {
            if(!this.isInterrupted())
            {
               handler.sendMessage(handler.obtainMessage(3,bean.getImages()));
            }

            dbh.insertImage(bean.getImages(),id);
            
            String htmlText = bean.getHtml();
            String htmlUrl = dhps.saveHtml(htmlText,String.valueOf(id));
            
            dbh.insertArticle(bean);
            dbh.updateArticle(htmlUrl,id,true);
            
            bean.setCacheUrl(htmlUrl);
         }
 
         return bean;
      }
   }
   
   // MENU
   
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // The menu comes from the article_viewer_menu resource.
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.article_viewer_menu,menu);
      return true;
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // The item at position 1 is treated as the refresh entry. It is disabled offline even when
      // the rest of group 0 is enabled.
      MenuItem refreshItem = menu.getItem(1);

      if(NetworkManager.isConnected(context))
      {
         // While a load is running the whole group is disabled, so refresh, photos, font and
         // comments can't be started halfway through.
         if(isLoad)
         {
            menu.setGroupEnabled(0,false);
         }
         else
         {
            menu.setGroupEnabled(0,true);
         }
      }
      else
      {
         if(isLoad)
         {
            menu.setGroupEnabled(0,false);
         }
         else
         {
            menu.setGroupEnabled(0,true);
            refreshItem.setEnabled(false);
         }
      }
      
      return true;
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      switch(item.getItemId())
      {
         case R.id.article_viewer_menu_change_font:
            if(!isChangeFontPanelVisible)
            {
               showPanel();
            }
            else
            {
               hidePanel();
            }
            break;
         // Refresh is only reachable when online and idle, given onPrepareOptionsMenu.
         case R.id.article_viewer_menu_refresh:
            refresh();
            break;
         case R.id.article_viewer_menu_photo:
            goToImageViewer();
            break;
         case R.id.article_viewer_menu_comments:
            // Passes the article id under the "id" key, the same string as ID, along with the type
            // taken from the loaded article.
            Intent intent = new Intent().setClass(context,CommentsViewer.class);
            intent.putExtra("id",currentId);
            intent.putExtra("type",currentType);
            startActivity(intent);
            break;
      }
      // Returns false after handling any item.
      return false;
   }
   
   // FONT SIZE
   
   private void saveFontSize()
   {
      // Uses the activity's own private preferences; commit writes synchronously.
      SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
      Editor editor = sharedPreferences.edit();
      editor.putInt("FONT_SIZE",currentFontSize);
      editor.commit();
   }
   
   private void getFontSize()
   {
      SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
      
      // Defaults to 80 percent when no size has been saved yet.
      currentFontSize = sharedPreferences.getInt("FONT_SIZE",80);
   }
}
