/*
 * Checked exception whose getMessage returns the text stored by its own constructor.
 */
package com.ca.docker.topology.tool;

public class DockerException extends Exception {
	String msg;
	
	public DockerException(String msg){
		this.msg = msg;
	}
	@Override
	public String getMessage() {
		return this.msg;
	}
	
}
