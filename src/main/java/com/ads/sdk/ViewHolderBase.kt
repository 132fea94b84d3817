package com.ads.sdk

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row's holder over its item view (ViewWrapper's base). */
open class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView)

/** Marks a holder of one list item. */
interface ItemHolder
