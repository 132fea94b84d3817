package com.ads.sdk;

/** The answer of a video-server request: the parsed result, or the error (isParseError when the body was unreadable). */
public interface RequestCallback<T> {
    void onSuccess(T result);

    /**
     * isParseError is false when the request itself failed, not the parsing.
     */
    void onError(Throwable throwable, boolean isParseError);
}
