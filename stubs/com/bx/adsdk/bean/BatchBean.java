// Stand-in for the XiaoMan ad SDK's batch entry (com.bx.adsdk), which no registry serves.
package com.bx.adsdk.bean;

public class BatchBean {
    public final String placeId;
    public final String extra1;
    public final String extra2;

    public BatchBean(String placeId, String extra1, String extra2) {
        this.placeId = placeId;
        this.extra1 = extra1;
        this.extra2 = extra2;
    }
}
