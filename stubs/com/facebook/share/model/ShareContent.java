package com.facebook.share.model;

import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's ShareContent: what is shared, kept as the extras that
 * ShareDialog puts in the share screen's Intent ("link", "hashtag", "quote", "photo_count", "video").
 */
public abstract class ShareContent {
    final Bundle extras = new Bundle();

    public Bundle getExtras() {
        return extras;
    }
}
