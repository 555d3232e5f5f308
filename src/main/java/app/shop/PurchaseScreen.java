/*
 * Runs a purchase by handing the chosen product to SmsSender and tracking the outcome in a result
 * code that the game reads through getResult. SmsSender calls onSendFinished from its own thread
 * after each message. A success raises the product's sent count and either starts the next message
 * or, once the repeat count is reached, counts a finished round and sets result to 0. After every
 * successful send, the sent and rounds counters of all products are written to one record, which
 * the constructor reads back.
 */
package app.shop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import app.sms.SmsSender;
import unnamed.GameCanvas;
import unnamed.Level;

public final class PurchaseScreen implements CommandListener {
	private MIDlet midlet = GameCanvas.midlet;
	private Level game = null;
	private PurchaseScreen parent = null;
	private javax.microedition.lcdui.Form form = null;
	private Command buyCommand = new Command("购买", Command.SCREEN, 0);
	private Command backCommand = new Command("返回游戏", Command.BACK, 0);
	private Command resendCommand = new Command("重发", Command.SCREEN, 0);
	private Command continueCommand = new Command("继续游戏", Command.SCREEN, 0);
	private String formTitle = "购买提示";
	private Product item = null;
	// -1 idle, -3 sending, 0 done, -2 failed after some messages, 1 failed
	private int result = -1;

	public PurchaseScreen(Level game) {
		this.game = game;
		// game must be set first, because loading reads the product count and store name from it.
		loadRecords();
	}

	public final void startPurchase(int id) {
		// Set before the sender thread starts, so a caller polling getResult sees the sending
		// state at once.
		result = -3;
		item = game.getProduct(id);
		SmsSender.start(item, this);
	}

	public final int getResult() {
		return result;
	}

	public final void reset() {
		result = -1;
	}

	public final void commandAction(Command command, Displayable arg1) {
		if (command == buyCommand || command == resendCommand) {
			this.form = new Form(formTitle);
			form.append("信息发送中，请稍候...");

			Display.getDisplay(midlet).setCurrent(form);

			SmsSender.start(item, this);
		} else if (command == backCommand) {
		} else if (command == continueCommand) {
			midlet = null;
		}
	}

	public final void onSendFinished(int code, Product item) {
		Product product = (Product) item;

		if (code == 0) {
			product.sent++;

			if (product.sent >= product.getRepeatCount()) {
				product.sent = 0;
				product.rounds++;

				result = 0;

			} else {
				// Part of a round: the next message of the same product goes out on a new thread,
				// and result stays -3 until the last one succeeds.
				SmsSender.start(product, this);
			}

			RecordStore recordStore = null;
			ByteArrayOutputStream outStream = null;
			DataOutputStream dos = null;

			try {
				outStream = new ByteArrayOutputStream();
				dos = new DataOutputStream(outStream);

				int i;

				// Record layout is two ints per product in index order, sent then rounds, so eight
				// bytes each; loadRecords reads the same order.
				for (i = 0; i < game.getProductCount(); i++) {
					dos.writeInt(game.getProduct(i).sent);
					dos.writeInt(game.getProduct(i).rounds);
				}

				byte[] data = outStream.toByteArray();

				recordStore = RecordStore.openRecordStore(game.getRecordStoreName(), true);

				// The store keeps a single record with id 1, added on the first save and
				// overwritten after that.
				if (recordStore.getNumRecords() > 0) {
					recordStore.setRecord(1, data, 0, data.length);
				} else {
					recordStore.addRecord(data, 0, data.length);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (recordStore != null)
						recordStore.closeRecordStore();

					if (dos != null)
						dos.close();

					if (outStream != null)
						outStream.close();
				} catch (Exception e2) {
				}
			}
		} else if (code == 1) {
			// A failure after at least one message of the current round reports -2 instead of 1,
			// and sent keeps its partial count.
			if (product.sent > 0)
				result = -2;
			else
				result = 1;

		}
	}

	private void loadRecords() {
		RecordStore recordStore = null;
		ByteArrayInputStream inStream = null;
		DataInputStream dis = null;

		try {
			recordStore = RecordStore.openRecordStore(game.getRecordStoreName(), false);

			// If the store does not exist yet, opening it without create throws, and every counter
			// keeps its default of 0.
			byte[] data = recordStore.getRecord(1);

			inStream = new ByteArrayInputStream(data);
			dis = new DataInputStream(inStream);

			int i;

			for (i = 0; i < game.getProductCount(); i++) {
				game.getProduct(i).sent = dis.readInt();
				game.getProduct(i).rounds = dis.readInt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (recordStore != null)
					recordStore.closeRecordStore();

				if (dis != null)
					dis.close();

				if (inStream != null)
					inStream.close();
			} catch (Exception e2) {

			}
		}
	}
}
