/*
 * Command that streams one file to a printer over a plain TCP socket and reports the outcome
 * through the action handler instead of throwing. It connects to printerIP on port 9100, copies
 * the whole file and flushes. It then files the printer name and IP under success, timeout or
 * failure. The setters must be called before invoke, which always returns null.
 */
package com.cymelia.epo.command;

import com.mcafee.orion.core.cmd.Command;
import com.cymelia.epo.uiAction.XeroxUIActionHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;

/**
 * Sends a firmware file to a printer's raw printing port and reports the device to the action
 * handler as successful, failed or timed out.
 */
public class SendFileCmd implements Command {
	static final Logger log = Logger.getLogger(SendFileCmd.class);

	public static final int PRINTER_PORT = 9100;
	/**
	 * In milliseconds, as Socket.connect expects; no read timeout is set, so a
	 * SocketTimeoutException here can only come from the connect.
	 */
	static final int CONNECT_TIMEOUT = 30 * 1000; //30 seconds

	String fileName = null;
	String printerIP = null;
	String printerName = null;
	XeroxUIActionHandler actionHandler = null;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPrinterIP(String printerIP) {
		this.printerIP = printerIP;
	}

	public String getPrinterIP() {
		return printerIP;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setActionHandler(XeroxUIActionHandler actionHandler) {
		this.actionHandler = actionHandler;
	}

	@Override
	public Object invoke() throws Exception {
		if (log.isDebugEnabled())
			log.debug("Sending " + fileName + " to " + printerName + " (" + printerIP + ")");

		try (InputStream in = new FileInputStream(fileName); Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(printerIP, PRINTER_PORT), CONNECT_TIMEOUT);
			OutputStream out = socket.getOutputStream();
			in.transferTo(out);
			out.flush();
			actionHandler.addSuccessfulDeviceToMap(printerName, printerIP);
		} catch (SocketTimeoutException e) {
			if (log.isDebugEnabled())
				log.debug("Timed out: " + printerIP);
			actionHandler.addTimeoutDeviceToMap(printerName, printerIP);
		} catch (IOException e) {
			if (log.isDebugEnabled())
				log.debug("Failed: " + printerIP + " - " + e.getMessage());
			actionHandler.addFailedDeviceToMap(printerName, printerIP);
		}
		return null;
	}
}
