/*
 * Posts survey answers and bug reports to the backend. Both go through one helper, which builds
 * the path under /environment and passes the ReturnMessage or the error to the callback.
 */
package br.com.mibevel.environmentpresenter

import android.content.Context
import br.com.mibevel.provider.model.BugReport
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SurveyAnswer
import br.com.mibevel.service.Service
import br.com.mibevel.service.ServiceCallback
import br.com.mibevel.service.singleton.MibevelServiceConfig

/**
 * What the app tells the store about itself: survey answers and bug reports.
 */
class EnvironmentService private constructor() {

    fun saveFeatureSurvey(answer: SurveyAnswer, callback: EnvironmentCallback.MessageReturn) =
        post("featuresurvey", answer, callback)

    fun bugReport(report: BugReport, callback: EnvironmentCallback.MessageReturn) =
        post("bugreport", report, callback)

    private fun post(path: String, body: Any, callback: EnvironmentCallback.MessageReturn) {
        // For example, bugReport posts to the current base URL followed by /environment/bugreport.
        Service.post("${MibevelServiceConfig.url}/environment/$path", body, ServiceCallback.create<ReturnMessage>(
            { callback.returnSuccess(it) }, { callback.returnError(it) }))
    }

    companion object {
        private val instance = EnvironmentService()

        @JvmStatic
        fun getInstance(context: Context): EnvironmentService = instance
    }
}
