/*
 * Marker interface with no methods; event classes implement it and listener type bounds require
 * it.
 */
package com.torvavia.rimskin.event;

public interface Event {

}
