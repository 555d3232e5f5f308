/*
 * Product whose message is its stored text and whose round needs as many successful sends as its
 * limit.
 */
package app.shop.item;

import app.shop.Product;

public final class SmsProduct extends Product {
	private String text = "";

	public SmsProduct(int limit, String text) {
		super(limit);

		this.text = text;
	}

	public final String getNumber() {
		return "10668088";
	}

	public final int getRepeatCount() {
		return getLimit();
	}

	public final String getText() {
		return text;
	}
}
