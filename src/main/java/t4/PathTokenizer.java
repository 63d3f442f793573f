/*
 * Turns parsed commands into an android Path. It tracks the current point, the start of the
 * subpath for closepath, and the last control point and command type for smooth curves. Lowercase
 * commands have their numbers offset by the current point. Arcs go through arcTo, which converts
 * the end points to a centre form and emits cubic segments.
 */
package t4;

import android.graphics.Path;

import java.util.List;

/**
 * Replays the commands of PathParser into an android Path. Relative commands are resolved against
 * the current point, the smooth curves reflect the previous control point, and elliptical arcs are
 * approximated by cubic curves of at most 90 degrees each.
 */
public class PathTokenizer {
    /**
     * Kept as given and replayed from the start on every toPath call.
     */
    private final List<PathParser.Command> commands;

    public PathTokenizer(List<PathParser.Command> commands) {
        this.commands = commands;
    }

    public Path toPath() {
        Path path = new Path();
        float x = 0, y = 0;
        float startX = 0, startY = 0;
        // The last control point, for S and T.
        float ctrlX = 0, ctrlY = 0;
        // The previous command's letter decides whether S or T may reflect ctrlX and ctrlY; it
        // starts as 0, so a leading S or T never reflects.
        char last = 0;
        for (PathParser.Command command : commands) {
            float[] a = command.args;
            char type = command.type;
            boolean rel = Character.isLowerCase(type);
            // Example: at 10,10, "l5,0" draws to 15,10 while "L5,0" draws to 5,0.
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            switch (Character.toUpperCase(type)) {
                case 'M':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.moveTo(x, y);
                    // Remembered so that Z returns the current point here, and relative commands
                    // after Z offset from the subpath start.
                    startX = x;
                    startY = y;
                    break;
                case 'L':
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = a[0] + ox;
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = a[0] + oy;
                    path.lineTo(x, y);
                    break;
                case 'C':
                    path.cubicTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy, a[4] + ox, a[5] + oy);
                    ctrlX = a[2] + ox;
                    ctrlY = a[3] + oy;
                    x = a[4] + ox;
                    y = a[5] + oy;
                    break;
                case 'S': {
                    // The previous control point is only reflected after C or S; otherwise the
                    // first control is the current point. Example: at 10,10 with last control 8,6,
                    // the first control becomes 12,14.
                    boolean smooth = "CcSs".indexOf(last) >= 0;
                    float c1x = smooth ? 2 * x - ctrlX : x;
                    float c1y = smooth ? 2 * y - ctrlY : y;
                    path.cubicTo(c1x, c1y, a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    ctrlX = a[0] + ox;
                    ctrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                }
                case 'Q':
                    path.quadTo(a[0] + ox, a[1] + oy, a[2] + ox, a[3] + oy);
                    ctrlX = a[0] + ox;
                    ctrlY = a[1] + oy;
                    x = a[2] + ox;
                    y = a[3] + oy;
                    break;
                case 'T': {
                    boolean smooth = "QqTt".indexOf(last) >= 0;
                    // The reflected point is stored back, so a run of T commands keeps reflecting
                    // each computed control point.
                    ctrlX = smooth ? 2 * x - ctrlX : x;
                    ctrlY = smooth ? 2 * y - ctrlY : y;
                    x = a[0] + ox;
                    y = a[1] + oy;
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                }
                case 'A': {
                    float endX = a[5] + ox;
                    float endY = a[6] + oy;
                    // Any nonzero flag value counts as true.
                    arcTo(path, x, y, endX, endY, a[0], a[1], a[2], a[3] != 0, a[4] != 0);
                    x = endX;
                    y = endY;
                    break;
                }
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    break;
            }
            last = type;
        }
        return path;
    }

