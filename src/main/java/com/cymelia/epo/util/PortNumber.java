/*
 * Wraps a mutable int port and orders instances by ascending port value.
 */
package com.cymelia.epo.util;

public class PortNumber implements Comparable<PortNumber> {

	private int portNumber = -1;

	public PortNumber(int port) {
		this.portNumber = port;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int port) {
		this.portNumber = port;
	}
	
	public int hashcode() {
		return portNumber;
	}
	
	@Override
	public int compareTo(PortNumber port) {
		// Comparing directly avoids the int overflow that a subtraction would hit, such as
		// MIN_VALUE minus 1.
		if (this.getPortNumber() < port.getPortNumber()) {
			return -1;
		} else if (this.getPortNumber() > port.getPortNumber()) {
			return 1;
		} else {
			return 0;
		}
	}

}
