/*
 * Carries one container's details as fields filled in through setters: its id, name, IP address
 * and process id as text, plus two string sets for listen ports and a filter. The set setters
 * store the given reference, so a caller that later changes a set also changes this object.
 */
package com.ca.docker.topology.tool.sysdig.model;

import java.util.Set;

/**
 * A docker container as docker inspect reports it, with its listen ports and the filter of its own endpoints.
 */
public class DockerEvent<T> {

	private String containerId;
	private String containerName;
	private String iPAddress;
	private String containerProcessId;
	/**
	 * Unlike the collections in the other models, both sets start null rather than empty until
	 * their setters run.
	 */
	private Set<String> listenPorts;
	private Set<String> filter;

	public String getContainerId() {
		return containerId;
	}
	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}
	public String getContainerName() {
		return containerName;
	}
	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}
	public String getiPAddress() {
		return iPAddress;
	}
	public void setiPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}
	public String getContainerProcessId() {
		return containerProcessId;
	}
	public void setContainerProcessId(String containerProcessId) {
		this.containerProcessId = containerProcessId;
	}
	public Set<String> getListenPorts() {
		return listenPorts;
	}
	public void setListenPorts(Set<String> listenPorts) {
		this.listenPorts = listenPorts;
	}
	public Set<String> getFilter() {
		return filter;
	}
	public void setFilter(Set<String> filter) {
		this.filter = filter;
	}
}
