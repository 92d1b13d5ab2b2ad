/*
 * Starts the Spring Boot application, which scans this package and its subpackages for
 * controllers, services and configuration.
 */
package com.wellevex;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CutToPackApplication implements CommandLineRunner {

	public static void main(String[] args) {
		SpringApplication.run(CutToPackApplication.class, args);
	}

	/**
	 * Runs once after the context starts, and has no startup work to do.
	 */
	@Override
	public void run(String... args) throws Exception {

	}

}
