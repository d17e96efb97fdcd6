// Stands for the event backend the app calls (its Core GraphQL API): a small GraphQL server on this
// machine, run by graphql-java, that keeps an event's data (the event, its exhibitors views with booths,
// groups, banners, its people and the signed-in user with bookmarks) read from stubs/data/event-backend.json
// and answers the app's queries and mutations from it; its chat API is ChatBackend. Sign-in is a plain stand-in: it yields the stored user.
// It also stands for the event's web app (the pages the app shows in web views): plain pages at the addresses
// the app builds on the app config's web host: this machine (127.0.0.1) unless `event.web.host` names another
// host. The app builds https addresses on the host's default port; this server serves the same paths on its port.
package stubs.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpServer
import graphql.ExecutionInput
import graphql.GraphQL
import graphql.schema.DataFetcher
import graphql.schema.idl.RuntimeWiring
import graphql.schema.idl.SchemaGenerator
import graphql.schema.idl.SchemaParser
import java.io.File
import java.net.InetSocketAddress

class EventBackend(dataFile: File = File(System.getProperty("event.backend.data", "stubs/data/event-backend.json"))) {

    @Suppress("UNCHECKED_CAST")
    private val store: Map<String, Any?> =
        Gson().fromJson(dataFile.readText(), object : TypeToken<Map<String, Any?>>() {}.type)

    private val event = store["event"] as Map<String, Any?>
    private val views = store["views"] as List<Map<String, Any?>>
    private val groups = store["groups"] as List<Map<String, Any?>>
    private val exhibitors = store["exhibitors"] as List<Map<String, Any?>>
    private val people = store["people"] as List<Map<String, Any?>>
    private val user = store["user"] as MutableMap<String, Any?>
    private val bookmarks: MutableSet<String> = (user["bookmarks"] as List<String>).toMutableSet()
    private val interests = user["interests"] as List<String>
    private val productCategories = store["productCategories"] as List<Map<String, Any?>>
    private val products = store["products"] as List<Map<String, Any?>>
    private val filterSections = store["filterSections"] as List<Map<String, Any?>>
    private val sessions = store["sessions"] as List<Map<String, Any?>>
    /** Sessions' times are stored in minutes from the minute the backend starts. */
    private val startedAt = java.time.OffsetDateTime.now().truncatedTo(java.time.temporal.ChronoUnit.MINUTES)
    private val imageDir = File(dataFile.parentFile, "images")
    private val customFields = store["customFields"] as List<Map<String, Any?>>
    private val meetings = store["meetings"] as List<Map<String, Any?>>
    private val visibility: MutableMap<String, Boolean> = (user["visibility"] as Map<String, Boolean>).toMutableMap()

    private var server: HttpServer? = null
    private val uploads = mutableMapOf<String, Pair<String, ByteArray?>>()
    private var serverUrl = ""

    /** An outage: how many more requests of each operation, by its name, are answered with 503. */
    val outage: MutableMap<String, Int> = java.util.concurrent.ConcurrentHashMap()

    /** The chat API, answered from the store's chat part. */
    val chat = ChatBackend(store, user["id"] as String) { "http://127.0.0.1:${server!!.address.port}" }

    private val graphQL: GraphQL = GraphQL.newGraphQL(
        SchemaGenerator().makeExecutableSchema(SchemaParser().parse(SCHEMA + "\n" + ChatBackend.SCHEMA), wiring())
    ).build()

