/*
 * A plain mutable holder: all four fields are public and unchecked, and they stay null or 0 until
 * whoever creates the object fills them.
 */
package com.obtetro.coloringbynumber.database;

import android.graphics.PointF;

import java.util.List;

import t4.ShapeItem;

/**
 * One tap's painting request as it passes through PathViewPro's worker: where the finger was, the
 * selected number and the shapes it filled.
 */
public class PaintInfo {
    public PointF startPoint;
    public int paintMode;
    public int selectId;
    public List<ShapeItem> paths;
}