    /**
     * Endpoint-to-centre conversion as in the SVG implementation notes (F.6.5), then one cubic per
     * quarter turn or less. Radii too small for the chord are scaled up; a zero radius is a line.
     */
    private static void arcTo(Path path, float x0, float y0, float x1, float y1, float rx, float ry,
                              float angle, boolean largeArc, boolean sweep) {
        // An arc ending where it starts draws nothing at all.
        if (x0 == x1 && y0 == y1) {
            return;
        }
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            path.lineTo(x1, y1);
            return;
        }
        // phi is the ellipse's rotation; % keeps the sign, so -90 and 270 give the same cosine and
        // sine.
        double phi = Math.toRadians(angle % 360);
        double cos = Math.cos(phi);
        double sin = Math.sin(phi);
        double dx = (x0 - x1) / 2.0;
        double dy = (y0 - y1) / 2.0;
        // px, py is half the chord, rotated into the ellipse's own axes.
        double px = cos * dx + sin * dy;
        double py = -sin * dx + cos * dy;
        double lambda = (px * px) / (rx * rx) + (py * py) / (ry * ry);
        // lambda above 1 means the radii can't span the chord. Example: rx = ry = 1 from 0,0 to
        // 4,0 gives px = -2, py = 0 and lambda 4, so both radii become 2, a half circle.
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double num = rx * rx * ry * ry - rx * rx * py * py - ry * ry * px * px;
        double den = rx * rx * py * py + ry * ry * px * px;
        // After scaling, num can come out slightly negative from rounding; clamping at 0 keeps
        // sqrt from giving NaN. In the example num is 0, so the centre is the chord midpoint 2,0.
        double coef = Math.sqrt(Math.max(0, num / den));
        // Equal flags pick the centre on the other side of the chord.
        if (largeArc == sweep) {
            coef = -coef;
        }
        double cxp = coef * rx * py / ry;
        double cyp = -coef * ry * px / rx;
        double cx = cos * cxp - sin * cyp + (x0 + x1) / 2.0;
        double cy = sin * cxp + cos * cyp + (y0 + y1) / 2.0;
        double theta = Math.atan2((py - cyp) / ry, (px - cxp) / rx);
        double end = Math.atan2((-py - cyp) / ry, (-px - cxp) / rx);
        double delta = end - theta;
        // delta is forced positive for sweep and negative otherwise. In the example theta is pi
        // and end is 0, so delta = -pi becomes pi with sweep.
        if (sweep && delta < 0) {
            delta += 2 * Math.PI;
        } else if (!sweep && delta > 0) {
            delta -= 2 * Math.PI;
        }
        // The 1e-7 stops an exact quarter turn from rounding up to an extra segment; the example's
        // half turn gives 2 segments.
        int segments = (int) Math.ceil(Math.abs(delta) / (Math.PI / 2) - 1e-7);
        double step = delta / segments;
        // Control distance of a cubic that matches a circular arc of this step.
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        double t = theta;
        for (int i = 0; i < segments; i++) {
            double t2 = t + step;
            double c1 = Math.cos(t), s1 = Math.sin(t);
            double c2 = Math.cos(t2), s2 = Math.sin(t2);
            double e1x = rx * (c1 - k * s1), e1y = ry * (s1 + k * c1);
            double e2x = rx * (c2 + k * s2), e2y = ry * (s2 - k * c2);
            double ex = rx * c2, ey = ry * s2;
            // Points are computed on the axis-aligned ellipse, then rotated by phi and moved to
            // the centre. The last segment ends exactly at x1, y1, so float drift leaves no gap
            // before the next command.
            path.cubicTo((float) (cx + cos * e1x - sin * e1y), (float) (cy + sin * e1x + cos * e1y),
                    (float) (cx + cos * e2x - sin * e2y), (float) (cy + sin * e2x + cos * e2y),
                    i == segments - 1 ? x1 : (float) (cx + cos * ex - sin * ey),
                    i == segments - 1 ? y1 : (float) (cy + sin * ex + cos * ey));
            t = t2;
        }
    }
}
