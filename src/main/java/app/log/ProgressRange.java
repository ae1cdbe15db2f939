/*
 * Immutable value holding a name, min and max bounds, a percent and a count, with value-based
 * equals, hashCode and toString.
 */
package app.log;

import java.util.Arrays;

import common.ObjectsHelper;

public final class ProgressRange {
    public final String name;
    public final double minBound;
    public final double maxBound;
    public final double percent;
    public final int count;

    public ProgressRange(String rangeName, double lowerBound, double upperBound, double percentPoints, int percentile) {
        name = rangeName;
        this.minBound = lowerBound;
        this.maxBound = upperBound;
        this.percent = percentPoints;
        count = percentile;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ProgressRange)) {
            return false;
        }
        ProgressRange that = (ProgressRange) other;
        // The bounds compare with ==, so 0.0 equals -0.0 and NaN never equals itself, while
        // percent uses Double.compare, where NaN equals NaN and 0.0 differs from -0.0.
        return ObjectsHelper.equal(this.name, that.name) && this.maxBound == that.maxBound && this.minBound == that.minBound && this.count == that.count && Double.compare(this.percent, that.percent) == 0;
    }

    @Override
    public final int hashCode() {
        // Hashes the same five fields that equals compares, boxing each one into the array.
        Object[] objArr = {name, maxBound, minBound, percent, count};
        return Arrays.hashCode(objArr);
    }

    @Override
    public final String toString() {
        // Each add passes the value first and the label second.
        ObjectsHelper.ToStringBuilder helper = new ObjectsHelper.ToStringBuilder(this);
        helper.add(this.name, "name");
        helper.add(this.minBound, "minBound");
        helper.add(this.maxBound, "maxBound");
        helper.add(this.percent, "percent");
        helper.add(this.count, "count");
        return helper.toString();
    }
}
