// Stand-in for Baidu trace (com.baidu.trace.api.entity): entity query callbacks; each defaults to nothing.
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public abstract class OnEntityListener {
    public void onReceiveLocation(TraceLocation location) {}

    public void onAroundSearchCallback(AroundSearchResponse response) {}

    public void onEntityListCallback(EntityListResponse response) {}
}
