/*
 * Models one topology node whose identity fields are fixed at construction, plus a mutable set of
 * the nodes it calls. Edges are added through the set that getContainers returns, since there is
 * no setter.
 */
package com.ca.docker.topology.model;

import java.util.HashSet;
import java.util.Set;

/**
 * A container (or an external host) and the containers that it calls.
 */
public class Container {

	private String id;
	private String name;
	private String ipaddress;
	private ContainerType type;
	/**
	 * Container overrides neither equals nor hashCode, so this set removes duplicates by object
	 * identity only.
	 */
	private Set<Container> containers = new HashSet<Container>();

	public Container(String id, String name, String ipaddress, ContainerType type) {
		this.id = id;
		this.name = name;
		this.ipaddress = ipaddress;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public ContainerType getType() {
		return type;
	}

	public Set<Container> getContainers() {
		return containers;
	}
}
