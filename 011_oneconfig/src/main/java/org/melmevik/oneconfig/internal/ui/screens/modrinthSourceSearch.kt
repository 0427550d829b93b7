package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.lazy.LazyListState

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.future.await

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

private suspend fun modrinthSourceSearch(browse: ModrinthBrowse, search: List<Any?>, bridge: HotwireBridge, query: String) {
    // A changed search with a nonzero offset only resets paging and returns; the new first page
    // loads on a later call with offset zero.
    if (browse.searched != search && browse.offset != 0) {
        browse.offset = 0
        browse.loadedFrom = 0
        return
    }
    val paging = browse.searched == search
    if (paging) {
        // Fetches only when offset moved past the last loaded page; on failure offset rolls back
        // to loadedFrom, so a retry requests the same page.
        if (browse.offset > browse.loadedFrom) {
            val earlier = browse.hits?.getOrNull().orEmpty()
            // cancellation is rethrown, every other failure becomes a failed Result
            val result = try {
                Result.success(bridge.searchStore(query, browse.category, browse.offset).await())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                Result.failure(e)
            }
            result.fold(
                onSuccess = { page ->
                    browse.total = page.total
                    browse.hits = Result.success(HotwireBridge.appendPage(earlier, page.hits))
                    browse.fetched = browse.offset + page.hits.size
                    browse.loadedFrom = browse.offset
                    browse.moreFailed = null
                },
                onFailure = { error ->
                    val cause = error.cause ?: error
                    browse.moreFailed = cause.message ?: ""
                    browse.offset = browse.loadedFrom
                },
            )
        }
        return
    }
    delay(350)  // debounce
    val page = try {
        Result.success(bridge.searchStore(query, browse.category, 0).await())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
    browse.total = page.getOrNull()?.total ?: 0
    // The first page drops duplicate projectIds; later pages merge through appendPage.
    browse.hits = page.map { it.hits.distinctBy(HotwireBridge.StoreHit::projectId) }
    browse.fetched = page.getOrNull()?.hits?.size ?: 0
    // A fresh list state puts the new results at the top.
    browse.list = LazyListState()
    browse.loadedFrom = 0
    browse.moreFailed = null
    browse.searched = if (page.isSuccess) search else null // a failed first fetch leaves no baseline
}
