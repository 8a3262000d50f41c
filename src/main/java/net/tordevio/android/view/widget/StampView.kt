/*
 * Draws a stamp card as rows of heart icons: earned stamps are checked, the next slot shows a
 * clickable add icon, later slots are empty, and slots past the total are hidden. The total,
 * earned count and colours come from StampView attributes at construction. setStampValues can
 * replace the counts, and it rebuilds every row. Rows are inflated from layout_stamp_earned and
 * reused across rebuilds. setImageType sets each icon's state. A tap on the add icon is forwarded
 * to getStampListener.
 */
package net.tordevio.android.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import net.tordevio.android.R

class StampView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        private const val DEFAULT_ROW_NUMBER = 10
    }

    private var inflater: LayoutInflater
    private var numberOfStamp = DEFAULT_ROW_NUMBER
    /**
     * Nothing here sets this from attributes, so every row holds at most 10 slots.
     */
    private var maxStampPerRow = DEFAULT_ROW_NUMBER
    private var currentStampCount = 0
    /**
     * Both colours stay 0 when their attribute is absent.
     */
    private var checkedColor = 0
    private var unCheckedColor = 0
    private var getStampListener: View.OnClickListener? = null

    init {
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val appearance = context.theme.obtainStyledAttributes(attrs, R.styleable.StampView, 0, 0)

        try {
            // The defaults give 10 slots and none earned.
            numberOfStamp = appearance.getInteger(R.styleable.StampView_numberOfStamp, DEFAULT_ROW_NUMBER)
            currentStampCount = appearance.getInteger(R.styleable.StampView_currentStamp, 0)
            checkedColor = appearance.getColor(R.styleable.StampView_checkedColor, checkedColor)
            unCheckedColor = appearance.getColor(R.styleable.StampView_uncheckedColor, unCheckedColor)

        } finally {
            // Recycling inside finally releases the TypedArray even when reading an attribute
            // throws.
            appearance.recycle()
        }
        initializeStampView()
    }

    // Builds one row per maxStampPerRow stamps and marks each stamp as checked, addable or hidden
    private fun initializeStampView() {
        // Row count is a ceiling division. For example, 23 stamps at 10 per row gives 2 + 1 = 3
        // rows, and 20 stamps gives exactly 2.
        val numRow = numberOfStamp / maxStampPerRow + if ((numberOfStamp % maxStampPerRow) > 0) 1 else 0
        // Existing rows are reused: surplus rows are removed from the end and missing ones are
        // inflated, so the child count always equals numRow.
        when {
            childCount > numRow -> {
                while (childCount > numRow) {
                    removeViewAt(childCount - 1)
                }
            }
            childCount < numRow -> {
                for (index in childCount..numRow - 1) {
                    val stampRowView = inflater.inflate(R.layout.layout_stamp_earned, null, false) as LinearLayout
                    addView(stampRowView)
                }
            }
        }
        for (index in 0..numRow - 1) {
            val stampRowView = getChildAt(index) as LinearLayout
            // Slots this row holds. With 23 stamps, rows 0 and 1 hold 10 each and row 2 holds 23 -
            // 20 = 3.
            val numStampOfRow = if ((numberOfStamp - (maxStampPerRow * index)) > maxStampPerRow) maxStampPerRow else
                (numberOfStamp - (maxStampPerRow * index))
            // Earned stamps in this row, capped at 10. With 13 earned, row 0 gets 10 and row 1
            // gets 3, while row 2 gets -7 and is clamped to 0 below.
            var totalStampInRow = if ((currentStampCount - (maxStampPerRow * index)) > maxStampPerRow) maxStampPerRow else
                (currentStampCount - (maxStampPerRow * index))
            // Only rows that start at or before the earned count may show the add icon. With
            // exactly 10 earned, row 1 gets 0 here and so shows the add icon on its first slot.
            val hasGetStamp = totalStampInRow >= 0
            if (totalStampInRow < 0) {
                totalStampInRow = 0
            }
            for (j in 0..stampRowView.childCount - 1) {
                var isChecked = false
                var isGetStamp = false
                var isHidden = false
                val imageView = stampRowView.getChildAt(j) as ImageView
                when {
                    // The hidden check comes first. So when a row's earned stamps fill its last
                    // slot (3 of 3), the slot after it stays hidden rather than becoming an add
                    // icon.
                    j >= numStampOfRow -> isHidden = true
                    // For 3 earned in a row, slots 0 to 2 are checked and slot 3 becomes the add
                    // icon.
                    totalStampInRow > 0 -> when {
                        j < totalStampInRow -> isChecked = true
                        j == totalStampInRow -> isGetStamp = hasGetStamp
                    }
                    else -> if (j == 0) {
                        isGetStamp = hasGetStamp

                    }
                }
                setImageType(imageView, isChecked, isGetStamp, isHidden)
            }

        }
    }

    /**
     * Replaces both counts and redraws every row straight away.
     */
    fun setStampValues(numStamps: Int, totalStampEarned: Int) {
        numberOfStamp = numStamps
        currentStampCount = totalStampEarned
        initializeStampView()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    private fun setImageType(imageView: ImageView, isChecked: Boolean, isGetStamp: Boolean, isHidden: Boolean) {
        // Clickability is cleared on each pass because reused icons may have been add icons
        // before.
        imageView.isClickable = false
        if (isHidden) {
            // INVISIBLE keeps the slot's space, so the visible icons keep their place in the row.
            imageView.visibility = View.INVISIBLE
        } else {
            imageView.visibility = View.VISIBLE
            var image = R.drawable.ic_heart_empty
            // Empty and add icons both use the unchecked colour.
            var color = unCheckedColor
            if (isChecked) {
                image = R.drawable.ic_heart_check
                color = checkedColor
            } else if (isGetStamp) {
                image = R.drawable.ic_stamp_add
                imageView.isClickable = true
                imageView.setOnClickListener(this)
            }
            imageView.setImageResource(image)
            imageView.setColorFilter(color)
        }
    }

    fun setGetStampListener(listener: View.OnClickListener?) {
        this.getStampListener = listener
    }

    override fun onClick(v: View?) {
        // The listener receives the whole StampView as the source, not the tapped icon.
        getStampListener?.onClick(this)
    }
}
