/*
 * A Sysdig event that adds a container's id, name and IP address to the client and server address,
 * port and event type it inherits from Event. All three added fields are plain strings with
 * getters and setters.
 */
package com.ca.docker.topology.tool.sysdig.model;

import com.ca.docker.topology.model.Event;

public class SysdigEvent extends Event {
	
	private String containerId;
	private String containerName;
	private String containerIP;
	public String getContainerIP() {
		return containerIP;
	}
	public void setContainerIP(String containerIP) {
		this.containerIP = containerIP;
	}
	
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
	@Override
	public String toString() {
		// The text does not include containerIP; the client, server and type parts come from the
		// inherited getters.
		return "SysdigEvent [containerId=" + containerId + ", containerName=" + containerName + ", getClientip()="
				+ getClientip() + ", getClientPort()=" + getClientPort() + ", getServerIp()=" + getServerIp()
				+ ", getServerPort()=" + getServerPort() + ", getEventType()=" + getEventType() + "]";
	}
}
