/*
 * Shows a three-column grid of device images or videos, filtered by a folder dropdown, once
 * read-storage permission is in place. onCreate inflates the layout and calls initViews, which
 * reads the picker parameters from the intent, wires both adapters and the view model observers,
 * then runs the permission check. loadMedia asks the view model for videos or images; the folder
 * list that comes back picks the first folder, and the media list fills the grid. Tapping items
 * toggles them in selectedList, and a pick in single-select mode goes to the companion's callback,
 * which can keep the screen open. The companion callbacks must be set before launch and are
 * cleared in finish.
 */
package com.evdaro.colorcall.photo.picker

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import androidx.activity.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ads.sdk.ActivityMediaPickerBinding
import com.ads.sdk.BaseActivity
import com.ads.sdk.DisplayUtil
import com.ads.sdk.EventTracker
import com.ads.sdk.FolderInfo
import com.ads.sdk.FolderItemBinding
import com.ads.sdk.FolderPopup
import com.ads.sdk.MainConfig
import com.ads.sdk.MediaItem
import com.ads.sdk.MediaItemBinding
import com.ads.sdk.MediaPickerViewModel
import com.ads.sdk.PermissionManager
import com.ads.sdk.PermissionRequester
import com.ads.sdk.StatusBarHelper
import com.evdaro.colorcall.video.rainbow.R
import com.evdaro.colorcall.video.ring.dialog.LoadingProgressDialog

class MediaPickerActivity : BaseActivity() {

    private lateinit var viewBinding: ActivityMediaPickerBinding
    /**
     * The item most recently added to the selection; any deselection resets it to null, even if
     * other items stay selected.
     */
    private var selectedMedia: MediaItem? = null

    private val viewModel: MediaPickerViewModel by viewModels()
    /**
     * Holds selected items in tap order; contains and remove use MediaItem's equals.
     */
    private val selectedList by lazy { arrayListOf<MediaItem>() }
    private var pickerParam: MediaPicker.PickerParam? = null
    private val mediaAdapter by lazy {
        // Toggles the tapped item. The screen only closes after a selection, and only when no
        // param was passed or singleSelect is true. A callback returning true keeps it open, and a
        // missing callback counts as false. In multi-select mode taps only change selectedList.
        MediaAdapter { _, pickerInfo ->
            EventTracker.instance.trackSetVideoClick()
            val isSelected = if (selectedList.contains(pickerInfo)) {
                selectedMedia = null
                selectedList.remove(pickerInfo)
                false
            } else {
                selectedMedia = pickerInfo
                selectedList.add(pickerInfo)
                true
            }
            if (isSelected && (pickerParam == null || pickerParam?.singleSelect == true)) {
                val shouldSkipFinish = getPickerCallback()?.invoke(this, selectedList, selectedMedia, true) == true
                if (!shouldSkipFinish) {
                    finish()
                }
            }
        }
    }
    /**
     * Set to 40dp in initViews; adjustPopupHeight uses it as the height of one folder row.
     */
    private var folderRowHeight = 0
    private val folderPopup by lazy { FolderPopup(this) }
    private val folderAdapter by lazy { FolderFilterAdapter() }

    /**
     * Asks the next onResume to call loadMedia. It is set when the grid comes back empty or before
     * opening app settings, and loadMedia clears it when permission is missing.
     */
    private var pendingLoad = false
    /**
     * While true, the next onResume skips the pending reload and clears this flag, so the reload
     * waits for the following resume.
     */
    private var permissionJustGranted = false

    private fun initViews() {
        // May be null; the click handler treats null as single-select and loadMedia treats it as
        // images.
        pickerParam = intent.getParcelableExtra("extra_picker_param")
        folderRowHeight = DisplayUtil.dpToPx(40)
        // The top bar is sized to the status bar height, which onCreate makes transparent, so the
        // content starts below it.
        viewBinding.topBar.layoutParams.height = StatusBarHelper.getStatusBarHeight(this)
        viewBinding.backButton.setOnClickListener {
            finish()
        }
        viewBinding.recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        viewBinding.recyclerView.addItemDecoration(GridSpacingDecoration(DisplayUtil.dpToPx(3)))
        viewBinding.recyclerView.adapter = mediaAdapter
        setupFolderPopup()
        observeData()
        bindFolderButton()
        setupPermissionView()
    }

