// Stand-in for Baidu trace (com.baidu.trace.api.track): track query callbacks; each defaults to nothing.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {
    public void onLatestPointCallback(LatestPointResponse response) {}

    public void onHistoryTrackCallback(HistoryTrackResponse response) {}

    public void onDistanceCallback(DistanceResponse response) {}
}
