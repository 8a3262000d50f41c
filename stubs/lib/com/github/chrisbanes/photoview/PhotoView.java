// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which no registry here serves: a
// thin subclass of the served PhotoView 1.2.4 (uk.co.senab.photoview, Maven artifact
// com.github.chrisbanes.photoview:library:1.2.4, type aar), which does the zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
