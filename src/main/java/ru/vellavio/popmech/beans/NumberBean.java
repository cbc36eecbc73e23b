package ru.vellavio.popmech.beans;

import java.util.ArrayList;

/**
 * Bean for one magazine issue. Its announce text comes either whole from setAnnounceAll or in
 * parts from addAnnounce.
 */
public class NumberBean {
	
	protected int id;
	protected int magNumber;
	protected String date;
	protected int yearDigit;
	protected int monthId;
	protected String coverPreview;
	protected String coverFull;
	
	protected String announce = null;
	private boolean buyied = false;
	// Для собирания анонса из нескольких частей в одну строку
	protected ArrayList<String> announces = new ArrayList<String>();
	
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	
	public void setMagNumber(int number) {
		this.magNumber = number;
	}
	public int getMagNumber() {
		return magNumber;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	public String getDate() {
		return date;
	}
	
	public void setYearDigit(int digit) {
		this.yearDigit = digit;
	}
	public int getYearDigit() {
		return yearDigit;
	}
	
	public void setMonthId(int id) {
		this.monthId = id;
	}
	public int getMonthId() {
		return monthId;
	}
	
	public void setCoverPreview(String url) {
		this.coverPreview = url;
	}
	public String getCoverPreview() {
		return coverPreview;
	}
	
	public void setCoverFull(String url) {
		this.coverFull = url;
	}
	public String getCoverFull() {
		return coverFull;
	}
	
	/**
	 * Appends one part and does not replace earlier parts. Each call adds another bullet line to
	 * getAnnounces.
	 */
	public void addAnnounce(String announce) {
		this.announces.add(announce);
	}
	
	public void setAnnounceAll(String announce) {
		this.announce = announce;
	}
	
	/**
	 * A whole announce set by setAnnounceAll wins over the collected parts. With no parts this
	 * returns an empty string.
	 */
	public String getAnnounces() {
		if (announce == null) {
			StringBuilder ar = new StringBuilder();
			for (String a : announces) {
				// Each part is shown as a bullet followed by a line break; for example, parts "A"
				// and "B" produce two bullet lines.
				ar.append("&#8226;");
				ar.append(a);
				ar.append("<br>");
				ar.append("\n");
				ar.append("</br>");
			}
			return ar.toString();
		} else
			return announce;
	}
	
	public void setBuyied(boolean flag) {
		this.buyied = flag;
	}
	public boolean isBuyied() {
		return buyied;
	}

	/** Two beans stand for the same issue when their issue numbers match. */
	@Override
	public boolean equals(Object o) {
		return o instanceof NumberBean && ((NumberBean) o).magNumber == magNumber;
	}

	@Override
	public int hashCode() {
		return magNumber;
	}
}
