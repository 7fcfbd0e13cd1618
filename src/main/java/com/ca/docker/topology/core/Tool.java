/*
 * Contract for sources yielding a typed instance and collected values.
 */
package com.ca.docker.topology.core;

import java.util.List;

public interface Tool<K,V> {

	K getTypedInstance();
	List<V> collectData();

}
