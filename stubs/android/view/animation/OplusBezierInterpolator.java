// Stand-in for the vendor framework's cubic Bezier interpolator: the curve through (0,0), the two
// control points and (1,1), handed on to the platform's PathInterpolator;
// "limit" keeps the value within [0, 1].
package android.view.animation;

public class OplusBezierInterpolator implements Interpolator {
    private final PathInterpolator mInterpolator;
    private final boolean mLimit;

    public OplusBezierInterpolator(double x1, double y1, double x2, double y2, boolean limit) {
        mInterpolator = new PathInterpolator((float) x1, (float) y1, (float) x2, (float) y2);
        mLimit = limit;
    }

    @Override
    public float getInterpolation(float input) {
        float value = mInterpolator.getInterpolation(input);
        return mLimit ? Math.max(0f, Math.min(1f, value)) : value;
    }
}
