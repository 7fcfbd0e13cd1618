package com.ca;

public class DockerTopologyApplication {

	public static void main(String[] args) {
	}
}
