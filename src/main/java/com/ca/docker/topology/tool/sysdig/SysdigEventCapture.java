/*
 * Runs sysdig as an external process in two ways. collectData hands the command from
 * getSysdigCommand to LinuxCommandTool with a SysdigEventParser and returns the parsed events.
 * run, used when the object is started as a thread, pipes sysdig output through a uniq process
 * into a temp file. It then prints the client and server IP of each distinct line on a thread
 * pool. Meanwhile a watcher thread destroys sysdig after sysdigCommandDuration, and
 * bSysydigRunState is the flag run and the watcher share. prog, format and filters each fall back
 * to a default when unset.
 */
package com.ca.docker.topology.tool.sysdig;

import com.ca.docker.topology.core.LinuxCommandTool;
import com.ca.docker.topology.core.Tool;
import com.ca.docker.topology.tool.sysdig.model.SysdigEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**----Sysdig Event Capture----
 * 1. exec of sysdig
 * 2. kills the process once sysdigCommandDuration is elapsed
 * 3. pipes the output through uniq and prints the client/server IPs of each entry
 * 
 *
 */
public class SysdigEventCapture extends Thread implements Tool<SysdigEventCapture,SysdigEvent> {
	final static Logger logger = LoggerFactory.getLogger(SysdigEventCapture.class);
	private static final String SYSDIG_PROG = "sysdig";
	private static final String DEFAULT_FORMAT = "-p\"%container.name %container.id %fd.cip %fd.cport %fd.sip %fd.sport %proc.exe %evt.type\"";
	/**
	 * 90,000 ms, or 90 seconds of capture before the watcher destroys sysdig.
	 */
	public static final long sysdigCommandDuration = 1000 * 90L;  
	public static final long pollingInterval = 60;
	/**
	 * 3,600,000 ms: run sleeps one hour after each capture before it returns.
	 */
	public static final long sysdigCommandFrequency = 1000 * 3600L; 
	private String format;
	private String[] filters;
	private String prog;
	/**
	 * Set true once sysdig starts and false after its output is processed. The watcher exits when
	 * it reads false.
	 */
	AtomicBoolean bSysydigRunState = new AtomicBoolean(false);

	
	public SysdigEventCapture(String format, String[] filters) {
		this.format = format;
		this.filters = filters;
	}
	
	public SysdigEventCapture(String prog, String format, String[] filters) {
		this.prog = prog;
		this.format = format;
		this.filters = filters;
	}
	
	public SysdigEventCapture() {
	}
	