    /** Serves POST /graphql on 127.0.0.1:[port]; 0 picks a free port. Returns the port. */
    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/graphql") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val operation = gson.fromJson(body, Map::class.java)["operationName"] as String?
            if ((outage[operation ?: ""] ?: 0) > 0) {
                outage.merge(operation!!, -1, Int::plus)
                exchange.sendResponseHeaders(503, -1)
                return@createContext exchange.close()
            }
            val response = gson.toJson(execute(body)).encodeToByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, response.size.toLong())
            exchange.responseBody.use { it.write(response) }
        }
        http.createContext("/images/") { exchange -> try { serveImage(exchange) } finally { exchange.close() } }
        http.createContext("/files/") { exchange ->
            val file = chat.files[exchange.requestURI.path.removePrefix("/files/")]
            if (file == null) {
                exchange.sendResponseHeaders(404, -1)
            } else {
                file.first?.let { exchange.responseHeaders.add("Content-Type", it) }
                exchange.sendResponseHeaders(200, file.second.size.toLong())
                exchange.responseBody.use { it.write(file.second) }
            }
            exchange.close()
        }
        for (path in listOf("/event/", "/legal/", "/support", "/exhibitor-center/")) http.createContext(path) { exchange ->
            val page = webPage(exchange.requestURI.path)?.encodeToByteArray()
            exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(if (page == null) 404 else 200, page?.size?.toLong() ?: -1)
            exchange.responseBody.use { if (page != null) it.write(page) }
        }
        // Files uploaded to the url createUploadUrl gave (PUT, of the type it was asked for), then served there (GET).
        http.createContext("/uploads/") { exchange ->
            val id = exchange.requestURI.path.removePrefix("/uploads/")
            val upload = synchronized(this) { uploads[id] }
            val body: ByteArray? = when {
                upload == null -> null
                exchange.requestMethod == "PUT" && exchange.requestHeaders.getFirst("Content-Type") == upload.first -> {
                    val bytes = exchange.requestBody.readBytes()
                    synchronized(this) { uploads[id] = upload.first to bytes }
                    ByteArray(0)
                }
                exchange.requestMethod == "GET" -> upload.second
                else -> null
            }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, if (body == null || body.isEmpty()) -1 else body.size.toLong())
            exchange.responseBody.use { if (body != null) it.write(body) }
        }
        http.start()
        server = http
        serverUrl = "http://127.0.0.1:${http.address.port}"
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
    }

    /** Runs one GraphQL request body ({query, variables, operationName}) and returns the response. */
    @Suppress("UNCHECKED_CAST")
    fun execute(requestBody: String): Map<String, Any?> {
        val request = gson.fromJson<Map<String, Any?>>(requestBody, object : TypeToken<Map<String, Any?>>() {}.type)
        val input = ExecutionInput.newExecutionInput(request["query"] as String)
            .variables((request["variables"] as Map<String, Any?>?).orEmpty())
            .operationName(request["operationName"] as String?)
            .build()
        return synchronized(this) { graphQL.execute(input).toSpecification() }
    }

    private fun wiring(): RuntimeWiring = chat.wire(RuntimeWiring.newRuntimeWiring())
        .type("Query") { type ->
            type.dataFetcher("exhibitorsView", DataFetcher { env ->
                exhibitorsView(
                    env.getArgument("viewId")!!, env.getArgument("eventId"), env.getArgument("cursor"),
                    env.getArgument("search"), env.getArgument<List<String>>("filters").orEmpty(),
                )
            })
            type.dataFetcher("recommendedExhibitors", DataFetcher { env ->
                recommended(env.getArgument("eventId")!!)
            })
            type.dataFetcher("event", DataFetcher { env -> event.takeIf { it["id"] == env.getArgument<String>("id") } })
            type.dataFetcher("people", DataFetcher { env -> people.filter { it["eventId"] == env.getArgument<String>("eventId") } })
            type.dataFetcher("me", DataFetcher { user })
            type.dataFetcher("productCategories", DataFetcher { env -> ofEvent(productCategories, env.getArgument("eventId")).map(::withImageHost) })
            type.dataFetcher("products", DataFetcher { env -> ofEvent(products, env.getArgument("eventId")).map(::withImageHost) })
            type.dataFetcher("filterSections", DataFetcher { env -> ofEvent(filterSections, env.getArgument("eventId")) })
            type.dataFetcher("sessions", DataFetcher { env -> ofEvent(sessions, env.getArgument("eventId")).map(::sessionFields) })
            type.dataFetcher("recommendedProducts", DataFetcher { env ->
                ofEvent(products, env.getArgument("eventId")).filter { (it["categoryId"] as String) in recommendedCategories() }.map(::withImageHost)
            })
            type.dataFetcher("person", DataFetcher { env ->
                val eventId = env.getArgument<String>("eventId")
                people.firstOrNull { it["userId"] == env.getArgument("userId") && (eventId == null || it["eventId"] == eventId) }
                    ?.let(::personDetails)
            })
            type.dataFetcher("myProfile", DataFetcher { env -> profile(env.getArgument("eventId")!!) })
            type.dataFetcher("meetings", DataFetcher { env ->
                val eventId = env.getArgument<String>("eventId")
                meetings.filter {
                    (it["participants"] as List<*>).containsAll(listOf(user["id"], env.getArgument("withUserId"))) &&
                        (eventId == null || it["eventId"] == eventId)
                }
            })
            type.dataFetcher("peopleView", DataFetcher { env ->
                peopleView(
                    env.getArgument("viewId")!!, env.getArgument("eventId"), env.getArgument("communityId"), env.getArgument("cursor"),
                    env.getArgument("search"), env.getArgument<List<String>>("filters").orEmpty(), env.getArgument("sort"),
                )
            })
            type.dataFetcher("Core_exhibitor", DataFetcher { env -> coreExhibitor(env.getArgument("_id")!!, env.getArgument("eventId")) })
            type.dataFetcher("appConfig", DataFetcher { appConfig() })
            type.dataFetcher("supportUrl", DataFetcher { env ->
                val userId = env.getArgument<String>("userId")
                check(userId == user["id"]) { "No support page for this user" }
                "https://${webHost()}/support?user=$userId"
            })
        }
        .type("Core_Exhibitor") { type ->
            type.dataFetcher("withEvent", DataFetcher { env ->
                val exhibitor = env.getSource<Map<String, Any?>>()!!
                exhibitor.takeIf { it["eventId"] == env.getArgument("eventId") }?.let {
                    mapOf("isBookmarked" to ("${it["id"]}@${it["eventId"]}" in bookmarks), "booths" to (it["booths"] as List<*>?).orEmpty())
                }
            })
        }
        .type("Core_AggregationValue") { type -> type.typeResolver { env -> env.schema.getObjectType("Core_AggregationTextValue") } }
        .type("User") { type ->
            type.dataFetcher("exhibitorTeams", DataFetcher { (user["teams"] as List<*>).map { id -> exhibitorFields(exhibitors.first { it["id"] == id }) } })
        }
        .type("Mutation") { type ->
            type.dataFetcher("bookmarkExhibitor", DataFetcher { env ->
                val id = env.getArgument<String>("exhibitorId")!!
                val eventId = env.getArgument<String>("eventId")
                val exhibitor = exhibitors.first { it["id"] == id && (eventId == null || it["eventId"] == eventId) }
                val key = "$id@${exhibitor["eventId"]}"
                if (env.getArgument<Boolean>("bookmarked") == true) bookmarks += key else bookmarks -= key
                exhibitorFields(exhibitor)
            })
            type.dataFetcher("bookmarkSession", DataFetcher { env ->
                val session = sessions.first { it["id"] == env.getArgument("sessionId") && it["eventId"] == env.getArgument("eventId") }
                val key = "${session["id"]}@${session["eventId"]}"
                if (env.getArgument<Boolean>("bookmarked") == true) {
                    require(key in bookmarks || sessionFields(session)["seatsLeft"] != 0) { "${session["title"]} is full" }
                    bookmarks += key
                } else {
                    bookmarks -= key
                }
                sessionFields(session)
            })
            type.dataFetcher("signIn", DataFetcher { user })
            type.dataFetcher("updateProfile", DataFetcher { env ->
                val eventId = env.getArgument<String>("eventId")!!
                val me = myPerson(eventId)
                me["biography"] = env.getArgument<String>("biography")
                env.getArgument<String>("fieldId")?.let { id ->
                    saveField(me, customFields.first { it["id"] == id }, env.getArgument("value"), env.getArgument<List<String>>("values").orEmpty(), env.getArgument("fileName"))
                }
                profile(eventId)
            })
            type.dataFetcher("createUploadUrl", DataFetcher { env ->
                val input = env.getArgument<Map<String, Any?>>("input")!!
                val id = "${uploads.size + 1}-${input["fileName"] ?: "file"}"
                uploads[id] = (input["mimeType"] as String) to null
                mapOf("uploadUrl" to "$serverUrl/uploads/$id", "fileUrl" to "$serverUrl/uploads/$id")
            })
            type.dataFetcher("updateUser", DataFetcher { env ->
                val input = env.getArgument<Map<String, Any?>>("input")!!
                if ("language" in input) user["language"] = input["language"]
                user
            })
            type.dataFetcher("setVisibility", DataFetcher { env ->
                val key = env.getArgument<String>("eventId") ?: env.getArgument<String>("communityId")
                require(key == event["id"] || key == event["communityId"]) { "No event or community $key" }
                visibility[key!!] = env.getArgument<Boolean>("visible")!!
                visibility[key]
            })
        }
        .build()

    /**
     * Core_exhibitor: the exhibitor with this id, or the one with a booth of this id (the booths' ids are the map data's
     * external ids), of the event given; its details (`_id`, group, community bookmark, description).
     */
    private fun coreExhibitor(id: String, eventId: String?): Map<String, Any?>? = exhibitors.firstOrNull { exhibitor ->
        (exhibitor["id"] == id || (exhibitor["booths"] as List<Map<String, Any?>>?).orEmpty().any { it["id"] == id }) &&
            (eventId == null || exhibitor["eventId"] == eventId)
    }?.let { exhibitor ->
        exhibitor + mapOf(
            "_id" to exhibitor["id"],
            "groupBy" to groups.firstOrNull { it["id"] == (exhibitor["groups"] as List<*>).firstOrNull() },
            "isBookmarked" to ("${exhibitor["id"]}@${exhibitor["eventId"]}" in bookmarks),
        )
    }

    /**
     * The event's floor plan, a plain page in place of the plan maker's (which can't be had): the exhibitors' booths
     * as buttons that report a tap to the app's `fplanView` bridge, and the `___fp` calls the app makes: mark a booth,
     * mark the booths a route goes from and to, mark the booths of the exhibitors bookmarked or not, show or hide the booths.
     */
    private fun floorPlanPage(): String = exhibitors.flatMap { exhibitor -> (exhibitor["booths"] as List<Map<String, Any?>>?).orEmpty().map { exhibitor["id"] to it } }
        .joinToString("", "<h1>${event["name"]}</h1><style>.route {outline: 3px solid #1E88E5} .bookmarked::after {content: ' ★'}</style><div id='plan'>", "</div>") { (exhibitorId, it) ->
            "<button data-exhibitor='$exhibitorId' onclick='___fp.onBoothClick({target: {id: \"${it["id"]}\", name: \"${it["name"]}\", externalId: \"${it["id"]}\"}})'>${it["name"]}</button>"
        } + "<script>window.__data = {}; window.___fp = {ready: Promise.resolve(), " +
        "selectBooth: n => document.querySelectorAll('button').forEach(b => b.style.background = b.textContent == n ? '#FFB300' : ''), " +
        "selectRoute: (from, to) => document.querySelectorAll('button').forEach(b => b.classList.toggle('route', b.textContent == from || b.textContent == to)), " +
        "setBookmarks: marks => marks.forEach(m => document.querySelectorAll('button').forEach(b => { if (b.dataset.exhibitor == m.id) b.classList.toggle('bookmarked', m.bookmarked) })), " +
        "setVisibility: v => document.getElementById('plan').style.visibility = v == 'Hidden' ? 'hidden' : 'visible'};</script>"

    /** The app's configuration: the web host, the legal documents' and the exhibitor centre's pages on it. */
    private fun appConfig(): Map<String, Any?> {
        val host = webHost()
        return mapOf("webHost" to host, "exhibitorCenterUrl" to "https://$host/exhibitor-center") +
            LEGAL_DOCUMENTS.map { (field, path) -> field to "https://$host/legal/$path" }
    }

    /** The host of the event's web pages: this machine, unless the `event.web.host` setting names another. */
    private fun webHost(): String = System.getProperty("event.web.host") ?: "127.0.0.1"

    /**
     * The event's web pages: `/event/{slug}/meetings-selection/{viewId}`, the hosted buyers' meeting selection,
     * whose button posts the app's back message, and `/event/{slug}/page/{homePageId}/webview`, the event's home
     * page; the legal documents `/legal/{document}`, `/support` and the exhibitor centre's pages
     * `/exhibitor-center/{exhibitorId}[/{section}]` of the user's teams; null (404) for another address or another
     * event's slug.
     */
    private fun webPage(path: String): String? {
        val parts = path.trim('/').split('/')
        val body = when {
            parts[0] == "legal" && parts.size == 2 ->
                LEGAL_DOCUMENTS.firstOrNull { it.second == parts[1] }?.let { "<h1>${it.third}</h1><p>${event["name"]}</p>" } ?: return null
            parts[0] == "support" -> "<h1>Support</h1><p>Write to the organisers of ${event["name"]}.</p>"
            parts[0] == "exhibitor-center" && parts.size in 2..3 && parts[1] in (user["teams"] as List<*>) ->
                "<h1>${exhibitors.first { it["id"] == parts[1] }["name"]}</h1><p>${parts.getOrElse(2) { "centre" }}</p>"
            parts.size == 3 && parts[0] == "event" && parts[1] == event["slug"] && parts[2] == "floor-plan" -> floorPlanPage()
            parts.size < 4 || parts[0] != "event" || parts[1] != event["slug"] -> return null
            parts.size == 4 && parts[2] == "meetings-selection" -> {
                val view = views.firstOrNull { it["id"] == parts[3] && it["type"] == "HOSTED_BUYERS" } ?: return null
                "<h1>${view["title"]}</h1>" + (view["buyers"] as List<*>).joinToString("") { "<p>$it</p>" } +
                    "<button onclick='AndroidWebViewCallback.postMessage(\"{\\\"type\\\":\\\"press_back_button\\\"}\")'>Done</button>"
            }
            parts.size == 5 && parts[2] == "page" && parts[3] == event["homePageId"] && parts[4] == "webview" ->
                "<h1>${event["name"]}</h1><p>${event["welcome"]}</p><a href='/event/${event["slug"]}/exhibitors'>Exhibitors</a>"
            else -> return null
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>${event["name"]}</title></head><body>$body</body></html>"
    }

    /** A view's exhibitors by name, under the letter they start with, searched, filtered and paged. */
    private fun exhibitorsView(viewId: String, eventId: String?, cursor: String?, search: String?, filters: List<String>): Map<String, Any?> {
        val view = views.first { it["id"] == viewId }
        val pageSize = (view["pageSize"] as Number).toInt()
        val matching = exhibitors
            .filter { eventId == null || it["eventId"] == eventId }
            .filter { search == null || (it["name"] as String).contains(search, true) || (it["booth"] as String?)?.contains(search, true) == true }
            .filter { filters.isEmpty() || (it["groups"] as List<*>).any(filters::contains) }
            .sortedBy { (it["name"] as String).lowercase() }
        val start = cursor?.toInt() ?: 0
        val end = minOf(start + pageSize, matching.size)
        return mapOf(
            "exhibitors" to matching.subList(start, end).map(::exhibitorFields),
            "cursor" to end.takeIf { it < matching.size }?.toString(),
            "layout" to view["layout"],
            "filters" to listOf(mapOf("id" to "groups", "name" to "Groups", "values" to groups)),
            "banners" to view["banners"],
        )
    }

    /**
     * A people view of an event (or of its community): searched in name, job and company, filtered by type, in
     * the order asked for (else the view's), paged by a cursor. The signed-in user is listed only while visible
     * there; the people recommended (on each page of an unfiltered list) share the user's interests and
     * are not yet connected with the user.
     */
    private fun peopleView(
        viewId: String, eventId: String?, communityId: String?, cursor: String?, search: String?, filters: List<String>, sort: String?,
    ): Map<String, Any?> {
        val view = views.first { it["id"] == viewId }
        val key = eventId ?: communityId
        val visible = visibility[key] == true
        val inContext = people.filter { if (eventId != null) it["eventId"] == eventId else event["communityId"] == communityId }
            .filter { visible || it["userId"] != user["id"] }
        val order = sort ?: view["sort"] as String
        val nameKeys = if (order == "FIRST_NAME") listOf("firstName", "lastName") else listOf("lastName", "firstName")
        val matching = inContext
            .filter { person -> search == null || listOf("firstName", "lastName", "jobTitle", "company").any { (person[it] as String?)?.contains(search, true) == true } }
            .filter { filters.isEmpty() || it["type"] in filters }
            .sortedWith(compareBy({ (it[nameKeys[0]] as String).lowercase() }, { (it[nameKeys[1]] as String).lowercase() }))
        val pageSize = (view["pageSize"] as Number).toInt()
        val start = cursor?.toInt() ?: 0
        val end = minOf(start + pageSize, matching.size)
        val recommended = inContext.takeIf { search == null && filters.isEmpty() }.orEmpty()
            .filter { it["userId"] != user["id"] && it["status"] != "CONNECTED_TWO_WAY" && (it["interests"] as List<*>?).orEmpty().any(interests::contains) }
        return mapOf(
            "name" to view["name"], "people" to matching.subList(start, end), "recommended" to recommended,
            "cursor" to end.takeIf { it < matching.size }?.toString(), "totalCount" to matching.size,
            "layout" to view["layout"], "sort" to order, "isVisible" to visible,
            "filters" to listOf(mapOf("id" to "types", "name" to "Type", "values" to view["types"])),
            "banners" to view["banners"],
        )
    }

    @Suppress("UNCHECKED_CAST")
    private fun myPerson(eventId: String) = people.first { it["userId"] == user["id"] && it["eventId"] == eventId } as MutableMap<String, Any?>

    /** The signed-in user's profile in an event: biography and custom fields, shown to the event's people. */
    private fun profile(eventId: String): Map<String, Any?> =
        personDetails(myPerson(eventId)) + mapOf("explanation" to event["name"].takeIf { event["id"] == eventId })

    /**
     * Keeps a custom field's new value, checked as its kind asks: a text within its limit, a web link, a number,
     * one of the options, tags within their length and number, an uploaded file.
     */
    @Suppress("UNCHECKED_CAST")
    private fun saveField(person: MutableMap<String, Any?>, field: Map<String, Any?>, value: String?, values: List<String>, fileName: String?) {
        val limit = (field["characterLimit"] as Number).toInt()
        val options = field["options"] as List<String>
        val stored: Any? = when (field["kind"]) {
            "TEXT", "LIMITED_TEXT" -> value.also { require(limit <= 0 || (it?.length ?: 0) <= limit) { "${field["name"]}: at most $limit characters" } }
            "URL" -> value?.takeIf { it.isNotEmpty() }?.also { require(Regex("(https?://)?[^\\s/]+\\.[^\\s]+").matches(it)) { "${field["name"]}: not a web address" } }
            "NUMBER" -> value?.let { requireNotNull(it.toIntOrNull()) { "${field["name"]}: not a number" } }
            "SPINNER" -> value?.also { require(it in options) { "${field["name"]}: not an option" } }
            "TAGS" -> values.also { require(it.all { tag -> limit <= 0 || tag.length <= limit } && (options.isEmpty() || it.size <= options.size)) { "${field["name"]}: too many or too long tags" } }
            "MEDIA" -> value?.let { url ->
                require(uploads[url.substringAfterLast("/uploads/")]?.second != null) { "${field["name"]}: no such uploaded file" }
                mapOf("url" to url, "fileName" to fileName)
            }
            else -> throw IllegalArgumentException("${field["name"]} cannot be changed")
        }
        val fields = (person.getOrPut("fields") { mutableMapOf<String, Any?>() } as MutableMap<String, Any?>)
        fields[field["id"] as String] = stored
    }

    /** A person with their biography and the event's custom fields with the person's values. */
    @Suppress("UNCHECKED_CAST")
    private fun personDetails(person: Map<String, Any?>): Map<String, Any?> {
        val values = (person["fields"] as Map<String, Any?>?).orEmpty()
        return person + mapOf("customFields" to customFields.map { field ->
            val value = values[field["id"]]
            field + mapOf(
                "value" to ((value as? Map<String, Any?>)?.get("url") ?: (value as? Number)?.let { if (it.toDouble() % 1 == 0.0) it.toInt().toString() else it.toString() } ?: value as? String),
                "values" to (value as? List<String>).orEmpty(),
                "fileName" to (value as? Map<String, Any?>)?.get("fileName"),
            )
        })
    }

    /** The event's exhibitors in the signed-in user's fields of interest that the user has not bookmarked. */
    private fun recommended(eventId: String): List<Map<String, Any?>> = exhibitors
        .filter { it["eventId"] == eventId && (it["groups"] as List<*>).any(interests::contains) }
        .map(::exhibitorFields)
        .filter { it["isBookmarked"] == false }

    private fun ofEvent(items: List<Map<String, Any?>>, eventId: String?) = items.filter { it["eventId"] == eventId }

    /** The product categories in the signed-in user's fields of interest. */
    private fun recommendedCategories() = productCategories.filter { (it["groups"] as List<*>).any(interests::contains) }.map { it["id"] }

    /** Stored image paths (`/images/name.png`) become addresses on this server. */
    private fun withImageHost(item: Map<String, Any?>): Map<String, Any?> = item.mapValues { (key, value) ->
        if (key.endsWith("Url") && value is String && value.startsWith("/")) "http://127.0.0.1:${server!!.address.port}$value" else value
    }

    /**
     * GET /images/{name}: the stored image; with `w` and/or `h` (pixels) scaled to that size (one side given
     * keeps the image's proportions), as an image service hands out images at the size they are shown at.
     */
    private fun serveImage(exchange: com.sun.net.httpserver.HttpExchange) {
        val file = File(imageDir, exchange.requestURI.path.substringAfterLast('/'))
        if (!file.isFile) return exchange.sendResponseHeaders(404, -1)
        imageRequests += exchange.requestURI.toString()
        val query = exchange.requestURI.query.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to it.substringAfter('=').toInt() }
        var bytes = file.readBytes()
        if (query.isNotEmpty()) {
            val image = javax.imageio.ImageIO.read(file)
            val width = query["w"] ?: (image.width * query["h"]!! / image.height)
            val height = query["h"] ?: (image.height * width / image.width)
            val scaled = java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_ARGB)
            scaled.createGraphics().apply { drawImage(image, 0, 0, width, height, null); dispose() }
            bytes = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(scaled, "png", it) }.toByteArray()
        }
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The addresses of the images served, in order. */
    val imageRequests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /**
     * A session with its times (from the minutes stored), its images on this server, whether the user bookmarked it,
     * and its seats left: a bookmark takes one.
     */
    private fun sessionFields(session: Map<String, Any?>): Map<String, Any?> {
        val startsAt = startedAt.plusMinutes((session["startsInMinutes"] as Number).toLong())
        val bookmarked = "${session["id"]}@${session["eventId"]}" in bookmarks
        val capacity = (session["capacity"] as Number?)?.toInt()
        return withImageHost(session) + mapOf(
            "startsAt" to startsAt.toString(),
            "endsAt" to startsAt.plusMinutes((session["minutes"] as Number).toLong()).toString(),
            "capacity" to capacity,
            "seatsLeft" to capacity?.let { it - (session["seatsTaken"] as Number).toInt() - if (bookmarked) 1 else 0 },
            "isBookmarked" to bookmarked,
        )
    }

    private fun exhibitorFields(exhibitor: Map<String, Any?>): Map<String, Any?> = exhibitor + mapOf(
        "aggregation" to (exhibitor["name"] as String).first().uppercase(),
        "isBookmarked" to ("${exhibitor["id"]}@${exhibitor["eventId"]}" in bookmarks),
    )

    companion object {
        /** The legal documents: their app config field, their page and its title. */
        private val LEGAL_DOCUMENTS = listOf(
            Triple("legalNoticeUrl", "legal-notice", "Legal notice"),
            Triple("cookiePolicyUrl", "cookie-policy", "Cookie policy"),
            Triple("privacyPolicyUrl", "privacy-policy", "Privacy policy"),
            Triple("termsOfUseUrl", "terms-of-use", "Terms of use"),
            Triple("resourceCenterUrl", "resource-center", "Resource centre"),
        )

        private val gson = GsonBuilder().serializeNulls().create()

        private val SCHEMA = """
            type Query {
              exhibitorsView(viewId: ID!, eventId: ID, cursor: String, search: String, filters: [ID!]!): ExhibitorsView!
              recommendedExhibitors(viewId: ID!, eventId: ID!): [Exhibitor!]!
              event(id: ID!): Event
              people(eventId: ID!): [Person!]!
              me: User!
              productCategories(eventId: ID!): [ProductCategory!]!
              products(eventId: ID!): [Product!]!
              recommendedProducts(eventId: ID!): [Product!]!
              filterSections(eventId: ID!): [FilterSection!]!
              sessions(eventId: ID!): [Session!]!
              person(userId: ID!, eventId: ID): PersonDetails
              meetings(withUserId: ID!, eventId: ID): [Meeting!]!
              myProfile(eventId: ID!): Profile!
              peopleView(viewId: ID!, eventId: ID, communityId: ID, cursor: String, search: String, filters: [ID!]!, sort: String): PeopleView!
              appConfig: AppConfig!
              supportUrl(userId: ID): String
              Core_exhibitor(_id: ID!, eventId: ID): Core_Exhibitor
            }
            type Mutation {
              bookmarkExhibitor(exhibitorId: ID!, eventId: ID, bookmarked: Boolean!): Exhibitor!
              bookmarkSession(sessionId: ID!, eventId: ID!, bookmarked: Boolean!): Session!
              signIn(email: String!): User!
              updateUser(input: UserInput!): User!
              setVisibility(eventId: ID, communityId: ID, visible: Boolean!): Boolean!
              updateProfile(eventId: ID!, biography: String, fieldId: ID, value: String, values: [String!]!, fileName: String): Profile!
              createUploadUrl(input: CreateUploadUrlInput!): CreateUploadUrlResult!
            }
            type ExhibitorsView { exhibitors: [Exhibitor!]! cursor: String layout: String! filters: [Filter!]! banners: [Banner!]! }
            type Exhibitor { id: ID! name: String! logoUrl: String booth: String aggregation: String eventId: ID isBookmarked: Boolean! }
            type Core_Exhibitor {
              _id: ID! name: String! logoUrl: String type: String aggregation: Core_Aggregation groupBy: Core_GroupBy banner: Core_Banner
              community: Core_Community isBookmarked: Boolean! htmlDescription: String withEvent(eventId: ID!): Core_ExhibitorWithEvent
            }
            type Core_Aggregation { aggregationId: ID! size: Int! value: Core_AggregationValue }
            union Core_AggregationValue = Core_AggregationDateValue | Core_AggregationTextValue
            type Core_AggregationDateValue { date: String }
            type Core_AggregationTextValue { text: String }
            type Core_GroupBy { name: String! }
            type Core_Banner { imageUrl: String }
            type Core_Community { id: ID! slug: String! }
            type Core_ExhibitorWithEvent { isBookmarked: Boolean! booths: [Core_Booth!]! }
            type Core_Booth { id: ID! name: String! }
            type Filter { id: ID! name: String! values: [FilterValue!]! }
            type FilterValue { id: ID! name: String! }
            type Banner { id: ID! imageUrl: String title: String! url: String! }
            type ProductCategory { id: ID! title: String! iconUrl: String color: String! }
            type Product { id: ID! name: String! price: String imageUrl: String categoryId: ID! }
            type FilterSection { id: ID! title: String! items: [FilterItem!]! }
            type FilterItem { id: ID! title: String! parentId: ID checked: Boolean }
            type Session {
              id: ID! title: String! type: String startsAt: String! endsAt: String! scheduled: Boolean! live: Boolean! imageUrl: String
              accentColor: String! textColor: String! place: SessionPlace capacity: Int seatsLeft: Int tags: [String!]!
              actionType: String! videoUrl: String discussion: Discussion isBookmarked: Boolean!
            }
            type SessionPlace { name: String! locationId: ID }
            type Discussion { id: ID! buttonLabel: String }
            input UserInput { language: String }
            type AppConfig {
              webHost: String! legalNoticeUrl: String cookiePolicyUrl: String privacyPolicyUrl: String termsOfUseUrl: String
              resourceCenterUrl: String exhibitorCenterUrl: String
            }
            type MyVisits { schedule: Boolean! meetings: Boolean! bookmarkedExhibitors: Boolean! bookmarkedProducts: Boolean! videos: Boolean! }
            type Event { id: ID! name: String! myVisits: MyVisits }
            type Person {
              id: ID! userId: ID firstName: String! lastName: String! jobTitle: String company: String pictureUrl: String
              status: String isOnline: Boolean! type: String
            }
            type PersonDetails {
              id: ID! userId: ID firstName: String! lastName: String! jobTitle: String company: String pictureUrl: String
              status: String isOnline: Boolean! type: String biography: String customFields: [CustomField!]!
            }
            type CustomField {
              id: ID! name: String! kind: String! group: String hint: String enabled: Boolean! characterLimit: Int!
              options: [String!]! value: String values: [String!]! fileName: String
            }
            type Profile { biography: String explanation: String customFields: [CustomField!]! }
            input CreateUploadUrlInput { fileName: String mimeType: String! }
            type CreateUploadUrlResult { uploadUrl: String! fileUrl: String! }
            type Meeting { id: ID! title: String! startsAt: String! place: String }
            type PeopleView {
              name: String! people: [Person!]! recommended: [Person!]! cursor: String totalCount: Int! layout: String! sort: String!
              isVisible: Boolean! filters: [Filter!]! banners: [Banner!]!
            }
            type User {
              id: ID! firstName: String! lastName: String! email: String! jobTitle: String company: String imageUrl: String
              language: String webToken: String exhibitorTeams: [Exhibitor!]!
            }
        """.trimIndent()

        /** Runs the backend on its own: `-Devent.backend.port` (8765 by default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = EventBackend().start(System.getProperty("event.backend.port", "8765").toInt())
            println("event backend on http://127.0.0.1:$port/graphql")
        }
    }
}
