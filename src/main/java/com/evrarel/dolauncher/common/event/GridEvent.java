/*
 * Event carrying the new grid as a Point plus icon and text size multipliers.
 */
package com.evrarel.dolauncher.common.event;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * 网格变化事件
 */

public class GridEvent extends BaseEvent {
    //    PointF 里面标记 图标大小和字体大小的倍数计算
    public Point gridF;
    public PointF iconAndTextP;
}
