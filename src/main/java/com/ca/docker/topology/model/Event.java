/*
 * Holds one TCP event as plain strings filled in through setters: the client and server endpoints,
 * each as an IP and a port, plus an event type label. No value is checked or parsed, and each
 * field stays null until its setter runs.
 */
package com.ca.docker.topology.model;

/**
 * A TCP event between a client and a server.
 */
public class Event {

	private String clientip;
	private String clientPort;
	private String serverIp;
	private String serverPort;
	private String eventType;

	public String getClientip() {
		return clientip;
	}
	public void setClientip(String clientip) {
		this.clientip = clientip;
	}
	public String getClientPort() {
		return clientPort;
	}
	public void setClientPort(String clientPort) {
		this.clientPort = clientPort;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public String getServerPort() {
		return serverPort;
	}
	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
}
