/*
 * Opens a password-authenticated SSH session on port 22 when constructed, checking the host key
 * against the user's known_hosts file. It then runs remote commands over exec channels and turns
 * each output line into RemoteEventData through a pluggable RemoteEventParser. Callers must set
 * the parser and the wait time before calling executeCommand; without a parser that method returns
 * null. Anything the command writes to stderr becomes a CommunicationException; otherwise the
 * stdout already received is parsed.
 */
package com.ca.docker.remote.tool;

import com.ca.docker.remote.event.RemoteEventData;
import com.ca.docker.remote.parser.RemoteEventParser;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.naming.CommunicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JschTool<V> {

	private RemoteEventParser parser;
	/**
	 * Seconds executeCommand sleeps after starting the command; output is read only afterwards,
	 * and the default 0 means no wait.
	 */
	private int commandRunTime;
	Session session;
	static final Logger logger = LoggerFactory.getLogger(JschTool.class);

	public JschTool(String host_ip, String user, String pass) {
		try {
			JSch jsch = new JSch();
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
			this.session = jsch.getSession(user, host_ip, 22);
			session.setPassword(pass);
			Properties config = new Properties();
			// "yes" makes connect fail for a host missing from known_hosts or whose key differs;
			// the exception is only logged, so the session stays unconnected.
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			// Daemon mode keeps the session's reader thread from holding the JVM open.
			session.setDaemonThread(true);
			session.connect();
			logger.info("Session created");
		} catch (Exception e) {
			logger.debug("Exception occure in session creating");
			e.printStackTrace();
		}
	}

	/**
	 * Leaves session null, so executeCommand would hit a NullPointerException in openChannel, log
	 * it and return null.
	 */
	public JschTool() {
	}

	public List<RemoteEventData> executeCommand(String command) throws CommunicationException {

		if (parser == null) {
			logger.info("Parser not available");
			return null;
		}
		List<RemoteEventData> parseData = new ArrayList<RemoteEventData>();
		try {
			Channel channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
			channel.setInputStream(null);
			// Stderr goes to err.txt in the working directory, which is truncated on every call.
			PrintStream errStream = new PrintStream(new FileOutputStream("err.txt"));
			((ChannelExec) channel).setErrStream(errStream);
			InputStream in = channel.getInputStream();
			System.out.println("Command to going to execute:" + command);
			logger.info("Command to going to execute:" + command);
			channel.connect();
			logger.info("Collecting Data: wait " + commandRunTime + " Sec.");
			logger.info("current Time:" + new Date().toString());
			// With commandRunTime 5 this waits 5000 ms; only bytes that arrived by then are read
			// below.
			Thread.sleep(commandRunTime * 1000);
			// Closing flushes the stream, so the read-back below sees everything stderr delivered.
			errStream.close();

			BufferedReader br = new BufferedReader(new FileReader("err.txt"));
			String errLine = br.readLine();
			boolean errorflag = false;
			StringBuilder errMsg = new StringBuilder();
			// Any line at all counts as an error; lines are joined with no separator.
			while (errLine != null) {
				errorflag = true;
				errMsg.append(errLine);
				errLine = br.readLine();
			}
			br.close();

			if (!errorflag) {
				String line = "";
				// Stops as soon as no bytes are buffered, and a trailing line without '\n' is
				// never parsed.
				while (in.available() > 0) {
					errorflag = false;

					char c = (char) in.read();
					if (c == '\n') {
						// Lines the parser maps to null are dropped.
						if (null != parser.parse(line)) {
							parseData.add(parser.parse(line));
							System.out.println(line);
						}
						line = "";
					} else {
						line = line + "" + c;
					}
				}
				channel.disconnect();
				if (channel.isClosed() && channel.getExitStatus() == 0) {
					logger.info("Command executed successully.");
				}
			}

			if (errorflag) {
				logger.info("Error in running command:" + errMsg);
				throw new CommunicationException(errMsg.toString());
			}
			channel.disconnect();
			return parseData;
		} catch (CommunicationException e) {
			throw e;
		} catch (Exception e) {
			logger.info("Exception:" + e.getMessage());
		}
		return null;

	}

	public RemoteEventParser getParser() {
		return parser;
	}

	public void setParser(RemoteEventParser parser) {
		this.parser = parser;
	}

	public int getCommandRunTime() {
		return commandRunTime;
	}

	public void setCommandRunTime(int commandRunTime) {
		this.commandRunTime = commandRunTime;
	}

}
