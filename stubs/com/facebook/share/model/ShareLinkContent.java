package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent: a link, with its hashtag and quote, as extras. */
public class ShareLinkContent extends ShareContent {
    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri url) {
            content.extras.putString("link", url.toString());
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            content.extras.putString("hashtag", hashtag.hashtag);
            return this;
        }

        public Builder setQuote(String quote) {
            content.extras.putString("quote", quote);
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
