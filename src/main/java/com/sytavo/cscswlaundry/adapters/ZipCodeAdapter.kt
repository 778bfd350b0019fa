/*
 * Shows each ZipCodeBean from a fixed list as one row containing its location_name. When a row's
 * text is tapped, the adapter passes the TextView and the position to an optional
 * CommonItemClickCallBack. The callback is checked at tap time, so setting it after the rows are
 * bound still takes effect.
 */
package com.sytavo.cscswlaundry.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sytavo.cscswlaundry.R
import com.sytavo.cscswlaundry.callbacks.CommonItemClickCallBack
import com.sytavo.cscswlaundry.models.ZipCodeResponse

class ZipCodeAdapter(
    private val context: Context,
    private val list: List<ZipCodeResponse.ZipCodeBean>
) :
    RecyclerView.Adapter<ZipCodeAdapter.ZipCodeViewHolder>() {
    /**
     * While this is null, taps on rows do nothing.
     */
    private var commonItemClickCallBack: CommonItemClickCallBack? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ZipCodeViewHolder {
        return ZipCodeViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout
                    .item_zipcode, viewGroup, false
            )
        )
    }

    override fun onBindViewHolder(holder: ZipCodeViewHolder, position: Int) {
        holder.tv_zipCodeName.text = list[position].location_name
        // The listener reads the callback field when the tap happens, not when the row is bound,
        // and it passes the position captured at bind time.
        holder.tv_zipCodeName.setOnClickListener { v ->
            if (commonItemClickCallBack != null) {
                commonItemClickCallBack!!.onItemClickCallBack(
                    holder.tv_zipCodeName,
                    position
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class ZipCodeViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * The view is looked up once per holder in init, so binding does not search the row layout
         * again.
         */
        val tv_zipCodeName: TextView

        init {
            tv_zipCodeName = itemView.findViewById(R.id.item_tv_zipCodeName)
        }
    }

    /**
     * Passing null turns click forwarding off.
     */
    fun setCommonItemClickCallBack(commonItemClickCallBack: CommonItemClickCallBack?) {
        this.commonItemClickCallBack = commonItemClickCallBack
    }
}
