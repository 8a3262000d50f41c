/*
 * Binds a list of CategoryModel entries to cell_category_item rows that show a name and a preview
 * picture loaded with Glide. Each MenuHolder attaches the shared click listener when it is created
 * and stores itself in the row's tag, so a click handler can use getItem to map the clicked row
 * back to its category.
 */
package net.tordevio.android.view.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import net.tordevio.android.R
import net.tordevio.android.network.models.response.product.CategoryModel

class ProductCategoryAdapter(var categories : List<CategoryModel>, var clickListener: View.OnClickListener?) : RecyclerView.Adapter<ProductCategoryAdapter.MenuHolder>() {

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onBindViewHolder(holder: MenuHolder?, position: Int) {
        if (holder != null) {
            holder.configureHolder(categories[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MenuHolder {
        val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.cell_category_item, parent, false)
        return MenuHolder(view)
    }

    /**
     * Indexes categories directly, so an out-of-range position throws.
     */
    fun getItem(adapterPosition: Int): CategoryModel {
        return categories[adapterPosition]
    }

    inner class MenuHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        //region UI Binding
        var previewImage = itemView.findViewById(R.id.preview_image) as ImageView
        var categoryText = itemView.findViewById(R.id.cate_text_view) as TextView
        //endregion

        init {
            // clickListener is read once per holder, so replacing it later leaves existing rows
            // with the old listener.
            if (clickListener != null) {
                itemView.setOnClickListener(clickListener)
            }
            itemView.tag = this
        }

        fun configureHolder(category: CategoryModel) {
            categoryText.text = category.name

            // A null or empty image_url starts no load and clears the picture a recycled row
            // still shows.
            if (category.image_url.isNullOrEmpty()) Glide.clear(previewImage)
            category.image_url?.apply {
                if (isNotEmpty()) {
                    // Only a non-empty URL reaches here. The placeholder shows during the load,
                    // and a half-size thumbnail is requested alongside the full image. SOURCE
                    // caches the original downloaded data on disk.
                    Glide.with(previewImage.context).load(category.image_url).placeholder(R.drawable.empty_placeholder).thumbnail(.5f)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(previewImage)
                }
            }

        }
    }
}
