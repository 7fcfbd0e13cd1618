/*
 * Runs commands on a remote Docker host over the JschTool built from the constructor's host, user
 * and password, and turns the parsed output into JSON with Gson. Each private fetch installs its
 * own parser and run time on the one shared tool, executes its command, and casts every result to
 * that fetch's event type, so a fetch must set both before executing. The containers map keyed by
 * IP address is shared state: getAndPrepareContainerData rebuilds it from docker inspect output
 * and getCorrelations then adds external entries and links to it.
 */
package com.ca.docker.utility;

import com.ca.docker.remote.event.DockerHttpMetrics;
import com.ca.docker.remote.event.DockerRemoteEvent;
import com.ca.docker.remote.event.HttpLogRemoteEvent;
import com.ca.docker.remote.event.HttpTopRemoteEvent;
import com.ca.docker.remote.event.RemoteEventData;
import com.ca.docker.remote.event.TopologyRemoteEvent;
import com.ca.docker.remote.parser.RemoteDockerParser;
import com.ca.docker.remote.parser.RemoteHttpLogParser;
import com.ca.docker.remote.parser.RemoteHttpTopParser;
import com.ca.docker.remote.parser.TopologyRemoteParser;
import com.ca.docker.remote.tool.JschTool;
import com.ca.docker.topology.model.Container;
import com.ca.docker.topology.model.ContainerType;
import com.ca.docker.topology.tool.Commands;
import com.ca.docker.views.NetJsonView;
import com.ca.docker.views.model.NetJson;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * class responsible for collecting inputs from remote machine.
 */
public class DockerUtility {
	final static Logger logger = LoggerFactory.getLogger(DockerUtility.class);
	
	/**
	 * Shared by every fetch; its parser and command run time are replaced before each command.
	 */
	private JschTool<RemoteEventData> tool;
	/**
	 * Keyed by IP address; cleared and refilled on each topology request, so it only holds the
	 * latest result.
	 */
	HashMap<String, Container> containers = new HashMap<String, Container>();
	
	Commands cmd;
	
	/***
	 *  utility for Dockers
	 */
	public DockerUtility(String host,String user,String password) {
		this.tool=new JschTool<>(host, user, password);
		this.cmd = new Commands();
	}
	
