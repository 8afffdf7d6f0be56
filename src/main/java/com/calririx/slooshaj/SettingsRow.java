/*
 * Plain holder for a row's name, status and button strings, each starting as null and each with a
 * getter and setter.
 */
package com.calririx.slooshaj;

public class SettingsRow {

	private String name;
	private String status;
	private String button;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}
}
