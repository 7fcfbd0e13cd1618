/*
 * Reads an input stream line by line as a Callable, so it can be submitted to an executor. Each
 * line is optionally copied to out.txt and passed to the subclass mapper along with the container
 * ID and name set earlier. Every non-null result is appended to one output list, which call
 * returns and getOutput exposes. setIn, and usually the container setters, must be called before
 * call. The list is never cleared, so a second call on the same instance appends to the first
 * results.
 */
package com.ca.docker.remote.parser;

import com.ca.docker.remote.event.RemoteEventData;
import com.ca.docker.topology.core.EventParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RemoteEventParser<V> implements Callable<List<V>>{
    /**
     * Logs under the EventParser category, not this class.
     */
    final static Logger log = LoggerFactory.getLogger(EventParser.class);
    private List<V> out = new LinkedList<V>();

    public List<V> getOutput() {
        return out;
    }

    /**
     * The default true never takes effect, because the only constructor overwrites it.
     */
    private boolean storeInFile = true;
    private InputStream in;


    public RemoteEventParser(boolean storeInFile) {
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
        // Uses the platform default charset; if setIn was never called, in is null and building
        // the reader throws NullPointerException.
        BufferedReader output = new BufferedReader(new InputStreamReader(in));
        PrintStream wr = null;
        String line = null;
        try {
            if (storeInFile) {
                // Resolved against the working directory; an existing out.txt is truncated, so
                // concurrent parsers write to the same file.
                File file = new File("out.txt");
                if (file != null) {
                    wr = new PrintStream(file);
                }
            }
            while ((line = output.readLine()) != null) {
                if (wr != null) {
                    wr.println(line);
                }
                // mappers return null for lines they cannot parse
                Collection<? extends V> mapped = mapper(line,container_id,container_name);
                if (mapped != null) {
                    out.addAll(mapped);
                }
                // Every raw line is logged at info level, whether or not it mapped.
                log.info(line);
            }

            if (wr != null)
                wr.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After an IOException, the items mapped before the failure are still returned.
        return out;

    }

    /**
     * Returns the items for one line, or null to skip it; the container arguments are the values
     * set on this parser.
     */
    public abstract Collection<? extends V> mapper(String line, String container_id, String container_name);


    /**
     * Default yields null; call never invokes parse, so subclass overrides serve only direct
     * callers.
     */
    public  RemoteEventData parse(String line){
        return null;
    }


    private String container_id;
    private String container_name;


    public String getContainer_id() {
        return container_id;
    }



    public void setContainer_id(String container_id) {
        this.container_id = container_id;
    }



    public String getContainer_name() {
        return container_name;
    }



    public void setContainer_name(String container_name) {
        this.container_name = container_name;
    }



    }
