// Stand-in for the Paper API: a task handed to a Paper scheduler.
package io.papermc.paper.threadedregions.scheduler;

public interface ScheduledTask {
}
