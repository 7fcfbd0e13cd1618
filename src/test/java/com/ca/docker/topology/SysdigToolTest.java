/*
 * These tests run the sysdig tool obtained from ToolFactory and the SysdigEventCapture thread,
 * then check the output the thread prints through CapturedOutput. They also feed text straight
 * into three parsers. Thread tests poll the captured output until an expected line appears or time
 * runs out, interrupt the thread, and only then assert, so a failure message can show everything
 * printed.
 */
package com.ca.docker.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.docker.remote.event.HttpTopRemoteEvent;
import com.ca.docker.remote.event.TopologyRemoteEvent;
import com.ca.docker.remote.parser.RemoteHttpTopParser;
import com.ca.docker.remote.parser.TopologyRemoteParser;
import com.ca.docker.topology.tool.ToolFactory;
import com.ca.docker.topology.tool.sysdig.SysdigEventCapture;
import com.ca.docker.topology.tool.sysdig.SysdigEventParser;
import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The sysdig tool on the sysdig stand-in of stubs/, and the parsing rules that the jobs rest on.
 */
@ExtendWith(OutputCaptureExtension.class)
class SysdigToolTest {

	@Test
	void sysdigToolCollectsTheCapturedEvents() {
		// Each collected item is cast to SysdigEvent, so an item of any other type would fail the
		// test with a ClassCastException.
		List<SysdigEvent> events = ToolFactory.getTool("sysdig").collectData().stream().map(SysdigEvent.class::cast).toList();
		assertEquals(7, events.size());
		SysdigEvent e = events.get(1);
		assertEquals("web 172.18.0.2:41234 -> 172.18.0.3:8080 write", e.getContainerName() + " " + e.getClientip() + ":"
				+ e.getClientPort() + " -> " + e.getServerIp() + ":" + e.getServerPort() + " " + e.getEventType());
	}

	@Test
	void sysdigCaptureThreadPrintsClientAndServerOfEachEntry(CapturedOutput output) throws Exception {
		SysdigEventCapture capture = new SysdigEventCapture();
		capture.start();
		// The loop waits at most 100 times 100 ms, about ten seconds, for the last expected pair
		// before it stops the thread.
		for (int i = 0; i < 100 && !output.getOut().contains("172.18.0.3->198.51.100.7"); i++) {
			Thread.sleep(100);
		}
		capture.interrupt();
		assertTrue(output.getOut().contains("203.0.113.5->172.18.0.2"), output.getOut());
		assertTrue(output.getOut().contains("172.18.0.3->198.51.100.7"), output.getOut());
	}

	/** A capture larger than the pipes between the capture, uniq and the thread is read whole. */
	@Test
	void sysdigCaptureThreadReadsACaptureLargerThanThePipes(CapturedOutput output) throws Exception {
		SysdigEventCapture capture = new SysdigEventCapture("awk",
				"BEGIN { for (i = 0; i < 10000; i++) print \"web id 10.0.\" int(i / 256) \".\" i % 256 \" 1 172.18.0.3\" }", null);
		capture.start();
		// Up to 200 polls of 100 ms give the larger capture about twenty seconds.
		for (int i = 0; i < 200 && !output.getOut().contains("10.0.39.15->172.18.0.3"); i++) {
			Thread.sleep(100);
		}
		capture.interrupt();
		assertTrue(output.getOut().contains("10.0.39.15->172.18.0.3"));
	}

	/** netstat's lines of the container's own listen ports and of loopback are skipped; the rest read. */
	@Test
	void netstatLinesOfOwnListenPortsAndLoopbackAreSkipped() {
		SysdigEventParser parser = new SysdigEventParser(false);
		// The filter holds the container's own listen endpoint as "ip:port". The first line's
		// local address matches it and is dropped, the loopback line is dropped, and only the
		// outgoing connection to port 5432 is left.
		parser.setContainer_id("d1009493a5ff");
		parser.setFilter(Set.of("172.18.0.3:8080"));
		parser.setIn(new ByteArrayInputStream(("tcp   0   0 172.18.0.3:8080    172.18.0.2:41234   ESTABLISHED\n"
				+ "tcp   0   0 127.0.0.1:5000     127.0.0.1:41000    ESTABLISHED\n"
				+ "tcp   0   0 172.18.0.3:52110   172.18.0.4:5432    ESTABLISHED\n").getBytes()));
		List<SysdigEvent> events = parser.call();
		assertEquals(1, events.size());
		SysdigEvent e = events.get(0);
		assertEquals("172.18.0.3:52110 -> 172.18.0.4:5432",
				e.getClientip() + ":" + e.getClientPort() + " -> " + e.getServerIp() + ":" + e.getServerPort());
	}

	@Test
	void remoteTopologyParserMapsEachNetstatLineToAnEventOfItsContainer() {
		// This parser is given a container name instead of an ID, and the name is copied into each
		// event it makes.
		TopologyRemoteParser parser = new TopologyRemoteParser(false);
		parser.setContainer_name("api");
		parser.setIn(new ByteArrayInputStream("tcp   0   0 172.18.0.3:52110   172.18.0.4:5432    ESTABLISHED\n".getBytes()));
		TopologyRemoteEvent e = (TopologyRemoteEvent) parser.call().get(0);
		assertEquals("api 172.18.0.3:52110 -> 172.18.0.4:5432", e.getContainerName() + " " + e.getClientip() + ":"
				+ e.getClientPort() + " -> " + e.getServerIp() + ":" + e.getServerPort());
	}

	@Test
	void httpTopHeaderAndDashedLinesAreSkipped() {
		RemoteHttpTopParser parser = new RemoteHttpTopParser(false);
		// parse returns null for the header and for dashed lines. A data line is split on
		// whitespace into ncalls, container, method and URL.
		assertNull(parser.parse("ncalls    container    method    url"));
		assertNull(parser.parse("----------------------------------"));
		HttpTopRemoteEvent e = (HttpTopRemoteEvent) parser.parse("2    web    GET    /index.html");
		assertEquals("2 web /index.html", e.getNcalls() + " " + e.getContainerName() + " " + e.getURL());
	}
}
