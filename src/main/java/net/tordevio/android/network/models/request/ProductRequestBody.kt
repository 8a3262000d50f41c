/*
 * One ordered product: its id, quantity and chosen option ids.
 */
package net.tordevio.android.network.models.request

class ProductRequestBody(val product_id: Int, val qty: Int, val option_ids: List<Int>)
