/*
 * Fetches a place's banner over HTTP, turns the XML reply into an AWBanner, and reports user
 * actions back to the same server. getBannerForPid opens the request and feeds it to the SAX tree
 * built by bannerParser, whose listeners fill m_Parsed as elements arrive. m_Orientation and
 * m_MenuEntry carry the element being read from its start listener to its text listener. The
 * single instance shares these fields across parses, so getBannerForPid is synchronized.
 * sendAction starts a separate thread for each report and returns at once.
 */
package ru.vellavio.adwired;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import org.xml.sax.Attributes;

import java.io.InputStream;
import java.net.URL;

/**
 * Talks to the ad server: asks for the banner of a place and reports what the user did with it.
 */
public class AWCore {

    private static final String TAG = "AWCore:";
    private static final String SERVER = "http://www.adserver.example";
    private static AWCore s_Instance;
    private final Context m_Context;
    private AWBanner m_Parsed;
    private AWOrientation m_Orientation;
    /**
     * The entry whose argument slot the item text listener fills after the start listener has
     * already added it to the banner's menu.
     */
    private String[] m_MenuEntry;

    private AWCore(Context context) {
        m_Context = context;
    }

    public static synchronized AWCore getInstance(Context context) {
        if (s_Instance == null) {
            // Only the first caller's context counts, and its application context is stored so the
            // process-wide instance keeps no activity alive.
            s_Instance = new AWCore(context.getApplicationContext());
        }
        return s_Instance;
    }

    /**
     * The banner the ad server holds for the place, or null when offline, when there is none or
     * when the request fails.
     */
    public synchronized AWBanner getBannerForPid(char placeId) {
        if (!NetworkManager.isConnected(m_Context)) {
            return null;
        }
        // Cleared so that a reply without a banner element gives null instead of the banner parsed
        // for an earlier place.
        m_Parsed = null;
        try {
            // placeId is a char, so '7' is appended as the character itself: the request is SERVER
            // + "/banner?place=7".
            InputStream is = new URL(SERVER + "/banner?place=" + placeId).openStream();
            Xml.parse(is, Xml.Encoding.UTF_8, bannerParser().getContentHandler());
            is.close();
        } catch (Exception e) {
            Log.e(TAG, "Can't get a banner for " + placeId + ": " + e);
            return null;
        }
        return m_Parsed;
    }

    /**
     * Reports the action in the background; a missing banner or action reports nothing.
     */
    public void sendAction(final char placeId, final AWBanner banner, final ActionItem action) {
        if (banner == null || action == null) {
            return;
        }
        // Each report gets its own thread, and the caller never learns whether it arrived;
        // failures only reach the log.
        Thread sender = new Thread("AWSendAction") {
            @Override
            public void run() {
                try {
                    InputStream is = new URL(SERVER + "/action?place=" + placeId + "&banner=" + banner.getId()
                            + "&action=" + action.name()).openStream();
                    // The reply is read to the end and dropped; only the request itself matters.
                    while (is.read() != -1) {
                    }
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "Can't report " + action + ": " + e);
                }
            }
        };
        sender.start();
    }

    private RootElement bannerParser() {
        RootElement root = new RootElement("root");
        Element banner = root.getChild("banner");
        banner.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // A fresh banner for each banner element, so with several in one reply the last
                // one is returned.
                m_Parsed = new AWBanner();
            }
        });
        banner.getChild("id").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_Parsed.m_Id = body;
            }
        });
        banner.getChild("type").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                try {
                    // Needs the exact enum name after trimming, e.g. " SLIM " gives SLIM, while
                    // "slim" or an unknown name gives INVALID.
                    m_Parsed.m_Type = AWBannerType.valueOf(body.trim());
                } catch (IllegalArgumentException e) {
                    m_Parsed.m_Type = AWBannerType.INVALID;
                }
            }
        });
        banner.getChild("content").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_Parsed.m_Content = body;
            }
        });
        banner.getChild("advanced_content").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_Parsed.m_IsAdvanced = true;
                m_Parsed.m_AdvancedContent = body;
            }
        });
        banner.getChild("direct_interaction").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Only the text "1" counts as true; "true" or "yes" leave the flag false, and
                // closeable follows the same rule.
                m_Parsed.m_IsDirectInteraction = "1".equals(body.trim());
            }
        });
        banner.getChild("closeable").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_Parsed.m_IsCloseable = "1".equals(body.trim());
            }
        });
        banner.getChild("autohide_delay").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // "2.5" parses to 2.5f; text that isn't a number throws out of the parse and the
                // whole request returns null.
                m_Parsed.m_AutohideDelay = Float.parseFloat(body.trim());
            }
        });
        banner.getChild("close_button_delay").setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_Parsed.m_CloseButtonDelay = Float.parseFloat(body.trim());
            }
        });
        Element orientation = banner.getChild("orientation");
        orientation.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                m_Orientation = new AWOrientation();
                // A missing type attribute hands parseInt a null, which throws and fails the whole
                // banner request.
                m_Orientation.type = ORIENTATION_TYPE.fromInt(Integer.parseInt(attributes.getValue("", "type")));
                m_Orientation.isOrigin = "1".equals(attributes.getValue("", "origin"));
                m_Parsed.m_alOrientations.add(m_Orientation);
            }
        });
        Element item = banner.getChild("menu").getChild("item");
        item.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The argument starts as "" so that an item without text still has one; command
                // and title are null when their attributes are absent.
                m_MenuEntry = new String[]{attributes.getValue("", "command"), attributes.getValue("", "title"), ""};
                m_Parsed.m_alMenu.add(m_MenuEntry);
            }
        });
        item.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Fills the entry that the start listener of this same item created, reached
                // through m_MenuEntry.
                m_MenuEntry[2] = body.trim();
            }
        });
        return root;
    }
}
