/*
 * Event payload holding a PointF and an integer Point for grid updates.
 */
package com.evrarel.dolauncher.event;

import android.graphics.Point;
import android.graphics.PointF;

public class GridEvent extends BaseEvent {
    public PointF iconAndTextP;
    public Point gridF;
}
