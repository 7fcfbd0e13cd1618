package com.ca.docker.topology.flow;

import com.ca.docker.topology.model.Container;

import java.util.Collection;
import java.util.Set;

import javax.naming.CommunicationException;

/**
 * This interface will provide the correlation of docker containers 
 * 1. container 1 to container a correlation
 * 2. containers to hosts other outbound calls
 *
 */
public interface ContainerCorrelation {

	/**
	 * 
	 * It will provide the event correlation of containers
	 * 
	 * It will provide what all other containers on same host which are communicating with it as well as other hosts.
	 * 
	 * @param tool type of tool
	 * @param mode it should be remote or local
	 * @param host mandatory only if mode is remote otherwise ignorable
	 * @param user mandatory only if mode is remote otherwise ignorable
	 * @param password mandatory only if mode is remote otherwise ignorable
	 * @param time time in seconds to look for correlation for events
	 * @param hostorcontainer if passed value as host then it will return events for all containers of a given host
	 * 
	 * @return it will return hosts data with which correlation been computed on container level. 
	 * 
	 * @throws CommunicationException if there is any exception
	 */
	public Collection<Container> getContainerCorrelation(String tool, String mode,String host,String user,String password,int time,String hostorcontainer) throws CommunicationException;
	
	/**
	 * 
	 * It will provide the event correlation of containers
	 * 
	 * It will provide what all other containers on same host which are communicating with it as well as other hosts.
	 * 
	 * @param time time in seconds to look for correlation for events
	 * @param hostorcontainer if passed value as host then it will return events for all containers of a given host
	 * 
	 * @return it will return hosts data with which correlation been computed on container level. 
	 * 
	 * @throws CommunicationException if there is any exception
	 */
	public String  getContainerCorrelation(int time,String hostorcontainer) throws CommunicationException;
	
	
	/**
	 * 
	 * It will provide the event correlation of containers
	 * 
	 * It will provide what all other containers on same host which are communicating with it as well as other hosts.
	 * 
	 * @param time time in seconds to look for correlation for events
	 * @param hostorcontainer if passed value as host then it will return events for all containers of a given host
	 * @param containerNames names of the containers to filter the events on
	 * 
	 * @return it will return hosts data with which correlation been computed on container level. 
	 * 
	 * @throws CommunicationException if there is any exception
	 */
	public String  getContainerCorrelation(int time,String hostorcontainer,Set <String> containerNames) throws CommunicationException;
	
	/**
	 * 
	 * It will provide the event correlation of containers
	 * 
	 * It will provide what all other containers on same host which are communicating with it as well as other hosts.
	 * 
	 * @param time time in seconds to look for correlation for events
	 * @param hostorcontainer if passed value as host then it will return events for all containers of a given host
	 * @param containerNames names of the containers to filter the events on
	 * @param severity severity passed on to the collector
	 * 
	 * @return it will return hosts data with which correlation been computed on container level. 
	 * 
	 * @throws CommunicationException if there is any exception
	 */
	public String  getContainerCorrelation(int time,String hostorcontainer,Set <String> containerNames,int severity) throws CommunicationException;
}
