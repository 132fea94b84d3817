// Stand-in for the vendor's ad SDK (FunAdSdk): the description of an ad slot to load.
package com.milavia.ad.sdk;

public final class FunAdSlot {
    private final String sid;
    private final int expressWidth;

    private FunAdSlot(String sid, int expressWidth) {
        this.sid = sid;
        this.expressWidth = expressWidth;
    }

    public String getSid() {
        return sid;
    }

    public int getExpressWidth() {
        return expressWidth;
    }

    public static final class Builder {
        private String sid;
        private int expressWidth;

        public Builder setSid(String sid) {
            this.sid = sid;
            return this;
        }

        /** The ad's width in dp. */
        public Builder setExpressWidth(int expressWidth) {
            this.expressWidth = expressWidth;
            return this;
        }

        public FunAdSlot build() {
            return new FunAdSlot(sid, expressWidth);
        }
    }
}
