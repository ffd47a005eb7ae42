package br.com.mibevel.backend

import com.google.gson.JsonObject

/**
 * The environment area's state (data/dialogs.json): startDialogs holds the configuration entries of
 * the start's survey and update notice, which tests and the tour put into the store preference;
 * surveyAnswers and bugReports keep what the app sent, each with the sending device's id.
 */
class EnvironmentState(data: JsonObject) {
    val startDialogs: JsonObject = data.getAsJsonObject("startDialogs")
    val surveyAnswers = mutableListOf<JsonObject>()
    val bugReports = mutableListOf<JsonObject>()
}

fun environmentRoutes(server: BackendServer, state: EnvironmentState, start: StartState) = with(server) {
    fun received(request: BackendServer.Request, required: List<String>, into: MutableList<JsonObject>, invalid: String): BackendServer.Response {
        val body = request.json?.takeIf { it.isJsonObject }?.asJsonObject
        if (body == null || required.any { body[it]?.asString.isNullOrBlank() }) return error(400, invalid)
        into += body.deepCopy().apply { addProperty("DeviceId", request.header("mibevel-device-id")) }
        return json(JsonObject().apply { addProperty("Success", true) })
    }

    // Only one of the configured survey's answers counts.
    on("POST", "/environment/featuresurvey") { request ->
        val answers = start.configuration.getAsJsonObject("surveyModule")?.getAsJsonObject("Answers")?.entrySet().orEmpty().map { it.value.asString }
        val answer = request.json?.takeIf { it.isJsonObject }?.asJsonObject?.get("Answer")?.asString
        if (answer !in answers) error(400, "Nenhuma pesquisa aceita esta resposta.")
        else received(request, listOf("Answer", "AppVersion"), state.surveyAnswers, "Resposta incompleta.")
    }

    on("POST", "/environment/bugreport") { request ->
        received(request, listOf("Email", "Message"), state.bugReports, "Informe o e-mail e a descrição do problema.")
    }
}
