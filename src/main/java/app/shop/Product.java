/*
 * Purchasable item with a fixed limit and public sent and rounds counters that PurchaseScreen
 * updates and saves; one send per round by default.
 */
package app.shop;

public abstract class Product {
	private int limit = 0;
	public int sent = 0;
	public int rounds = 0;

	public Product(int limit) {
		this.limit = limit;
	}

	public abstract String getNumber();

	public abstract String getText();

	public int getRepeatCount() {
		return 1;
	}

	public final int getLimit() {
		return limit;
	}
}
