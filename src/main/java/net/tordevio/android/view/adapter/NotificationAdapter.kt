/*
 * Lists notifications in a RecyclerView, binding each NotificationModel's name, eventDateRow and
 * image_url into a cell_notification_item row. A Holder is built once per recycled view and wires
 * up the click listener at that moment, while configureCell runs on every bind. getItem lets the
 * click handler turn a holder's adapter position back into its model.
 */
package net.tordevio.android.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import net.tordevio.android.R
import net.tordevio.android.extensions.loadImageWithGlide
import net.tordevio.android.network.models.response.notification.NotificationModel

/**
 * One click listener is shared by every row. Each row's tag holds its Holder, so the listener can
 * map the clicked view back through getItem.
 */
class NotificationAdapter(val context: Context, val notifications: ArrayList<NotificationModel>, var clickListener: View.OnClickListener?) : RecyclerView.Adapter<NotificationAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.cell_notification_item, parent, false)

        return Holder(view)
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    /**
     * Reads the backing list directly, so a position outside 0 until size throws
     * IndexOutOfBoundsException.
     */
    fun getItem(adapterPosition: Int): NotificationModel {
        return notifications[adapterPosition]
    }

    override fun onBindViewHolder(holder: Holder?, position: Int) {
        if (holder != null) {
            val notification = notifications[position]
            holder.configureCell(notification)
        }
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //region UI Binding
        private val dateText = itemView.findViewById(R.id.dateText) as TextView
        private val notificationTitleText = itemView.findViewById(R.id.notificationTitleText) as TextView
        // This id lives in the flavour's own R class
        var notificationImageView = itemView.findViewById(net.tordevio.android.araperth.R.id.notificationImageView) as ImageView
        //endregion


        init {
            // The listener is read when the Holder is built, so assigning clickListener later only
            // affects rows created after that; a null listener leaves the row with no click
            // handler.
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener)
            }
            itemView.tag = this
        }


        //region helper methods

        fun configureCell(notification: NotificationModel) {
            notificationTitleText.text = notification.name
            dateText.text = notification.eventDateRow
            // Each bind issues a new image request into the recycled ImageView, center-cropped to
            // fill its bounds.
            loadImageWithGlide(notificationImageView.context, notification.image_url).centerCrop().into(notificationImageView)
        }
        //endregion
    }
}
