/*
 * Turns connection lines into TopologyRemoteEvent objects. mapper is the path that
 * RemoteEventParser.call uses: it tags each event with the parser's container ID and name and
 * reads the addresses from a colon-separated line. It returns a one-element list, or null for an
 * empty or unparseable line. parse reads a different space-separated layout in which the container
 * fields are part of the line.
 */
package com.ca.docker.remote.parser;

import com.ca.docker.remote.event.RemoteEventData;
import com.ca.docker.remote.event.TopologyRemoteEvent;

import java.util.Collection;
import java.util.Collections;

public class TopologyRemoteParser extends RemoteEventParser {
    public TopologyRemoteParser(boolean storeInFile) {
        super(storeInFile);
    }

    @Override
    public RemoteEventData parse(String line) {

        TopologyRemoteEvent e = null;
        if (line != null && !line.isEmpty()) {
            line = line.replace("\"", "");
            // Token order: name, ID, client IP, client port, server IP, server port, an unread
            // token, event type; fewer than eight tokens throws ArrayIndexOutOfBoundsException.
            String[] splitStr = line.trim().split(" ");
            e = new TopologyRemoteEvent();
            e.setContainerName(splitStr[0]);
            e.setContainerId(splitStr[1]);
            e.setClientip(splitStr[2]);// client_ip
            e.setClientPort(splitStr[3]);// client_port
            e.setServerIp(splitStr[4]);// server_ip
            e.setServerPort(splitStr[5]);// server_port
            e.setEventType(splitStr[7]);
        }
        return e;
    }

    @Override
    public Collection mapper(String line, String container_id, String conatiner_name) {
        TopologyRemoteEvent e = null;
        try {
            if (line != null && !line.isEmpty()) {
                e = new TopologyRemoteEvent();
                e.setContainerName(conatiner_name);
                e.setContainerId(container_id);
                String[] splitStr = line.trim().split(":");
                String[] spli1 = splitStr[0].trim().split(" ");
                String[] spli2 = splitStr[1].trim().split(" ");
                String[] spli3 = splitStr[2].trim().split(" ");
                e.setClientip(spli1[spli1.length-1]);// client_ip
                e.setClientPort(spli2[0]);// client_port
                e.setServerIp(spli2[spli2.length-1]);// server_ip
                e.setServerPort(spli3[0]);// server_port

            }
        } catch (Exception ex) {
            // Any failure, such as fewer than three colon pieces, turns the line into a skip
            // instead of ending the caller's read loop.
            System.out.println("unable to parse line- " + line);
            e = null;
        }
        return e == null ? null : Collections.singletonList(e);
    }
}
