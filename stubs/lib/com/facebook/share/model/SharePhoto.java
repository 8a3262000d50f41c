// Stand-in for the Facebook SDK's SharePhoto.
package com.facebook.share.model;

import android.graphics.Bitmap;

/**
 * Only bitmap and user-generated flag; the SDK's SharePhoto also carries image URL and caption.
 */
public class SharePhoto {
    private final Bitmap bitmap;
    private final boolean userGenerated;

    private SharePhoto(Builder b) {
        bitmap = b.bitmap;
        userGenerated = b.userGenerated;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean getUserGenerated() {
        return userGenerated;
    }

    public static class Builder {
        private Bitmap bitmap;
        private boolean userGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
