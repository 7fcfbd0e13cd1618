package com.ca.docker.remote.tool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ca.docker.remote.event.RemoteEventData;
import com.ca.docker.remote.parser.RemoteHttpTopParser;

import javax.naming.CommunicationException;

import org.junit.jupiter.api.Test;

/**
 * JschTool on the remote host of stubs/remote-host.sh.
 */
class JschToolTest {

	/** What the remote command writes to its error output while it runs fails it. */
	@Test
	void errorOutputOfTheRunningCommandFailsIt() {
		JschTool<RemoteEventData> tool = new JschTool<>("localhost", "topology", "topology");
		tool.setParser(new RemoteHttpTopParser(false));
		// The command writes to its error output only after 0.5 s, so the failure comes from
		// output read while it runs; the message is that text without its newline.
		tool.setCommandRunTime(1);
		assertEquals("no capture", assertThrows(CommunicationException.class,
				() -> tool.executeCommand("sleep 0.5; echo no capture >&2")).getMessage());
	}
}
