/*
 * These tests call two command-line entry points directly and check what they print to standard
 * output, which OutputCaptureExtension captures.
 */
package com.ca.docker.utility;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.docker.topology.flow.CorrelateContainer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The command-line jobs, on the stand-ins of stubs/.
 */
@ExtendWith(OutputCaptureExtension.class)
class CommandLineTest {

	@Test
	void remoteTopologyFromTheCommandLine(CapturedOutput output) {
		// The three arguments are the host, user and password, the same as in the REMOTE query
		// string. Only the text after "Response:" is searched, for the web-to-api link.
		DockerUtility.main(new String[] { "localhost", "topology", "topology" });
		String response = output.getOut().substring(output.getOut().indexOf("Response:"));
		assertTrue(response.contains("{\"source\":\"bb1d1c208c2b28aea4e5ec62eca65a042f0c4984279f113a0fee01a52ced9406\","
				+ "\"target\":\"d1009493a5ffa1e429ee1086ecf841e9c05be815decf259c95bbe3d6abcb3924\"}"), response);
	}

	@Test
	void localSysdigCorrelationFromTheCommandLine(CapturedOutput output) {
		// With no arguments this runs the local sysdig correlation, which should report 7
		// collected events and a quoted pair of db's IP and name.
		CorrelateContainer.main(new String[0]);
		assertTrue(output.getOut().contains("Sysdig Events Collected:7"), output.getOut());
		assertTrue(output.getOut().contains("'172.18.0.4 /db'"), output.getOut());
	}
}
