package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareVideoContent: the video shared, its uri in the "video" extra. */
public class ShareVideoContent extends ShareContent {
    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.extras.putString("video", video.localUrl.toString());
            return this;
        }

        public ShareVideoContent build() {
            return content;
        }
    }
}
