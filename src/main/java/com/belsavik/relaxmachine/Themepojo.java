package com.belsavik.relaxmachine;

/**
 * One theme row: for source 1 (built-in) image, sound and thumimg hold resource ids as text,
 * for other sources image and sound hold file paths.
 */
public class Themepojo {
	/**
	 * Matches ZTHEMELIST.pk; 0 until set.
	 */
	private int pk;
	private String title;
	private String image;
	private String sound;
	/**
	 * Boxed, so an unset source is null and unboxing it throws NullPointerException.
	 */
	private Integer source;
	private String thumimg;

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public Integer getSource() {
		return source;
	}

	public void setSource(Integer source) {
		this.source = source;
	}

	public String getThumimg() {
		return thumimg;
	}

	public void setThumimg(String thumimg) {
		this.thumimg = thumimg;
	}
}