    inner class GridSpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            val layoutManager = parent.layoutManager
            val spanCount = if (layoutManager is GridLayoutManager) layoutManager.spanCount else 1

            // Example with spacing 9px and 3 spans: total 18, itemWidth 6. Column 0 gets left 0
            // and right 6, column 1 gets 3 and 3, column 2 gets 6 and 0. Every gap between columns
            // is 9px and each cell gives up 6px, so widths stay equal. Integer division truncates
            // when total does not divide by spanCount.
            val total = (spanCount - 1) * spacing
            val itemWidth = total / spanCount
            val column = position % spanCount
            val left = column * (spacing - itemWidth)
            val right = itemWidth - left
            // Spacing goes only below each row; the top offset is zero.
            outRect.set(
                left,
                0,
                right,
                spacing
            )
        }
    }

    private fun setupFolderPopup() {
        folderPopup.setWidth(DisplayUtil.dpToPx(150))
        folderPopup.setAnchorView(viewBinding.popupAnchor)
        folderPopup.setAdapter(folderAdapter)
        folderPopup.setModal(true)
        folderPopup.setBackgroundDrawable(getDrawable(R.drawable.picker_bg_white_round))
        folderPopup.setDropDownGravity(Gravity.BOTTOM)
        folderPopup.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            val folderInfo = folderAdapter.getFilterInfoAt(position)
            viewModel.selectFolder(folderInfo)
            folderAdapter.setSelectedFolder(folderInfo)
            viewBinding.folderTitle.text = if (TextUtils.equals("all", folderInfo.id)) {
                getString(R.string.all_picture)
            } else {
                folderInfo.name
            }
            folderPopup.dismiss()
        })
    }

    private fun bindFolderButton() {
        viewBinding.folderTitle.setOnClickListener(this::onFolderSwitchClick)
    }

    private fun onFolderSwitchClick(view: View) {
        // The height is recomputed before each show, because the folder count can change between
        // reloads.
        if (!folderPopup.isShowing()) {
            adjustPopupHeight()
            folderPopup.show()
        }
    }

    private fun observeData() {
        // These observers are registered before setupPermissionView triggers the first load, so
        // its results reach the handlers; they follow this activity's lifecycle.
        viewModel.folders.observe(this) { folders ->
            onFolderListChanged(folders)
        }
        viewModel.medias.observe(this) { medias ->
            onMediaListChanged(medias)
        }
    }

    private fun setupPermissionView() {
        viewBinding.permissionText.text = getString(R.string.picture_permission, getString(R.string.app_name))
        viewBinding.permissionButton.setOnClickListener(this::onPermissionButtonClick)
        ensureMediaAccess()
    }

    private fun onPermissionButtonClick(v: View) {
        requestStoragePermission()
    }

    /**
     * Back cannot cancel this dialog. loadMedia shows it and onFolderListChanged dismisses it.
     */
    private val loadingDialog by lazy {
        LoadingProgressDialog(true).also {
            it.setBackCancelable(false)
        }
    }

    private fun onFolderListChanged(list: List<FolderInfo>?) {
        // Each emission of the folder list resets the selection to the first folder, so a folder
        // chosen earlier is dropped after a reload. The dialog is dismissed even for a null or
        // empty list.
        if (list != null && list.isNotEmpty()) {
            val albumInfo = list[0]
            folderAdapter.updateFilterInfos(list)
            folderAdapter.setSelectedFolder(albumInfo)
            viewModel.selectFolder(albumInfo)
            viewBinding.folderTitle.text = if (TextUtils.equals("all", albumInfo.id)) {
                getString(R.string.all_picture)
            } else {
                albumInfo.name
            }
        }
        loadingDialog.dismiss()
    }

    private fun onMediaListChanged(list: List<MediaItem>) {
        Log.e("@kai", "list ${list.size}")
        mediaAdapter.setData(list)
        // An empty result while the permission layout is hidden shows the empty view and sets
        // pendingLoad. The next onResume then reloads, for instance after media was added
        // elsewhere.
        if (mediaAdapter.itemCount == 0 && viewBinding.permissionLayout.visibility != View.VISIBLE) {
            viewBinding.emptyView.visibility = View.VISIBLE
            pendingLoad = true
        } else {
            viewBinding.emptyView.visibility = View.GONE
        }
    }

    private fun adjustPopupHeight() {
        // Caps the popup at five rows: 8 folders give 5 × 40dp = 200dp, and 2 folders give 80dp.
        val count = folderAdapter.count.coerceAtMost(
            5
        )
        folderPopup.height = count * folderRowHeight
    }

    // === 启动 / 恢复 ===

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarHelper.setTransparent(this)
        viewBinding = ActivityMediaPickerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, before the reload check.
        onResumeCallback?.invoke()

        // The reload runs at most once per pendingLoad and is skipped on the resume right after
        // the settings page was opened.
        if (!permissionJustGranted && pendingLoad) {
            loadMedia()
            pendingLoad = false
        }
        permissionJustGranted = false
    }

    override fun onStart() {
        super.onStart()
    }

    // === 权限处理 ===

    private fun requestStoragePermission() {
        PermissionRequester.request(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) {
            // The first permanent denial only sets the storage-denied flag. Only while that flag is
            // already set does this open the app settings page and set up a reload for when the
            // user comes back.
            onForeverDenied {
                if (MainConfig.isStorageDeniedBefore()) {
                    permissionJustGranted = true
                    pendingLoad = true
                    PermissionManager.openAppDetailsSettings(this@MediaPickerActivity)
                }
                if (!MainConfig.isStorageDeniedBefore()) {
                    MainConfig.setStorageDeniedBefore(true)
                }
            }
            // loadMedia rechecks the permission itself; after a denial it shows the permission
            // layout instead of loading.
            onGranted {
                loadMedia()
            }
            onDenied { loadMedia() }
        }
    }

    private fun ensureMediaAccess() {
        // "none not granted" means every item is granted, and an empty list also counts as
        // granted. Otherwise an explanation dialog comes first and the system request follows.
        if (PermissionManager.readStorageItems.none { !it.isGranted }) {
            loadMedia()
            return
        }
        PermissionManager.showPermissionDescDialog(this) {
            requestStoragePermission()
        }
    }

    // === 媒体加载 ===

    private fun loadMedia() {
        // Without permission the permission layout with its retry button is shown. pendingLoad is
        // cleared so that onResume does not keep retrying.
        if (!PermissionManager.readStoragePermissionsGranted()) {
            viewBinding.permissionLayout.visibility = View.VISIBLE
            pendingLoad = false
            return
        }
        viewBinding.permissionLayout.visibility = View.GONE
        val dataType = pickerParam?.dataType
        // 2 表示视频
        if (dataType == 2) {
            viewModel.loadVideo(this)
        } else {
            viewModel.loadImage(this)
        }
        // Shown after the load starts; onFolderListChanged dismisses it when folders arrive.
        loadingDialog.showDialog(supportFragmentManager)
    }

    // === 结果处理 ===

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Canceled or failed results leave the picker open.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            // A successful result for request 273 just closes the picker.
            273 -> finish()
            // Request 274 returns a cropped file path under "path". It is applied only when
            // singleSelect is explicitly true: the path is written into selectedMedia, then the
            // callback may keep the screen open, and a null callback closes it.
            274 -> {
                val croppedPath = data?.getStringExtra("path")
                if (pickerParam?.singleSelect != true) return
                selectedMedia?.updatePath(croppedPath)
                if (onPickedCallback?.invoke(this, selectedList, selectedMedia, true) == true) return
                finish()
            }
        }
    }

    override fun finish() {
        super.finish()
        // The callbacks are static and would keep the caller's lambdas alive after this screen
        // closes, so they are cleared on every finish.
        onPickedCallback = null
        onResumeCallback = null
    }

    // === 内部类 ===

    class FolderFilterAdapter : BaseAdapter() {
        private val filterInfos = arrayListOf<FolderInfo>()
        private var selectedFolder: FolderInfo? = null

        override fun getCount(): Int = filterInfos.size

        override fun getItem(position: Int): FolderInfo = filterInfos[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            @Suppress("NAME_SHADOWING") var convertView = convertView
            var holder: ViewHolder

            // Recycles rows: a new row stores its ViewHolder in the view's tag, and a reused row
            // reads it back.
            if (convertView == null) {
                val itemBinding = FolderItemBinding.inflate(LayoutInflater.from(parent?.context))
                holder = ViewHolder(itemBinding)
                convertView = itemBinding.root
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            val filterInfo = filterInfos[position]
            holder.bind(filterInfo, selectedFolder)
            return convertView
        }

        inner class ViewHolder(val viewBinding: FolderItemBinding) {
            fun bind(pickerInfo: FolderInfo, selectedFolder: FolderInfo?) {
                viewBinding.folderName.text = pickerInfo.name
                // Uses FolderInfo equals. INVISIBLE rather than GONE keeps the icon's space, so
                // folder names line up.
                viewBinding.checkIcon.visibility = if (pickerInfo == selectedFolder) View.VISIBLE else View.INVISIBLE
            }
        }

        fun setSelectedFolder(selectedFolder: FolderInfo) {
            this.selectedFolder = selectedFolder
            notifyDataSetChanged()
        }

        /**
         * Keeps the previous selection if the new list still contains it; otherwise the first
         * folder becomes selected, or null for an empty list.
         */
        fun updateFilterInfos(filterInfos: List<FolderInfo>?) {
            this.filterInfos.clear()
            filterInfos?.let { this.filterInfos.addAll(it) }
            if (!this.filterInfos.contains(selectedFolder)) {
                selectedFolder = this.filterInfos.firstOrNull()
            }
            notifyDataSetChanged()
        }

        fun getFilterInfoAt(position: Int): FolderInfo {
            return filterInfos[position]
        }

        /**
         * Returns the internal list itself, so edits made through it are not followed by
         * notifyDataSetChanged.
         */
        fun getFilterInfos() : ArrayList<FolderInfo> {
            return filterInfos
        }
    }

    class MediaViewHolder(val viewBinding: MediaItemBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        /**
         * Glide loads the item's path, center-cropped to fill the cell.
         */
        fun bindItem(position: Int, pickerInfo: MediaItem) {
            Glide.with(viewBinding.image)
                .load(pickerInfo.path)
                .centerCrop()
                .into(viewBinding.image)

        }
    }

    inner class MediaAdapter constructor(
        private val onItemClickListener: ((position: Int, pickerInfo: MediaItem) -> Unit)?
    ) :
        RecyclerView.Adapter<MediaViewHolder>() {

        val dataList:ArrayList<MediaItem> by lazy {
            arrayListOf()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            val itemBinding = MediaItemBinding.inflate(LayoutInflater.from(parent.context))
            val vh = MediaViewHolder(itemBinding)
            // One listener is attached per holder at creation, and the position is read only when
            // the click happens.
            itemBinding.root.setOnClickListener {
                handleItemClick(vh, it)
            }
            return vh
        }

        private fun handleItemClick(holder: MediaViewHolder, v: View) {
            val pos = holder.bindingAdapterPosition
            // Skips clicks whose adapter position is -1 (no position) or past the end of the list
            // after setData shrank it.
            if (pos in 0 until dataList.size) {
                val item = dataList[pos]
                onItemClickListener?.invoke(pos, item)
            }
        }

        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            val item = dataList[position]
            holder.bindItem(position, item)
        }

        override fun getItemCount() = dataList.size

        /**
         * Replaces the whole list and redraws every row; null clears the grid.
         */
        fun setData(list: List<MediaItem>?) {
            dataList.clear()
            list?.let { dataList.addAll(it) }
            notifyDataSetChanged()
        }
    }

    /**
     * These callbacks live in the companion, so they outlive any one screen. Callers set them
     * before launching the picker, and finish clears them. The picked callback returns true to
     * keep the picker open.
     */
    companion object {
        private var onPickedCallback: ((context: Context, selectedList: List<MediaItem>, selectedItem: MediaItem?, isSingle: Boolean) -> Boolean)? = null
        private var onResumeCallback: (() -> Unit)? = null

        fun getPickerCallback(): ((context: Context, selectedList: List<MediaItem>, selectedItem: MediaItem?, isSingle: Boolean) -> Boolean)? {
            return onPickedCallback
        }

        fun setOnResumeCallback(callback: (() -> Unit)?) {
            onResumeCallback = callback
        }

        fun setPickerCallback(callback: ((context: Context, selectedList: List<MediaItem>, selectedItem: MediaItem?, isSingle: Boolean) -> Boolean)?) {
            onPickedCallback = callback
        }
    }
}
