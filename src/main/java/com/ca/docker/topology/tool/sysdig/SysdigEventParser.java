/*
 * Converts sysdig text lines into SysdigEvent objects for the generic EventParser. The
 * one-argument mapper expects the space-separated DEFAULT_FORMAT layout. The four-argument mapper
 * takes container identity from its arguments and pulls addresses and ports from colon-separated
 * connection text. Both return null for null or empty lines.
 */
package com.ca.docker.topology.tool.sysdig;

import com.ca.docker.topology.core.EventParser;
import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysdigEventParser extends EventParser<SysdigEvent> {
	final static Logger logger = LoggerFactory.getLogger(SysdigEventParser.class);
	public SysdigEventParser(boolean storeInFile){
		super(storeInFile);
	}
	@Override
	public SysdigEvent mapper(String line) {
		SysdigEvent e = null;
		if(line != null && !line.isEmpty()){
			line = line.replace("\"","");

			String[] splitStr = line.trim().split(" ");
			e = new SysdigEvent();
			e.setContainerName(splitStr[0]);
			e.setContainerId(splitStr[1]);
			e.setClientip(splitStr[2]);
			e.setClientPort(splitStr[3]);
			e.setServerIp(splitStr[4]);
			e.setServerPort(splitStr[5]);
			e.setEventType(splitStr[7]);
		}			
		return e;
	}
	@Override
	public SysdigEvent  mapper(String line, String container_id,
			String container_name, String container_ip) {
		SysdigEvent e = null;
		if(line != null && !line.isEmpty()){
			e = new SysdigEvent();
			e.setContainerName(container_name);
			e.setContainerId(container_id);
			e.setContainerIP(container_ip);

			String[] splitStr = line.trim().split(":");
			String[] spli1 = splitStr[0].trim().split(" ");
			String[] spli2 = splitStr[1].trim().split(" ");
			String[] spli3 = splitStr[2].trim().split(" ");
			e.setClientip(spli1[spli1.length-1]);
			e.setClientPort(spli2[0]);
			e.setServerIp(spli2[spli2.length-1]);
			e.setServerPort(spli3[0]);
			splitStr = null;
			spli1 = null;
			spli2 = null;
			spli3 = null;
		}			
		return e; 
	}

}
