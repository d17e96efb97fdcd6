// Stands for the event backend the app calls (its Core GraphQL API): a small GraphQL server on this
// machine, run by graphql-java, that keeps an event's data (the event, its exhibitors views with booths,
// groups, banners, its people and the signed-in user with bookmarks) read from stubs/data/event-backend.json
// and answers the app's queries and mutations from it. Sign-in is a plain stand-in: it yields the stored user.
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
    private val user = store["user"] as Map<String, Any?>
    private val bookmarks: MutableSet<String> = (user["bookmarks"] as List<String>).toMutableSet()
    private val interests = user["interests"] as List<String>
    private val productCategories = store["productCategories"] as List<Map<String, Any?>>
    private val products = store["products"] as List<Map<String, Any?>>
    private val filterSections = store["filterSections"] as List<Map<String, Any?>>
    private val imageDir = File(dataFile.parentFile, "images")

    private val graphQL: GraphQL = GraphQL.newGraphQL(
        SchemaGenerator().makeExecutableSchema(SchemaParser().parse(SCHEMA), wiring())
    ).build()

    private var server: HttpServer? = null

    /** Serves POST /graphql on 127.0.0.1:[port]; 0 picks a free port. Returns the port. */
    fun start(port: Int): Int {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/graphql") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            val response = gson.toJson(execute(body)).encodeToByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, response.size.toLong())
            exchange.responseBody.use { it.write(response) }
        }
        http.createContext("/images/") { exchange -> try { serveImage(exchange) } finally { exchange.close() } }
        http.start()
        server = http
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

    private fun wiring(): RuntimeWiring = RuntimeWiring.newRuntimeWiring()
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
            type.dataFetcher("recommendedProducts", DataFetcher { env ->
                ofEvent(products, env.getArgument("eventId")).filter { (it["categoryId"] as String) in recommendedCategories() }.map(::withImageHost)
            })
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
            type.dataFetcher("signIn", DataFetcher { user })
        }
        .build()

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

    private fun exhibitorFields(exhibitor: Map<String, Any?>): Map<String, Any?> = exhibitor + mapOf(
        "aggregation" to (exhibitor["name"] as String).first().uppercase(),
        "isBookmarked" to ("${exhibitor["id"]}@${exhibitor["eventId"]}" in bookmarks),
    )

    companion object {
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
            }
            type Mutation {
              bookmarkExhibitor(exhibitorId: ID!, eventId: ID, bookmarked: Boolean!): Exhibitor!
              signIn(email: String!): User!
            }
            type ExhibitorsView { exhibitors: [Exhibitor!]! cursor: String layout: String! filters: [Filter!]! banners: [Banner!]! }
            type Exhibitor { id: ID! name: String! logoUrl: String booth: String aggregation: String eventId: ID isBookmarked: Boolean! }
            type Filter { id: ID! name: String! values: [FilterValue!]! }
            type FilterValue { id: ID! name: String! }
            type Banner { id: ID! imageUrl: String title: String! url: String! }
            type Event { id: ID! name: String! }
            type Person { id: ID! firstName: String! lastName: String! jobTitle: String company: String }
            type ProductCategory { id: ID! title: String! iconUrl: String color: String! }
            type Product { id: ID! name: String! price: String imageUrl: String categoryId: ID! }
            type FilterSection { id: ID! title: String! items: [FilterItem!]! }
            type FilterItem { id: ID! title: String! parentId: ID checked: Boolean }
            type User { id: ID! firstName: String! lastName: String! email: String! }
        """.trimIndent()

        /** Runs the backend on its own: `-Devent.backend.port` (8765 by default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = EventBackend().start(System.getProperty("event.backend.port", "8765").toInt())
            println("event backend on http://127.0.0.1:$port/graphql")
        }
    }
}
