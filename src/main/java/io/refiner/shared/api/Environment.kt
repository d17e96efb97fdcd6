package io.refiner.shared.api

/**
 * The survey server the client talks to: its base URL, which the endpoint paths replace the path of.
 */
internal class Environment(private val url: String) {
    fun getUrl(): String = url
}
