/*
 * Holds one rubric's identifier, sort position and name, plus its totals of articles, blogs,
 * community posts and videos, all kept as the strings they were set with.
 */
package ru.vellavio.popmech.beans;

public class RubricBean { 
	
	private String id; 
	private String sort_number; 
	private String name; 
	private String in_articles_total;
	private String in_blogs_total;
	private String in_community_total;
	private String in_video_total;

	/**
	 * Builds a new bean with every field assigned from this one. The strings are shared, but since
	 * Java strings are immutable, later setter calls on either bean leave the other unchanged.
	 */
	public RubricBean copy () { 
		RubricBean copy = new RubricBean(); 
		copy.id = id; 
		copy.sort_number = sort_number; 
		copy.name = name; 
		copy.in_articles_total = in_articles_total;
		copy.in_blogs_total = in_blogs_total;
		copy.in_community_total = in_community_total;
		copy.in_video_total = in_video_total;		
		 
		return copy; 
	} 
	
    /**
     * Shows only the name followed by a newline, so two rubrics with equal names print the same.
     */
    public String toString () { 
		StringBuilder build = new StringBuilder();
		build.append("Name: " + name+"\n"); 
		return build.toString(); 
	} 

	// Setters and Getters goes here; 

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setSort_number(String sort_number) {
		this.sort_number = sort_number;
	}

	public String getSort_number() {
		return sort_number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setIn_articles_total(String in_articles_total) {
		this.in_articles_total = in_articles_total;
	}

	public String getIn_articles_total() {
		return in_articles_total;
	}

	public void setIn_blogs_total(String in_blogs_total) {
		this.in_blogs_total = in_blogs_total;
	}

	public String getIn_blogs_total() {
		return in_blogs_total;
	}

	public void setIn_community_total(String in_community_total) {
		this.in_community_total = in_community_total;
	}

	public String getIn_community_total() {
		return in_community_total;
	}

	public void setIn_video_total(String in_video_total) {
		this.in_video_total = in_video_total;
	}

	public String getIn_video_total() {
		return in_video_total;
	}


}
