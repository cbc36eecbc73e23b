/*
 * Holds one article's fields and renders them into a single HTML page. getHtml fills the htmlForm
 * template with the header, preview image, theme, date, photo count, views, comments, brief and
 * full text. It caches the result on the first call. Images are collected one at a time through
 * setImage, and a cache URL can be stored alongside.
 */
package ru.vellavio.popmech.beans;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class ArticleBean {

	
	protected int id;
	protected int type;
	protected int magId;
	protected String magStr;
	protected String author;
	protected int themeId;
	protected String themeStr;
	protected String h1;
	protected String h2;
	protected String brief;
	protected String full;
	protected String previewImg;
	/**
	 * Stored as given, in seconds; getDataAdd converts it to milliseconds.
	 */
	protected long dataAdd;
	protected int views;
	protected int comments;
	
	/**
	 * Null until getHtml first runs; after that, later setter calls no longer change the returned
	 * HTML.
	 */
	private String htmlText = null;
	
	protected ArrayList<ImageBean> images = new ArrayList<ImageBean>(5);
	
	
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public int getMagId() { return magId; }
	public void setMagId(int magId) { this.magId = magId; }
	public String getMagStr() { return magStr; }
	public void setMagStr(String magStr) { this.magStr = magStr; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public int getThemeId() { return themeId; }
	public void setThemeId(int themeId) { this.themeId = themeId; }
	public String getThemeStr() { return themeStr; }
	public void setThemeStr(String themeStr) { this.themeStr = themeStr; }
	public void setH1(String h1) { this.h1 = h1; }
	public void setH2(String h2) { this.h2 = h2; }
	/**
	 * Joins both parts with " : "; a missing part appears as the text null.
	 */
	public String getHeader() { return h1+" : "+h2; }
	public String getBrief() { return brief; }
	public void setBrief(String brief) { this.brief = brief; }
	public String getFull() { return full; }
	public void setFull(String full) { this.full = full; }
	public String getPreviewImg() { return previewImg; }
	public void setPreviewImg(String previewImg) { this.previewImg = previewImg; }
	public void setDataAdd(long dataAdd) { this.dataAdd = dataAdd; }
	/**
	 * Converts seconds to milliseconds in long arithmetic; for example, 1500 becomes 1500000, the
	 * unit Date expects.
	 */
	public long getDataAdd() { return dataAdd*1000; }
	public int getViews() { return views; }
	public void setViews(int views) { this.views = views; }
	public int getComments() { return comments; }
	public void setComments(int comments) { this.comments = comments; }
	
	/**
	 * Appends rather than replaces; the photo count in the HTML is the size of this list.
	 */
	public void setImage(ImageBean imgObj) {
		images.add(imgObj);
	}
	
	public ArrayList<ImageBean> getImages() { return images; }
	
	
//HTML
	
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);
	/**
	 * Nine %s slots, filled in order: header, image link, theme, date, photo count, views,
	 * comments, brief, full text.
	 */
	public static final String htmlForm = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">"
			+"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
			+"<style type=\"text/css\">*{ margin: 0px; font-family: Arial; } body { background-color: #f8f8f8; color: #787878; font-size: 10px; }"
			+"p, div { margin: 7px;}a {color: #7f0000;}h1 {color: #ffffff;background-color: #961600;font-size: 18px;font-weight: bold;text-align: center;padding: 3px; }"
			+"span.h1_grey {color: #444444;font-size: 18px;font-weight: bold;text-align: left; text-decoration:underline;}"
			+"img {max-width: 306px;margin: 7px 10px 5px 7px; }"
			+"object { max-width: 306px; max-height: 184px; }</style></head><body> "
			+"<h1>%s</h1> <table border=\"0px\" cellspacing=\"0px\" cellpadding=\"0px\"><tr><td> %s </td>"
			+"<td> <p><i>%s %s %s Просмотров: %s<br /> Комментариев: %s </i></p> </td></tr></table> <p><b>%s</b><br /><br /> %s</p> </body></html>";
	
	
	public String getHtml() {
		if (htmlText == null) {
			String imgStr = "";
			String theme = "";
			String dateAdd = "";
			String photo = "";
			// Each optional part stays empty when its value is null, leaving its slot blank in the
			// page.
			if (getPreviewImg() != null) imgStr = "<a href=\"http://open.photogallery.srochno\"><img src=\""+getPreviewImg()+"\" align=\"left\" /></a>";
			if (getThemeStr() != null) theme = "<b>"+getThemeStr()+"</b><br />";
			dateAdd = "<i>Добавлено: "+dateFormat.format(new Date(getDataAdd()))+"</i><br/>";
			photo = "<i>Фотографий: "+getImages().size()+"<br/></i>";
			// getFull must not be null here; each occurrence of a fixed marker sequence in the
			// text becomes a line break.
			String full = getFull().replace("-=WAJer7421AJRsa=-", "<br/>");
			
			Formatter f = new Formatter();
			// The argument order must follow the slot order of htmlForm; the two ints are printed
			// by %s as decimal text.
			f.format(ArticleBean.htmlForm, getHeader(), imgStr, theme, dateAdd, photo, getViews(), getComments(), getBrief(), full);
			htmlText = f.toString();
		}
		return htmlText;
	}
	
	
	
	//Cache url
	private String cacheUrl;
	public void setCacheUrl(String cacheUrl) { this.cacheUrl = cacheUrl; }
	public String getCacheUrl() { return cacheUrl; }
	
}
