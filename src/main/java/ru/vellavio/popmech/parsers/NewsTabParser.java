/*
 * Downloads the XML feed at the URL given to the constructor and turns each item element under
 * root into a NewsTabBean. parse builds a tree of android.sax listeners, then streams the response
 * through Xml.parse. As each child element closes, its listener fills the shared bean field, and
 * each closing item moves that bean into the beans list. Because bean and beans are instance
 * fields reset at the start of every parse, two parse calls on one object must not overlap.
 */
package ru.vellavio.popmech.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ru.vellavio.popmech.beans.NewsTabBean;

public class NewsTabParser {
	private final URL feedUrl;
	private NewsTabBean bean;
	private ArrayList<NewsTabBean> beans;
	
	/**
	 * A malformed address is rethrown unchecked, so a bad feed URL fails here at construction
	 * rather than later in parse.
	 */
	public NewsTabParser(String feedUrl) {
		try{
			 this.feedUrl = new URL(feedUrl);
		 }
		 catch(MalformedURLException e) {
			 throw new RuntimeException(e);
		 }
	}
	
	public ArrayList<NewsTabBean> parse() {
		// A bean must exist before the first item, since child listeners write into it before any
		// item has closed.
		bean = new NewsTabBean();
		
		beans = new ArrayList<NewsTabBean>();
		
		// Parser
	    RootElement root = new RootElement("root");
	    Element mainElement = root.getChild("item");
	    
	    // Handing over the filled bean and starting a fresh one means no field carries from one
	    // item into the next. A child missing from an item leaves that field at the new bean's
	    // default.
	    mainElement.setEndElementListener(new EndElementListener(){
	        public void end() {
	        	beans.add(bean);
	        	bean = new NewsTabBean();
	        }
	    });
	    
	    Element id = mainElement.getChild("id");
	    id.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	// Integer.parseInt throws NumberFormatException on empty or non-numeric text. That
	        	// escapes Xml.parse and reaches the catch below, so one bad numeric field makes
	        	// the whole feed come back as null.
	        	bean.setId(Integer.parseInt(body));
	        }
	    });
	    
	    Element type = mainElement.getChild("type");
	    type.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setType(Integer.parseInt(body));
	        }
	    });
	    
	    Element mag_id = mainElement.getChild("mag_id");
	    mag_id.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setMag_id(Integer.parseInt(body));
	        }
	    });
	    
	    Element mag_str = mainElement.getChild("mag_str");
	    mag_str.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setMag_str(Integer.parseInt(body));
	        }
	    });
	    
	    Element author = mainElement.getChild("author");
	    author.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setAuthor(body);
	        }
	    });
	    
	    Element theme_id = mainElement.getChild("theme_id");
	    theme_id.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setTheme_id(Integer.parseInt(body));
	        }
	    });
	    
	    Element theme_name = mainElement.getChild("theme_name");
	    theme_name.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setTheme_name(body);
	        }
	    });
	    
	    Element h1 = mainElement.getChild("h1");
	    h1.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setH1(body);
	        }
	    });
	    
	    Element h2 = mainElement.getChild("h2");
	    h2.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setH2(body);
	        }
	    });
	    
	    Element brief = mainElement.getChild("brief");
	    brief.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setBrief(body);
	        }
	    });
	    
	    Element preview_img = mainElement.getChild("preview_img");
	    preview_img.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setPreview_img(body);
	        }
	    });
	    
	    Element date_add = mainElement.getChild("date_add");
	    date_add.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	// Parsed as a long, so values beyond the int range, unlike the other numeric
	        	// fields, do not throw.
	        	bean.setDate_add(Long.parseLong(body));
	        }
	    });
	    
	    Element views = mainElement.getChild("views");
	    views.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setViews(Integer.parseInt(body));
	        }
	    });
	    
	    Element comments = mainElement.getChild("comments");
	    comments.setEndTextElementListener(new EndTextElementListener(){
	        public void end(String body) {
	        	bean.setComments(Integer.parseInt(body));
	        }
	    });
	    
	    // XML source
	    try (InputStream in = this.feedUrl.openStream()) {
	    	// The listeners run during this call, so beans is complete once it returns.
	    	// Try-with-resources closes the stream on success and on failure.
	    	Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
	    	return beans;
	    } catch (Exception e) {
	    	// Some exceptions carry no message, and Log.e takes no null one.
	    	Log.e("Parser:News", String.valueOf(e));
	    	// Null marks failure, while a feed with no item elements returns an empty list, so
	    	// callers must check for both.
	    	return null;
	    }
	}
}
