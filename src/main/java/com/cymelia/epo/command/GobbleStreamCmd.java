package com.cymelia.epo.command;

import com.mcafee.orion.core.cmd.Command;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Reads a program's stream line by line until it ends: OUTPUT lines go into the output list,
 * ERROR lines to the log.
 */
public class GobbleStreamCmd implements Command {
	static final Logger log = Logger.getLogger(GobbleStreamCmd.class);

	InputStream inStream = null;
	String type = null;
	ArrayList<String> output = null;

	public void setInStream(InputStream inStream) {
		this.inStream = inStream;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setOutput(ArrayList<String> output) {
		this.output = output;
	}

	@Override
	public Object invoke() throws Exception {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inStream))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if ("OUTPUT".equals(type) && output != null)
					output.add(line);
				else
					log.error(type + ": " + line);
			}
		}
		return null;
	}
}
