/*
 * Callback taking one event of type T, so a lambda can implement it.
 */
package com.torvavia.rimskin.event;

@FunctionalInterface
public interface EventListener<T extends Event> {

    void handle(T event);

}
