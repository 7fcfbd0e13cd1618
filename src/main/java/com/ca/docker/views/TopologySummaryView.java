/*
 * Declares only an empty nested Summary interface inside an empty class.
 */
package com.ca.docker.views;

public class TopologySummaryView {

	public interface Summary {
	}
	
}
