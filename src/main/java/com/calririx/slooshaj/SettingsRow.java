package com.calririx.slooshaj;

public class SettingsRow {

	private String name;
	private String status;
	private String button;

	public String getOrderName() {
		return name;
	}

	public void setOrderName(String orderName) {
		this.name = orderName;
	}

	public String getOrderStatus() {
		return status;
	}

	public void setOrderStatus(String orderStatus) {
		this.status = orderStatus;
	}

	public String getOrderButton() {
		return button;
	}

	public void setOrderButton(String orderButton) {
		this.button = orderButton;
	}
}
