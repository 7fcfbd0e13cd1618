/*
 * These tests call the application's HTTP endpoints through MockMvc and read each JSON reply as a
 * tree. Graph replies are reduced to a set of "source->target" link strings and a map from node
 * label to properties, so the assertions ignore the order of nodes and links. Calls to the remote
 * endpoints add the REMOTE query string to pass the host and login.
 */
package com.ca.docker.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The service's jobs on the stand-ins of stubs/: the sample containers of stubs/containers made real by
 * stubs/containers.sh (web calls api, api calls db; cache, on a user network, has no IP in inspect), and the remote
 * host of stubs/remote-host.sh.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ContainersTopologyControllerTest {

	/**
	 * Links in the host and container topology graphs carry these full IDs, while the local sysdig
	 * graph uses only their first 12 characters.
	 */
	static final String WEB = "bb1d1c208c2b28aea4e5ec62eca65a042f0c4984279f113a0fee01a52ced9406";
	static final String API = "d1009493a5ffa1e429ee1086ecf841e9c05be815decf259c95bbe3d6abcb3924";
	static final String DB = "5dafe498e83bed97fce1f54e48143ea03a84384f215171ac693dfa666fb597c5";
	static final String REMOTE = "host=localhost&user=topology&password=topology";

	/**
	 * AutoConfigureMockMvc supplies this, so requests reach the controllers without a network
	 * port.
	 */
	@Autowired
	MockMvc mvc;

	/**
	 * This fails the test unless the status is 200, and only then parses the body.
	 */
	JsonNode call(String url) throws Exception {
		return new ObjectMapper().readTree(
				mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
	}

	/**
	 * Because the pairs go into a set, duplicate links collapse and their order does not matter.
	 */
	static Set<String> links(JsonNode graph) {
		Set<String> links = new HashSet<String>();
		graph.get("links").forEach(l -> links.add(l.get("source").asText() + "->" + l.get("target").asText()));
		return links;
	}

	/**
	 * Nodes are keyed by label, so if two nodes share a label the later one's properties win.
	 */
	static Map<String, JsonNode> nodes(JsonNode graph) {
		Map<String, JsonNode> nodes = new HashMap<String, JsonNode>();
		graph.get("nodes").forEach(n -> nodes.put(n.get("label").asText(), n.get("properties")));
		return nodes;
	}

	@Test
	void topologyOfAllContainersInHostMode() throws Exception {
		JsonNode graph = call("/topology?time=1&hostorcontainer=host");
		// In host mode cache is listed as a node even though no link touches it.
		assertEquals(Set.of("/web", "/cache", "/api", "/db"), nodes(graph).keySet());
		assertEquals("172.18.0.4", nodes(graph).get("/db").get("IpAddress").asText());
		assertEquals(Set.of(WEB + "->" + API, API + "->" + DB), links(graph));
	}

	@Test
	void topologyOfChosenContainers() throws Exception {
		// The filter takes the 12-character prefixes of WEB and API, and in host mode the reply
		// still holds both links, including API to DB.
		JsonNode graph = call("/topology?time=1&hostorcontainer=host&containers=bb1d1c208c2b,d1009493a5ff");
		assertEquals(Set.of(WEB + "->" + API, API + "->" + DB), links(graph));
		// In container mode with only web chosen, all four containers stay as nodes but only web's
		// outgoing link remains.
		graph = call("/topology?time=1&hostorcontainer=container&containers=bb1d1c208c2b&severity=3");
		assertEquals(4, nodes(graph).size());
		assertEquals(Set.of(WEB + "->" + API), links(graph));
	}

	@Test
	void nsenterCorrelation() throws Exception {
		JsonNode graph = call("/correlation?tool=nsenter&mode=local&time=1&hostorcontainer=host");
		assertEquals(Set.of(WEB + "->" + API, API + "->" + DB), links(graph));
	}

	/** Unknown IPs become external containers; db's event to itself is skipped. */
	void assertSysdigGraph(JsonNode graph, String web, String api, String db) {
		// Nodes are labelled by container name or by IP, while links use IDs, so the same
		// container shows up under two different keys.
		assertEquals(Set.of("203.0.113.5->" + web, web + "->" + api, api + "->" + db, api + "->198.51.100.7"),
				links(graph));
		Map<String, JsonNode> nodes = nodes(graph);
		assertEquals(Set.of("web", "api", "db", "203.0.113.5", "198.51.100.7"), nodes.keySet());
		// Unknown IPs carry External set to true, while known containers have no External property
		// at all, so get returns null.
		assertTrue(nodes.get("198.51.100.7").get("External").asBoolean());
		assertNull(nodes.get("web").get("External"));
	}

	@Test
	void sysdigLocalCorrelation() throws Exception {
		// Local mode yields 12-character IDs and remote mode yields full ones, which is why the
		// shared assertion takes the IDs as parameters.
		assertSysdigGraph(call("/correlation?tool=sysdig&mode=local&time=1&hostorcontainer=host"),
				WEB.substring(0, 12), API.substring(0, 12), DB.substring(0, 12));
	}

	@Test
	void sysdigRemoteCorrelation() throws Exception {
		assertSysdigGraph(call("/correlation?tool=sysdig&mode=remote&time=1&hostorcontainer=host&" + REMOTE), WEB,
				API, DB);
	}

	@Test
	void remoteContainers() throws Exception {
		JsonNode containers = call("/remote/containers?" + REMOTE);
		assertEquals(4, containers.size());
		// The position in the reply's order is fixed: the second entry is the container whose
		// inspect output has no IP, so its IP field is an empty string.
		assertEquals("", containers.get(1).get("conatinerIP").asText());
		assertEquals(API, containers.get(2).get("containerID").asText());
		assertEquals("api", containers.get(2).get("conatinerName").asText());
		assertEquals("172.18.0.3", containers.get(2).get("conatinerIP").asText());
	}

	@Test
	void remoteHttpLog() throws Exception {
		Map<String, String> firstPerUrl = new HashMap<String, String>();
		// Each put replaces any earlier entry for the same URL, so each expected value comes from
		// the last event with that URL.
		call("/remote/httplog?" + REMOTE).forEach(e -> firstPerUrl.put(e.get("URL").asText(),
				e.get("containerName").asText() + " " + e.get("responseTime").asText()));
		assertEquals(Map.of("/index.html", "web 12", "/api/items", "web 30", "/health", "api 2"), firstPerUrl);
	}

	@Test
	void remoteHttpTopSumsTheCallsPerUrl() throws Exception {
		Map<String, Integer> calls = new HashMap<String, Integer>();
		// The map keeps one count per URL, so each expected number, such as 3 for /api/items, is
		// the total the endpoint reports for that URL.
		call("/remote/httptop?" + REMOTE).forEach(e -> calls.put(e.get("URL").asText(), e.get("ncalls").asInt()));
		assertEquals(Map.of("/index.html", 2, "/api/items", 3, "/health", 1), calls);
	}

	@Test
	void remoteHttpResponseMetricsPerContainer() throws Exception {
		Map<String, String> metrics = new HashMap<String, String>();
		// The five fields are joined with single spaces, so for web, "4 30 /api/items 3 2" means a
		// minimum of 4, a maximum of 30, the URL with the slowest reply, 3 calls and 2 URLs.
		call("/remote/httpresponse?" + REMOTE).forEach(m -> metrics.put(m.get("containerName").asText(),
				m.get("minResponseTime").asText() + " " + m.get("maxresponseTime").asText() + " "
						+ m.get("maxResponseUrl").asText() + " " + m.get("totalNoOfCalls").asText() + " "
						+ m.get("numberOfUrl").asText()));
		// Containers with no calls give "0 0  0 0", where the double space comes from an empty
		// maxResponseUrl.
		assertEquals(Map.of("web", "4 30 /api/items 3 2", "api", "2 48 /api/items 3 2", "db", "0 0  0 0", "cache",
				"0 0  0 0"), metrics);
	}
}
