package com.meldara.support.permission

import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.meldara.support.permission.common.PermissionData
import com.meldara.support.permission.dialog.PermissionHintDialog

/**
 * Asks for one permission at a time, with its PermissionData hint shown while the system prompt
 * is up. Activities hand their results to permissionsResult.
 */
class PmManager private constructor() {
    fun interface Callback {
        fun onResult(granted: Boolean)
    }

    private var callback: Callback? = null
    private var hint: PermissionHintDialog? = null

    /** Answers at once when the permission is already granted. */
    fun request(activity: Activity, data: PermissionData, callback: Callback) {
        if (ContextCompat.checkSelfPermission(activity, data.permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onResult(true)
            return
        }
        this.callback = callback
        hint = PermissionHintDialog(activity, data.title, data.content).also { it.show() }
        ActivityCompat.requestPermissions(activity, arrayOf(data.permission), REQUEST_CODE)
    }

    fun permissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        hint?.dismiss()
        hint = null
        val waiting = callback ?: return
        callback = null
        waiting.onResult(grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    companion object {
        const val REQUEST_CODE = 0x504d
        private val instance = PmManager()

        fun single(): PmManager = instance
    }
}
