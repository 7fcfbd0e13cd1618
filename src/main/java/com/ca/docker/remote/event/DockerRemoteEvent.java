/*
 * Carries one container record built by RemoteDockerParser from a listing line. The parser sets
 * ID, name and IP and leaves status and image name null. Implementing the RemoteEventData marker
 * lets it be returned through the common parse signature.
 */
package com.ca.docker.remote.event;

public class DockerRemoteEvent implements RemoteEventData{
	
	private String containerID;
	/**
	 * The conatiner spelling is part of the accessor names getConatinerName and getConatinerIP, so
	 * callers must use it as written.
	 */
	private String conatinerName;
	private String conatinerIP;
	private String status;
	private String imageName;
	
	public String getContainerID() {
		return containerID;
	}
	public void setContainerID(String containerID) {
		this.containerID = containerID;
	}
	public String getConatinerName() {
		return conatinerName;
	}
	public void setConatinerName(String conatinerName) {
		this.conatinerName = conatinerName;
	}
	public String getConatinerIP() {
		return conatinerIP;
	}
	public void setConatinerIP(String conatinerIP) {
		this.conatinerIP = conatinerIP;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	@Override
	public String toString() {
		// Labels the output DockerEvent rather than the class name, so searches through log text
		// must use that label.
		return "DockerEvent [containerID=" + containerID + ", conatinerName=" + conatinerName + ", conatinerIP="
				+ conatinerIP + ", status=" + status + ", imageName=" + imageName + "]";
	}
	
	
}
