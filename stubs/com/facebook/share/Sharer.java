// Stand-in for the Facebook SDK (a sign-in and social service): the outcome of the share dialog.
package com.facebook.share;

public interface Sharer {
    class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
