/*
 * Shows a list of permission items and gets the user to grant them, either one at a time by
 * tapping a row or through a repair flow that asks for the ungranted items in batches. The view
 * model's permissionItems feed the adapter. Once no item is left ungranted, the page closes with
 * granted=true. The repair flow marks each requested item in handledItems and sets pendingRecheck,
 * so every onResume moves on to the next batch. The caller gets RESULT_OK with a boolean "granted"
 * extra.
 */
package com.evdaro.colorcall.video.ring.ui.permission

import androidx.activity.result.ActivityResultLauncher

import androidx.core.content.ContextCompat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.ads.sdk.ActivityPermissionBinding
import com.ads.sdk.Analytics
import com.ads.sdk.BaseActivity
import com.ads.sdk.DeviceUtils
import com.ads.sdk.PermissionAdapter
import com.ads.sdk.PermissionItem
import com.ads.sdk.PermissionManager
import com.ads.sdk.PermissionViewModel
import com.ads.sdk.StatusBarHelper
import com.ads.sdk.ToastUtils
import com.evdaro.colorcall.video.rainbow.R

class PermissionActivity : BaseActivity() {

    private lateinit var binding: ActivityPermissionBinding
    private lateinit var viewModel: PermissionViewModel

    /**
     * A value of 1 (the settings and callshow entries) turns on the exit confirmation and the
     * failure toast; 0 or a missing extra gives the repair behaviour.
     */
    private val pageType by lazy { intent?.getIntExtra("pageType", 0) ?: 0 }
    /**
     * Used only as an analytics parameter; it falls back to "repair" when the extra is missing.
     */
    private val from by lazy { intent?.getStringExtra("from") ?: "repair" }

    private val adapter: PermissionAdapter by lazy {
        PermissionAdapter(this).apply {
            // A tap requests that single permission directly, outside the batch flow, and leaves
            // handledItems and pendingRecheck untouched.
            setOnItemClickListener { position, _ ->
                val item = getItem(position)
                PermissionManager.requestPermission(item, this@PermissionActivity)
            }
        }
    }
    
    /**
     * Items already requested in the current flow; only restartRequestFlow clears it, so a denied
     * item is not asked for again in the same flow.
     */
    private val handledItems = mutableListOf<PermissionItem>()
    /**
     * Lets onResume continue the flow; it becomes false when a pass finds nothing left to request.
     */
    private var pendingRecheck = false
    /**
     * The batch chosen by the latest pass; onResume checks it for emptiness and for the float
     * window key.
     */
    private val pendingItems = mutableListOf<PermissionItem>()
    
    companion object {
        
        // These extra keys must match the ones read by pageType and from.
        fun createIntent(context: Context, from: String, pageType: Int): Intent {
            return Intent(context, PermissionActivity::class.java).apply {
                putExtra("pageType", pageType)
                putExtra("from", from)
            }
        }
        
        fun startFromSettings(fragment: Fragment) {
            val intent = createIntent(fragment.requireContext(), "settings", 1)
            fragment.startActivity(intent)
        }
        
        fun startFromRepair(fragment: Fragment) {
            val intent = createIntent(fragment.requireContext(), "repair", 0)
            fragment.startActivity(intent)
        }
        
        /**
         * 启动 CallShow 申请权限页面
         */
        fun launchCallShow(context: Context, launcher: ActivityResultLauncher<Intent>) {
            // Started through a launcher so the caller receives the "granted" result.
            launcher.launch(
                createIntent(
                    context,
                    "callshow",
                    1
                )
            )
        }
        
        // Items of the same group are batched only when both checks pass; otherwise each pass
        // requests a single item.
        private fun isSupportedOnDevice(): Boolean {
            return DeviceUtils.isSupportedRom() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        }
    }
    
    // ========== 生命周期 ==========
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPermissionBinding.inflate(layoutInflater)

