// Stand-in for com.uuch.adlibrary: one ad of the ad dialog (its image URL and its link URL).
package com.uuch.adlibrary.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {
    private String activityImg;
    private String url;

    public String getActivityImg() { return activityImg; }
    public void setActivityImg(String activityImg) { this.activityImg = activityImg; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
