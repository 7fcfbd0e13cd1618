/*
 * Boots the Spring application, whose component scanning from this package picks up the REST
 * controller in the subpackages.
 */
package com.ca;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class DockerTopologyApplication {

	public static void main(String[] args) {
		SpringApplication.run(DockerTopologyApplication.class, args);
	}
}