        StatusBarHelper.setTransparent(this)
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.main_bg))

        setContentView(binding.root)

        viewModel = ViewModelProvider(this)[PermissionViewModel::class.java]
        initView()
        
        Analytics.logEvent(
            "k_page_repair",
            mapOf(
                "action" to "show",
                "from" to from
            )
        )
    }
    
    private fun initView() {
        binding.root.findViewById<View>(R.id.title_bar_back).setOnClickListener {
            onExitRequested()
        }
        // Showing the stub inflates it, and this wiring then runs. The backdrop and "next time"
        // finish with granted=false, while "open" hides the prompt and restarts the flow.
        binding.exitStub.setOnInflateListener { _, inflated ->
            inflated.setOnClickListener {
                finishWithGranted(false)
            }
            inflated.findViewById<View>(R.id.exit_next_time).setOnClickListener {
                finishWithGranted(false)
            }
            inflated.findViewById<View>(R.id.exit_open).setOnClickListener {
                hideExitPrompt()
                restartRequestFlow()
            }
        }

        binding.root.findViewById<TextView>(R.id.title_bar_title).apply {
            setTextColor(Color.WHITE)
            text = if (pageType == 1) {
                getString(R.string.title_permission_setting)
            } else {
                getString(R.string.title_permission_repair)
            }
        }
        binding.root.findViewById<ImageView>(R.id.icon_title_bar_back).setImageResource(R.drawable.ic_title_bar_back_white)
        
        // 一键修复按钮
        binding.btnRepair.setOnClickListener {
            Analytics.logEvent(
                "k_auto_repair_click",
                mapOf("from" to from)
            )
            restartRequestFlow()
        }
        
        // 列表观察
        viewModel.permissionItems.observe(this) { items ->
            adapter.setItems(items)
            
            // With every item granted the page closes on its own, for example after a recheck
            // grants the last item.
            val hasPending = items.any { !it.isGranted }
            if (!hasPending) {
                finishWithGranted(true)
                return@observe
            }
            
            adapter.setItems(items)
        }
        
        binding.recyclerView.let { rv ->
            rv.layoutManager = LinearLayoutManager(this)
            rv.adapter = adapter
            (rv.itemAnimator as SimpleItemAnimator).setSupportsChangeAnimations(false)
        }
    }
    
    // ========== 核心：按分组申请权限 ==========
    private fun checkAndRequestPermissions() {
        // The first ungranted, unhandled item starts the batch, and later items join only if they
        // share its groupKey. Example on a supported device: A("g"), B(""), C("g"), all ungranted,
        // give [A, C], and B waits for the next pass.
        pendingItems.clear()
        val list = adapter.getItems()
        for (item in list) {
            if (item.isGranted || handledItems.contains(item)) continue
            // 已有待申请项时，只合并同组的权限
            if (pendingItems.isNotEmpty()) {
                val firstGroupKey = pendingItems.first().groupKey
                if (item.groupKey == firstGroupKey) {
                    pendingItems.add(item)
                }
                continue
            }
            pendingItems.add(item)
            // 分组为空或设备不支持合并时，只申请单个权限
            if (item.groupKey.isEmpty() || !isSupportedOnDevice()) {
                break
            }
        }
        // Items are marked handled before the request, so the next resume moves on instead of
        // asking again.
        handledItems.addAll(pendingItems)
        // One item uses the single request and several use the batch call. Zero ends the flow.
        when (pendingItems.size) {
            1 -> {
                val item = pendingItems.first()
                PermissionManager.requestPermission(item, this)
            }
            0 -> pendingRecheck = false
            else -> PermissionManager.requestMiuiPermissions(pendingItems, this)
        }
    }
    // ========== 恢复页面回调 ==========
    override fun onResume() {
        super.onResume()
        viewModel.markAllGranted()
        // Continues only during a flow whose last pass requested something.
        if (pendingRecheck && pendingItems.isNotEmpty()) {
            val containsFloatWindow = pendingItems.any { it.key == "FLOAT_WINDOW_PERMISSION" }
            if (containsFloatWindow) {
                // When the last batch held the float window permission, the next pass waits 1500
                // ms instead of running at once.
                handler.postDelayed({ checkAndRequestPermissions() }, 1500L)
            } else {
                checkAndRequestPermissions()
            }
        }
    }
    
    private fun onExitRequested() {
        // Only pageType 1 with ungranted items asks for confirmation; every other exit reports
        // granted=true.
        val shouldConfirmExit = pageType == 1 &&
            adapter.getItems().any { !it.isGranted }
        if (shouldConfirmExit) {
            showExitPrompt()
        } else {
            finishWithGranted(true)
        }
    }

    private fun showExitPrompt() {
        binding.exitStub.visibility = View.VISIBLE
    }

    private fun hideExitPrompt() {
        binding.exitStub.visibility = View.GONE
    }

    private fun restartRequestFlow() {
        handledItems.clear()
        pendingRecheck = true
        checkAndRequestPermissions()
    }

    private fun finishWithGranted(granted: Boolean) {
        // The result code is always RESULT_OK, and the outcome travels only in the "granted"
        // extra.
        if (pageType == 1 && !granted) {
            ToastUtils.show(R.string.apply_fail_callshow)
        }
        setResult(
            Activity.RESULT_OK,
            Intent().apply { putExtra("granted", granted) }
        )
        finish()
    }
    
    override fun onBackPressed() { onExitRequested() }
    /**
     * Drops a pending delayed recheck so it cannot run after the activity is destroyed.
     */
    override fun onDestroy() { super.onDestroy(); handler.removeCallbacksAndMessages(null) }

    // 接收悬浮窗回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 999 starts a view model poll for the float window permission and is not
        // passed to super.
        if (requestCode == 999) {
            viewModel.startPermissionPoll("FLOAT_WINDOW_PERMISSION")
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
