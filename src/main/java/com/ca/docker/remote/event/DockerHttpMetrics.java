/*
 * Holds per-container HTTP response statistics as plain text: identity, minimum and maximum
 * response time, the URL with the maximum response, and call and URL counts. Setters store
 * whatever they are given, with no validation or numeric conversion.
 */
package com.ca.docker.remote.event;

public class DockerHttpMetrics {
	
	private String containerName;
	private String containerID;
	private String minResponseTime;
	/**
	 * Spelled maxresponseTime, so the accessors are getMaxresponseTime and setMaxresponseTime, and
	 * serializers that go by field or property name emit it in that form.
	 */
	private String maxresponseTime;

	private String maxResponseUrl;
	private String totalNoOfCalls;
	private String numberOfUrl;
	
	public String getContainerName() {
		return containerName;
	}
	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}
	public String getContainerID() {
		return containerID;
	}
	public void setContainerID(String containerID) {
		this.containerID = containerID;
	}
	public String getMaxResponseUrl() {
		return maxResponseUrl;
	}
	public void setMaxResponseUrl(String maxResponseUrl) {
		this.maxResponseUrl = maxResponseUrl;
	}


	
	public String getMinResponseTime() {
		return minResponseTime;
	}
	public void setMinResponseTime(String minResponseTime) {
		this.minResponseTime = minResponseTime;
	}
	public String getMaxresponseTime() {
		return maxresponseTime;
	}
	public void setMaxresponseTime(String maxresponseTime) {
		this.maxresponseTime = maxresponseTime;
	}
	public String getTotalNoOfCalls() {
		return totalNoOfCalls;
	}
	public void setTotalNoOfCalls(String totalNoOfCalls) {
		this.totalNoOfCalls = totalNoOfCalls;
	}
	public String getNumberOfUrl() {
		return numberOfUrl;
	}
	public void setNumberOfUrl(String numberOfUrl) {
		this.numberOfUrl = numberOfUrl;
	}
	
	
	
	
}
