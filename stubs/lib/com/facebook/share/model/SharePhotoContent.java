// Stand-in for the Facebook SDK's SharePhotoContent: photos with a ref and a hashtag.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder b) {
        super(b.ref, b.hashtag);
        photos = Collections.unmodifiableList(new ArrayList<>(b.photos));
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    /**
     * Builder sets only ref, hashtag and photos; the SDK's also sets content URL, people, place
     * and page ids.
     */
    public static class Builder {
        private String ref;
        private ShareHashtag hashtag;
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder setRef(String ref) {
            this.ref = ref;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
