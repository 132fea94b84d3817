package com.ads.sdk;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A parser that filters parsed objects.
 *
 * @param <T> The type of parsed object.
 */
public final class FilteringParser<T extends ey<T>> implements mv0.a<T> {
    public final List<ne1> filters;
    public final mv0.a<? extends T> sourceParser;

    /**
     * @param sourceParser Parser for the source.
     * @param filters      Filters applied to the parsed object.
     */
    public FilteringParser(mv0.a<? extends T> sourceParser, List<ne1> filters) {
        this.sourceParser = sourceParser;
        this.filters = filters;
    }

    @Override
    public T a(Uri uri, InputStream inputStream) throws IOException {
        // The source parser always runs first; filters apply only to its result.
        T mediaPlaylist = sourceParser.a(uri, inputStream);
        // A null or empty filter list returns the parsed object untouched.
        return filters != null && !filters.isEmpty() ? mediaPlaylist.a(filters) : mediaPlaylist;
    }
}
