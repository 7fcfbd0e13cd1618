/*
 * Holds fixed shell command text and per-command runtime settings for sysdig and docker, all
 * reached through getters. The String getters return whole shell lines. The List builders return
 * argument lists, and each call builds a fresh list. getDockerInspectCommandArray wraps its
 * pipeline in /bin/sh -c so that a shell handles it. The nsenter builders place the caller's pid
 * as the middle element between fixed fragments.
 */
package com.ca.docker.topology.tool;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public  class Commands {
	final static Logger logger = LoggerFactory.getLogger(Commands.class);
	/**
	 * These runtime ints have no setters, so they change only by editing their initial values
	 * here.
	 */
	private int sysdig_command_runtime = 10;
	private int sysdig_http_log_command_runtime = 30;
	private int sysdig_http_top_command_runtime = 30;
	private int docker_inspect_command_runtime = 5;
	/**
	 * Runs netstat -tan inside one fixed container ID and keeps ESTABLISHED lines. The pipe and
	 * grep are listed as plain array elements.
	 */
	public static String[] DOCKER_CONTAINER_NETSTAT = {
			   "docker",	
			   "exec", 
			   "a93c0ccbb1ef",
			   "netstat",
			   "-tan",
			   "|",
			   "grep",
			   "ESTABLISHED"
	} ;
	
	public static String[] DIR = {"dir"};
	
	/**
	 * Field order matters downstream: SysdigEventParser.mapper(String) reads indexes 0 to 5 and 7
	 * of this output. The filter drops the agent's and sysdig's own containers and keeps only
	 * docker IPv4 read, accept and write events.
	 */
	private String sysdigCommand = "sysdig -p\"%container.name %container.id %fd.cip %fd.cport %fd.sip %fd.sport %proc.exe %evt.type\" 'container.name!=ca-microservices-agent and container.name!=sysdig and container.type=docker and fd.type=ipv4 and evt.type!=connect and evt.type!=close and (evt.type=read or evt.type=accept or evt.type=write)'";//read,accept.write
	private String sysdigHttpLogCommand = "sysdig -pc -c httplog";
	private String sysdigHttpTopCommand = "sysdig -pc -c httptop";
	/**
	 * Lists the IDs of running containers, then prints each container's ID and main-process PID.
	 */
	private String dockerPSCommand = "docker ps -q | xargs docker inspect -f '{{.ID}} {{.State.Pid}}'";
	private String dockerInspectCommand = "docker inspect -f '{{.ID}} {{.Name}} {{.NetworkSettings.IPAddress }}' $(docker ps -q)";
	
	public int getSysdig_command_runtime() {
		return sysdig_command_runtime;
	}

	
	public int getSysdig_http_log_command_runtime() {
		return sysdig_http_log_command_runtime;
	}
	
	
	public int getSysdig_http_top_command_runtime() {
		return sysdig_http_top_command_runtime;
	}

	
	public int getDocker_inspect_command_runtime() {
		return docker_inspect_command_runtime;
	}

		
	public String getSysdigCommand() {
		return sysdigCommand;
	}
	public String getSysdigHttpLogCommand() {
		return sysdigHttpLogCommand;
	}
	public String getSysdigHttpTopCommand() {
		return sysdigHttpTopCommand;
	}
	public String getDockerInspectCommand() {
		return dockerInspectCommand;
	}
	
	/**
	 * The shell runs the pipe, xargs and the quoted Go template. Each output line holds ID, name,
	 * IP and PID in that order, which is the order DockerEventParser.mapper(String) reads by index
	 * 0 to 3.
	 */
	public List<String> getDockerInspectCommandArray() {
		List<String> commands = new ArrayList<String>();
		commands.add("/bin/sh");
		commands.add("-c");
		commands.add("docker ps -q | xargs docker inspect -f '{{.ID}} {{.Name}} {{.NetworkSettings.IPAddress}} {{.State.Pid}}'");
		return commands;
	}
	
	public List<String> getDockerListenPortCommandArray(String pid) {
		List<String> commands = new ArrayList<String>();
		commands.add("nsenter -t");
		commands.add(pid);
		commands.add( "-n netstat -nat | grep 'LISTEN' | awk '{print $4}' | sed -e 's/.*://'");
		return commands;
	}
	
	/**
	 * Same shape as the listen-port list, but it prints the namespace's host addresses with
	 * hostname -I.
	 */
	public List<String> getIPCommand(String containerProcessId) {
		List<String> commands = new ArrayList<String>();
		commands.add("nsenter -t");
		commands.add(containerProcessId);
		commands.add("-n hostname -I");
		return commands;
	}
	
}
