/*
 * Wraps a javax.crypto Mac; compute returns the Mac's doFinal over the data.
 */
package VelraBex;

import javax.crypto.Mac;

public class MacAlgorithm {
	final Mac mac;

	MacAlgorithm(Mac mac) {
		this.mac = mac;
	}

	public byte[] compute(byte[] data) {
		return mac.doFinal(data);
	}
}
