package com.ads.sdk;

import java.util.List;

public class PathAnimatorBuilder extends l8<q40, q40> {

    public PathAnimatorBuilder(List<yc0<q40>> list) {
        super(list);
    }

    @Override
    public s8<q40, q40> a() {
        // The builder's list a is passed to a new s40 on each call.
        return new s40(this.a);
    }
}
