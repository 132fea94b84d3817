package com.ads.sdk;

import android.net.Uri;

import com.google.android.exoplayer2.offline.FilterableManifest;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * A parser that filters parsed objects.
 *
 * @param <T> The type of parsed object.
 */
public final class FilteringParser<T extends FilterableManifest<T>> implements ParsingLoadable.Parser<T> {
    public final List<StreamKey> filters;
    public final ParsingLoadable.Parser<? extends T> sourceParser;

    /**
     * @param sourceParser Parser for the source.
     * @param filters      Filters applied to the parsed object.
     */
    public FilteringParser(ParsingLoadable.Parser<? extends T> sourceParser, List<StreamKey> filters) {
        this.sourceParser = sourceParser;
        this.filters = filters;
    }

    @Override
    public T parse(Uri uri, InputStream inputStream) throws IOException {
        // The source parser always runs first; filters apply only to its result.
        T mediaPlaylist = sourceParser.parse(uri, inputStream);
        // A null or empty filter list returns the parsed object untouched.
        return filters != null && !filters.isEmpty() ? mediaPlaylist.copy(filters) : mediaPlaylist;
    }
}
