/*
 * Defines a one-method callback that receives a single untyped result.
 */
package com.evdelix;

public interface CommonListener {
    void result(Object obj);
}
