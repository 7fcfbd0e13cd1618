package com.ca.docker.topology.core;

import com.ca.docker.topology.flow.NSEnterUtility;
import com.ca.docker.topology.tool.sysdig.SysdigEventParser;
import com.ca.docker.topology.tool.sysdig.model.DockerEvent;
import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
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

public class LinuxCommandTool<V> {
	static final Logger log = LoggerFactory.getLogger(LinuxCommandTool.class);

	// time in second, which is used for generate events.
	private static final int COMMAND_RUN_TIME = 1;

	// time out limit
	private static final int RESULT_TIMEOUT = 30;

	// parser which is used for parsing command output and produce existence
	// model.
	private EventParser<V> parser;

	/**
	 * Method is used for executing linux command , parsing each line of the
	 * output to produce a model. It will return the list of model objects
	 * 
	 * @param command
	 * @throws IOException
	 * @throws ExecutionException
	 * @throws TimeoutException
	 */
	public LinkedList<?> executeCommand(List<String> command) throws IOException, ExecutionException, TimeoutException {
		// Every mapped value is cast to DockerEvent, so the parser must produce DockerEvent here.
		LinkedList<DockerEvent> data = new LinkedList<DockerEvent>();

		log.debug("Executing:" + String.join(" ", command));
		ProcessBuilder builder = new ProcessBuilder(command);

		// Checked before start, so no process is launched without a parser.
		if (parser == null) {
			System.out.println("Parser not available for parsing the output");
			return null;
		}
		Process process = builder.start();

		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		BufferedReader erroereader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		// Stdout is read to end of stream before stderr; one element per line, in output order.
		String line = reader.readLine();
		while (line != null) {
			data.add((DockerEvent) parser.mapper(line));
			line = reader.readLine();
		}

		// Display error message in logs.
		String lineerror = erroereader.readLine();
		while (lineerror != null) {
			System.out.println(lineerror);
			lineerror = erroereader.readLine();
		}

		try {
			// Stdout has already ended here, so the wait only bounds the exit; the finally block
			// destroys the process on every path.
			if (!process.waitFor(COMMAND_RUN_TIME, TimeUnit.SECONDS)) {
				System.out.println("Got timeout destroy process");
				process.destroy();
				if (!process.isAlive()) {
					System.out.println("Command:" + String.join(" ", command) + " exited with:" + process.exitValue());
				}
			}
		} catch (InterruptedException e) {
		} finally {
			process.destroy();
		}
		return data;
	}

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

		if (parser == null) {
			log.info("Parser not available for parsing the output");
			return null;
		}
		Process process = builder.start();
		log.debug("Executing:" + String.join(" ", command));
		// The parser reads the stream on the executor thread while this thread bounds the run
		// time.
		parser.setIn(process.getInputStream());
		Future<List<V>> future = executor.submit(parser);

		try {
			// After one second the process is destroyed, which ends its output so the parser's
			// read loop can finish.
			if (!process.waitFor(COMMAND_RUN_TIME, TimeUnit.SECONDS)) {
				log.info("Got timeout destroy process");
				process.destroy();
				if (!process.isAlive()) {
					log.info("Command:" + String.join(" ", command) + " exited with:" + process.exitValue());
				}
			}
		} catch (InterruptedException e) {
		}

		try {
			System.out.println("Getting data for command- " + String.join(" ", command));
			// Waits up to RESULT_TIMEOUT seconds for parsing; a timeout reaches the caller as
			// TimeoutException, an interrupt yields null.
			return future.get(RESULT_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}

		return null;
	}

	/**
	 * Method is used to set the parser which is used to map output
	 */
	public EventParser<V> getParser() {
		return parser;
	}

	public void setParser(EventParser<V> parser) {
		this.parser = parser;
	}

