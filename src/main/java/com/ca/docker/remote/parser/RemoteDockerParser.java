/*
 * Turns one space-separated line into a DockerRemoteEvent holding ID, name and IP. Its mapper
 * yields null, so RemoteEventParser.call collects nothing from it.
 */
package com.ca.docker.remote.parser;

import com.ca.docker.remote.event.DockerRemoteEvent;
import com.ca.docker.remote.event.RemoteEventData;

import java.util.Collection;

public class RemoteDockerParser extends RemoteEventParser {
	public RemoteDockerParser(boolean storeInFile) {
		super(storeInFile);
	}

	@Override
	public RemoteEventData parse(String line){
		DockerRemoteEvent e = new DockerRemoteEvent();
		// Limit -1 keeps empty fields, so doubled spaces shift the columns; fewer than three
		// fields throws ArrayIndexOutOfBoundsException.
		String[] ar= line.split(" ", -1);
		e.setContainerID(ar[0]);
		e.setConatinerName(ar[1].replaceAll("/", ""));
		e.setConatinerIP(ar[2].trim());
		return e;
	}
	@Override
	public Collection mapper(String line, String container_id, String container_name) {
		return null;
	}


}
