package com.cymelia.epo.util;

import com.mcafee.orion.core.OrionCore;
import com.mcafee.orion.core.auth.OrionUser;
import com.mcafee.orion.core.cmd.AsyncCommandInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.apache.log4j.Logger;

public class ExternalProgRunner {
	Logger log = Logger.getLogger(ExternalProgRunner.class);

	/**
	 * Executes an external program using gobbleStream command to pull up all
	 * the data from stdout and stderr. The gobbleStream command is called via
	 * its registered name. This command is asynchronous.
	 * 
	 * @param progName
	 *            -- Fully qualified name of program to execute.
	 * @param args
	 *            -- Arguments to the program, each passed as it is. At least
	 *            one is required.
	 * @param user
	 *            -- Current OrionUser
	 * @return 0 upon success; return any non-zero error is failed.
	 */
	public int execute(String progName, String[] args,
			ArrayList<String> output, File workingDir, OrionUser user) {

		// Stays 1 when inputs are rejected or exec fails. Once waitFor returns, it holds the
		// process's own exit code; an exit code of 0 becomes 1 if waiting for the gobbler then throws.
		int exitVal = 1;

		// args must be non-null; an empty array is rejected with 1.
		if ((progName == null) || (args.length < 1) || (user == null)) {
			return exitVal;
		}

		try {
			// The program name and each argument are passed as one list, so an argument containing
			// spaces reaches the program whole.
			String[] cmd = new String[args.length + 1];
			cmd[0] = progName;
			System.arraycopy(args, 0, cmd, 1, args.length);

			if (log.isDebugEnabled()) {
				log.debug("execute(): " + progName);
			}

			Runtime runTime = Runtime.getRuntime();
			Process proc = null;
			if (workingDir == null) {
				proc = runTime.exec(cmd);
			} else {
				proc = runTime.exec(cmd, null, workingDir);
			}
			// Nothing is written to the program, so its stdin is closed at once.
			proc.getOutputStream().close();

			// Prepare gobble stream command for stderr

			Map<String, Object> errorParams = new HashMap<String, Object>();
			// Both streams are drained on other threads before waitFor; a process that fills an
			// undrained pipe would block, and waitFor would never return.
			errorParams.put("inStream", proc.getErrorStream());
			errorParams.put("type", "ERROR");

			// Use OrionCore to invoke command:xerox.gobbleStream"
			// to pull data from stderr; this is done asynchronously.
			// Retrieve via registered name of command, "xerox.gobbleStream"

			OrionCore.getCommandInvoker().invokeAsync("xerox.gobbleStream",
					errorParams, user);

			// Prepare gobble stream command for stdout

			Map<String, Object> outputParams = new HashMap<String, Object>();
			outputParams.put("inStream", proc.getInputStream());
			outputParams.put("type", "OUTPUT");
			outputParams.put("output", output);

			// Use OrionCore to invoke command:xerox.gobbleStream"
			// to pull data from stdout; this is done asynchronously.
			// Retrieve via registered name of command, "xerox.gobbleStream"

			AsyncCommandInfo gobbleStreamCmdInfo = OrionCore
					.getCommandInvoker().invokeAsync("xerox.gobbleStream",
							outputParams, user);

			// Wait until process as ended.

			exitVal = proc.waitFor();
			log.info("exitValue = |" + exitVal + "|");

			// Wait on the gobbleStream command

			Future<Object> futureResult = gobbleStreamCmdInfo.getFuture();

			// Only the stdout gobbler is awaited, so output is complete on return, while stderr
			// draining may still be running.
			futureResult.get();

			if (log.isDebugEnabled()) {
				log.debug("excecute(): Move on.");
			}

		} catch (Throwable t) {
			// Every failure, including interruption, is logged and reported through exitVal rather
			// than thrown; an interruption stays set on the thread.
			log.error(t);
			if (exitVal == 0)
				exitVal = 1;
			if (t instanceof InterruptedException)
				Thread.currentThread().interrupt();
		}
		return exitVal;
	}

}
