/*
 * Turns space-separated docker inspect lines into objects. parse builds a DockerRemoteEvent from
 * ID, name and IP. mapper(String) builds a DockerEvent from ID, name, IP and PID. Both read fields
 * by position, so the inspect template's field order decides where each value lands. The two
 * multi-argument mapper overloads return null.
 */
package com.ca.docker.topology.tool.sysdig;

import com.ca.docker.remote.event.DockerRemoteEvent;
import com.ca.docker.remote.event.RemoteEventData;
import com.ca.docker.topology.core.EventParser;
import com.ca.docker.topology.tool.sysdig.model.DockerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerEventParser extends EventParser<DockerEvent> {
	final static Logger logger = LoggerFactory.getLogger(DockerEventParser.class);
	public DockerEventParser(boolean storeInFile){
		super(storeInFile);
	}
	public RemoteEventData parse(String line) {
		DockerRemoteEvent e = new DockerRemoteEvent();
		String[] ar = line.trim().split(" ");
		e.setContainerID(ar[0]);
		// Docker reports names with a leading slash, so "/web" becomes "web". Every slash in the
		// name is removed.
		e.setConatinerName(ar[1].replaceAll("/",""));
		e.setConatinerIP(ar[2].trim());
		
		return e;
	}
	/**converts the docker inspect output to Object
	 * 
	 */
	@Override
	public DockerEvent<?> mapper(String line) {
		// Stays null for null or empty input.
		DockerEvent<?> e = null;
		if(line != null && !line.isEmpty()){

			// split(" ") keeps empty interior fields. "id /web  4321", from a container with no
			// IP, gives ["id","/web","","4321"], so the PID stays at index 3. Unlike parse, the
			// name keeps its slash.
			String[] splitStr = line.split(" ");
			e = new DockerEvent<>();
			e.setContainerId(splitStr[0].trim());
			e.setContainerName(splitStr[1].trim());
			e.setiPAddress(splitStr[2].trim());
			e.setContainerProcessId(splitStr[3].trim());
		}			
		return e;
	}
	@Override
	public DockerEvent mapper(String line, String container_id,
			String container_name) {
		System.out.println("docker event parser%%%");
		
		return null;
	}
	@Override
	public DockerEvent mapper(String line, String container_id,
			String container_name, String containerip) {
		return null;
	}

}
