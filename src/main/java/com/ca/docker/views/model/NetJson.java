/*
 * Builds a graph description. Type, label and protocol are set through setters, while nodes, links
 * and correlation links start as empty lists that callers fill through the getters.
 */
package com.ca.docker.views.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A NetJSON network graph.
 */
public class NetJson {

	private String type;
	private String label;
	private String protocol;
	private List<Node> nodes = new ArrayList<Node>();
	private List<Link> links = new ArrayList<Link>();
	private List<Link> correlation = new ArrayList<Link>();

	public void setType(String type) {
		this.type = type;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}
	public List<Node> getNodes() {
		return nodes;
	}
	public List<Link> getLinks() {
		return links;
	}
	public List<Link> getCorrelation() {
		return correlation;
	}
}
