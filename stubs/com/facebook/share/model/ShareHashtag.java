package com.facebook.share.model;

/** Stand-in for the Facebook SDK's ShareHashtag: the hashtag added to a shared link. */
public class ShareHashtag {
    final String hashtag;

    private ShareHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public static class Builder {
        private String hashtag;

        public Builder setHashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag(hashtag);
        }
    }
}
