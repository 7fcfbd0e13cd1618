/*
 * Maps a tool name to a Tool instance. "sysdig", in any letter case, yields a new
 * SysdigEventCapture, and any other name yields null.
 */
package com.ca.docker.topology.tool;

import com.ca.docker.topology.core.Tool;
import com.ca.docker.topology.tool.sysdig.SysdigEventCapture;

public class ToolFactory<T> {
	private final Class<T> type;
	public ToolFactory(Class<T> type) {
		this.type =type;
	}
	/**
	 * name must be non-null, since equalsIgnoreCase is called on it.
	 */
	public static Tool<?,?> getTool(String name){
		if(name.equalsIgnoreCase("sysdig"))
			return new SysdigEventCapture();
		else
			return null;
		
	}

}
