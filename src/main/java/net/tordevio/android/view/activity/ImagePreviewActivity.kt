/*
 * Shows one image full screen in a zoomable PhotoView, loaded by Glide from the URL passed in the
 * launching intent. onClick finishes the activity, and the result code depends on which button was
 * clicked.
 */
package net.tordevio.android.view.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.chrisbanes.photoview.PhotoView

import net.tordevio.android.R

class ImagePreviewActivity : Activity(), View.OnClickListener {

    /**
     * Stays empty when the intent lacks IMAGE_PREVIEW_EXTRA, and Glide is then given the empty
     * string.
     */
    private var imageUrl = ""
    companion object {
        const val IMAGE_PREVIEW_EXTRA = "IMAGE_PREVIEW_EXTRA"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_preview_image)

        // The intent must carry an extras bundle, because the non-null assertion throws otherwise.
        if (intent.extras!!.containsKey(IMAGE_PREVIEW_EXTRA)) {
            imageUrl = intent.getStringExtra(IMAGE_PREVIEW_EXTRA)
        }

        findViewById<ImageButton>(R.id.closeImageButton).setOnClickListener(this)

        // A half-size thumbnail is shown first, and the source image is cached on disk.
        Glide.with(findViewById<PhotoView>(R.id.mPhotoView).context)
                .load(imageUrl)
                .thumbnail(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(findViewById<PhotoView>(R.id.mPhotoView))
    }

    /**
     * Clicking nextButton finishes with RESULT_OK and clicking closeImageButton finishes with
     * RESULT_CANCELED. Any other id is ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            net.tordevio.android.araperth.R.id.nextButton -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            net.tordevio.android.araperth.R.id.closeImageButton -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }
}
