/*
 * Builds a map of which containers talk to which network peers. The seven-argument entry point
 * dispatches on the tool name: sysdig in remote mode goes to DockerUtility, sysdig in local mode
 * runs getRelations, nsenter goes to NSEnterUtility, and any other tool returns null. getRelations
 * captures sysdig events, rebuilds the IP-keyed containers map from the running Docker containers,
 * then links each event's client to its server in that same map. The String-returning overloads
 * hand everything to NSEnterUtility and never touch the map.
 */
package com.ca.docker.topology.flow;

import com.ca.docker.topology.model.Container;
import com.ca.docker.topology.model.ContainerType;
import com.ca.docker.topology.tool.sysdig.SysdigEventCapture;
import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;
import com.ca.docker.utility.DockerUtility;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.naming.CommunicationException;

public class CorrelateContainer implements ContainerCorrelation {

	/**
	 * Keyed by IP address; prepareAndIndexContainers clears and refills it, and getCorrelations
	 * adds EXTERNAL entries, so it keeps state between calls on one instance.
	 */
	HashMap<String,Container> containers = new HashMap<String,Container>();
	
	
	@Override
	public Collection<Container> getContainerCorrelation(String tool, String mode, String host, String user,
			String password, int timeInSecond,String hostorcontainer) throws CommunicationException {
		
		Collection<Container> correlationData = null;
		
		// tool must be non-null here; mode is read only for sysdig, and host, user and password
		// only in remote mode.
		if(tool.equalsIgnoreCase("sysdig")) {
			
			if(mode.equalsIgnoreCase("remote")) {
				
				
				DockerUtility dockerUtility = new DockerUtility(host,user,password);
				
				 correlationData = dockerUtility.getTopologycorrelation();
				
			}else {
				
				correlationData = getRelations();
			}
			
		}else if(tool.equalsIgnoreCase("nsenter")) {
			
			NSEnterUtility nsenter = new NSEnterUtility(timeInSecond,hostorcontainer);
			
			 correlationData = nsenter.getContainerCorrelation();
			
		}
		
		return correlationData;
	}
	
	
	@Override
	public String getContainerCorrelation(int timeInSecond,String hostorcontainer) throws CommunicationException {
		
		String correlationData = null;
		
	
		NSEnterUtility nsenter = new NSEnterUtility(timeInSecond,hostorcontainer);
			
			 correlationData = nsenter.getContainerCorrelationAsJson();
			
	
		return correlationData;
	}
	
	@Override
	public String getContainerCorrelation(int timeInSecond, String hostorcontainer,Set<String> containers,int severity) throws CommunicationException {
		
		String correlationData = null;
	
		// Only this overload passes severity on; the three-argument overload builds NSEnterUtility
		// without it.
		NSEnterUtility nsenter = new NSEnterUtility(timeInSecond,hostorcontainer,severity);
			
			 correlationData = nsenter.getContainerCorrelationAsJson(containers);
			
		
		return correlationData;
	}
	
	
	public static void main(String[] args) {
		CorrelateContainer container = new CorrelateContainer();
		container.getRelations();
	}
	
	public Collection<Container> getRelations() {
		SysdigEventCapture tool = getAndPrepareSysdigTool();
		List<SysdigEvent> data = tool.collectData();
		// Indexing has to come before correlation: with an empty map, every endpoint of every
		// event would be recorded as EXTERNAL.
		prepareAndIndexContainers(data);
		return getCorrelations(data);

	}

	public SysdigEventCapture getAndPrepareSysdigTool() {
		
		SysdigEventCapture c = new SysdigEventCapture();
		c.setFormat(
				"-p \"%container.name %container.id %fd.cip %fd.cport %fd.sip %fd.sport %proc.exe %evt.type\"");

		List<String> filters = new LinkedList<String>();
		// Conditions alternate with "and" tokens; together they drop the listed agent and sysdig
		// containers, keep Docker containers on IPv4 sockets, and keep only read, accept and write
		// events.
		filters.add("container.name!=ca-microservices-agent");
		filters.add("and");
		filters.add("container.name!=sysdig");
		filters.add("and");
		filters.add("container.type=docker");
		filters.add("and");
		filters.add("fd.type=ipv4");
		filters.add("and");
		filters.add("evt.type!=connect and evt.type!=close");
		filters.add("and");
		filters.add("( evt.type=read or evt.type=accept or evt.type=write)");

		c.setFilters(filters.toArray(new String[filters.size()]));
		
		return c;
	}

	public Collection<Container> getCorrelations(List<SysdigEvent> events) {
	
		if(events != null && events.size() >0) {
		
			for(SysdigEvent e:events) {
				
				Container client = null;
				Container server = null;
				
				// Traffic from an address to itself links no two endpoints, so it is skipped.
				if(e.getClientip().equalsIgnoreCase(e.getServerIp())) continue;
				
				if((client = containers.get(e.getClientip())) != null) {
					
					if((server = containers.get(e.getServerIp()))  == null) {
						server = new Container(e.getServerIp(), e.getServerIp(), e.getServerIp(),ContainerType.EXTERNAL);
						containers.put(e.getServerIp(), server);
					}
					
					client.getContainers().add(server);
				}else {
					
					// An unknown client is kept in the map as EXTERNAL, so later events from the
					// same IP reuse it.
					client =  new Container(e.getClientip(),e.getClientip(), e.getClientip(),ContainerType.EXTERNAL);
					containers.put(e.getClientip(), client);
					
					if((server = containers.get(e.getServerIp()))  == null) {
						server = new Container(e.getServerIp(), e.getServerIp(), e.getServerIp(),ContainerType.EXTERNAL);
						containers.put(e.getServerIp(), server);
					}
					
					client.getContainers().add(server);
					
				}
				
			}
			
		}
		
		// Returns the HashMap's live values view; on null or empty input this is just the indexed
		// containers with no new links.
		return containers.values();
		
	}
	protected void prepareAndIndexContainers(List<SysdigEvent> events) {
		// The events argument is not read; the index comes from DockerContainers, which queries
		// Docker again on each call.
		containers.clear();
		DockerContainers c = new DockerContainers();
		for(Container container:c.getContainers()) {
			containers.put(container.getIpaddress(), new Container(container.getId(), container.getName(), container.getIpaddress(),ContainerType.DOCKER));
		}
		
	}
	public HashMap<String, Container> getContainers() {
		return containers;
	}


	@Override
	public String getContainerCorrelation(int timeInSecond, String hostorcontainer, Set<String> containers)
			throws CommunicationException {
		return new NSEnterUtility(timeInSecond,hostorcontainer).getContainerCorrelationAsJson(containers);
	}
	
	
	
	
}
