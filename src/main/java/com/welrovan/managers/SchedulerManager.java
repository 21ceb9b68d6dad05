package com.welrovan.managers;

import com.welrovan.Main;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * SchedulerManager - Handles all scheduling and task management for the plugin
 */
public class SchedulerManager {
    /**
     * Holds the ID of every task this manager starts, so cancelAllTasks can stop them together.
     */
    private final Main plugin;
    private final Set<Integer> activeTasks;
    
    /**
     * Creates a new scheduler manager
     * @param plugin The main plugin instance
     */
    public SchedulerManager(Main plugin) {
        this.plugin = plugin;
        this.activeTasks = new HashSet<>();
    }
    
    /**
     * Runs a task on the server thread after the specified delay
     * @param runnable The runnable to execute
     * @param delayTicks The delay in ticks before execution
     * @return The task ID
     */
    public int runTaskLater(Runnable runnable, long delayTicks) {
        // Delays are in server ticks; at the nominal 20 ticks per second, a delay of 100 is about
        // 5 seconds.
        BukkitTask task = Bukkit.getScheduler().runTaskLater(plugin, runnable, delayTicks);
        int taskId = task.getTaskId();
        activeTasks.add(taskId);
        return taskId;
    }
    
    /**
     * Runs a task on the server thread after the specified delay, then repeatedly at the specified interval
     * @param runnable The runnable to execute
     * @param delayTicks The delay in ticks before first execution
     * @param periodTicks The interval between executions in ticks
     * @return The task ID
     */
    public int runTaskTimer(Runnable runnable, long delayTicks, long periodTicks) {
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, runnable, delayTicks, periodTicks);
        int taskId = task.getTaskId();
        activeTasks.add(taskId);
        return taskId;
    }
    
    /**
     * Runs a task asynchronously
     * @param runnable The runnable to execute
     * @return The task ID
     */
    public int runTaskAsynchronously(Runnable runnable) {
        // Asynchronous tasks run off the server thread, so the runnable must not use Bukkit API
        // that needs the main thread.
        BukkitTask task = Bukkit.getScheduler().runTaskAsynchronously(plugin, runnable);
        int taskId = task.getTaskId();
        activeTasks.add(taskId);
        return taskId;
    }
    
    /**
     * Runs a task asynchronously after the specified delay
     * @param runnable The runnable to execute
     * @param delayTicks The delay in ticks before execution
     * @return The task ID
     */
    public int runTaskLaterAsynchronously(Runnable runnable, long delayTicks) {
        BukkitTask task = Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, runnable, delayTicks);
        int taskId = task.getTaskId();
        activeTasks.add(taskId);
        return taskId;
    }
    
    /**
     * Runs a task asynchronously after the specified delay, then repeatedly at the specified interval
     * @param runnable The runnable to execute
     * @param delayTicks The delay in ticks before first execution
     * @param periodTicks The interval between executions in ticks
     * @return The task ID
     */
    public int runTaskTimerAsynchronously(Runnable runnable, long delayTicks, long periodTicks) {
        BukkitTask task = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, runnable, delayTicks, periodTicks);
        int taskId = task.getTaskId();
        activeTasks.add(taskId);
        return taskId;
    }
    
    /**
     * Cancels a task with the specified ID
     * @param taskId The ID of the task to cancel
     */
    public void cancelTask(int taskId) {
        Bukkit.getScheduler().cancelTask(taskId);
        // Dropping the ID keeps cancelAllTasks from cancelling it again.
        activeTasks.remove(taskId);
    }
    
    /**
     * Cancels all active tasks
     */
    public void cancelAllTasks() {
        for (int taskId : activeTasks) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        // Cleared only after every tracked ID has been cancelled.
        activeTasks.clear();
    }
    
    /**
     * Runs a synchronous task and tracks it for cleanup
     * @param runnable The runnable to execute
     * @return The BukkitTask created
     */
    public BukkitTask runTask(BukkitRunnable runnable) {
        // Scheduling through the BukkitRunnable itself lets the runnable cancel itself later;
        // Bukkit will not schedule the same BukkitRunnable instance twice.
        BukkitTask task = runnable.runTask(plugin);
        activeTasks.add(task.getTaskId());
        return task;
    }
    
    /**
     * Runs a synchronous task after a delay and tracks it for cleanup
     * @param runnable The runnable to execute
     * @param delay The delay in ticks
     * @return The BukkitTask created
     */
    public BukkitTask runTaskLater(BukkitRunnable runnable, long delay) {
        BukkitTask task = runnable.runTaskLater(plugin, delay);
        activeTasks.add(task.getTaskId());
        return task;
    }
    
    /**
     * Runs a synchronous repeating task and tracks it for cleanup
     * @param runnable The runnable to execute
     * @param delay The delay in ticks before first execution
     * @param period The interval between executions in ticks
     * @return The BukkitTask created
     */
    public BukkitTask runTaskTimer(BukkitRunnable runnable, long delay, long period) {
        BukkitTask task = runnable.runTaskTimer(plugin, delay, period);
        activeTasks.add(task.getTaskId());
        return task;
    }
}
