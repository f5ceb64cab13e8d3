/*
 * Keeps a waiting queue and a running list under the object's lock; addTask, cancel and
 * downloadResult change them and then call startNext to fill free slots. downloadResult takes a
 * finished task out of running and may put a failed one back at the tail of the queue.
 */
package com.selmero.okhttp.download;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs download tasks, at most maxRunning at the same time; the others wait in order. A failed
 * task whose config asks for repeat is started again, up to MAX_EXEC_NUM starts.
 */
public class MutilDownloadManager implements DownloadResultListener {

    /**
     * Starts are counted before each start, so a repeating task that keeps failing is requeued
     * after its first and second starts (1 and 2 are below 3) but not after its third.
     */
    private static final int MAX_EXEC_NUM = 3;

    private final int maxRunning;
    private final LinkedList<DownloadTask> waiting = new LinkedList<>();
    private final List<DownloadTask> running = new ArrayList<>();

    public MutilDownloadManager() {
        this(3);
    }

    protected MutilDownloadManager(int maxRunning) {
        this.maxRunning = maxRunning;
    }

    /**
     * Queues the download unless one for the same url is already queued or running.
     */
    public synchronized DownloadTask addTask(DownloadConfig config) {
        DownloadTask task = findTask(config.getUrl());
        if (task == null) {
            task = new SingleAppendDownloadTask(config, this);
            waiting.add(task);
            startNext();
        }
        return task;
    }

    public synchronized void pause(String url) {
        DownloadTask task = findTask(url);
        if (task != null) {
            // A waiting task has not started, so pause just drops it from the queue; a later
            // addTask for the url creates a new task.
            if (waiting.remove(task)) {
                return;
            }
            task.pause();
        }
    }

    public synchronized void cancel(String url) {
        DownloadTask task = findTask(url);
        if (task != null) {
            waiting.remove(task);
            task.cancel();
            // Frees the slot at once if the task has already stopped; otherwise it stays in
            // running until downloadResult removes it.
            if (!task.isDownloading()) {
                running.remove(task);
                startNext();
            }
        }
    }

    public synchronized DownloadTask findTask(String url) {
        for (DownloadTask task : running) {
            if (task.getDownloadConfig().getUrl().equals(url)) {
                return task;
            }
        }
        for (DownloadTask task : waiting) {
            if (task.getDownloadConfig().getUrl().equals(url)) {
                return task;
            }
        }
        return null;
    }

    @Override
    public synchronized void downloadResult(int result, String url, boolean repeat) {
        DownloadTask task = null;
        for (DownloadTask t : running) {
            if (t.getDownloadConfig().getUrl().equals(url)) {
                task = t;
                break;
            }
        }
        // A result for a url not in running, such as one that cancel already removed, starts
        // nothing.
        if (task == null) {
            return;
        }
        running.remove(task);
        if (result == DownloadConfig.DOWNLOAD_FAILE && repeat && task.execNum() < MAX_EXEC_NUM) {
            waiting.add(task);
        }
        startNext();
    }

    private void startNext() {
        // With the default of 3 and two running, exactly one waiting task starts.
        while (running.size() < maxRunning && !waiting.isEmpty()) {
            DownloadTask task = waiting.removeFirst();
            running.add(task);
            task.addExecNum();
            task.start();
        }
    }
}
