/*
 * Exposes HTTP GET endpoints that each return a JSON string and keep no state between requests.
 * The topology and correlation endpoints build a fresh CorrelateContainer per request and choose
 * an overload of getContainerCorrelation by which optional parameters arrived. The correlation
 * result also goes through NetJsonView with the tool name and is serialized with Gson. The remote
 * endpoints build a new DockerUtility from the host, user and password query parameters on each
 * call and return its JSON unchanged.
 */
package com.ca.docker.controller;

import com.ca.docker.topology.flow.ContainerCorrelation;
import com.ca.docker.topology.flow.CorrelateContainer;
import com.ca.docker.utility.DockerUtility;
import com.ca.docker.views.NetJsonView;
import com.google.gson.Gson;

import java.util.Set;

import javax.naming.CommunicationException;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ContainersTopologyController {

	@GetMapping(value = "/topology", produces = "application/json")
	public String getTopology(@RequestParam int time, @RequestParam String hostorcontainer,
			@RequestParam(required = false) Set<String> containers, @RequestParam(required = false) Integer severity)
			throws CommunicationException {
		ContainerCorrelation correlation = new CorrelateContainer();
		// Absent optional parameters arrive as null, and containers is checked first, so a
		// severity sent without containers is ignored.
		if (containers == null) {
			return correlation.getContainerCorrelation(time, hostorcontainer);
		}
		if (severity == null) {
			return correlation.getContainerCorrelation(time, hostorcontainer, containers);
		}
		return correlation.getContainerCorrelation(time, hostorcontainer, containers, severity);
	}

	@GetMapping(value = "/correlation", produces = "application/json")
	public String getCorrelation(@RequestParam String tool, @RequestParam String mode,
			@RequestParam(required = false) String host, @RequestParam(required = false) String user,
			@RequestParam(required = false) String password, @RequestParam int time,
			@RequestParam String hostorcontainer) throws CommunicationException {
		ContainerCorrelation correlation = new CorrelateContainer();
		// Host, user and password are optional here and reach the correlation as null when
		// omitted; NetJsonView reshapes the result for the named tool before Gson turns it into
		// the response body.
		return new Gson().toJson(new NetJsonView().getNetJsonView(
				correlation.getContainerCorrelation(tool, mode, host, user, password, time, hostorcontainer), tool));
	}

	@GetMapping(value = "/remote/containers", produces = "application/json")
	public String getRemoteContainers(@RequestParam String host, @RequestParam String user,
			@RequestParam String password) {
		// Credentials come in as query parameters and are handed straight to a DockerUtility that
		// lives only for this request.
		return new DockerUtility(host, user, password).getContainerListAsJson();
	}

	@GetMapping(value = "/remote/httplog", produces = "application/json")
	public String getRemoteHttpLog(@RequestParam String host, @RequestParam String user,
			@RequestParam String password) throws CommunicationException {
		return new DockerUtility(host, user, password).getHttpLogMetricsAsJson();
	}

	@GetMapping(value = "/remote/httptop", produces = "application/json")
	public String getRemoteHttpTop(@RequestParam String host, @RequestParam String user,
			@RequestParam String password) {
		return new DockerUtility(host, user, password).getHttpTopMetricsAsJson();
	}

	@GetMapping(value = "/remote/httpresponse", produces = "application/json")
	public String getRemoteHttpResponse(@RequestParam String host, @RequestParam String user,
			@RequestParam String password) throws CommunicationException {
		return new DockerUtility(host, user, password).getHttpResponseMetricsDataAsJson();
	}
}
