/*
 * Turns an HTML page, either fetched from a URL or given as text, into a local file under
 * DataStorage's root. It also rewrites each img src in the page to point at a local copy of the
 * image. Image downloads start while the HTML is being rewritten, either on a background thread
 * per image or inline, depending on the mode. Both saveHtml methods return the file URL of the
 * written page, or null on any failure.
 */
package ru.vellavio.popmech.DataManagement;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class DataHtmlPageSave{
	private DataStorage ds;
	final String root = DataStorage.root;
	/**
	 * Only LOAD_ASYNC and LOAD_NOASYNC are accepted by setMode; any other value leaves the mode
	 * unchanged.
	 */
	private int mode = LOAD_ASYNC;
	public static final int LOAD_ASYNC = 1;
	public static final int LOAD_NOASYNC=2;
	public static final String host = "http://www.magazine.example/images";
	private boolean debug = false;
	
	public DataHtmlPageSave(){
		ds = new DataStorage();
	}
	
	public DataHtmlPageSave(int mode){
		ds = new DataStorage();
		setMode(mode);
	}
	
	public void setMode(int mode){
		if(mode == LOAD_ASYNC || mode == LOAD_NOASYNC)
			this.mode = mode;
	}
	
	public String saveHtml(URL htmlurl, String htmlName) {
		// For a name "n" the page is written to /html/n/n.html below the storage root, and its
		// images are stored under /html/n as well.
		String htmllocal = "/html/" + htmlName + "/"+htmlName + ".html";
		// A failed fetch yields null here; ReplaceImageUrl then throws while matching it, and the
		// catch below turns that into a null result.
		String localHtml = getHtmlFromUrl(htmlurl);
		try {
			String html = ReplaceImageUrl(localHtml, htmlName);
			if (ds.writeData(htmllocal,html)) {
				return root + htmllocal;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public String saveHtml(String htmltext, String htmlName) {
		String htmllocal = "/html/" + htmlName + "/"+htmlName + ".html";
		try {
			String html = ReplaceImageUrl(htmltext, htmlName);
			if (ds.writeData(htmllocal,html)) {
				return root + htmllocal;
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	private void loadImg(String fileName, String url){
		switch (mode) {
		case LOAD_ASYNC:
			SaveHtmlImage shi = new SaveHtmlImage(fileName,url);
			shi.setName("LoadHtmlImage");
			// NORM_PRIORITY - 2 gives each download thread priority 3, below the default of 5.
			shi.setPriority(Thread.NORM_PRIORITY - 2);
			shi.start();
			break;
		case LOAD_NOASYNC:
			ds.writeImageData(fileName,url);
			break;
		default:
			break;
		}
	}
	
	private String getHtmlFromUrl(URL url){
		String s;
		StringBuilder sb = new StringBuilder();
		try {
			URLConnection uc = url.openConnection();
			uc.setReadTimeout(10000);
			uc.connect();
			BufferedReader dis = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			while((s = dis.readLine())!=null){
				// readLine strips line breaks; each line gets its own back.
				sb.append(s).append('\n');
			}
			dis.close();
			return sb.toString();
		} catch (Exception e) {
			if(debug)Log.e("DataHtmlPageSave", e.getMessage());
			return null;
		}
	}
	
	// Rewrites image links to local copies and starts downloading them
	private String ReplaceImageUrl(String html, String htmlName) {
		// Group 1 captures the src value; the lazy quantifier makes it end at the first closing
		// quote after src=.
		Pattern pat = Pattern.compile("<img.*?src=\"(.*?)\".*?>");
		try {
			Matcher mat = pat.matcher(html);

			while (mat.find()) {
				String saveImageUrl;
				String imageUrl = mat.group(1);
				try {
					URL url = new URL(imageUrl);
					// getFile keeps the path and any query, so an absolute src is stored under
					// /html/<name> followed by that path; every occurrence of the full URL text in
					// the page is replaced, not only the one in src.
					imageUrl = url.getFile();
					saveImageUrl = "/html/" + htmlName + imageUrl;
					loadImg(saveImageUrl,url.toExternalForm());
					html = html.replace(url.toExternalForm(), root
							+ saveImageUrl);
				} catch (MalformedURLException e) {
					// A relative src such as "/img/a.jpg" with name "n" is downloaded from host
					// plus that path and saved as /html/n/img/a.jpg, and only the exact src="..."
					// attribute is rewritten.
					saveImageUrl = "/html/" + htmlName + imageUrl;
					loadImg(saveImageUrl,host+imageUrl);
					html = html.replace("src=\"" + imageUrl + "\"", "src=\"" + root
							+ saveImageUrl + "\"");
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return html;
	}
	
	
	private class SaveHtmlImage extends Thread {
		String fileName;
		String url;
		public SaveHtmlImage(String fileName, String url){
			this.fileName = fileName;
			this.url = url;
		}
		@Override
		public void run() {
				ds.writeImageData(fileName,url);
		}
	}
}
