/*
 * Holds one graph node: an id and label fixed at construction, and a property map that starts
 * empty and is filled through getProperties.
 */
package com.ca.docker.views.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A node of a NetJSON graph.
 */
public class Node {

	private String id;
	private String label;
	private Map<String, Object> properties = new HashMap<String, Object>();

	public Node(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}
}
