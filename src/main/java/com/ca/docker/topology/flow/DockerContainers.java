/*
 * Lists running Docker containers by running the docker command line: docker ps supplies container
 * IDs, then one docker inspect per ID supplies its IP address and name. Each call to getContainers
 * clears and rebuilds the list, so the result reflects the moment of the call. An exception is
 * printed and swallowed, which leaves the containers added before the failure.
 */
package com.ca.docker.topology.flow;

import com.ca.docker.topology.model.Container;
import com.ca.docker.topology.model.ContainerType;
import com.ca.docker.topology.tool.sysdig.SysdigEventCapture;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DockerContainers {
	
	final static Logger logger = LoggerFactory.getLogger(DockerContainers.class);

	/**
	 * Reused across calls; getContainers returns this same list, and the next call clears it.
	 */
	List<Container> containers = new LinkedList<Container>();

	
	protected void prepareAndIndexContainers() {
		logger.info("going to get details of container running inside docker") ;
		containers.clear();
		try {

			ProcessBuilder builder1 = new ProcessBuilder("docker", "ps");
			builder1.redirectErrorStream(true);
			Process process1 = builder1.start();
			InputStream is1 = process1.getInputStream();
			BufferedReader reader1 = new BufferedReader(new InputStreamReader(is1));
			String line1 = null;
			String container_id = null;
			String container_name = null;
			String ip = null;

			// skip the header line of "docker ps"
			line1 = reader1.readLine();

			while ((line1 = reader1.readLine()) != null) {
				// Only the first token is used, because each docker ps row starts with the
				// container ID.
				String[] ar = line1.split(" ");
				container_id = ar[0];

				ProcessBuilder builder2 = new ProcessBuilder("docker", "inspect", "-f",
						"'{{.NetworkSettings.IPAddress }} {{.Name}}'", ar[0]);
				builder2.redirectErrorStream(true);
				Process process = builder2.start();
				InputStream is = process.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String line = null;

				while ((line = reader.readLine()) != null) {
					System.out.println(line);

					// no shell is involved, so the quotes of the format come back in the output
					String[] ar1 = line.replaceAll("[/']", "").split(" ");
					ip = ar1[0];
					container_name = ar1[1];
				}
				
				Container container = new Container(container_id, container_name,ip, ContainerType.DOCKER);
				containers.add(container);
			}

		} catch (Exception e) {
			System.out.println(e);
		}
	}
	

	public List<Container> getContainers() {
		
		prepareAndIndexContainers();
		return containers;
	}
	
	public SysdigEventCapture getAndPrepareDockerTool() {
		
		logger.info("prepairing sysdig tool...");
		SysdigEventCapture c = new SysdigEventCapture();
		// Sets up a docker inspect invocation rather than a sysdig capture, with the filter array
		// serving as its arguments; the $(docker ps -aq) token is shell syntax and lists all
		// container IDs only when a shell expands it.
		c.setProg("docker");
		c.setFormat("inspect");

		List<String> filters = new LinkedList<String>();
		filters.add("-f");
		filters.add("'{{.State.Status}} {{.ID}} {{.Name}} {{.Config.Image}} {{.NetworkSettings.IPAddress }}'");
		filters.add("$(docker ps -aq)");
		
		c.setFilters(filters.toArray(new String[filters.size()]));
		
		return c;
	}

	
}
