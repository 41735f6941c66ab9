/*
 * Base for stored actions; each subclass returns a fixed name identifying its kind.
 */
package com.brivelio.powy.data.model;

public abstract class Action {
    public abstract String getName();
}
