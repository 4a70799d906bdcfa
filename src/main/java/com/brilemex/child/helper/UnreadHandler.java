/*
 * Callback interface receiving a count and an info id on click.
 */
package com.brilemex.child.helper;

public interface UnreadHandler {
    void onClick(int count, String infoid);
}
