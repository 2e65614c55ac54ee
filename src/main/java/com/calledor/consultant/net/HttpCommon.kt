package com.calledor.consultant.net

/**
 * 请求通用类
 */
object HttpCommon {

    /**
     * 网络请求成功的
     */
    const val HTTP_SUCCESS = 0

}
