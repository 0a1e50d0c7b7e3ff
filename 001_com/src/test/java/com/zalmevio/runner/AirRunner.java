package com.zalmevio.runner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs a script (the file named by -Dscript, else standard input) on a Robolectric
 * device, one command a line: extension CLASS, call NAME [JSON args], wait SECONDS, install PACKAGE.
 * Lines that are empty or start with # are skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRunner {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AirRunner.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("failed " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String script = System.getProperty("script");
        AirHost host = new AirHost();
        try (BufferedReader reader = new BufferedReader(script == null
                ? new InputStreamReader(System.in) : new FileReader(script))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    host.command(line);
                }
            }
        }
    }
}
