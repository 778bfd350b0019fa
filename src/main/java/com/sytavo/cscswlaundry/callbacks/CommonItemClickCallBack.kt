package com.sytavo.cscswlaundry.callbacks

import android.view.View

/**
 * 通用列表点击回调
 */
interface CommonItemClickCallBack {
    /**
     * 列表点击
     */
    fun onItemClickCallBack(view: View?, positon: Int)
}
