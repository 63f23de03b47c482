/*
 * Generic listener that receives three typed values in one call.
 */
package com.allario.datausesmonitor.listener;

public interface SingleCallback<A, B, C> {
    void onSingleCallback(A a, B b, C c);
}
