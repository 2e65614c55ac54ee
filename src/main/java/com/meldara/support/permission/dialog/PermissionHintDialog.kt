/*
 * Builds a dialog whose content is a white, vertical, padded layout holding the title row and then
 * the content row. Subclasses can append further rows through addText, which returns the new
 * TextView so that a listener can be attached to it.
 */
package com.meldara.support.permission.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Plain dialog with a title and a content text.
 */
open class PermissionHintDialog(context: Context, title: String, content: String) : Dialog(context) {
    private val body = LinearLayout(context)

    init {
        body.orientation = LinearLayout.VERTICAL
        body.setPadding(48, 48, 48, 48)
        body.setBackgroundColor(Color.WHITE)
        addText(title, 18f, Color.BLACK)
        addText(content, 14f, Color.DKGRAY)
        setContentView(body)
    }

    /**
     * New rows go below the rows already added. Subclass properties are initialised after this
     * class's init block, so any rows a subclass adds come after the title and the content.
     */
    protected fun addText(text: String, size: Float, color: Int): TextView =
        TextView(context).also {
            it.text = text
            it.textSize = size
            it.setTextColor(color)
            it.setPadding(0, 12, 0, 12)
            body.addView(it)
        }
}
