// Stand-in for the Facebook SDK's ShareContent: what a share dialog posts.
package com.facebook.share.model;

public abstract class ShareContent {
    private final String ref;
    private final ShareHashtag shareHashtag;

    protected ShareContent(String ref, ShareHashtag shareHashtag) {
        this.ref = ref;
        this.shareHashtag = shareHashtag;
    }

    public String getRef() {
        return ref;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }
}
