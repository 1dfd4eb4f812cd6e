// Stand-in for the in-app billing helper's inventory: the user owns nothing.
package com.ixralin.antivirus360.util;

public class Inventory {

	public Purchase getPurchase(String sku) {
		return null;
	}
}
