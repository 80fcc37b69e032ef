/*
 * Stand-in for Google Play's in-app purchase (see IabHelper).
 */
package com.calbevel.facedate.payment;

public class Purchase {
	private final String sku;
	private final String orderId;
	private final String token;
	private final String developerPayload;

	/**
	 * Takes the fields directly, where the real Purchase parses purchase JSON.
	 */
	Purchase(String sku, String orderId, String token, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.token = token;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getToken() {
		return token;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku + " " + orderId;
	}
}
