package com.ca.docker.remote.event;

import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;

/**
 * A sysdig topology event collected on a remote host.
 */
public class TopologyRemoteEvent extends SysdigEvent implements RemoteEventData {
}
