/*
 * Adds a cancel row and an ok row below the hint's title and content; this order holds because
 * these properties are initialised after the parent's init block has filled the body. Each
 * listener setter wires the click on one of the two rows.
 */
package com.meldara.support.permission.dialog

import android.content.Context
import android.graphics.Color
import android.view.View

/**
 * The hint dialog with two buttons: cancel (onBackListener) and ok (onSettingListener).
 */
class PermissionLocationDialog(context: Context, title: String, content: String, cancelText: String, okText: String) :
    PermissionHintDialog(context, title, content) {
    private val back = addText(cancelText, 16f, Color.GRAY)
    private val setting = addText(okText, 16f, Color.BLUE)

    fun onBackListener(listener: View.OnClickListener) = back.setOnClickListener(listener)

    fun onSettingListener(listener: View.OnClickListener) = setting.setOnClickListener(listener)
}
