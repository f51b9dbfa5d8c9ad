package com.ixvotec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine calls held until the game is in front again: AppActivity runs them after each resume.
 */
public class TaskQueue {

    public interface Task {
        void execute();
    }

    private static final List<Task> tasks = new ArrayList<Task>();

    public static void addTask(Task t) {
        synchronized (tasks) {
            tasks.add(t);
        }
    }

    /**
     * Runs the queued tasks in the order they were added and removes them. Tasks added while
     * this runs wait for the next call.
     */
    public static void execute() {
        List<Task> pending;
        synchronized (tasks) {
            pending = new ArrayList<Task>(tasks);
            tasks.clear();
        }
        for (Task t : pending) {
            t.execute();
        }
    }

    public static void clear() {
        synchronized (tasks) {
            tasks.clear();
        }
    }
}
