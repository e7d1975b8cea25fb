/*
 * Starts the server as a Spring Boot application, with auto-configuration and component scanning
 * beginning at this package.
 */
package com.tormeria.eco.server;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class EcoServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(EcoServerApplication.class, args);
    }
}
