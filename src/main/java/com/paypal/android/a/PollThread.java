/*
 * Polls the owner's state field `d` every 100 ms, forever. On state 8 it calls `a(-1)` on the
 * owner, reads the whole file DeviceReferenceToken from PayPal's parent context and passes its
 * text to PayPal. If the owner's `e()` is false, or reading throws, it reports that the token
 * could not be fetched instead. On state 12 it calls `a(-1)` and then `f()` on the owner.
 */
package com.paypal.android.a;

import com.paypal.android.MECL.PayPal;

import java.io.FileInputStream;

final class PollThread extends Thread {
	private c owner;

	PollThread(c parent) {
		owner = parent;
	}

	@Override
	public final void run() {
		while (true) {
			switch (owner.d) {
			case 8: {
				owner.a(-1);
				if (owner.e()) {
					try {
						FileInputStream file = PayPal.getInstance()
								.getParentContext().openFileInput(
										"DeviceReferenceToken");
						byte[] buffer = new byte[file.available()];
						file.read(buffer);
						file.close();
						String responseStr = new String(buffer);
						PayPal.getInstance().receivedDeviceReferenceToken(
								responseStr);
					} catch (Throwable e) {
						PayPal.getInstance().couldNotFetchDeviceReferenceToken();
						e.printStackTrace();
					}
				} else {
					PayPal.getInstance().couldNotFetchDeviceReferenceToken();
				}
				break;
			}
			case 12: {
				owner.a(-1);
				owner.f();
				break;
			}
			}
			try {
				Thread.sleep(100);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
