/*
 * Lists the four loading states from INIT to ERROR, with a helper returning all four.
 */
package com.evdaro.colorcall.video.ring.bean;

public enum LoadState {
    INIT,
    LOADING,
    COMPLETED,
    ERROR;

    public static final LoadState[] getAllStates(){
        return new LoadState[]{INIT,LOADING,COMPLETED,ERROR};
    }
}
