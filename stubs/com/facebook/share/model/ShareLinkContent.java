// Stand-in for the Facebook SDK (a sign-in and social service): a link to share and its quote.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Unlike the real content, this stub has no getters.
 */
public final class ShareLinkContent {
    private final Uri mContentUrl;
    private final String mQuote;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mQuote = builder.mQuote;
    }

    public static final class Builder {
        private Uri mContentUrl;
        private String mQuote;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            mQuote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
