/*
 * Enumerates the two container kinds in the topology model: DOCKER and EXTERNAL.
 */
package com.ca.docker.topology.model;

public enum ContainerType {
	DOCKER,
	EXTERNAL,
	}
