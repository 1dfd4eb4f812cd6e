// Stand-in for the in-app billing helper's purchase record.
package com.ixralin.antivirus360.util;

public class Purchase {

	String sku;
	String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
