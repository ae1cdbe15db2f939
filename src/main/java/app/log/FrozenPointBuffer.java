/*
 * Copies a SortedPointBuffer's three parallel lists into fixed arrays of labels, secondary values
 * and primary values, and adds a zeroed counts array and a cursor at 0. The labels and counts
 * lengths come from the secondary list. The source must be built by the list-based constructor, or
 * the casts fail.
 */
package app.log;

import java.util.ArrayList;

public final class FrozenPointBuffer {
    public final double[] secondaryValues;
    public final String[] labels;
    public final int[] counts;
    public int cursor;
    public final double[] primaryValues;

    public FrozenPointBuffer(SortedPointBuffer pointBuffer) {
        ArrayList<Double> i = (ArrayList<Double>) pointBuffer.secondaryValues;
        int secondarySize = i.size();
        this.labels = (String[]) ((ArrayList) pointBuffer.labels).toArray(new String[secondarySize]);
        int size = i.size();
        double[] array = new double[size];

        for (int k = 0; k < size; ++k) {
            array[k] = i.get(k);
        }

        this.secondaryValues = array;
        ArrayList<Double> list = (ArrayList<Double>) pointBuffer.primaryValues;
        int primarySize = list.size();
        double[] primaryArray = new double[primarySize];

        for (int j = 0; j < primarySize; ++j) {
            primaryArray[j] = list.get(j);
        }

        this.primaryValues = primaryArray;
        this.counts = new int[secondarySize];
        this.cursor = 0;
    }
}
