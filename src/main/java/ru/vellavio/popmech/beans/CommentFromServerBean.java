/*
 * Carries one server reply: a success or error string plus profile fields of a user account, such
 * as login, nick, avatar, scores, counters and dates. Every field is set and read through its own
 * plain setter and getter, with no checks or conversion.
 */
package ru.vellavio.popmech.beans;

public class CommentFromServerBean {

	/**
	 * Both start null, so either one can be tested for null to tell which kind of reply was
	 * stored.
	 */
	protected String success = null;
	protected String error = null;
	
	
	/**
	 * Int fields start at -1 so that an unset value can be told apart from a real zero; a -1 sent
	 * by the server would look the same.
	 */
	protected int id = -1;
	protected int rights_id = -1;
	protected int group_id = -1;
	protected String login = null;
	protected String nick = null;
	protected String avatar_img = null;
	protected String from_where = null;
	protected String interested_in = null;
	protected String job_title = null;
	/**
	 * A boxed Float is used so that null, the starting value, marks a score that was never set, in
	 * place of the -1 used for ints.
	 */
	protected Float score_total = null;
	protected Float score_spend = null;
	protected int score = -1;
	protected int messages = -1;
	protected int comments = -1;
	protected int comments_order = -1;
	/**
	 * Dates are kept as the raw strings given to the setters, with no parsing or format check.
	 */
	protected String date_birth = null; 
	protected String date_prev_enter = null; 
	protected String date_last_enter = null; 
	protected String date_add = null; 
	
	
	public void setSuccess(String success) { this.success = success; }
	public String getSuccess() { return success; }	
	
	public void setError(String error) { this.error = error; }
	public String getError() { return error; }

	public void setId(int id) { this.id = id; }
	public int getId() { return this.id; }
	
	public void setRights_id(int rights_id) { this.rights_id = rights_id; }
	public int getRights_id() { return this.rights_id; }
	
	public void setGroup_id(int group_id) { this.group_id = group_id; }
	public int getGroup_id() { return this.group_id; }
	
	public void setLogin(String login) { this.login = login; }
	public String getLogin() { return this.login; }
	
	public void setNick(String nick) { this.nick = nick; }
	public String getNick() { return this.nick; }
	
	public void setAvatar_img(String avatar_img) { this.avatar_img = avatar_img; }
	public String getAvatar_img() { return this.avatar_img; }
	
	public void setFrom_where(String from_where) { this.from_where = from_where; }
	public String getFrom_where() { return this.from_where; }
	
	public void setInterested_in(String interested_in) { this.interested_in = interested_in; }
	public String getInterested_in() { return this.interested_in; }
	
	public void setJob_title(String job_title) { this.job_title = job_title; }
	public String getJob_title() { return this.job_title; }
	
	/**
	 * Takes and returns the boxed value, so a null passes straight through.
	 */
	public void setScore_total(Float score_total) { this.score_total = score_total; }
	public Float getScore_total() { return this.score_total; }
	
	public void setScore_spend(Float score_spend) { this.score_spend = score_spend; }
	public Float getScore_spend() { return this.score_spend; }
	
	public void setScore(int score) { this.score = score; }
	public int getScore() { return this.score; }
	
	public void setMessages(int messages) { this.messages = messages; }
	public int getMessages() { return this.messages; }
	
	/**
	 * Counts are stored as given; nothing here keeps them non-negative.
	 */
	public void setComments(int comments) { this.comments = comments; }
	public int getComments() { return this.comments; }
	
	public void setComments_order(int comments_order) { this.comments_order = comments_order; }
	public int getComments_order() { return this.comments_order; }
	
	public void setDate_birth(String date_birth) { this.date_birth = date_birth; }
	public String getDate_birth() { return this.date_birth; }
	
	public void setDate_prev_enter(String date_prev_enter) { this.date_prev_enter = date_prev_enter; }
	public String getDate_prev_enter() { return this.date_prev_enter; }
	
	public void setDate_last_enter(String date_last_enter) { this.date_last_enter = date_last_enter; }
	public String getDate_last_enter() { return this.date_last_enter; }
	
	public void setDate_add(String date_add) { this.date_add = date_add; }
	public String getDate_add() { return this.date_add; }
}
