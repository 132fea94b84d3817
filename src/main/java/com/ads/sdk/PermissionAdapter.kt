/*
 * Shows a list of permission rows in a RecyclerView. setItems swaps in the whole list and redraws
 * every row. Each holder binds the title, info and icon. For a row not yet granted, it shows the
 * repair text and forwards taps to the single listener with the row's current position.
 */
package com.ads.sdk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evdaro.colorcall.video.rainbow.R

class PermissionAdapter(mContext: Context) : RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder>(){

    private var items :List<PermissionItem> = emptyList()
    private var listener:OnItemClickListener? = null
    /**
     * Used only to inflate row layouts.
     */
    private var context:Context = mContext


    /**
     * Declared inner so bind can reach the adapter's listener; each holder looks up its views
     * once.
     */
    inner class PermissionViewHolder(view:View) : RecyclerView.ViewHolder(view){
        val titleView: TextView
        val infoView:TextView
        val iconView:ImageView
        val repairTextView:TextView
        val repairIconView:ImageView

        init {
            titleView = itemView.findViewById(R.id.tx_title)
            infoView = itemView.findViewById(R.id.tx_info)
            iconView = itemView.findViewById(R.id.iv_icon)
            repairTextView = itemView.findViewById(R.id.tx_repair)
            repairIconView = itemView.findViewById(R.id.iv_repair)
        }

        fun bind(item:PermissionItem){
            titleView.text = item.title
            infoView.text = item.info
            // Granted rows show the repair icon; all other rows show the repair text instead.
            if (item.isGranted){
                repairIconView.visibility = View.VISIBLE
                repairTextView.visibility = View.GONE
            }else{
                repairIconView.visibility = View.GONE
                repairTextView.visibility = View.VISIBLE
            }
            itemView.setOnClickListener {
                if (!item.isGranted){
                    // adapterPosition is read at tap time, so it follows moves made after binding.
                    // Taps are dropped when no listener is set.
                    listener?.onItemClick(adapterPosition,it)
                }
            }
            iconView.setImageResource(item.iconRes)
        }

    }


    /**
     * Declared as a fun interface, so a lambda can be passed to setOnItemClickListener.
     */
    fun interface OnItemClickListener{
        fun onItemClick(position:Int,view:View)
    }
    override fun getItemCount(): Int {
        return items.size
    }



    override fun onBindViewHolder(holder: PermissionViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * The new list replaces the old one by reference, so every row is bound again.
     */
    fun setItems(data: List<PermissionItem>) {
        items = data
        notifyDataSetChanged()

    }

    /**
     * Throws for an index outside the current list.
     */
    fun getItem(index: Int): PermissionItem = items[index]

    fun getItems(): List<PermissionItem> {
        return items
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_permission,parent,false)
        return PermissionViewHolder(view)
    }


}