	/**
	 * Method used for executing command for topology mapping and parsing in
	 * netstat model
	 * 
	 * @param command
	 * @param dockerEvent
	 * @param container_name
	 * @param commandRunTime
	 * @throws IOException
	 */
	public List<SysdigEvent> executetopologyCommand(List<String> command, DockerEvent dockerEvent,
			String container_name, int commandRunTime, ExecutorService executor) throws IOException {

		ProcessBuilder builder = new ProcessBuilder(command);
		// A fresh parser per call, so the filter and container fields set below are never shared
		// between calls.
		EventParser parser = new SysdigEventParser(false);

		// NSEnterUtility.loglevel must be non-null here.
		if (NSEnterUtility.loglevel.equalsIgnoreCase("DEBUG") || NSEnterUtility.loglevel.equalsIgnoreCase("All")) {
			log.info("Executing:" + String.join(" ", command));
		}
		Process process = builder.start();
		long parentProcessId = getPidOfProcess(process);
		log.debug("process pid -" + parentProcessId);
		parser.setFilter(dockerEvent.getFilter());
		parser.setContainer_id(dockerEvent.getContainerId());
		parser.setContainerip(dockerEvent.getiPAddress());
		parser.setContainer_name(container_name);
		parser.setIn(process.getInputStream());
		Future<List<V>> future = executor.submit(parser);
		try {
			if (!process.waitFor(commandRunTime, TimeUnit.SECONDS)) {

				// clean up those child process
				String processId = String.valueOf(parentProcessId);
				List<String> cmd = new ArrayList<String>();
				cmd.add("/bin/sh");
				cmd.add("-c");
				// Lists ids from ps lines mentioning the parent pid and the netstat command; the
				// parent's own id is skipped and every other match is killed, so no child keeps
				// running after the parent is destroyed.
				cmd.add("ps -ef | grep " + parentProcessId + " | grep 'netstat -an -c' | awk '{print $2}'");
				ProcessBuilder builder1 = new ProcessBuilder(cmd);
				Process childProcess = builder1.start();
				BufferedReader reader = new BufferedReader(new InputStreamReader(childProcess.getInputStream()));
				String line = reader.readLine();
				while (line != null) {

					if (!processId.equalsIgnoreCase(line.trim())) {
						if (NSEnterUtility.loglevel.equalsIgnoreCase("All")) {
							log.info("killing netstat child process id " + line);
						}
						String cmd1 = "kill -9 " + line;
						Runtime.getRuntime().exec(cmd1);
					}
					line = reader.readLine();
				}

				if (NSEnterUtility.loglevel.equalsIgnoreCase("DEBUG")
						|| NSEnterUtility.loglevel.equalsIgnoreCase("All")) {
					log.info("Got timeout destroy process");
				}
				process.destroy();
				if (!process.isAlive()) {
					if (NSEnterUtility.loglevel.equalsIgnoreCase("DEBUG")
							|| NSEnterUtility.loglevel.equalsIgnoreCase("All")) {
						log.debug("Command:" + String.join(" ", command) + " exited with:" + process.exitValue());
					}
				}
			}

			// Parsing gets 10 more seconds; interruption, parser failure or timeout all return
			// null.
			List list = future.get(10, TimeUnit.SECONDS);
			future = null;
			parser.setIn(null);
			return list;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		} finally {
			// Clearing the stream reference runs on every path, including success.
			future = null;
			parser.setIn(null);
		}
		return null;
	}

	/**
	 * Process.pid requires Java 9 or later.
	 */
	public static synchronized long getPidOfProcess(Process p) {
		return p.pid();
	}

	/**
	 * Waits for the process on its own thread; exit stays null if interrupted before the process
	 * ends.
	 */
	class Worker extends Thread {
		private final Process process;
		Integer exit;

		Worker(Process process) {
			this.process = process;
		}

		@Override
		public void run() {
			try {
				exit = process.waitFor();
			} catch (InterruptedException ignore) {
				return;
			}
		}
	}

	/**
	 * Method used for executing sysdig command for getting listen ports of
	 * container process
	 * 
	 * @param command
	 * @return list.
	 */
	public HashSet<String> executeCommandForListenPort(List<String> command, String log_level) {

		HashSet<String> data = new HashSet<String>();
		ProcessBuilder builder = new ProcessBuilder(command);

		Process process = null;
		try {
			process = builder.start();
			// log_level must be non-null.
			if (log_level.equalsIgnoreCase("DEBUG") || log_level.equalsIgnoreCase("ALL")) {
				log.debug("Executing:" + String.join(" ", command));
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader erroereader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line = reader.readLine();
			while (line != null) {
				// Lines are trimmed and duplicates collapse in the set, so all blank lines become
				// one empty entry.
				data.add(line.trim());
				line = reader.readLine();
			}

			// Display error message in logs.
			String lineerror = erroereader.readLine();
			while (lineerror != null) {
				System.out.println(lineerror);
				lineerror = erroereader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The process is destroyed on every path; an IOException returns the lines read so
			// far.
			if (process != null) {
				process.destroy();
			}
		}

		return data;
	}

	/**
	 * Method used for executing sysdig command for getting listen ports of
	 * container process for given pid
	 * 
	 * @param command
	 * @return ip.
	 */
	public String executeCommandPIDToIP(List<String> command, String log_level) {

		String data = null;
		ProcessBuilder builder = new ProcessBuilder(command);

		Process process = null;
		try {
			process = builder.start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			BufferedReader erroereader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

			// should be on line for given pid
			String line = reader.readLine();

			// Only the first line is used: it is trimmed and its first space-separated token
			// returned, so "  x y" gives "x"; null when there is no output.
			if (line != null) {
				data = line.trim().split(" ")[0];
			}

			// Display error message
			String lineerror = erroereader.readLine();
			while (lineerror != null) {
				System.out.println(lineerror);
				lineerror = erroereader.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return data;
	}
}
