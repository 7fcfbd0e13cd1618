package com.ca.docker.topology.core;

import com.ca.docker.topology.tool.sysdig.model.DockerEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EventParser<V> implements Callable<List<V>> {
	static final Logger log = LoggerFactory.getLogger(EventParser.class);

	/**
	 * call builds and returns its own list; this field is only read and replaced through getOutput
	 * and setOut.
	 */
	private List<V> out = new LinkedList<V>();
	private String container_name = null;
	private String container_id = null;
	private String containerip = null;
	/**
	 * If a container id is set but this is null or empty, call maps no line and returns an empty
	 * list.
	 */
	private Set<String> filter;

	public List<V> getOutput() {
		return out;
	}

	/**
	 * When true, call creates or truncates out.txt in the working directory and closes it at the
	 * end.
	 */
	private boolean storeInFile = true;
	private InputStream in;

	public EventParser(boolean storeInFile) {
		this.storeInFile = storeInFile;
	}

	public InputStream getIn() {
		return in;
	}

	public void setIn(InputStream in) {
		this.in = in;
	}

	@Override
	public List<V> call() {
		BufferedReader output = new BufferedReader(new InputStreamReader(in));
		PrintStream wr = null;
		String line = null;
		List<V> out1 = new LinkedList<V>();
		try {
			if (storeInFile) {
				File file = new File("out.txt");
				if (file != null)
					wr = new PrintStream(file);
			}

			// Reads to end of stream, so call blocks until the producer closes its output.
			while ((line = output.readLine()) != null) {
				boolean isListenPort = false;
				if (null != container_id) {
					if (null != filter && filter.size() > 0) {
						for (String filterStr : filter) {
							if (line.contains(filterStr) || line.contains("127.0.0.1:")
									|| line.contains("127.0.1.1:")) {
								isListenPort = true;
							}
						}
						if (!isListenPort)
							out1.add(mapper(line, container_id, container_name, containerip));
					}
				} else {
					out1.add(mapper(line));
				}
			}

			in = null;
			if (wr != null)
				wr.close();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		// An IOException ends reading silently; lines mapped before it are still returned.
		return out1;
	}

	public abstract V mapper(String line);

	public abstract V mapper(String line, String container_id, String container_name, String ip);

	/**
	 * The default returns null; subclasses may override it.
	 */
	public DockerEvent mapper(String line, String container_id, String container_name) {
		return null;
	}

	public String getContainer_name() {
		return container_name;
	}

	public void setContainer_name(String container_name) {
		this.container_name = container_name;
	}

	public String getContainer_id() {
		return container_id;
	}

	public void setContainer_id(String container_id) {
		this.container_id = container_id;
	}

	public void setOut(List<V> out) {
		this.out = out;
	}

	public Set<String> getFilter() {
		return filter;
	}

	public void setFilter(Set<String> filter) {
		this.filter = filter;
	}

	public String getContainerip() {
		return containerip;
	}

	public void setContainerip(String containerip) {
		this.containerip = containerip;
	}

}
