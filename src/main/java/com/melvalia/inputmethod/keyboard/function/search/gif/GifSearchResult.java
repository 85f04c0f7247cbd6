/*
 * Gson model of the GIF search response: a list of Gif entries, each with fixed-height,
 * fixed-width and original renditions, plus pagination and status data. Field names match the JSON
 * keys, and @Keep stops shrinking from renaming or removing them.
 */
package com.melvalia.inputmethod.keyboard.function.search.gif;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class GifSearchResult {
    @Keep
    static class GifOriginInfo {
        public int width;
        public int height;
        public int size;
        public String url;
    }

    @Keep
    static class GifVariances {
        public GifOriginInfo fixed_height;
        public GifOriginInfo fixed_width;
        public GifOriginInfo original;
    }

    @Keep
    static class Gif {
        public String type;
        public String id;
        public GifVariances images;
    }

    @Keep
    static class Pagination {
        public long total_count;
        public int count;
        public int offset;
    }

    @Keep
    static class Meta {
        public int status;
        public String msg;
        public String response_id;
    }

    public List<Gif> data;
    public Pagination pagination;
    public Meta meta;
}
