/*
 * Decides at startup whether to show the survey from the store configuration, and shows a
 * two-button dialog whose chosen label is posted to the server. openStartDialog compares the
 * configured survey with the copy last saved in shared preferences and picks a rule from
 * displayMode: 0 shows each survey id once, 1 shows on every call, and 2 shows again once the
 * configured number of hours has passed since the saved timestamp. Instances come only from
 * createDialog, and each one parses the configuration again in init to fill its question and
 * button labels. Either button posts its label and the dialog closes once the server accepts it.
 */
package br.com.mibevel.base.dialog

import android.content.Context
import android.content.SharedPreferences

import br.com.mibevel.base.R
import br.com.mibevel.base.dialog.model.SurveyModel
import br.com.mibevel.environmentpresenter.EnvironmentCallback
import br.com.mibevel.environmentpresenter.EnvironmentService
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.ReturnMessage
import br.com.mibevel.provider.model.SurveyAnswer
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.dialog.MibevelDialog
import br.com.mibevel.utils.ui.extensions.putJson
import br.com.mibevel.utils.ui.formatter.DateFormatter

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.Calendar

import kotlin.math.abs

/**
 * Dialog that shows the configured survey and sends the chosen answer
 *
 * @see MibevelDialog
 */
@Suppress("ControlFlowWithEmptyBody")
class SurveyDialog private constructor(context: Context)
    : MibevelDialog(context, MibevelDialog.Type.INFORMATION) {

    /**
     * Holds the survey parsed from the configuration; when none is configured it is null, so null
     * texts reach the dialog and both buttons post an empty answer.
     */
    private var searchModel: SurveyModel? = null
    companion object {
        /**
         * Preference keys: the first holds the JSON of the survey last handled, the second the
         * time the interval mode last showed it.
         */
        private const val SURVEY_PREFERENCE: String = "survey"
        private const val LAST_TIME_SEARCH: String = "LastTimeSearch"

        //region Statics
        @JvmStatic fun openStartDialog(context: Context) {
            val sharedPreferences = MibevelConfig.getInstance().getSharedPreferences(context)

            // A stored value that Gson cannot parse is treated like no stored survey, so a broken
            // entry behaves like a first launch.
            val surveyFromMemoryModel = try {
                Gson().fromJson(sharedPreferences.getString(SURVEY_PREFERENCE, "") ?: "", SurveyModel::class.java)
            } catch (ex: java.lang.Exception) {
                null
            }

            val json = StoreConfig.getJson(ConfigurationEnum.surveyModule)
            val surveyFromServer = if (json == null) null else Gson().fromJson(json, SurveyModel::class.java)
            // The configuration is read again as a raw JsonObject because that tree, not the
            // model, is what saveSurvey writes to preferences.
            val surveyJsonFromServer = Gson().fromJson(StoreConfig.getJson(ConfigurationEnum.surveyModule), JsonObject::class.java)

            when {
                // Nothing is shown or saved when no survey is configured or it is not marked
                // visible for Android; a missing visible block counts as hidden.
                surveyFromServer == null -> {}
                surveyFromServer.visible?.android != true -> {}

                // show once
                surveyFromServer.displayMode == 0 -> when (surveyFromMemoryModel) {
                    null -> {
                        createDialog(context).show()
                        saveSurvey(sharedPreferences, surveyJsonFromServer)
                    }
                    else -> {
                        when {
                            // Same id: only the stored copy is refreshed.
                            surveyFromMemoryModel.id == surveyFromServer.id -> saveSurvey(sharedPreferences, surveyJsonFromServer)
                            else -> {
                                createDialog(context).show()
                                saveSurvey(sharedPreferences, surveyJsonFromServer)
                            }
                        }
                    }
                }

                // once per session
                surveyFromServer.displayMode == 1 -> {
                    // Mode 1 ignores the stored copy and shows on every call.
                    saveSurvey(sharedPreferences, surveyJsonFromServer)
                    createDialog(context).show()
                }

                // With interval
                surveyFromServer.displayMode == 2 -> {
                    when(surveyFromMemoryModel) {
                        null -> {
                            // First run in mode 2: the survey and the current time are saved, then
                            // the dialog is shown.
                            saveSurvey(sharedPreferences, surveyJsonFromServer)
                            sharedPreferences.edit().putString(LAST_TIME_SEARCH, DateFormatter.format(context, Calendar.getInstance().time, DateFormatter.Type.WITHOUT_FUSE)).apply()
                            createDialog(context).show()
                        }
                        else -> {

                            // When parse gives null, or the interval is zero or less, nothing is
                            // shown or saved on this call.
                            val lastTimeSearch =  DateFormatter.parse(sharedPreferences.getString(LAST_TIME_SEARCH, null))
                            val currentCalendar = Calendar.getInstance().time

                            if (surveyFromServer.interval > 0 && lastTimeSearch != null) {
                                when {
                                    // abs makes the check independent of date order. Example: a
                                    // diff of 7,200,000 divided by 60000 gives 120, and 120
                                    // divided by 60 is 2, which passes an interval of
                                    // 2.
                                    abs(DateFormatter.Diff(lastTimeSearch, currentCalendar).diff / 60000 / 60.0) >= surveyFromServer.interval -> {
                                        // The timestamp is reset only when the dialog is actually
                                        // shown, so the interval counts from the last display; the
                                        // saved survey is not updated in this branch.
                                        sharedPreferences
                                                .edit()
                                                .putString(LAST_TIME_SEARCH, DateFormatter.format(context, Calendar.getInstance().time, DateFormatter.Type.WITHOUT_FUSE))
                                                .apply()

                                        createDialog(context).show()
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }

        /**
         * apply queues the write in the background, so this returns before the preference reaches
         * disk.
         */
        private fun saveSurvey(sharedPreferences: SharedPreferences, surveyJson: JsonObject?) {
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putJson(SURVEY_PREFERENCE, surveyJson).apply()
        }

        /**
         * The only way to get an instance, since the constructor is private; the caller must still
         * call show.
         */
        @JvmStatic fun createDialog(context: Context): SurveyDialog {
            return SurveyDialog(context)
        }
        //endregion
    }

    /**
     * Reads the configuration itself rather than taking the model from openStartDialog, so it uses
     * whatever survey is configured when the dialog is built.
     */
    init {
        val json = StoreConfig.getJson(ConfigurationEnum.surveyModule)

        this.searchModel = if (json == null) null else Gson().fromJson(json, SurveyModel::class.java)

        this.setInformation()
    }

    //region Private
    private fun setInformation() {
        this.setIconVisibility(false)
        this.setTitle(this.context.getString(R.string.news_in_app))
        this.setOkButtonAsTitleColor(false)
        this.setDescription(searchModel?.question)
        this.setOkText(searchModel?.answers?.valuePositive)
        this.setCancelText(searchModel?.answers?.valueNegative)
        // Cancel is the negative answer: it posts the negative label instead of just closing.
        this.setOnCancelClickListener {
            postAnswer(searchModel?.answers?.valueNegative ?: "")
        }
        this.setOnOkClickListener {
            postAnswer(searchModel?.answers?.valuePositive ?: "")
        }
    }

    private fun postAnswer(answer: String) {
        // The answer is sent with the device name, this app's version name and the Android
        // release.
        val surveyAnswer = SurveyAnswer(
                answer,
                android.os.Build.DEVICE,
                this.context.packageManager.getPackageInfo(this.context.packageName, 0).versionName ,
                android.os.Build.VERSION.RELEASE
        )

        EnvironmentService.getInstance(this.context).saveFeatureSurvey(surveyAnswer, object : EnvironmentCallback.MessageReturn {
            override fun returnSuccess(result: ReturnMessage) {
                // The dialog closes only after the server accepts the answer.
                this@SurveyDialog.dismiss()
            }

            override fun returnError(error: MibevelError) {
                // On failure the dialog stays open so the user can answer again.
                this@SurveyDialog.dismissLoadingDialog()
                this@SurveyDialog.showError(error)
            }
        })
    }
    //endregion

}
