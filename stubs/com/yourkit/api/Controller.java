/*
 * Stand-in for the profiler's API controller, com.yourkit.api.Controller. The profiler is a host
 * program that is not here; this counts the generations that TestProfilerManagement advances and
 * prints each number with its label.
 */
package com.yourkit.api;

public class Controller {

    private int m_generation;

    public Controller() {
    }

    public void advanceGeneration(String description) {
        System.out.println("Profiler generation " + ++m_generation + ": " + description);
    }
}
