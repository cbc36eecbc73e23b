/*
 * Base for feed parsers: a subclass builds the element tree in initParser and registers its result
 * object through setParsedDataContainer. parse then streams the feed URL as UTF-8 XML through that
 * tree and returns that object, and a null tree skips reading.
 */
package ru.vellavio.popmech.parsers;

import android.sax.RootElement;
import android.util.Xml;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractParser<T> {

	protected T parsedData = null;
	protected URL feedUrl = null;
	
	public AbstractParser(String feedUrl) {
		if(feedUrl != null)
			try {
				this.feedUrl = new URL(feedUrl);
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
	}

	protected void setParsedDataContainer(T parsedData) {
		this.parsedData = parsedData;
	}
	
	protected InputStream getInputStream() {
        try {
        	return feedUrl.openConnection().getInputStream();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Example: start 40, length 20 gives "?limit=40,20"; start 0, length 10 gives "?limit=10";
	 * length 0 gives "?limit=20" whatever start is.
	 */
	protected static String makeLimitUrl(String Url, int start, int length) {
		return start != 0 && length != 0 ?
				Url+"?limit="+String.valueOf(start)+","+String.valueOf(length) :
					length != 0 ?
						Url+"?limit="+String.valueOf(length) :
						Url+"?limit=20";
	}
	
	public T parse() {
		RootElement root = initParser();
		
		if(root != null) {
			try (InputStream in = getInputStream()) {
	            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
	        } catch (Exception e) {
	        	// On failure null is returned, so a partly filled container is never handed out.
	        	return null;
	        }
		}
		
		return parsedData;
	}
	
	protected abstract RootElement initParser();
	
}
