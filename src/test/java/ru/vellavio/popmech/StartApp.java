package ru.vellavio.popmech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import ru.vellavio.popmech.adapters.NewsTabAdapter;

/**
 * Starts the app as a user does: the launcher activity main under Robolectric, with the stand-in
 * servers of stubs/. It does the host's part and no more: after the splash it starts each tab's
 * activity from its TabSpec intent, as a device's TabActivity would, lets pages finish loading as
 * a browser engine would, and shows each screen: its visible text printed and a PNG of it under
 * target/screens. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startServers();
        Host.prepareDevice();
        // the native graphics library sets itself up on the main thread before any other uses it
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        main launcher = Robolectric.buildActivity(main.class).setup().get();
        show("splash", launcher);
        View tabs = launcher.findViewById(R.id.main_tab_host_layout);
        Host.waitUntil("the end of the splash", () -> {
            Host.pass(200);
            return tabs.getVisibility() == View.VISIBLE;
        });
        TabHost host = main.remoteTabHost;
        Activity news = null;
        for (String tag : new String[]{"news", "newnumber", "archive", "video", "about"}) {
            ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host).getSpecByTag(tag));
            System.out.println("\n== tab (" + tag + ")");
            print(spec.getIndicatorAsView(), "  tab: ");
            Activity tab = open(spec.getContentAsIntent());
            show(tag, tab);
            if (news == null) {
                news = tab;
            }
        }
        NewsTabAdapter list = (NewsTabAdapter) Host.adapter(news.findViewById(R.id.news_tab_list_view));
        Intent article = new Intent(news, ArticleViewer.class).putExtra(ArticleViewer.ID, list.getItem(0).getId());
        System.out.println("\n== an article, tapped in the news");
        show("article", open(article));
    }

    private static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        long end = System.currentTimeMillis() + 4000;
        Host.waitUntil("the screen's content", () -> System.currentTimeMillis() > end);
        finishPages(activity.getWindow().getDecorView());
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws Exception {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Host.pass(100);
        print(root, "");
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        // a frame drawn by hand does not move the screen's animations on: they are ended first
        root.draw(new Canvas(shot));
        endAnimations(root);
        root.draw(new Canvas(shot));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   [picture: " + file.getPath() + "]");
    }

    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The pages each web view was given, before their scripts ran. */
    private static final Map<WebView, String> pages = new HashMap<>();

    /** A browser engine's part: the pages given to the web views finish loading. */
    private static void finishPages(View view) {
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            String url = shadowOf(web).getLastLoadedUrl();
            pages.put(web, url);
            if (url != null || shadowOf(web).getLastLoadDataWithBaseURL() != null) {
                shadowOf(web).getWebViewClient().onPageFinished(web, url);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finishPages(((ViewGroup) view).getChildAt(i));
            }
        }
        Host.pass(100);
    }

    private static void print(View view, String indent) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String url = pages.get(view);
            if (url != null && url.startsWith("file:///") && !url.startsWith("file:///android_asset")) {
                String html = new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
                System.out.println(indent + "[page] " + html.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            } else if (shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
                System.out.println(indent + "[banner] " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ").trim());
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), view instanceof AbsListView ? indent + "  | " : indent);
            }
        }
    }
}
