// Stand-in for the umoove face-tracking library's listener (the library is not served by any registry here).
package com.umoove.all;

public interface UmooveListener {

    void UMAbsolutePositionUpdate(int x, int y);

    void UMCursorUpdate(float x, float y);

    void UMDirectionUpdate(int directionX, int directionY);

    /**
     * 1 while a face is tracked.
     */
    void UMStateUpdate(int state);
}
