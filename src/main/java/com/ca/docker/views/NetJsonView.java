package com.ca.docker.views;

import com.ca.docker.topology.model.Container;
import com.ca.docker.topology.model.ContainerType;
import com.ca.docker.views.model.Link;
import com.ca.docker.views.model.NetJson;
import com.ca.docker.views.model.Node;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to do conversion between Containers and NetJsonView
 *
 */
public class NetJsonView {    
	static final Logger log=LoggerFactory.getLogger(NetJsonView.class);

	/**
	 * 
	 * @param containers containers to convert; the collection is cleared afterwards
	 * @param tool  - may be null; when set, IP correlation links are added
	 * @return the view, or null when there are no containers
	 */
	public NetJson getNetJsonView(Collection<Container> containers,String tool){
		// A null or empty input gives null rather than an empty view.
		if(containers!=null && containers.size()>0){
			NetJson j=new NetJson();
			j.setType("ContainerTopology");  		// fixed values
    		j.setLabel("Docker"); 			 		//TODO: to beget from parameter
    		j.setProtocol("TCP/IP");
    		for(Container c:containers) {
        		// Only containers with a child list and a non-empty address become nodes.
        		if(c!=null && c.getContainers()!=null && null!=c.getIpaddress() && !c.getIpaddress().isEmpty()) {       			
    				Node n=new Node(c.getId(), c.getName());
    				n.getProperties().put("IpAddress", c.getIpaddress());
    				if(c.getType()==ContainerType.EXTERNAL) {
    					n.getProperties().put("External", true);
    				}				
    				j.getNodes().add(n);		//check the node for duplication TODO:
    				for(Container cl:c.getContainers()) {
    					if(cl!=null) {
	    					Link l= new Link(c.getId(), cl.getId());
	    					j.getLinks().add(l);
	    					if(null!=tool && c.getIpaddress().split("\\.").length>3 && cl.getIpaddress().split("\\.").length>3) {
	    						Link l1= new Link(c.getIpaddress(), cl.getIpaddress());
	    						j.getCorrelation().add(l1);
	    					}
    					}
    				}
        		}
    		}
    		if(null!=containers && containers.size()>0) {
    			// This clears the caller's collection; assigning null only affects the local
    			// parameter.
    			containers.clear();
    			containers=null;
    		}
			return j;
		}
		return null;
		
	}
}
