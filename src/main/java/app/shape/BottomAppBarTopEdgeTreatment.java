/*
 * Draws the top edge of a bottom bar with a rounded cradle cut down around a floating button. The
 * drawing code calls getEdgePath with the edge length, its center and an interpolation factor. The
 * path runs left to right as a line, a small corner arc, a large arc around the button, a second
 * corner arc and a closing line. The public fields and setters feed that computation, so changes
 * take effect the next time the path is built.
 */
package app.shape;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public class BottomAppBarTopEdgeTreatment extends EdgeTreatment implements Cloneable {

  public static final int ANGLE_RIGHT = 90;
  public static final int ANGLE_STRAIGHT = 180;
  public static final int ANGLE_LEFT = 270;
  public static final int ANGLE_UP = 180;

  // The diameter of the fab surrounded by this cutout.
  public float fabDiameter;

  /**
   * Gap kept between the button and the cradle on each side; it widens the cut by twice its value.
   */
  public float fabMargin;

  public float roundedCornerRadius;

  public float cradleVerticalOffset;

  public float horizontalOffset;

  public BottomAppBarTopEdgeTreatment(
          float fabMargin,
          float roundedCornerRadius,
          float cradleVerticalOffset) {

    this.fabMargin = fabMargin;
    this.roundedCornerRadius = roundedCornerRadius;
    // Going through the setter means a negative offset already throws here, in the constructor.
    setCradleVerticalOffset(cradleVerticalOffset);
    this.horizontalOffset = 0;
  }

  @Override
  public void getEdgePath(float length, float center, float interpolation, @NonNull ShapePath shapePath) {
    // The field starts at zero, so the edge stays flat until setFabDiameter has been called.
    if (fabDiameter == 0) {
      // Without a FAB diameter there is no cutout, so draw a straight line.
      shapePath.lineTo(length, 0);
      return;
    }

    // This is the cradle radius, the button radius plus the margin: a diameter of 56 with a margin
    // of 5 gives 33.
    float fabCornerSize = (fabMargin * 2 + fabDiameter) / 2f;

    float roundedCornerCurveRadius = roundedCornerRadius * interpolation;

    float middle = center + horizontalOffset;
    // At interpolation 1 this is the configured offset, and at 0 it equals fabCornerSize, which
    // the check below turns into a flat edge. As interpolation rises, the cradle sinks in.
    float verticalOffset = cradleVerticalOffset * interpolation + (1 - interpolation) * fabCornerSize;

    if (verticalOffset / fabCornerSize >= 1) {
      // Over this size, the whole edge is filled in so just return a straight line.
      shapePath.lineTo(length, 0);
      return;
    }

    float fabConnectionRange = fabCornerSize + roundedCornerCurveRadius;
    float verticalOffsetPlusCurveRadius = verticalOffset + roundedCornerCurveRadius;

    // Horizontal distance from the middle to the tangent points of the rounded corners.
    float horizontalDistanceFromMiddleToCenterEdge =
            (float) Math.sqrt(fabConnectionRange * fabConnectionRange
                    - verticalOffsetPlusCurveRadius * verticalOffsetPlusCurveRadius);

    // Tangent points on the left and right side of the cutout.
    float leftTangentOffset = middle - horizontalDistanceFromMiddleToCenterEdge;
    float rightTangentOffset = middle + horizontalDistanceFromMiddleToCenterEdge;

    // Find the angles to tangent points on rounded corner curves.
    final float leftC =
            (float) Math.toDegrees(Math.atan(horizontalDistanceFromMiddleToCenterEdge / verticalOffsetPlusCurveRadius));
    // Worked case: radius 33, corner radius 8, offset 0 and interpolation 1 give a half width of
    // sqrt(41² − 8²) ≈ 40.2, leftC ≈ 78.7 degrees and this angle ≈ 11.3.
    final float leftCornerCurveAngle = 90 - leftC;
    shapePath.lineTo(leftTangentOffset, 0);
    shapePath.addArc(
            leftTangentOffset - roundedCornerCurveRadius,
            0,
            leftTangentOffset + roundedCornerCurveRadius,
            roundedCornerCurveRadius * 2,
            /*startAngle=*/ ANGLE_LEFT,
            /*sweepAngle=*/ leftC);

    // The cradle circle is centered at middle and raised by verticalOffset. With the numbers above
    // it starts at about 168.7 degrees and sweeps about −157.4, a negative sweep that passes
    // through the lowest point of the circle.
    shapePath.addArc(
            middle - fabCornerSize,
            -fabCornerSize - verticalOffset,
            middle + fabCornerSize,
            fabCornerSize - verticalOffset,
            /*startAngle=*/ 180 - leftCornerCurveAngle,
            /*sweepAngle=*/ (leftCornerCurveAngle - 90) * 2);

    // The right corner arc mirrors the left one: starting at 270 − leftC, it ends at the top of
    // its circle, where it meets the flat edge again.
    shapePath.addArc(
            rightTangentOffset - roundedCornerCurveRadius,
            0,
            rightTangentOffset + roundedCornerCurveRadius,
            roundedCornerCurveRadius * 2,
            /*startAngle=*/ ANGLE_LEFT - leftC,
            /*sweepAngle=*/ leftC);

    shapePath.lineTo(length, 0);
  }

  /**
   * The vertical offset of the cradle from the top of the BottomAppBar body.
   */
  public float getCradleVerticalOffset() {
    return cradleVerticalOffset;
  }

  /**
   * Returns the margin between the FloatingActionButton and the cradle.
   */
  public float getFabMargin() {
    return fabMargin;
  }

  public float getRoundedCornerRadius() {
    return roundedCornerRadius;
  }

  /**
   * Sets the vertical offset of the cradle from the top of the BottomAppBar body.
   *
   * @see #getCradleVerticalOffset()
   */
  public void setCradleVerticalOffset(@FloatRange(from = 0) float cradleVerticalOffset) {
    // Zero is allowed; only negative values are rejected.
    if (cradleVerticalOffset < 0) {
      throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
    }

    this.cradleVerticalOffset = cradleVerticalOffset;
  }

  public void setFabMargin(float fabMargin) {
    this.fabMargin = fabMargin;
  }

  public void setRoundedCornerRadius(float roundedCornerRadius) {
    this.roundedCornerRadius = roundedCornerRadius;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public void setFabDiameter(float fabDiameter) {
    this.fabDiameter = fabDiameter;
  }

  public void setHorizontalOffset(float offset) {
    this.horizontalOffset = offset;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public float getFabDiameter() {
    return fabDiameter;
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public float getHorizontalOffset() {
    return horizontalOffset;
  }
}
