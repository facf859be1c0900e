/*
 * Declares one callback, refreshAdapter, for implementing classes to handle.
 */
package com.lorbefen.layers;

public interface Communicator {
    public void refreshAdapter();
}
