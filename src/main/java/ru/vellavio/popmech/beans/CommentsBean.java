package ru.vellavio.popmech.beans;

/**
 * One comment to an article. The date is kept in milliseconds: the server sends seconds
 * (setDateAdd), the database stores milliseconds (setDateDB), as NewsTabBean does with its date.
 */
public class CommentsBean {
	protected int id;
	protected long dateAdd;
	protected int userId;
	protected String userNick;
	protected int rating;
	protected int sourceId;
	protected int sourceType;
	protected String comment;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public void setDateAdd(long seconds) { this.dateAdd = 1000l * seconds; }
	public void setDateDB(long millis) { this.dateAdd = millis; }
	public long getDateAdd() { return dateAdd; }
	public int getUserId() { return userId; }
	public void setUserId(int userId) { this.userId = userId; }
	public String getUserNick() { return userNick; }
	public void setUserNick(String userNick) { this.userNick = userNick; }
	public int getRating() { return rating; }
	public void setRating(int rating) { this.rating = rating; }
	public int getSourceId() { return sourceId; }
	public void setSourceId(int sourceId) { this.sourceId = sourceId; }
	public int getSourceType() { return sourceType; }
	public void setSourceType(int sourceType) { this.sourceType = sourceType; }
	public String getComment() { return comment; }
	public void setComment(String comment) { this.comment = comment; }
}
