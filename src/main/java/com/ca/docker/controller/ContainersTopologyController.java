package com.ca.docker.controller;

public class ContainersTopologyController {

}
