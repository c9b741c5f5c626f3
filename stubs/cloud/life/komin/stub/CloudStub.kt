// Stand-in for the Komin cloud server, which commands the strips and can't be had here. A small HTTP
// server on 127.0.0.1 that the tests and the README's start command run: it keeps accounts, tokens and
// each account's home in memory and answers the paths the app calls (shared/notes/api.md) by working
// on that state. Each area's routes are in a file of their own beside this one.
package life.komin.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class CloudStub {
    class Account(val id: Int, var name: String, val login: String, var password: String) {
        var deviceId: String? = null
        var deviceName: String = ""
        var phoneChangesLeft = 3
        var pushEnabled = true
        var notifyOutage = true
        var pushToken: String? = null
        /** Watches linked to the account, and the pushes sent to its phone (AccountRoutes.kt). */
        val watches = mutableListOf<JSONObject>()
        val pushes = mutableListOf<String>()
        /** The account's home: the document GET home serves, changed in place by the other routes (a member's is its owner's, FamilyRoutes.kt). */
        var home = JSONObject()
    }

    class Request(val method: String, val path: String, val query: Map<String, String>, val body: JSONObject, val account: Account?)

    /** A reply: a status and a JSON body. */
    class Reply(val status: Int, val body: Any)

    class Refused(val status: Int, val error: String, val extra: JSONObject = JSONObject()) : Exception(error)

    /** Whether the stand-in can send pushes (a real server needs its Firebase key); tests may turn it off. */
    var pushConfigured = true
    val accounts = mutableListOf<Account>()
    val tokens = mutableMapOf<String, Account>()
    private val routes = mutableListOf<Triple<String, Regex, (Request, List<String>) -> Any>>()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /** Every request as "METHOD path", oldest first, for tests to check what the app sent. */
    val log = mutableListOf<String>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        authRoutes()
        homeRoutes()
        homeTabRoutes()
        accountRoutes()
        tvRoutes()
        stripRoutes()
        billingRoutes()
        sceneRoutes(); scheduleRoutes()
        powerRoutes()
        familyRoutes()
        server.createContext("/api/") { handle(it) }
    }

    fun start(): CloudStub = apply { server.start() }

    fun stop() = server.stop(0)

    /** [pattern] is a path with `{x}` for one segment, e.g. `rooms/{id}`; the handler gets the segments. */
    fun route(method: String, pattern: String, handler: (Request, List<String>) -> Any) {
        routes += Triple(method, Regex(pattern.replace(Regex("\\{[a-z]+\\}"), "([^/]+)")), handler)
    }

    fun account(login: String): Account? = accounts.firstOrNull { it.login.equals(login.trim(), ignoreCase = true) }

    @Synchronized
    private fun handle(ex: HttpExchange) {
        val method = ex.requestHeaders.getFirst("X-HTTP-Method-Override") ?: ex.requestMethod
        val path = ex.requestURI.path.removePrefix("/api/")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to java.net.URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val text = ex.requestBody.readBytes().decodeToString()
        log += "$method $path"
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val reply = try {
            val body = if (text.isBlank()) JSONObject() else JSONObject(text)
            val match = routes.firstNotNullOfOrNull { (m, re, h) -> if (m == method) re.matchEntire(path)?.let { h to it.groupValues.drop(1) } else null }
                ?: throw Refused(404, "not_found")
            val open = path.startsWith("auth/register") || path.startsWith("auth/login")
            val account = token?.let { tokens[it] }
            if (!open && account == null) throw Refused(401, "unauthenticated")
            val result = match.first(Request(method, path, query, body, account), match.second)
            result as? Reply ?: Reply(200, result)
        } catch (e: Refused) {
            Reply(e.status, JSONObject(e.extra.toString()).put("error", e.error).put("message", e.error.replace('_', ' ')))
        }
        val bytes = reply.body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** A new id, unique across kinds; ids are JSON numbers, as the app's parse reads them. */
    private var next = 0
    fun newId(): Int = ++next

    fun newToken(account: Account): String = UUID.randomUUID().toString().also { tokens[it] = account }
}

/** The account of a request that passed the token check. */
val CloudStub.Request.me: CloudStub.Account get() = account!!

fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }
