package life.komin.app

import org.json.JSONArray
import org.json.JSONObject

/*
 * This file holds one part of the Store object: the cloud calls that
 * create, change and remove schedules, run scenes, manage alerts, export
 * data, delete the account and save home automations.
 *
 * Members of the rest of the object that this part uses:
 *   fun num(id: String): Any?
 *   fun endSession(reason: String?)
 */
object Store {

    suspend fun runScene(id: String) { CloudApi.post("scenes/$id/run") }

    suspend fun addTimer(deviceIds: List<String>, on: Boolean, minutes: Int) {
        val body = JSONObject().put("type", "once").put("minutes", minutes).put("on", on)
        // Ids are sent as whatever num returns, not as the strings passed in.
        val ids = deviceIds.map { num(it) }
        body.put("device_ids", JSONArray(ids))
        CloudApi.post("schedules", body)
    }

    suspend fun addDaily(time: String, days: Int, deviceIds: List<String>, on: Boolean, sceneId: String?) {
        val body = JSONObject().put("type", "daily").put("time", time).put("days", days)
        // A scene schedule sends no on or device_ids, so deviceIds and on are ignored.
        if (sceneId != null) {
            body.put("scene_id", num(sceneId))
        } else {
            body.put("on", on)
            body.put("device_ids", JSONArray(deviceIds.map { num(it) }))
        }
        CloudApi.post("schedules", body)
    }

    suspend fun setScheduleEnabled(id: String, enabled: Boolean) {
        val body = JSONObject().put("enabled", enabled)
        CloudApi.patch("schedules/$id", body)
    }

    suspend fun deleteSchedule(id: String) { CloudApi.delete("schedules/$id") }

    suspend fun markAlertsRead() { CloudApi.post("alerts/read") }

    /** 모든 데이터 내보내기 (들여쓰기된 JSON 텍스트). */
    suspend fun exportData(): String =
        JSONObject(CloudApi.get("me/export") as String).toString(2)

    /** 회원 탈퇴 — 비밀번호와 함께 삭제를 요청한 뒤 로컬 세션 해제. */
    suspend fun deleteAccount(password: String) {
        val body = JSONObject().put("password", password)
        CloudApi.call("DELETE", "me", body)
        // Runs only if the delete call returns without throwing; otherwise the local session
        // stays.
        endSession(null)
    }

    /** 콘센트의 전원 시 동작 규칙 변경. */
    suspend fun setPowerOn(stripId: String, rule: String) {
        val body = JSONObject().put("power_on", rule)
        CloudApi.patch("strips/$stripId", body)
    }

    suspend fun saveAutomations(autoAway: Boolean? = null, arriveSceneId: String? = null,
                                clearArrive: Boolean = false, vacation: Vacation? = null,
                                arriveRestore: Boolean? = null) {
        // Only arguments that were given are added, so the PATCH leaves other fields alone; all
        // defaults send an empty object.
        val body = JSONObject()
        autoAway?.let { body.put("auto_away", it) }
        arriveRestore?.let { body.put("arrive_restore", it) }
        // Set after arriveRestore, so clearArrive always wins and the server gets false.
        if (clearArrive) body.put("arrive_restore", false)
        // JSON null asks the server to clear the arrive scene; arriveSceneId is ignored when
        // clearArrive is true.
        if (clearArrive) body.put("arrive_scene_id", JSONObject.NULL)
        else if (arriveSceneId != null) body.put("arrive_scene_id", num(arriveSceneId))
        vacation?.let {
            body.put("vacation", JSONObject()
                .put("enabled", it.enabled).put("until", it.until)
                .put("device_ids", JSONArray(it.deviceIds.map { id -> num(id) })))
        }
        CloudApi.patch("home", body)
    }

}
