/*
 * Parses one HTTP log line into an HttpLogRemoteEvent by token position. Its mapper yields null,
 * so events come only from direct parse calls.
 */
package com.ca.docker.remote.parser;

import com.ca.docker.remote.event.HttpLogRemoteEvent;
import com.ca.docker.remote.event.RemoteEventData;

import java.util.Collection;

public class RemoteHttpLogParser extends RemoteEventParser {
	public RemoteHttpLogParser(boolean storeInFile) {
		super(storeInFile);
	}

	@Override
	public RemoteEventData parse(String line) {
		// With quotes removed and the line split on single spaces, token 2 is the container, token
		// 5 is key=URL and token 7 is key=time, e.g. t=12ms gives 12; a line with fewer than eight
		// tokens throws.
		line = line.replace("\"", "");

		String[] splitStr = line.trim().split(" ");

		int i = 0;
		for (String string : splitStr) {
			// Prints each token with its index to standard output.
			System.out.println(string + ":" + i++);
		}
		HttpLogRemoteEvent e = new HttpLogRemoteEvent();
		e.setURL(splitStr[5].split("=")[1]);
		e.setContainerName(splitStr[2]);
		e.setResponseTime(splitStr[7].split("=")[1].replace("ms", ""));

		return e;
	}

	@Override
	public Collection mapper(String line, String container_id, String container_name ) {

		return null;
	}
}
