package com.facebook.share.model;

/** Stand-in for the Facebook SDK's SharePhotoContent: the photos shared, counted in the "photo_count" extra. */
public class SharePhotoContent extends ShareContent {
    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.extras.putInt("photo_count", content.extras.getInt("photo_count") + 1);
            return this;
        }

        public SharePhotoContent build() {
            return content;
        }
    }
}
