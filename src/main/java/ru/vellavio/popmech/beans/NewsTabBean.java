/*
 * Holds one news-list item and renders it as a self-contained HTML page. Unset numeric fields stay
 * -1 and unset text fields stay null. getHtml reads the header, theme, date, counters and brief
 * through the getters. It looks up the preview image's local file path through the ImagesDataBase
 * singleton, then fills all of these into one format template.
 */
package ru.vellavio.popmech.beans;

import android.content.Context;

import java.util.Date;
import java.util.Formatter;

import ru.vellavio.popmech.ImageManager.ImagesDataBase;

public class NewsTabBean {
	protected boolean isCache = false;
	
	/**
	 * When non-null, this replaces the header that getHeader would otherwise build from h1 and h2.
	 */
	protected String header = null;
	protected String cacheUrl = null;
	protected int id = -1;
	protected int type = -1;			// Тип
	protected int mag_id = -1;			// ID Номера журнала
	protected int mag_str = -1;			// Номер страницы в журнале
	protected int theme_id = -1;		// ID темы
	protected String author = null;		// Автор
	protected String theme_name = null;	// Название темы
	protected String h1 = null;			
	protected String h2 = null;			
	protected String brief = null;		// Анонс
	protected String preview_img = null;// Ссылка на картинку
	protected Date   date_add = null;	// Дата добавления статьи

	public String getCacheUrl() {
		return cacheUrl;
	}

	public void setCacheUrl(String cacheUrl) {
		this.cacheUrl = cacheUrl;
	}

	/**
	 * Counters stay -1 until set, and getHtml prints them unchanged, so an unset counter shows as
	 * -1.
	 */
	protected int views = -1;
	protected int comments = -1;
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	
	public void setTheme_id(int theme_id) {
		this.theme_id = theme_id;
	}
	public int getTheme_id() {
		return theme_id;
	}
	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}
	public String getTheme_name() {
		return theme_name;
	}
	
	public void setMag_id(int mag_id) {
		this.mag_id = mag_id;
	}
	public int getMag_id() {
		return mag_id;
	}

	public void setMag_str(int mag_str) {
		this.mag_str = mag_str;
	}
	public int getMag_str() {
		return mag_str;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	public int getType() {
		return type;
	}
	
	public void setH1(String h1) {
		this.h1 = h1;
	}
	public String getH1() {
		return h1;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public void setH2(String h2) {
		this.h2 = h2;
	}
	public String getH2() {
		return h2;
	}
	/**
	 * An explicit header wins; otherwise h1 and h2 are joined with " : ". String concatenation
	 * turns a null part into the text "null", e.g. h1 "Space" with h2 null gives "Space : null".
	 */
	public String getHeader() {
		return header != null ? header : h1+" : "+h2;
	}
	/**
	 * Unlike getHeader, this ignores any explicit header and joins with a bare colon, e.g.
	 * "Space:Mars".
	 */
	public String getTitle() {
		return h1+":"+h2;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAuthor() {
		return author;
	}
	
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getBrief() {
		return brief;
	}
	
	public void setPreview_img(String preview_img) {
		this.preview_img = preview_img;
	}
	public String getPreview_img() {
		return preview_img;
	}
	
	/**
	 * Takes seconds since the epoch and scales them to the milliseconds Date expects, e.g.
	 * 1300000000 becomes 1300000000000.
	 */
	public void setDate_add(long date_add) {
		this.date_add = new Date(1000l * date_add);
	}
	/**
	 * Takes milliseconds directly, with no scaling, unlike setDate_add.
	 */
	public void setDateDB(long date_add) {
		this.date_add = new Date(date_add);
	}
	public Date getDate_add() {
		return date_add;
	}
	
	public void setViews(int views) {
		this.views = views;
	}
	public int getViews() {
		return views;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}
	public int getComments() {
		return comments;
	}
	
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	public boolean isCache() {
		return isCache;
	}
	
	public String getHtml(Context context) {
		String html = null;
		ImagesDataBase idb = ImagesDataBase.getInstance(context);
		
		String imgStr = "";
		// The image cell gets a tag only when the database returns a local path for the preview
		// link; otherwise the cell stays empty.
		if (idb.getImageLink(getPreview_img()) != null) 
			imgStr = "<a href=\"http://open.photogallery.srochno\"><img src=\"file://" + idb.getImageLink(getPreview_img()) + "\" align=\"left\" /></a>";
		String s = "";
		if (getTheme_name() != null)
			s = "<b>" + getTheme_name() + "</b><br />";
		// The date pattern comes from ArticleBean's shared formatter, not from this class.
		String dateAdd = "<i>Добавлено: " + ArticleBean.dateFormat.format(getDate_add()) + "</i><br/>";
		String photo = "";
		String full = "";
			
		// The template itself is the Formatter pattern, so any literal percent sign added to the
		// markup or CSS must be written as %%. It has nine %s slots.
		html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">" +
				"<html><head>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />" +
				"<style type=\"text/css\">*{ margin: 0px; font-family: Arial; } " +
				"body { background-color: #f8f8f8; color: #787878; font-size: 10px; }" +
				"p, div { margin: 7px;}" +
				"a {color: #7f0000;}" +
				"h1 {color: #ffffff;background-color: #961600;font-size: 18px;font-weight: bold;text-align: center;padding: 3px; }" +
				"span.h1_grey {color: #444444;font-size: 18px;font-weight: bold;text-align: left; text-decoration:underline;}" +
				"img {max-width: 306px;margin: 7px 10px 5px 7px; }" +
				"object { max-width: 306px; max-height: 184px; }</style></head><body> " +
				"<h1>%s</h1> <table border=\"0px\" cellspacing=\"0px\" cellpadding=\"0px\"><tr><td> %s </td><td> " +
				"<p><i>%s %s %s Просмотров: %s<br /> Комментариев: %s </i></p> </td></tr></table> <p><b>%s</b>" +
				"<br /><br /> %s</p> </body></html>";
		Formatter f = new Formatter();
		// Arguments fill the %s slots strictly in order: header, image cell, theme line, date
		// line, photo, views, comments, brief, trailing text. Adding or moving a slot means
		// reordering these arguments to match.
		f.format(html, getHeader(), imgStr, s, dateAdd, photo, getViews(), getComments(), getBrief(), full);
		html = f.toString();
		return html;
	}
}
