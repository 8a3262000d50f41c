/*
 * A clickable footer view that inflates layout_powered_by. It fills the label from the POWERED_BY
 * key through getRCString and sets the version text to a fixed string. A tap anywhere on the view
 * opens a web page through an ACTION_VIEW intent. All setup happens once, from init.
 */
package net.tordevio.android.view.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import net.tordevio.android.R
import net.tordevio.android.service.getRCString
import net.tordevio.android.utils.POWERED_BY

class PoweredByView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private lateinit var inflater: LayoutInflater

    init {
        initializeView()
    }

    private fun initializeView() {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val poweredByView = inflater.inflate(R.layout.layout_powered_by, null, false)
        val powerByText = poweredByView.findViewById<TextView>(R.id.powerByLabel)
        val versionNameText = poweredByView.findViewById<TextView>(R.id.versionCodeText)
        powerByText.text = POWERED_BY.getRCString()
        // The version label comes from this literal string, not from the package's version info.
        versionNameText.text = String.format("v%s", "1.0.16")
        // Clearing the old children first means the view ends up holding exactly one inflated
        // child.
        removeAllViews()
        addView(poweredByView)
        // Making the whole frame clickable routes a tap on any part of it to onClick.
        isClickable = true
        isFocusable = true
        setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val websiteIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"))
        context.startActivity(websiteIntent)
    }
}
