/*
 * Builds a connection map of Docker containers by running nsenter and netstat inside each
 * container's network namespace. collectContainerData runs a docker inspect command and parses it
 * into DockerEvents, then per container gathers listening ports and, if needed, an IP address. The
 * correlation entry points start one single-thread executor per container running Task, which
 * streams ESTABLISHED netstat lines through the shared SysdigEventParser into datalist; the caller
 * sleeps a fixed time instead of joining the workers. Afterwards containers is rebuilt keyed by
 * IP, and getCorrelations links client to server, adding EXTERNAL entries for unknown IPs. The
 * JSON variants render through NetJsonView and Gson, then interrupt workers by thread name and
 * reset the parser's streams.
 */
package com.ca.docker.topology.flow;

import com.ca.docker.remote.event.TopologyRemoteEvent;
import com.ca.docker.topology.core.EventParser;
import com.ca.docker.topology.core.LinuxCommandTool;
import com.ca.docker.topology.model.Container;
import com.ca.docker.topology.model.ContainerType;
import com.ca.docker.topology.tool.Commands;
import com.ca.docker.topology.tool.sysdig.DockerEventParser;
import com.ca.docker.topology.tool.sysdig.SysdigEventParser;
import com.ca.docker.topology.tool.sysdig.model.DockerEvent;
import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;
import com.ca.docker.views.NetJsonView;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NSEnterUtility  {

	static final Logger logger = LoggerFactory.getLogger(NSEnterUtility.class);
	/**
	 * Maps IP address to Container; rebuilt by getAndPrepareContainerData and then extended by
	 * getCorrelations with EXTERNAL entries.
	 */
	HashMap<String, Container> containers = new HashMap<String, Container>();
	/**
	 * Copy-on-write because Task threads append to it concurrently while the calling thread later
	 * reads it.
	 */
	CopyOnWriteArrayList<SysdigEvent> datalist = new CopyOnWriteArrayList<SysdigEvent>();
	Commands cmd; 
	/**
	 * Seconds handed to executetopologyCommand for each continuous netstat run.
	 */
	int COMMAND_RUN_TIME=40;
	/**
	 * "container" (any case) selects the command that first enters PID 1's mount namespace through
	 * /host/proc; any other value runs nsenter directly.
	 */
	String hostorcontainer="host";
	/**
	 * Seconds the caller sleeps for worker output; both constructors set it to commandRunTime plus
	 * 20, so 40 gives a 60 second wait.
	 */
	int timeforoutput=30;
	/**
	 * Shared by every Task thread of this instance; getresult reassigns the same parser on each
	 * run.
	 */
	LinuxCommandTool<TopologyRemoteEvent> tool = new LinuxCommandTool<TopologyRemoteEvent>();
	EventParser parser = new SysdigEventParser(false);

	/**
	 * Static, so one value is seen by all instances; Task copies it when constructed.
	 */
	public static String loglevel = "INFO";

	public NSEnterUtility(int commandRunTime,String hostorcontainer){		
		this.cmd = new Commands();
		this.COMMAND_RUN_TIME = commandRunTime;
		this.hostorcontainer= hostorcontainer;
		this.timeforoutput = commandRunTime+20;
	}

	public NSEnterUtility(int commandRunTime,String hostorcontainer,int severity){		
		this.cmd = new Commands();
		this.COMMAND_RUN_TIME = commandRunTime;
		this.hostorcontainer= hostorcontainer;
		this.timeforoutput = commandRunTime+20;
		// Assigning through this still writes the static field, changing the level for every
		// instance and every Task created afterwards.
		this.loglevel= getLogLevelBySeverity(severity);
	}

	public Collection<Container> getContainerCorrelation() {
		datalist.clear();
		// The collection phase is always logged at DEBUG detail here, whatever loglevel holds.
		List<DockerEvent> container_info = collectContainerData("DEBUG");
		Collection<Container> data = null;
		logger.info("Executing commands for correlations...");
		for (DockerEvent dockerEvent : container_info) {            
			ThreadFactory namedThreadFactory = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					return new Thread(r, "Thread-CommandExecutor-PID-" + dockerEvent.getContainerProcessId());

				}
			};
			ExecutorService executorService = Executors.newSingleThreadExecutor(namedThreadFactory);
			executorService.execute(new Task(dockerEvent));			
			// shutdown does not wait; the submitted Task keeps running and its thread ends when it
			// finishes.
			executorService.shutdown();
		}		
		try {
			// wait for the per-container commands to produce output
			int timetowaitforoutput=this.timeforoutput*1000;
			// Only events already appended to datalist when this sleep ends are correlated.
			Thread.sleep(timetowaitforoutput);
		} catch (InterruptedException e) {			
			logger.error("exception in getContainerCorrelation..",e);
		}
		logger.info("Preparing output from result...");
		getAndPrepareContainerData(container_info);
		data = getCorrelations(datalist);
		return data;
	}

	/**
	 * Runs getresult for one container on its own executor thread.
	 */
	class Task implements Runnable {
		DockerEvent<?> dockerEvent = null;
		String log_level="INFO";
		public Task(DockerEvent<?> dockerEvent) {
			this.dockerEvent = dockerEvent;            
			this.log_level = loglevel;            
		}

		@Override
		public void run() {
			getresult(dockerEvent);			
		}
	}

	/**
	 * Builds a sh -c pipeline of netstat -an -c, which repeats continuously, filtered to
	 * ESTABLISHED lines; --line-buffered lets each line reach the parser as it appears.
	 * executetopologyCommand runs it for COMMAND_RUN_TIME seconds on a dedicated, PID-named
	 * executor and returns parsed SysdigEvents, which are appended to datalist.
	 */
	private void getresult(DockerEvent dockerEvent) {
		ThreadFactory namedThreadFactory = new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, "Thread-ParsingData-PID-" + dockerEvent.getContainerProcessId());
			}
		};
		ExecutorService executor = Executors.newSingleThreadExecutor(namedThreadFactory);
		List<SysdigEvent> data = new ArrayList<>();
		tool.setParser(parser);
		List<String> commands = new ArrayList<String>();
		commands.add("/bin/sh");
		commands.add("-c");
		if(hostorcontainer.equalsIgnoreCase("container")){
			commands.add("nsenter --mount=/host/proc/1/ns/mnt -- nsenter  -t " + dockerEvent.getContainerProcessId() +" -n netstat -an -c  | grep --line-buffered ESTABLISHED");
		}
		else{			
			commands.add("nsenter -t " + dockerEvent.getContainerProcessId() +" -n netstat -an -c | grep --line-buffered ESTABLISHED");
		}
		try {
			logger.debug("Command executing for nsenter-"+commands);
			data = tool.executetopologyCommand(commands,dockerEvent,dockerEvent.getContainerName(),COMMAND_RUN_TIME,executor);
			// A null or empty result leaves datalist unchanged.
			if(null!=data && data.size()>0){
				datalist.addAll(data);
			}
			executor.shutdown();
		} catch (Exception e) {			
			logger.error("Exception in getresult -",e);
		}



	}


	private String getListenPort(DockerEvent dockerEvent){		
		StringBuffer grepCommBuffer  = new StringBuffer();
		Set<String> set = dockerEvent.getListenPorts();
		String ip = dockerEvent.getiPAddress();
		Set<String> filter = new HashSet<String>();
		boolean firstTime= true;

		grepCommBuffer.append(" | grep -Ev '127.0.0.1:");		
		if(null != set && set.size()>0){			
			for (String port : set) {				
				filter.add(ip+":"+port);	
				grepCommBuffer.append("|"+ip+":"+port);
			}
			dockerEvent.setFilter(filter);			
			grepCommBuffer.append("'");
		}		

		return grepCommBuffer.toString();
	}
	/**
	 * Keyed by IP, so containers sharing an IP keep only the last one put.
	 */
	private void getAndPrepareContainerData(List<DockerEvent> container_info) {
		containers.clear();
		for (DockerEvent dockerEvent : container_info) {
			containers.put(dockerEvent.getiPAddress(), new Container(dockerEvent.getContainerId(), dockerEvent.getContainerName(), dockerEvent.getiPAddress(), ContainerType.DOCKER));
		}
	}	

	/**
	 * Correlates every inspected container and returns the NetJson view as a JSON string, or null
	 * if the wait is interrupted.
	 */
	public String getContainerCorrelationAsJson() {
		String result = null;
		datalist.clear();
		logger.info("Process start to collect containers topology ..");
		List<DockerEvent> container_info = collectContainerData("DEBUG");
		logger.info("Executing nsenter commands for correlations data.. ");
		for (DockerEvent dockerEvent : container_info) {
			ThreadFactory namedThreadFactory = new ThreadFactory() {
				public Thread newThread(Runnable r) {
					return new Thread(r, "Thread-Correlation Data-PID-" + dockerEvent.getContainerProcessId());
				}
			};
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.execute(new Task(dockerEvent));
			executorService.shutdown();
		}
		try {
			int timetowaitforoutput=this.timeforoutput*1000;
			Thread.sleep(timetowaitforoutput);
			logger.info("Preparing output from result...");
			getAndPrepareContainerData(container_info);
			NetJsonView v = new NetJsonView();
			Gson gson =new Gson();
			result = gson.toJson(v.getNetJsonView(getCorrelations(datalist), "nsenter"));				

		} catch (InterruptedException e) {			
			logger.info("InterruptedException---",e);
		}
		finally {
			// Interrupts every thread in the JVM whose name carries either marker, including
			// threads started by other calls or instances.
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			for (Thread thread : threadSet) {
				if(thread.getName().contains("Thread-ParsingData-PID") || thread.getName().contains("Thread-Correlation Data-PID")){
					thread.interrupt();
				}            
			}
			container_info.clear();
			// Drops the shared parser's streams so the next run starts without them.
			parser.setOut(null);
			parser.setIn(null);

			if(null != datalist && datalist.size()>0){

				datalist.clear();
			}
		}
		return result;
	}

	/**
	 * Returns one DockerEvent per inspected container with listen ports, IP and ip:port filter
	 * set. The log_level argument gates only progress messages.
	 */
	public List<DockerEvent> collectContainerData(String log_level) {
		LinuxCommandTool<DockerEvent> tool = new LinuxCommandTool<DockerEvent>();
		DockerEventParser parser =new DockerEventParser(true);
		tool.setParser(parser);
		List<DockerEvent> data = new ArrayList<DockerEvent>();
		List<DockerEvent> responseList = new ArrayList<DockerEvent>();
		try {
			if(log_level.equalsIgnoreCase("DEBUG") || log_level.equalsIgnoreCase("ALL")){
				logger.info("Executing docker inspect to collect docker containers pid..");
			}
			// If any of the caught exceptions occurs, data stays the empty list and an empty
			// responseList is returned.
			data = (List<DockerEvent>)tool.executeCommand(cmd.getDockerInspectCommandArray());
		} catch (IOException e) {			
			logger.error("IOException--",e);
		} catch (ExecutionException e) {			
			logger.error("ExecutionException--",e);
		} catch (TimeoutException e) {
			logger.error("TimeoutException--",e);
		}
		if(null != data && data.size()>0){
			if(log_level.equalsIgnoreCase("DEBUG") || log_level.equalsIgnoreCase("ALL")){
				logger.info("Start Collecting Listen ports and IP addresses...");
			}
			for (DockerEvent dockerEvent : data) {
				List<String> commands = new ArrayList<String>();				
				commands.add("/bin/sh");
				commands.add("-c");
				commands.add("nsenter -t " + dockerEvent.getContainerProcessId() +" -n netstat -nat | grep 'LISTEN' | awk '{print $4}' | sed -e 's/.*://' | sed -e 's/:.*//'");
				HashSet<String> listenPorts = tool.executeCommandForListenPort(commands,log_level);
				dockerEvent.setListenPorts(listenPorts);
				commands.clear();
				//getting IP addresses of container
				if(null == dockerEvent.getiPAddress() || dockerEvent.getiPAddress().isEmpty()){					
					Set<String> filter = new HashSet<String>();
					commands.add("/bin/sh");
					commands.add("-c");
					commands.add("nsenter -t " + dockerEvent.getContainerProcessId() +" -n route|grep default | awk '{print $8}'| head -n 1 | xargs nsenter -t "+ dockerEvent.getContainerProcessId() +" -n  ip -o -4 addr show | awk -F\"[ /]+\" \"{print\\$4}\"");					
					String IP= tool.executeCommandPIDToIP(commands, log_level);
					if(log_level.equalsIgnoreCase("DEBUG") || log_level.equalsIgnoreCase("ALL")){
						logger.debug("IP addresses .."+ IP+ " found for container id "+ dockerEvent.getContainerId());
					}
					dockerEvent.setiPAddress(IP);
					if(null !=listenPorts && listenPorts.size()>0){
						for (String port : listenPorts) {							
							// Same ip:port form as getListenPort builds.
							filter.add(IP+":"+port);		
						}
					}
					dockerEvent.setFilter(filter);					
					responseList.add(dockerEvent);
				} else {
					// Sets the event's filter from the inspected IP and its listening ports.
					getListenPort(dockerEvent);
					responseList.add(dockerEvent);
				}
			}
		}		
		return responseList;
	}

	private Collection<Container> getCorrelations(List<SysdigEvent> datalist) {
		Container client,server;
		if(datalist!=null && datalist.size()>0){
			for(SysdigEvent e : datalist){
				client=null;
				server=null;			
				if(e.getClientip().equalsIgnoreCase(e.getServerIp())){
					continue;
				}
				if((client = containers.get(e.getClientip())) != null ){

					if((server = containers.get(e.getServerIp())) == null){
						server = new Container(e.getServerIp(), e.getServerIp(), e.getServerIp(), ContainerType.EXTERNAL);
						containers.put(e.getServerIp(), server);
					}
					client.getContainers().add(server);
				}
				else{

					client = new Container(e.getClientip(), e.getClientip(), e.getClientip(), ContainerType.EXTERNAL);
					containers.put(e.getClientip(), client);
					if((server = containers.get(e.getServerIp())) == null){
						server = new Container(e.getServerIp(), e.getServerIp(), e.getServerIp(), ContainerType.EXTERNAL);
						containers.put(e.getServerIp(), server);
					}
					client.getContainers().add(server);

				}
			}
		}else{
			logger.info("Correlation not executed Data was null or empty");
		}
		return containers.values();
	}	

	/**
	 * Same flow as the no-argument variant, but only containers whose ID contains one of the given
	 * strings get a Task, so short ID prefixes match. containers is still built from all inspected
	 * containers, so unselected ones appear without links.
	 */
	public String getContainerCorrelationAsJson(Set<String> containersIds) {
		String result = null;
		if(loglevel.equalsIgnoreCase("DEBUG")){
			logger.info("Execution start for containers correlation");
		}
		datalist.clear();		
		List<DockerEvent> container_info = collectContainerData(loglevel);
		if(loglevel.equalsIgnoreCase("DEBUG") || loglevel.equalsIgnoreCase("ALL")){
			logger.info("total containers ids found for execution-"+container_info.size());
			logger.info("Executing nsenter commands for correlations data.. ");
		}		
		for (DockerEvent dockerEvent : container_info) {

			if(loglevel.equalsIgnoreCase("DEBUG") || loglevel.equalsIgnoreCase("ALL")){
				logger.info("Execution start for container id--"+ dockerEvent.getContainerId()+" and pid - "+ dockerEvent.getContainerProcessId());
			}
			for (String containerId : containersIds) {
				if(dockerEvent.getContainerId().contains(containerId)){
					ThreadFactory namedThreadFactory = new ThreadFactory() {
						public Thread newThread(Runnable r) {
							return new Thread(r, "Thread-Correlation Data-PID-" + dockerEvent.getContainerProcessId());
						}
					};

					ExecutorService executorService = Executors.newSingleThreadExecutor();
					executorService.execute(new Task(dockerEvent));
					executorService.shutdown();
					// Stops after the first matching ID so a container never gets two Tasks.
					break;
				}
			}
		}
		try {
			int timetowaitforoutput=this.timeforoutput*1000;
			Thread.sleep(timetowaitforoutput);
			if(loglevel.equalsIgnoreCase("DEBUG") || loglevel.equalsIgnoreCase("ALL")){
				logger.info("Preparing result from output...");
			}
			getAndPrepareContainerData(container_info);
			NetJsonView v = new NetJsonView();
			Gson gson =new Gson();			
			result = gson.toJson(v.getNetJsonView(getCorrelations(datalist), "nsenter"));
			if(loglevel.equalsIgnoreCase("DEBUG") || loglevel.equalsIgnoreCase("ALL")){
				logger.info("******containers topology return **************");
				logger.info(result);
			}


		} catch (InterruptedException e) {
			logger.error("InterruptedException---",e);
		}
		finally {
			if(loglevel.equalsIgnoreCase("DEBUG")){
				logger.info("Execution end for container correlation");
			}
			Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
			for (Thread thread : threadSet) {
				if(thread.getName().contains("Thread-ParsingData-PID") || thread.getName().contains("Thread-Correlation Data-PID")){
					thread.interrupt();
				}            
			}
			container_info.clear();
			parser.setOut(null);
			parser.setIn(null);

			if(null != datalist && datalist.size()>0){
				datalist.clear();
			}
		}

		return result;
	}

	/**
	 * 0 gives NO, 1 ERROR, 3 and unknown values INFO, 2 and 4 to 6 DEBUG, 7 ALL; this class's
	 * logging checks compare only against DEBUG and ALL.
	 */
	private String getLogLevelBySeverity(int severityLevel){
		switch(severityLevel) {
		case 0:
			return "NO";
		case 1:
			return "ERROR";
		case 2:
			return "DEBUG";
		case 3:
			return "INFO";
		case 4:
			return "DEBUG";
		case 5:
			return "DEBUG";
		case 6:
			return "DEBUG";
		case 7:
			return "ALL";
		default:
			return "INFO";
		}
	}


}
