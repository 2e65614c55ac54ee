/*
 * Groups an endpoint path, its empty request parameters and its response shape, which is a version
 * id plus a list of protocol entries.
 */
package com.calledor.consultant.net

object AgreementDetailEntity {
    const val URL = "Appbase/getLatestUserProtocol"

    class BodyBean {
        /**
         * Each call builds a fresh empty map, so this request sends no parameters.
         */
        fun parameter(): HashMap<String, Any> {
            return HashMap()
        }
    }

    class ResponseBean : BaseBean<ResponseBean.DataBean>() {
        data class DataBean(
            val versionId: String?,
            val protocolList: ArrayList<AgreementDetail>?
        )

        data class AgreementDetail(
            val protocolName: String?,
            val protocol: String?,
            val businessType: Int?,
            val isUpdate: Int?
        )
    }
}
