/*
 * Holds one video entry's identifiers, theme, source, descriptions, file links, counters and
 * upload time, keeping the text values as strings. The upload time is stored in seconds and
 * converted to milliseconds on read. getFormattedData then renders that value as a short
 * day-month-year date.
 */
package ru.vellavio.popmech.beans;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoListBean { 
	
	private String id; 
	private String theme_id; 
	private String theme_name; 
	private String source_id; 
	private String source_type; 
	private String source_h1; 
	private String video_name; 
	private String video_desc; 
	private String video_file; 
	private String video_file_low; 
	private String video_duration; 
	private String preview_img; 
	private String rating; 
	private String views; 
	/**
	 * Seconds since the epoch, exactly as passed to setDate_add; only getDate_add converts them to
	 * milliseconds.
	 */
	private long date_add;
	
	/**
	 * Each bean gets its own formatter with a two-digit day, month and year, in the default time
	 * zone, e.g. 5 March 2011 prints as 05.03.11.
	 */
	protected SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy", Locale.ENGLISH);

	/**
	 * Copies fields directly, including date_add in raw seconds, so the copy's getDate_add matches
	 * the original's without being scaled twice.
	 */
	public VideoListBean copy () { 
		VideoListBean copy = new VideoListBean(); 
		copy.id = id; 
		copy.theme_id = theme_id; 
		copy.theme_name = theme_name; 
		copy.source_h1 = source_h1; 
		copy.source_id = source_id; 
		copy.source_type = source_type; 
		copy.video_name = video_name; 
		copy.video_desc = video_desc; 
		copy.video_file = video_file; 
		copy.video_file_low = video_file_low; 
		copy.video_duration = video_duration; 
		copy.preview_img = preview_img; 
		copy.rating = rating; 
		copy.views = views; 
		copy.date_add = date_add;
		 
		return copy; 
	} 
	
    /**
     * Shows only the video name followed by a newline.
     */
    public String toString () { 
		StringBuilder build = new StringBuilder();
		build.append("Name: " + video_name+"\n"); 
		return build.toString(); 
	} 

	// Setters and Getters goes here; 

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTheme_id(String theme_id) {
		this.theme_id = theme_id;
	}

	public String getTheme_id() {
		return theme_id;
	}

	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}

	public String getTheme_name() {
		return theme_name;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public String getSource_type() {
		return source_type;
	}

	public void setSource_h1(String source_h1) {
		this.source_h1 = source_h1;
	}

	public String getSource_h1() {
		return source_h1;
	}

	public void setVideo_desc(String video_desc) {
		this.video_desc = video_desc;
	}

	public String getVideo_desc() {
		return video_desc;
	}

	public void setVideo_file(String video_file) {
		this.video_file = video_file;
	}

	public String getVideo_file() {
		return video_file;
	}

	public void setVideo_file_low(String video_file_low) {
		this.video_file_low = video_file_low;
	}

	public String getVideo_file_low() {
		return video_file_low;
	}

	public void setVideo_duration(String video_duration) {
		this.video_duration = video_duration;
	}

	public String getVideo_duration() {
		return video_duration;
	}

	public void setPreview_img(String preview_img) {
		this.preview_img = preview_img;
	}

	public String getPreview_img() {
		return preview_img;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public String getRating() {
		return rating;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getViews() {
		return views;
	}

	/**
	 * Expects seconds; passing the result of getDate_add back in would scale the time by another
	 * factor of 1000.
	 */
	public void setDate_add(long date_add) {
		this.date_add = date_add;
	}

	/**
	 * The multiplication runs in long arithmetic because the field is long, e.g. 1300000000
	 * seconds returns 1300000000000 milliseconds. An unset field gives 0, the start of the epoch.
	 */
	public long getDate_add() {
		return date_add*1000;
	}
	
	/**
	 * Wraps the millisecond value in a Date and formats it with this bean's dd.MM.yy pattern.
	 */
	public String getFormattedData() {
		return dateFormat.format(new Date(getDate_add()));
	}
	
	public void setVideo_name(String video_name) {
		this.video_name = video_name;
	}

	public String getVideo_name() {
		return video_name;
	}

}
