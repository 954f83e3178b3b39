/*
 * Compares two nullable lists for RecyclerView's DiffUtil and treats a null list as empty.
 */
package com.norvaria.passenger.util

import androidx.recyclerview.widget.DiffUtil

import com.norvaria.passenger.model.OrderModel

class DiffCallback<T>(private val oldList: List<T>?, private val newList: List<T>?) : DiffUtil.Callback() {
    override fun getOldListSize(): Int {
        return oldList?.size ?: 0
    }
    override fun getNewListSize(): Int {
        return newList?.size ?: 0
    }
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldItem = oldList?.get(oldItemPosition)
        val newItem = newList?.get(newItemPosition)
        // A null element passes both type checks, so two nulls match. An OrderModel whose status
        // changed counts as a different item, so DiffUtil reports a removal plus an insertion, not
        // a change.
        return if (oldItem is OrderModel? && newItem is OrderModel?) {
            //id相同并且状态相同
            oldItem?.order?.id == newItem?.order?.id && oldItem?.order?.status == newItem?.order?.status
        } else {
            // Elements of any other type are always taken as the same item, which leaves the
            // decision to areContentsTheSame.
            true
        }
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Relies on the equals of T.
        return oldList?.get(oldItemPosition) == newList?.get(newItemPosition)
    }
}
