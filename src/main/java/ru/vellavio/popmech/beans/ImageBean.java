package ru.vellavio.popmech.beans;

/**
 * One picture of an article: its preview and full-size links, name and caption.
 */
public class ImageBean {
	protected String preview;
	protected String full;
	protected String name;
	protected String desc;

	public String getPreview() { return preview; }
	public void setPreview(String preview) { this.preview = preview; }
	public String getFull() { return full; }
	public void setFull(String full) { this.full = full; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
}
