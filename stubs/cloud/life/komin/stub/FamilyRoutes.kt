// The stand-in cloud's family (see CloudStub.kt): GET family, invite codes, joining with one (the account moves into the inviter's home), members' roles and kid devices, removing a member and leaving.
package life.komin.stub

import java.time.OffsetDateTime
import java.util.WeakHashMap
import org.json.JSONArray
import org.json.JSONObject

/** A member's place in someone's home: the owner, the role and, for a kid, the devices as the app sent them. */
class Membership(val owner: CloudStub.Account, var role: String, var deviceIds: JSONArray)

private val memberships = WeakHashMap<CloudStub.Account, Membership>()
/** Open invites by owner: code, role, device_ids, expires_at. */
private val invites = WeakHashMap<CloudStub.Account, MutableList<JSONObject>>()

fun CloudStub.Account.membership(): Membership? = memberships[this]

fun CloudStub.Account.invites(): List<JSONObject> = invites[this].orEmpty()

/** People at home come with a paid plan while billing is enforced. */
private fun CloudStub.Account.familyAllowed() = !billing.optBoolean("enforced") || billing.optBoolean("paid")

private fun CloudStub.membersOf(owner: CloudStub.Account) = accounts.filter { memberships[it]?.owner === owner }

/** Leaves the home it joined for a new, empty one of its own. */
private fun CloudStub.Account.leaveHome() {
    memberships.remove(this)
    home = JSONObject()
}

/** A new invite code of the owner's for [role] (and a kid's [deviceIds]), good for 48 hours: {code, role, device_ids, expires_at}. */
fun CloudStub.Account.newInvite(role: String, deviceIds: JSONArray = JSONArray()): JSONObject {
    val code = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".random() }.joinToString("").chunked(4).joinToString("-")
    return JSONObject().put("code", code).put("role", role).put("device_ids", deviceIds)
        .put("expires_at", OffsetDateTime.now().plusHours(48).toString()).also { invites.getOrPut(this) { mutableListOf() } += it }
}

/** [member] joins [owner]'s home as [role] (a test's shortcut for an invite and a join). */
fun CloudStub.addMember(owner: CloudStub.Account, member: CloudStub.Account, role: String, deviceIds: List<Any> = emptyList()) {
    memberships[member] = Membership(owner, role, JSONArray(deviceIds))
    member.home = owner.home
}

internal fun CloudStub.familyRoutes() {
    route("GET", "family") { r, _ ->
        val m = r.me.membership()
        val owner = m?.owner ?: r.me
        JSONObject().put("role", m?.role ?: "owner").put("owner", JSONObject().put("name", owner.name))
            .put("allowed", owner.familyAllowed())
            .put("members", JSONArray(if (m != null) emptyList() else membersOf(owner).map {
                JSONObject().put("id", it.id).put("name", it.name).put("contact", it.login).put("role", memberships[it]!!.role)
                    .put("device_ids", memberships[it]!!.deviceIds)
            }))
            .put("invites", JSONArray(if (m != null) emptyList() else r.me.invites()))
    }
    route("POST", "family/invites") { r, _ ->
        if (r.me.membership() != null) throw CloudStub.Refused(403, "owner_only")
        if (!r.me.familyAllowed()) throw CloudStub.Refused(402, "plan_required", JSONObject().put("needs", "pro"))
        r.me.newInvite(r.body.getString("role"), r.body.optJSONArray("device_ids") ?: JSONArray())
    }
    // A code is used once; an unknown or expired one is refused with the server's message.
    route("POST", "family/join") { r, _ ->
        val code = r.body.optString("code").trim()
        val owner = accounts.firstOrNull { o -> o.invites().any { it.getString("code").equals(code, true) } }
        val invite = owner?.invites()?.first { it.getString("code").equals(code, true) }
        if (owner == null || invite == null || OffsetDateTime.parse(invite.getString("expires_at")).isBefore(OffsetDateTime.now()))
            throw CloudStub.Refused(404, "code_not_found_or_expired")
        invites[owner]!!.remove(invite)
        addMember(owner, r.me, invite.getString("role"), invite.getJSONArray("device_ids").let { a -> (0 until a.length()).map { a.get(it) } })
        JSONObject().put("role", invite.getString("role"))
    }
    fun member(r: CloudStub.Request, id: String) = membersOf(r.me).firstOrNull { it.id.toString() == id }
        ?: throw CloudStub.Refused(404, "not_found")
    route("PATCH", "family/members/{id}") { r, s ->
        val m = memberships[member(r, s[0])]!!
        if (r.body.has("role")) m.role = r.body.getString("role")
        r.body.optJSONArray("device_ids")?.let { m.deviceIds = it }
        JSONObject()
    }
    route("DELETE", "family/members/{id}") { r, s -> member(r, s[0]).leaveHome(); JSONObject() }
    route("DELETE", "family/membership") { r, _ ->
        if (r.me.membership() == null) throw CloudStub.Refused(409, "not_a_member")
        r.me.leaveHome(); JSONObject()
    }
}
