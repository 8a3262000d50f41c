/*
 * Function object that returns the PromotionFragment held in PromotionFragment.Holder.
 */
package net.tordevio.android.view.fragment

object PromotionFragmentInstanceProvider : () -> PromotionFragment {

    override fun invoke(): PromotionFragment {
        return PromotionFragment.Holder.INSTANCE
    }
}