	/**
	 * Order is program, format, then any filters. With nothing set the result is {"sysdig",
	 * DEFAULT_FORMAT}. With prog "/usr/bin/sysdig" and filters {"evt.type=read"} it is
	 * {"/usr/bin/sysdig", DEFAULT_FORMAT, "evt.type=read"}.
	 */
	public String[] getSysdigCommand() {
		List<String> command = new LinkedList<>();
		if ((prog == null) || (prog.isEmpty())) {
			command.add(SYSDIG_PROG);
		} else {
			command.add(prog);
		}
		if ((format == null) || (format.isEmpty())) {
			command.add(DEFAULT_FORMAT);
		} else {
			command.add(format);
		}
		if ((filters != null) && (filters.length > 0)) {
			Collections.addAll(command, filters);
		}
		return command.toArray(new String[command.size()]);
	}
	
	
	/**
	 * data is assigned only on success, so this returns null when executeCommand throws. The
	 * exception is printed and the executor is still shut down.
	 */
	@Override
	public List<SysdigEvent> collectData() {
		LinuxCommandTool<SysdigEvent> tool = new LinuxCommandTool<SysdigEvent>();
		SysdigEventParser parser = new SysdigEventParser(true);
		tool.setParser(parser);
		// A single-thread executor is created for each call and shut down before returning.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		List<SysdigEvent> data = null;
		try {
			data = tool.executeCommand(getSysdigCommand(), executor);
			logger.info("Sysdig Events Collected:" + data.size());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		executor.shutdown();
		return data;
	}
	/**
	 * Performs one capture per call and then sleeps sysdigCommandFrequency. It does not loop by
	 * itself.
	 */
	@Override
	public void run() {
		String s = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(getSysdigCommand());
			File uniqOutput = File.createTempFile("uniq", ".txt");
			// uniq writes to the temp file. It drops only adjacent duplicate lines, so repeated
			// events interleaved with other lines survive.
			Process uniqProcess  =  new ProcessBuilder("uniq").redirectOutput(uniqOutput).start(); 
			BufferedReader stdInput = null;
			BufferedWriter uniqInput = new BufferedWriter(new OutputStreamWriter(uniqProcess.getOutputStream()));
			// On Windows sysdig is not started. Lines come from raw.txt in the working directory,
			// with no watcher and no run flag.
			if(System.getProperty("os.name").contains("Windows")){

				stdInput = new BufferedReader(new FileReader("raw.txt"));
			
			}
			else{
			
			Process p = pb.start();
			// The flag must be true before the watcher starts, or its first check would see false
			// and return at once.
			bSysydigRunState.set(true);
			logger.info("Executing : " + pb.command());
			
			// The watcher polls every 10 seconds, so sysdig is destroyed at the first check past
			// 90 seconds, up to about 10 seconds later.
			new Thread(new KillSysdigAfterAMnt(p,System.currentTimeMillis())).start();  
			
			stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			}
			ExecutorService executor =
					Executors.newFixedThreadPool(100);
			// This loop ends when sysdig's output stream closes, for example after the watcher
			// destroys the process.
			while ((s = stdInput.readLine()) != null) 
			{ 
				uniqInput.write(s);
				uniqInput.newLine();
			} 
			// Closing uniq's input lets uniq finish; without it the waitFor below would block
			// indefinitely.
			uniqInput.flush();
			uniqInput.close();
		
			uniqProcess.waitFor();
			stdInput = new BufferedReader(new FileReader(uniqOutput));
			while ((s = stdInput.readLine()) != null) 
			{ 
				logger.info("Got entry " + s );
				// Each distinct line becomes one task on the 100-thread pool.
				executor.submit(new ProcessSysDigOutput(s));
			} 
			stdInput.close();
			uniqOutput.delete();
			// Clearing the flag makes the watcher exit at its next check.
			bSysydigRunState.set(false);
			executor.shutdown();
			try {
			      // Waits up to 48 seconds for the printing tasks. shutdownNow then interrupts any
			      // task still running.
			      executor.awaitTermination(48, TimeUnit.SECONDS);      
			    } catch (InterruptedException e) {
						logger.error(e.getMessage());
					}
			  finally {
				if (!executor.isTerminated()) {
					logger.error("Cancel non-finished tasks");
				}
				executor.shutdownNow();
				logger.debug("Shutdown finished for DataPoller Executor");
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			Thread.sleep(sysdigCommandFrequency);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}
	// Inner class used to kill sysdig command after the time [90] seconds
		private class KillSysdigAfterAMnt implements Runnable{
			Process process;
			long startTime;
			public KillSysdigAfterAMnt(Process p, long time) {
				this.process = p;
				startTime = time;
			}
			/**
			 * Loops until the shared flag turns false. After the limit, destroy is called again at
			 * every check while the flag stays true.
			 */
			public void run(){
				while(true){
					logger.info(new Date().toString() + " : Checking Process State " + bSysydigRunState.get());
					if(!bSysydigRunState.get())
						return;
					else{
						if(System.currentTimeMillis() - startTime > sysdigCommandDuration && bSysydigRunState.get())
							process.destroy();
					}
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}
		
		private static class ProcessSysDigOutput implements Runnable {
			String line;

			public ProcessSysDigOutput(String s) {
				line = s;
			}

			public void run() {

				String clientIp = null;
				String serverIp = null;

				String[] splitStr = line.split("\\s+");
				clientIp=splitStr[2];
				serverIp=splitStr[4];
				System.out.println(clientIp + "->"+ serverIp);
				
			}
		}

	
	public String[] getFilters() {
		return filters;
	}
	
	/**
	 * Setter changes take effect at the next getSysdigCommand call, and null or empty values fall
	 * back to the defaults there.
	 */
	public void setFilters(String[] filters) {
		this.filters = filters;
	}
	
	public String getFormat() {
		return format;
	}
	
	public void setFormat(String format) {
		this.format = format;
	}
	
	public String getProg() {
		return prog;
	}
	
	public void setProg(String prog) {
		this.prog = prog;
	}

	/**
	 * Returns itself so the Tool interface can expose the concrete type.
	 */
	@Override
	public SysdigEventCapture getTypedInstance() {
		return this;
	}
	
	
}
