/*
 * Serves two unrelated uses, selected by constructor, that share three Object fields. The int
 * constructor with kind 1 stores an ArrayDeque and a one-thread executor. Any other kind stores
 * three parallel lists, which insertSorted keeps ordered and FrozenPointBuffer copies. The
 * three-argument constructor stores a client, a URL and a pending request, and onResponse forwards
 * a completed result to the client with the stored URL and request, ignoring the final URL and
 * headers it receives.
 */
package app.log;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import analytics.NetworkCallback;
import analytics.NetworkClient;
import analytics.PendingRequest;

public final class SortedPointBuffer implements NetworkCallback {
    public final Object secondaryValues;
    public final Object labels;
    public Object primaryValues;

    public SortedPointBuffer(int kind) {
        switch (kind) {
            case 1:
                {
                    secondaryValues = new ArrayDeque();
                    primaryValues = null;
                    LinkedBlockingQueue linkedBlockingQueue = new LinkedBlockingQueue();
                    TimeUnit SECONDS = TimeUnit.SECONDS;
                    // One core and maximum thread, a one-second keep-alive and an unbounded queue,
                    // so tasks run one at a time in submission order.
                    labels = new ThreadPoolExecutor(1, 1, 1L, SECONDS, linkedBlockingQueue);
                }
                break;
            default:
                labels = new ArrayList();
                secondaryValues = new ArrayList();
                primaryValues = new ArrayList();
                break;
        }
    }

    public SortedPointBuffer(NetworkClient api, String url, PendingRequest headers) {
        labels = url;
        secondaryValues = headers;
        primaryValues = api;
    }

    @Override
    public void onResponse(String finalUrl, int statusCode, IOException e, byte[] bytes, Map headers) {
        PendingRequest moreHeaders = (PendingRequest) secondaryValues;
        ((NetworkClient) primaryValues).onRequestComplete((String) labels, statusCode, e, bytes, moreHeaders);
    }

    public void insertSorted(String label, double primary, double secondary) {
        int insertIndex = 0;
        while (true) {
            ArrayList<String> labelsList = (ArrayList<String>) labels;
            int size = labelsList.size();
            ArrayList<Double> secondaryList = (ArrayList<Double>) secondaryValues;
            ArrayList<Double> primaryList = (ArrayList<Double>) primaryValues;
            if (insertIndex >= size) {
                break;
            }
            double currentPrimary = primaryList.get(insertIndex).doubleValue();
            double otherSecondary = secondaryList.get(insertIndex).doubleValue();

            // A linear scan finds the first entry that sorts after the new one, by primary value
            // and then secondary value; equal pairs go after existing ones. Example: with entries
            // (1,0) and (3,0.7), inserting (3,0.5) passes index 0, stops at index 1 because 0.5 <
            // 0.7, and gives (1,0), (3,0.5), (3,0.7).
            if (primary < currentPrimary || currentPrimary == primary && secondary < otherSecondary) {
                break;
            }

            insertIndex++;
        }
        ((ArrayList<String>) this.labels).add(insertIndex, label);
        ((ArrayList<Double>) primaryValues).add(insertIndex, Double.valueOf(primary));
        ((ArrayList<Double>) secondaryValues).add(insertIndex, Double.valueOf(secondary));
    }

}
