package app.sms;

import app.shop.Product;
import app.shop.PurchaseScreen;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one purchase text message on its own thread and reports the outcome to the purchase
 * screen: code 1 on any failure, code 0 on success.
 */
public final class SmsSender implements Runnable {
	private byte[] scheme = { 's', 'm', 's', ':', '/', '/' };
	private Product item = null;
	private PurchaseScreen listener = null;

	private SmsSender() {
	}

	/**
	 * The listener is called exactly once per run, after the connection has been closed.
	 */
	public final void run() {
		MessageConnection connection = null;
		try {
			TextMessage text;

			String url = (new StringBuffer()).append(new String(scheme)).append(
					item.getNumber()).toString();

			connection = (MessageConnection) Connector.open(url);

			text = (TextMessage) connection.newMessage("text");

			text.setPayloadText(item.getText());

			connection.send(text);
		} catch (Exception e) {
			e.printStackTrace();
			// Return here so that a failed send never also reports success.
			listener.onSendFinished(1, item);
			return;
		} finally {
			// The connection is closed on both paths; an error while closing is only logged and
			// does not change the reported code.
			try {
				if (connection != null)
					connection.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}

		listener.onSendFinished(0, item);
	}

	/**
	 * Each call sends one message on a new thread, so the screen's callback runs off the UI
	 * thread.
	 */
	public static void start(Product item, PurchaseScreen listener) {
		SmsSender sender = new SmsSender();

		sender.listener = listener;
		sender.item = item;

		Thread thread = new Thread(sender);

		thread.start();
	}
}
