/*
 * Carries one parsed HTTP log entry: the requested URL, the container name, and the response time
 * as text after RemoteHttpLogParser strips the ms suffix.
 */
package com.ca.docker.remote.event;

public class HttpLogRemoteEvent implements RemoteEventData{

	private String URL;
	private String responseTime;
	private String containerName;
	
	public String getURL() {
		return URL;
	}
	/**
	 * The field itself is named URL, so the parameter is uRL and the assignment needs no this
	 * prefix.
	 */
	public void setURL(String uRL) {
		URL = uRL;
	}
	public String getResponseTime() {
		return responseTime;
	}
	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}
	
	
	public String getContainerName() {
		return containerName;
	}
	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}
	@Override
	public String toString() {
		return "HttpLogRemoteEvent [URL=" + URL + ", responseTime=" + responseTime + ", containerName=" + containerName
				+ "]";
	}
	
}
