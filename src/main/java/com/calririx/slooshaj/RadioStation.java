/*
 * Mutable holder for one station's fields, with getters and setters and a field-by-field copy;
 * description and fav have setters but are read back only through copy.
 */
package com.calririx.slooshaj;

public class RadioStation {

	private String name;
	private String description;
	private String type;
	private String bitRate;
	private String link1;
	private String link2;
	private String link3;
	private String fav;
	/**
	 * Kept as an int apart from the String fav; nothing in this class ties the two together.
	 */
	private int isFavorite;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBitRate() {
		return bitRate;
	}

	public void setBitRate(String bitRate) {
		this.bitRate = bitRate;
	}

	public String getLink1() {
		return link1;
	}

	public void setLink1(String link1) {
		this.link1 = link1;
	}

	public String getLink2() {
		return link2;
	}

	public void setLink2(String link2) {
		this.link2 = link2;
	}

	public String getLink3() {
		return link3;
	}

	public void setLink3(String link3) {
		this.link3 = link3;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	/**
	 * Assigns every field directly into a new object; all fields are Strings or an int, so setters
	 * called on the copy leave this object unchanged.
	 */
	public RadioStation copy() {
		RadioStation rs = new RadioStation();
		rs.name = name;
		rs.description = description;
		rs.type = type;
		rs.bitRate = bitRate;
		rs.link1 = link1;
		rs.link2 = link2;
		rs.link3 = link3;
		rs.fav = fav;
		rs.isFavorite = isFavorite;
		return rs;
	}
}
