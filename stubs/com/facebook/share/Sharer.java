package com.facebook.share;

/** Stand-in for the Facebook SDK's Sharer: Result is what a finished share gives back. */
public interface Sharer {
    final class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
