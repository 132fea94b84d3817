/*
 * Pairs a channel's display name with the Fragment class that shows it; the constructor sets both
 * public fields.
 */
package com.milavia.mango.video.entity;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

@Keep
public class CustomChannel {
    public String name;
    public Class<? extends Fragment> fragmentClazz;

    public CustomChannel(String name, Class<? extends Fragment> fragmentClazz) {
        this.name = name;
        this.fragmentClazz = fragmentClazz;
    }
}
