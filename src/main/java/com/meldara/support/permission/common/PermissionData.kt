/*
 * Pairs each Android permission string with the Chinese title and explanation text shown when
 * asking for that permission.
 */
package com.meldara.support.permission.common

enum class PermissionData(val permission: String, val title: String, val content: String) {
    CAMERA("android.permission.CAMERA", "保险智能顾问申请获取您的摄像头权限", "以拍摄照片、视频并上传用于理赔和反馈问题"),
    /**
     * Asks only for coarse location, not fine location.
     */
    LOCATION(
        "android.permission.ACCESS_COARSE_LOCATION",
        "保险智能顾问申请获取您的位置信息权限",
        "使用的时候访问你的位置"
    ),
    AUDIO("android.permission.RECORD_AUDIO", "保险智能顾问申请获取您的麦克风权限", "以在客服咨询中录制音频并上传"),
    EXTERNAL(
        "android.permission.READ_EXTERNAL_STORAGE",
        "保险智能顾问申请获取您的存储权限",
        "用于在反馈问题、更换头像、投保及理赔流程中上传照片、发布图片以及保存内容到设备"
    );
}
