package org.melmevik.oneconfig.internal.ui.api

import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import org.commonmark.node.Node

/**
 * A Modrinth version page: the [project] (id or slug) and its [version] (id or version number), as
 * [ModrinthChangelogs.parseLink] reads them from a link.
 */
data class ModrinthVersionLink(val project: String, val version: String) {
    /** The version in Modrinth's web API. */
    val apiUrl: String get() = "${apiBase()}/v2/project/${encode(project)}/version/${encode(version)}"

    /** The project in Modrinth's web API. */
    val projectApiUrl: String get() = "${apiBase()}/v2/project/${encode(project)}"

    /** The version's page on the website. */
    val pageUrl: String get() = "https://modrinth.com/project/${encode(project)}/version/${encode(version)}"

    private companion object {
        /** Where Modrinth's web API is; the system property `modrinth.api` points it elsewhere (a local stand-in). */
        fun apiBase(): String = System.getProperty("modrinth.api", "https://api.modrinth.com").trimEnd('/')

        fun encode(part: String): String = URLEncoder.encode(part, StandardCharsets.UTF_8).replace("+", "%20")
    }
}

/** A version's changelog under its display [title], parsed from its markdown. */
class ModrinthChangelog(val title: String, val document: Node)
