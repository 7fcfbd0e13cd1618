package com.ca.docker.topology.core;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LinuxCommand class used for running command on machine on which dts is
 * running. It will bind with EventParser which is map method to call to actual
 * parser class to process output and produce standardize output.
 *
 */

public class LinuxRemoteCommandTool<V> {
	static final Logger log = LoggerFactory.getLogger(LinuxCommandTool.class);
	/**
	 * The process gets 15 seconds, then parsing gets up to 20 more, so one call can take about 35
	 * seconds.
	 */
	private static final int COMMAND_RUN_TIME = 15;
	private static final int RESULT_TIMEOUT = 20;
	private EventParser<V> parser;

	/**
	 * Method used for executing command and mapping output to corresponding
	 * parsing
	 * 
	 * @param command
	 * @throws IOException
	 * @throws TimeoutException
	 * @throws ExecutionException
	 */
	public List<V> executeCommand(String[] command, ExecutorService executor)
			throws IOException, ExecutionException, TimeoutException {

		ProcessBuilder builder = new ProcessBuilder(command);

		// A missing parser returns null before any process starts.
		if (parser == null) {
			log.info("Parser not available for parsing the output");
			return null;
		}
		log.info("before builder start:" + String.join(" ", command));
		Process process = builder.start();
		log.info("Executing:" + String.join(" ", command));
		parser.setIn(process.getInputStream());
		Future<List<V>> future = executor.submit(parser);
		try {
			if (!process.waitFor(COMMAND_RUN_TIME, TimeUnit.SECONDS)) {
				log.info("Got timeout destroy process");
				// Destroying the process ends its output so the parser's read loop can finish.
				process.destroy();
				if (!process.isAlive()) {
					log.info("Command:" + String.join(" ", command) + " exited with:" + process.exitValue());
				}
			}
		} catch (InterruptedException e) {
			// An interrupted wait is only logged; the result is still collected.
			e.printStackTrace();
		}

		try {
			// A parse timeout propagates as TimeoutException; an interrupt returns null.
			return future.get(RESULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return null;
	}

	public EventParser<V> getParser() {
		return parser;
	}

	public void setParser(EventParser<V> parser) {
		this.parser = parser;
	}
}
