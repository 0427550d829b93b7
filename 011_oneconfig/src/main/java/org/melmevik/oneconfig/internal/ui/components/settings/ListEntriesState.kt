package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.ArrayDeque

/**
 * Internal list manager for a list setting. Owns the entry list, a monotonic id per row, and
 * the insert-position override for "add above", and folds every committing mutation back into a
 * plain value list handed to [onCommit]. [replace] (the import path) reuses the entries of
 * unchanged values so their ids stay the same.
 */
class ListEntriesState<T>(
  initial: List<T>,
  private val onCommit: (List<T>) -> Unit,
) {
  /**
   * Only ever incremented, so ids are never reused, even after a remove, and stay unique row keys.
   */
  private var nextId = 0

  /** The rows being edited, each with its own id. */
  var entries by mutableStateOf(initial.map { ListRowEntry(nextId++, it) })
    private set

  val values: List<T> get() = entries.map { it.value }
  val size: Int get() = entries.size

  /**
   * Index "add above" wants the next added row to land at, or -1 for a plain append. Set by
   * [insertAbove] before the add and cleared by the other mutations, so no stale position is
   * left for some later add.
   */
  private var insertAt = -1

  /** Adds a new entry with a fresh id, at the armed insert position if any, otherwise at the end. */
  fun add(value: T) {
    val at = insertAt
    // The range includes size, so an armed position equal to size appends; -1 or a position past
    // the end falls back to a plain append.
    if (at in 0..entries.size) {
      insertAt = at + 1 // a second consecutive add lands after the first and keeps order
      apply(entries.toMutableList().apply { add(at, ListRowEntry(nextId++, value)) })
    } else {
      apply(entries + ListRowEntry(nextId++, value))
    }
  }

  /** Updates the value of the entry with [id], keeping its position and id. */
  fun update(id: Int, value: T) {
    // An unknown id leaves the list unchanged but still commits.
    apply(entries.map { if (it.id == id) it.copy(value = value) else it })
  }

  /** Removes the entry with [id]. */
  fun remove(id: Int) {
    insertAt = -1
    apply(entries.filterNot { it.id == id })
  }

  /** Moves the entry from index [from] to index [to]. */
  fun move(from: Int, to: Int) {
    insertAt = -1
    val list = entries.toMutableList()
    // Both indices must be valid for the current list, unlike reorder, which checks; moveBy checks
    // before calling.
    list.add(to, list.removeAt(from))
    apply(list)
  }

  /**
   * True while a live reorder hasn't been committed yet. A drag reorders [entries] live and
   * commits only once through [commitReorder].
   */
  private var pending = false

  /** Reorders [entries] for live drag feedback without committing to [onCommit]. */
  fun reorder(from: Int, to: Int) {
    if (from !in entries.indices || to !in entries.indices) return
    insertAt = -1
    // Assigning a new list updates the UI without calling onCommit.
    entries = entries.toMutableList().apply { add(to, removeAt(from)) }
    pending = true
  }

  /** Commits the current order. No-op if nothing was reordered since the last commit. */
  fun commitReorder() {
    if (!pending) return
    pending = false
    apply(entries)
  }

  /** The index of the entry with [id], or -1. */
  fun indexOf(id: Int): Int = entries.indexOfFirst { it.id == id }

  /** Moves the entry with [id] by [delta] positions; false if the move is off the list edges. */
  fun moveBy(id: Int, delta: Int): Boolean {
    val from = indexOf(id)
    val to = from + delta
    if (from < 0 || to !in entries.indices) return false
    move(from, to)
    return true
  }

  /** Duplicates the entry with [id] directly below itself. */
  fun duplicate(id: Int) {
    val idx = indexOf(id)
    if (idx < 0) return
    insertAt = -1
    val list = entries.toMutableList()
    list.add(idx + 1, ListRowEntry(nextId++, entries[idx].value))
    apply(list)
  }

  /** Clears any armed insert position and invokes [onAdd], so an added entry goes to the end. */
  fun addAtEnd(onAdd: () -> Unit) {
    insertAt = -1
    onAdd()
  }

  /**
   * Arms the insert position above the entry with [id] (if it exists) and invokes [onAdd]. If the
   * entry count changed during the call, the armed position is cleared again.
   */
  fun insertAbove(id: Int, onAdd: () -> Unit) {
    val idx = indexOf(id)
    if (idx < 0) return
    val sizeBefore = entries.size
    insertAt = idx
    onAdd()
    // If the count changed, add already consumed the position. If it didn't, the position stays
    // armed for an add made after onAdd returns.
    if (entries.size != sizeBefore) insertAt = -1
  }

  /**
   * Replaces the whole list (the import path). Values that already had an entry reuse that
   * entry, and with it its id; other values get new entries with fresh ids.
   */
  fun replace(values: List<T>) {
    insertAt = -1
    val pool = HashMap<T, ArrayDeque<ListRowEntry<T>>>()
    // Equal values queue in list order and are reused first-come. Entries [a#0, a#1] replaced with
    // [a, a, a] gives #0, #1 and a fresh #2. Matching uses T's equals and hashCode.
    entries.forEach { pool.getOrPut(it.value) { ArrayDeque() }.addLast(it) }
    apply(
      values.map { v ->
        pool[v]?.pollFirst() ?: ListRowEntry(nextId++, v)
      },
    )
  }

  private fun apply(list: List<ListRowEntry<T>>) {
    entries = list
    onCommit(list.map { it.value })
  }
}
