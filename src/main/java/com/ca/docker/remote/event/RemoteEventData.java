/*
 * Marker type shared by the remote events, used as the return type of parse; it also provides a
 * shared logger.
 */
package com.ca.docker.remote.event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface RemoteEventData {
    final static Logger logger = LoggerFactory.getLogger(RemoteEventData.class);
}
