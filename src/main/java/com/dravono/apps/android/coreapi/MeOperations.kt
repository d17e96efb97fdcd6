/*
 * Defines the sign-in, user, language, support and my-visit operations, and every one of them
 * parses through MapDataAdapter. SignInMutation and MeQuery share SELF_USER_FIELDS and selfUser(),
 * so the selection text and the parser must list the same fields. Each operation returns its own
 * name as both id and name.
 */
package com.dravono.apps.android.coreapi

import com.apollographql.apollo.api.Adapter
import com.apollographql.apollo.api.CompiledField
import com.apollographql.apollo.api.CustomScalarAdapters
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Optional
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.api.json.JsonWriter
import com.dravono.apps.android.coreapi.type.Core_UserInput
import com.dravono.apps.data.model.SelfUser
import com.dravono.apps.feature.myvisits.bookmarked.BookmarkedViewInfo
import com.dravono.apps.feature.myvisits.schedule.event.EventScheduleInfo

/*
 * The operations of the Me screen and the sign-in: each reads its data as a JSON map (MapDataAdapter).
 */

private const val SELF_USER_FIELDS = "id firstName lastName jobTitle company imageUrl"

/**
 * id, firstName and lastName are required and throw when null; jobTitle, company and imageUrl may
 * be null. The arguments are positional, so their order must match the SelfUser constructor.
 */
private fun selfUser(user: Map<String, Any?>) = SelfUser(
    user.string("id")!!, user.string("firstName")!!, user.string("lastName")!!,
    user.string("jobTitle"), user.string("company"), user.string("imageUrl"),
)

/** Signs in (the backend's stand-in yields the stored user) and gets the web token. */
data class SignInMutation(val email: String) : Mutation<SignInMutation.Data> {
    data class Data(val user: SelfUser, val webToken: String?) : Mutation.Data

    // The user fields and webToken are selected side by side on signIn, so adapter() reads them
    // from the same object.
    override fun document() = "mutation SignInMutation(\$email: String!) { signIn(email: \$email) { $SELF_USER_FIELDS webToken } }"
    override fun id() = "SignInMutation"
    override fun name() = "SignInMutation"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("email").value(email)
    }
    // webToken may be null, so parsing succeeds without a token. A null signIn object fails in
    // obj().
    override fun adapter(): Adapter<Data> = MapDataAdapter { data -> data.obj("signIn").let { Data(selfUser(it), it.string("webToken")) } }
    override fun rootField(): CompiledField = rootField("Mutation")
}

/** The signed-in user as the Me screen shows it: profile, language and the exhibitor teams the user is in. */
class MeQuery : Query<MeQuery.Data> {
    /**
     * email is required here and kept beside the user rather than inside SelfUser; language may be
     * null.
     */
    data class Data(val user: SelfUser, val email: String, val language: String?, val teams: List<Team>) : Query.Data
    data class Team(val id: String, val name: String, val logoUrl: String?)

    override fun document() = "query MeQuery { me { $SELF_USER_FIELDS email language exhibitorTeams { id name logoUrl } } }"
    override fun id() = "MeQuery"
    override fun name() = "MeQuery"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) = Unit
    /**
     * A user in no teams gets an empty list, because objects() treats a null or absent
     * exhibitorTeams as empty. A team needs an id and a name, or the parse throws.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        val me = data.obj("me")
        Data(
            selfUser(me), me.string("email")!!, me.string("language"),
            me.objects("exhibitorTeams").map { Team(it.string("id")!!, it.string("name")!!, it.string("logoUrl")) },
        )
    }
    override fun rootField(): CompiledField = rootField("Query")
}

/** Changes the signed-in user's fields. */
data class UpdateUserMutation(val input: Core_UserInput) : Mutation<UpdateUserMutation.Data> {
    data class Data(val language: String?) : Mutation.Data

    override fun document() = "mutation UpdateUserMutation(\$input: UserInput!) { updateUser(input: \$input) { language } }"
    override fun id() = "UpdateUserMutation"
    override fun name() = "UpdateUserMutation"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        // Only a Present language is written. Absent leaves the field out of the input object
        // completely, while Present(null) writes language: null, so the backend can tell the two
        // cases apart.
        writer.name("input").beginObject()
        (input.language as? Optional.Present)?.let { writer.nullableValue("language", it.value) }
        writer.endObject()
    }
    /**
     * Reads back only the language as saved, which may be null.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(it.obj("updateUser").string("language")) }
    override fun rootField(): CompiledField = rootField("Mutation")
}

/** The support page's address for a user. */
data class SupportUrlQuery(val userId: String?) : Query<SupportUrlQuery.Data> {
    data class Data(val url: String?) : Query.Data

    override fun document() = "query SupportUrlQuery(\$userId: ID) { supportUrl(userId: \$userId) }"
    override fun id() = "SupportUrlQuery"
    override fun name() = "SupportUrlQuery"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        // A null userId is written as explicit JSON null, which the document's nullable ID allows.
        writer.nullableValue("userId", userId)
    }
    /**
     * supportUrl is a scalar root field, so it is read straight from data with no nested object;
     * null means there is no url.
     */
    override fun adapter(): Adapter<Data> = MapDataAdapter { Data(it.string("supportUrl")) }
    override fun rootField(): CompiledField = rootField("Query")
}

/** The "my visit" tabs an event shows: schedule, meetings and the bookmark tabs. */
data class MyVisitsQuery(val eventId: String) : Query<MyVisitsQuery.Data> {
    /**
     * myVisits is null when either the event or its myVisits object is null.
     */
    data class Data(val myVisits: MyVisits?) : Query.Data
    data class MyVisits(val schedule: EventScheduleInfo, val bookmarks: BookmarkedViewInfo)

    override fun document() =
        "query MyVisitsQuery(\$eventId: ID!) { event(id: \$eventId) { myVisits { schedule meetings bookmarkedExhibitors bookmarkedProducts videos } } }"
    override fun id() = "MyVisitsQuery"
    override fun name() = "MyVisitsQuery"
    override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, withDefaultValues: Boolean) {
        writer.name("eventId").value(eventId)
    }
    /**
     * Both lookups use nullable casts, so a missing event or myVisits gives Data(null) rather than
     * an exception.
     */
    @Suppress("UNCHECKED_CAST")
    override fun adapter(): Adapter<Data> = MapDataAdapter { data ->
        val visits = (data["event"] as Map<String, Any?>?)?.get("myVisits") as Map<String, Any?>?
        Data(visits?.let {
            // A tab counts as on only for a JSON true, and null or absent means off. For example,
            // {schedule: true, meetings: null} gives EventScheduleInfo(true, false).
            fun flag(name: String) = it[name] == true
            // The arguments are positional: schedule and meetings go to EventScheduleInfo, then
            // bookmarkedExhibitors, bookmarkedProducts and videos go to BookmarkedViewInfo in that
            // order.
            MyVisits(EventScheduleInfo(flag("schedule"), flag("meetings")), BookmarkedViewInfo(flag("bookmarkedExhibitors"), flag("bookmarkedProducts"), flag("videos")))
        })
    }
    override fun rootField(): CompiledField = rootField("Query")
}
