/*
 * Parses one row of a column-aligned listing into an HttpTopRemoteEvent. It returns null for
 * separator and header rows, and its mapper yields null.
 */
package com.ca.docker.remote.parser;

import com.ca.docker.remote.event.HttpTopRemoteEvent;
import com.ca.docker.remote.event.RemoteEventData;

import java.util.Collection;

public class RemoteHttpTopParser extends RemoteEventParser {

	public RemoteHttpTopParser(boolean storeInFile) {
		super(storeInFile);
	}

	@Override
	public RemoteEventData parse(String line) {
		System.out.println(" httpresponse line is " + line);

		HttpTopRemoteEvent e = null;
		String[] splitStrtemp = line.split(" ");
		System.out.println("values--(1)" + splitStrtemp[0]);
		// skip separator and header lines
		if (!splitStrtemp[0].contains("---------") && !splitStrtemp[0].contains("ncalls")) {
			// Collapses runs of two or more spaces so a single-space split yields columns, e.g.
			// 12, web, x, /api from padded text; column 2 is never read.
			line = line.replaceAll("\\s{2,}", " ");
			System.out.println(" modify line is " + line);
			String[] splitStr = line.split(" ");
			try {
				e = new HttpTopRemoteEvent();

				e.setNcalls(Integer.parseInt(splitStr[0]));
				e.setContainerName(splitStr[1]);
				e.setURL(splitStr[3]);
			} catch (NumberFormatException ex) {
				System.out.println("ncalls not numeric");
			}
		}
		return e;
	}

	@Override
	public Collection mapper(String line, String container_id, String container_name) {
		return null;
	}
}
