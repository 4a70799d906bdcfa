/*
 * Answers the same emptiness question for texts, collections and maps, and treats null as empty.
 */
package com.brilemex.child.sdk;

import java.util.Collection;
import java.util.Map;

public class EmptyChecker {

    /**
     * True for null, an empty text, collection or map.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        // Every other type counts as filled, including arrays and numbers, so an empty array gives
        // false.
        return false;
    }
}
