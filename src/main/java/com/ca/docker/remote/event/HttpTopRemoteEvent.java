/*
 * Carries one row of a call-count listing: a URL, how many calls it received and the container
 * name. RemoteHttpTopParser fills it through the no-argument constructor and setters, while the
 * three-argument constructor sets every field at once.
 */
package com.ca.docker.remote.event;

public class HttpTopRemoteEvent implements RemoteEventData{



	private String URL;
	/**
	 * Unlike the text fields of the other events, this count is an int, filled from
	 * Integer.parseInt, so a non-numeric column never reaches it.
	 */
	private int ncalls;
	private String containerName;
	
	
	public HttpTopRemoteEvent() {
		super();
	}
	
	public HttpTopRemoteEvent(String uRL, int ncalls, String containerName) {
		super();
		URL = uRL;
		this.ncalls = ncalls;
		this.containerName = containerName;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	
	public int getNcalls() {
		return ncalls;
	}
	public void setNcalls(int ncalls) {
		this.ncalls = ncalls;
	}

	
	
	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}
	
	@Override
	public String toString() {
		return "HttpTopRemoteEvent [URL=" + URL + ", ncalls=" + ncalls + ", containerName=" + containerName + "]";
	}


	
	
	
}
