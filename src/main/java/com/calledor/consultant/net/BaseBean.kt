/*
 * Wraps a response, where ret equal to HttpCommon.HTTP_SUCCESS (0) means success and data holds
 * the payload of type T.
 */
package com.calledor.consultant.net

import android.text.TextUtils

/**
 * 接口请求的的bean
 */
open class BaseBean<T : Any> {

    var ret: Int = 0 //计算状态码，0表示成功，其他表示失败
    private var errMsg: String = ""
    private var errmsg: String = ""
    /**
     * Stays unset until filled, and reading it early throws, so toString checks isInitialized
     * first.
     */
    lateinit var data: T

    val isSuccess: Boolean
        get() = ret == HttpCommon.HTTP_SUCCESS

    /**
     * Uses errMsg unless it is empty, and otherwise falls back to errmsg.
     */
    val errorMsg: String
        get() = if (TextUtils.isEmpty(errMsg)) errmsg else errMsg

    override fun toString(): String {
        return "BaseBean{" +
            "ret=" + ret +
            ", errMsg='" + errMsg + '\'' +
            ", errmsg='" + errmsg + '\'' +
            ", data=" + (if (this::data.isInitialized) this.data else null) +
            '}'
    }
}
