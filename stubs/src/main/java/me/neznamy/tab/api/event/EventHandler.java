// Stand-in for TAB's API: takes one kind of TAB event.
package me.neznamy.tab.api.event;

@FunctionalInterface
public interface EventHandler<E> {
    void handle(E event);
}
