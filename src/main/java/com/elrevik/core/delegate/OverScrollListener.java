/*
 * Callbacks for vertical and horizontal over-scroll, each carrying one Boolean flag.
 */
package com.elrevik.core.delegate;

public interface OverScrollListener {
    void overscrollVertical(Boolean isVertical);
    void overscrollHorizontal(Boolean isInitView);
}
