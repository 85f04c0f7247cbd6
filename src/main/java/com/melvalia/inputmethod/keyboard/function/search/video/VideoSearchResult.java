/*
 * Plain data classes that Gson fills from a JSON video search response: the page info, a list of
 * videos, and for each video its ids and a snippet with title, description, publish time and three
 * thumbnail sizes. Field names must match the JSON keys, which is why every class is marked @Keep
 * so shrinking does not rename them. The toString methods only render each field for printing.
 */
package com.melvalia.inputmethod.keyboard.function.search.video;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class VideoSearchResult {
    public String kind;
    public String etag;
    public String regionCode;
    /**
     * Token of the next result page as sent in the response.
     */
    public String nextPageToken;
    public PageInfo pageInfo;
    public List<Video> items;

    @Keep
    static class PageInfo {
        public int totalResults;
        public int resultsPerPage;

        @Override
        public String toString() {
            return "PageInfo{" +
                    "totalResults=" + totalResults +
                    ", resultsPerPage=" + resultsPerPage +
                    '}';
        }
    }

    @Keep
    static class Video {
        public String kind;
        public String etag;
        public Id id;
        public Snippet snippet;

        @Override
        public String toString() {
            return "Video{" +
                    "kind='" + kind + '\'' +
                    ", etag='" + etag + '\'' +
                    ", id=" + id +
                    ", snippet=" + snippet +
                    '}';
        }
    }

    @Keep
    static class Id {
        public String kind;
        public String videoId;
        public String channelId;
        public String playlistId;

        @Override
        public String toString() {
            return "Id{" +
                    "kind='" + kind + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", channelId='" + channelId + '\'' +
                    ", playlistId='" + playlistId + '\'' +
                    '}';
        }
    }

    @Keep
    static class Snippet {
        public String title;
        public String channelTitle;
        public String description;
        /**
         * A timestamp string whose date part is cut at the first T for display.
         */
        public String publishedAt;
        public Thumbnails thumbnails;

        @Override
        public String toString() {
            return "Snippet{" +
                    "title='" + title + '\'' +
                    ", channelTitle='" + channelTitle + '\'' +
                    ", description='" + description + '\'' +
                    ", publishedAt='" + publishedAt + '\'' +
                    ", thumbnails=" + thumbnails +
                    '}';
        }
    }

    @Keep
    static class Thumbnails {
        /**
         * The JSON key default is a Java keyword, so SerializedName maps it onto this field.
         */
        @SerializedName("default")
        public Thumbnail defaulT;
        public Thumbnail medium;
        /**
         * The size the list rows use, for both the preview image and its aspect ratio.
         */
        public Thumbnail high;

        @Override
        public String toString() {
            return "Thumbnails{" +
                    "defaulT=" + defaulT +
                    ", medium=" + medium +
                    ", high=" + high +
                    '}';
        }
    }

    @Keep
    static class Thumbnail {
        public String url;
        /**
         * Pixel size of the image; NormalVideoSearchHolder divides width by height.
         */
        public int width;
        public int height;

        @Override
        public String toString() {
            return "Thumbnail{" +
                    "url='" + url + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "VideoSearchResult{" +
                "kind='" + kind + '\'' +
                ", etag='" + etag + '\'' +
                ", regionCode='" + regionCode + '\'' +
                ", nextPageToken='" + nextPageToken + '\'' +
                ", pageInfo=" + pageInfo +
                ", items=" + items +
                '}';
    }
}