	/***
	 *  It will collect the data from Docker Machine as List
	 */
	private List<DockerRemoteEvent> getContainerList(){
		RemoteDockerParser parser=new RemoteDockerParser(false);
		this.tool.setParser(parser);
		List<DockerRemoteEvent> dockerEventData=new ArrayList<DockerRemoteEvent>();
		List<RemoteEventData> data;
		tool.setCommandRunTime(cmd.getDocker_inspect_command_runtime());
		// Failures are caught here, so a failed inspect yields an empty or partly filled list
		// instead of an exception.
		try {
			data = this.tool.executeCommand(cmd.getDockerInspectCommand());
			logger.info("Docker Events Collected:"+data.size());
			for(RemoteEventData remoteEventData:data) {
				dockerEventData.add((DockerRemoteEvent)remoteEventData);
			}
			data.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		logger.info("Data goted");
		return dockerEventData;
	}
	
	public String getContainerListAsJson() {
		return new Gson().toJson(getContainerList());
	}
	
	/***
	 *  responsible for getting the data from container topology
	 * @throws CommunicationException 
	 */
	private List<TopologyRemoteEvent> getContainersRelation() throws CommunicationException{
		TopologyRemoteParser parser=new TopologyRemoteParser(false);
		this.tool.setParser(parser);
		List<TopologyRemoteEvent> topologyData=new ArrayList<TopologyRemoteEvent>();
		tool.setCommandRunTime(cmd.getSysdig_command_runtime());
		List<RemoteEventData> data = this.tool.executeCommand(cmd.getSysdigCommand());
		
		logger.info("Sysdig topology Data Collected:"+data.size());
		for(RemoteEventData remoteEventData:data) {
			topologyData.add((TopologyRemoteEvent)remoteEventData);
		}
		data.clear();
		
		logger.info("Data goted");
		return topologyData;
	}
	
	public Collection<Container> getTopologycorrelation() throws CommunicationException{
		// Topology events are fetched before the map is rebuilt; getAndPrepareContainerData clears
		// it, so external containers from an earlier call are dropped before correlating.
		List<TopologyRemoteEvent> outputdata = this.getContainersRelation();
		getAndPrepareContainerData();
		return getCorrelations(outputdata);
		
	}
	
	/***
	 * return Topology relationship as {@link com.ca.docker.views.model.NetJson} View.
	 * @throws CommunicationException 
	 */
	private NetJson getTopologyRelationship() throws CommunicationException {
		Collection<Container> containerList = this.getTopologycorrelation();
		NetJsonView v=new NetJsonView();
		// A null tool means the view adds no IP correlation links.
		return v.getNetJsonView(containerList, null);
	}
	
	public String getTopologyRelationAsJson() throws CommunicationException {
		return new Gson().toJson(getTopologyRelationship());
	}
	
	
	/**
	 * Links clients to servers; IPs not belonging to a known container become external containers.
	 * @param data topology events
	 * @return all known containers
	 */
	private Collection<Container> getCorrelations(List<TopologyRemoteEvent> data){

		// For null or empty data the map is still returned, holding only the Docker containers.
		if(data!=null && data.size()>0) {
			for(TopologyRemoteEvent e:data) {
				Container client=null,server=null;
				// Connections from an address to itself add no link.
				if(e.getClientip().equalsIgnoreCase(e.getServerIp())) {
					continue;
				}
				
				if((client=containers.get(e.getClientip()))!=null) {
					if((server = containers.get(e.getServerIp()))==null) {
						server = new Container(e.getServerIp(), e.getServerIp(), e.getServerIp(), ContainerType.EXTERNAL);
						containers.put(e.getServerIp(), server);
					}
					client.getContainers().add(server);
				}
				else {
					// An unknown client also becomes an EXTERNAL container keyed by its IP; later
					// events from the same IP then take the branch above.
					client = new Container(e.getClientip(), e.getClientip(), e.getClientip(),ContainerType.EXTERNAL);
					containers.put(e.getClientip(), client);
					if((server = containers.get(e.getServerIp()))==null) {
						server = new Container(e.getServerIp(), e.getServerIp(), e.getServerIp(),ContainerType.EXTERNAL);
						containers.put(e.getServerIp(), server);
					}
					client.getContainers().add(server);
				}
			}
		}
		else {
				logger.info("Correlation not executed Data was null or empty");
		}
		// This is the live values view of the field map; NetJsonView clears the collection it
		// receives, which also empties the map.
		return containers.values();

	}
	
	/**
	 * geting the data from Sysdig HTTP Metrics
	 * @return List of HttpLogRemoteEvent which contains Container Name, URL and ResponseTime
	 * @throws CommunicationException 
	 */
	private List<HttpLogRemoteEvent> getHttpLogMetrics() throws CommunicationException{
		RemoteHttpLogParser parser=new RemoteHttpLogParser(false);
		this.tool.setParser(parser);
		List<HttpLogRemoteEvent> logEventData=new ArrayList<HttpLogRemoteEvent>();
		List<RemoteEventData> data;
		tool.setCommandRunTime(cmd.getSysdig_http_log_command_runtime());
		data = this.tool.executeCommand(cmd.getSysdigHttpLogCommand());
		
		logger.info("Sysdig http response time Collected:"+data.size());
		for(RemoteEventData remoteEventData:data) {
			logEventData.add((HttpLogRemoteEvent)remoteEventData);
		}
		data.clear();
		
		logger.info("Data goted");
		return logEventData;
	}
	
	/**
	 * Collects the HTTP log data, keeping one entry per URL; returns them as a JSON array.
	 * 
	 * @throws CommunicationException 
	 */
	public String getHttpLogMetricsAsJson() throws CommunicationException {
		// Keeps the first event seen for each URL; keys match exactly, so URLs differing only in
		// case stay separate.
		HashMap<String, HttpLogRemoteEvent> uniqueUrl = new HashMap<String, HttpLogRemoteEvent>();
		List<HttpLogRemoteEvent> responseData = this.getHttpLogMetrics();
		for (HttpLogRemoteEvent httpEvent : responseData) {
			if(null!=httpEvent){
				if(!uniqueUrl.containsKey(httpEvent.getURL())){
					uniqueUrl.put(httpEvent.getURL(), httpEvent);
				}
			}
		}
		List<HttpLogRemoteEvent> uniqueResponseData = new ArrayList<HttpLogRemoteEvent>();
		Set<Map.Entry<String, HttpLogRemoteEvent>> uniqueDataset = uniqueUrl.entrySet();
		for (Map.Entry<String, HttpLogRemoteEvent> entry : uniqueDataset) {
			uniqueResponseData.add(entry.getValue());
		}
		// HashMap iteration order decides the array order, so it is unspecified.
		return new Gson().toJson(uniqueResponseData);
	}
	
	
	/**
	 * Sums the calls per URL over the Sysdig HTTP top data.
	 */
	private List<HttpTopRemoteEvent> getHttpTopMetrics() {
		RemoteHttpTopParser parser=new RemoteHttpTopParser(false);
		this.tool.setParser(parser);
		// Starts empty so that, if the command fails, the loops below run over nothing and an
		// empty list is returned.
		List<RemoteEventData> data=new ArrayList<RemoteEventData>();
		tool.setCommandRunTime(cmd.getSysdig_http_top_command_runtime());
		try {
			 data = this.tool.executeCommand(cmd.getSysdigHttpTopCommand());
			logger.info("Sysdig http top Collected:"+data.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		logger.info("Data goted");
		List<HttpTopRemoteEvent> uniqueUrl = new ArrayList<HttpTopRemoteEvent>();
		// Collects the distinct URLs; each is then summed over all events in a second pass.
		HashSet<String> url = new HashSet<String>();
		for (Object event : data) {
			HttpTopRemoteEvent httpTopEvent = (HttpTopRemoteEvent) event;
			url.add(httpTopEvent.getURL());
		}
		for (String urlStr : url) {
			// Example: events (/a, 3 calls, c1) and (/a, 2 calls, c2) give one entry /a with 5
			// calls and container c2, the name of the last matching event.
			int ncalls = 0;
			String containerName = "";
			for (Object event : data) {
				HttpTopRemoteEvent httpTopEvent = (HttpTopRemoteEvent) event;
				if (urlStr.equalsIgnoreCase(httpTopEvent.getURL())) {
					ncalls = ncalls + httpTopEvent.getNcalls();
					containerName = httpTopEvent.getContainerName();
				}
			}
			uniqueUrl.add(new HttpTopRemoteEvent(urlStr, ncalls, containerName));
		}
		return uniqueUrl;
		
	}
	
	public String getHttpTopMetricsAsJson() {
		return new Gson().toJson(getHttpTopMetrics());
	}
	
	/**
	 * A Method to get Container data from Docker
	 */
	private void getAndPrepareContainerData() {
		// Clearing first drops external entries left by a previous correlation.
		containers.clear();
		for (DockerRemoteEvent dockerEvent : getContainerList()) {
			// Keyed by IP, so a later container reporting the same IP replaces the earlier one.
			containers.put(dockerEvent.getConatinerIP(), new Container(dockerEvent.getContainerID(),
					dockerEvent.getConatinerName(), dockerEvent.getConatinerIP(), ContainerType.DOCKER));

		}
	}
	/**
	 * @throws CommunicationException 
	 */
	public String getHttpResponseMetricsDataAsJson() throws CommunicationException {
		// Two remote commands run here, the HTTP log first and then docker inspect; either may
		// throw CommunicationException.
		List<HttpLogRemoteEvent> httpLogData = this.getHttpLogMetrics();
		List<DockerRemoteEvent> containerList = this.getContainerList();
		List<DockerHttpMetrics> dockerHttpMetricsList = new ArrayList<DockerHttpMetrics>();
		for (DockerRemoteEvent dockerRemoteEvent : containerList) {
			DockerHttpMetrics httpMetrics = new DockerHttpMetrics();
			httpMetrics.setContainerName(dockerRemoteEvent.getConatinerName());
			httpMetrics.setContainerID(dockerRemoteEvent.getContainerID());
			HashSet<String> uniqueUrl = new HashSet<String>();
			// Both start at 0; with no matching calls the container reports 0 for min, max and
			// calls and an empty URL.
			long minResponseTime = 0, maxResponseTime = 0;
			String urlForMaxResponseTime = "";
			long totalNumberOfCalls = 0;
			for (HttpLogRemoteEvent httpEvent : httpLogData) {
				if(null!=httpEvent){
					// Log entries are tied to containers by name, ignoring case.
					if(httpEvent.getContainerName().equalsIgnoreCase(dockerRemoteEvent.getConatinerName())){
						totalNumberOfCalls++;
						uniqueUrl.add(httpEvent.getURL());
						
						// A response time that is not an integer throws NumberFormatException out
						// of this method.
						int responseTime = Integer.parseInt(httpEvent.getResponseTime());
						// Example: times 40, 25, 90 give min 40 then 25, and max 40 then 90, whose
						// URL is reported; the first call always sets min because min starts at 0.
						if (totalNumberOfCalls == 1 || responseTime < minResponseTime) {
							minResponseTime = responseTime;
						}
						// Strict comparison keeps the first URL when later calls tie the maximum.
						if (responseTime > maxResponseTime) {
							maxResponseTime = responseTime;
							urlForMaxResponseTime = httpEvent.getURL();
						}
					}
				}
			}
			// All metrics are stored as strings, so they appear as JSON strings.
			httpMetrics.setMaxresponseTime(maxResponseTime+"");
			httpMetrics.setMinResponseTime(minResponseTime+"");
			httpMetrics.setNumberOfUrl(uniqueUrl.size()+"");
			httpMetrics.setMaxResponseUrl(urlForMaxResponseTime);
			httpMetrics.setTotalNoOfCalls(totalNumberOfCalls+"");
			dockerHttpMetricsList.add(httpMetrics);
		}
		return new Gson().toJson(dockerHttpMetricsList);
	}
	
	//start here for testing purpose
	public static void main(String ar[]) {
		try {
			// Expects host, user and password as the first three arguments and prints the topology
			// JSON.
			DockerUtility utility=new DockerUtility(ar[0], ar[1], ar[2]);
			String response=utility.getTopologyRelationAsJson();
			System.out.println("Response:\n"+response);
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
	}

}
