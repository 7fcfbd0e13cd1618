package com.ca.docker.views.model;

/**
 * A link of a NetJSON graph, from source to target.
 */
public class Link {

	private String source;
	private String target;

	public Link(String source, String target) {
		this.source = source;
		this.target = target;
	}

}
