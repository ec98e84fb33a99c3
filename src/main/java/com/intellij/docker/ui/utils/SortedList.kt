/*
 * Insert-only list kept ordered by binary search, returning where each element landed.
 */
package com.intellij.docker.ui.utils

class SortedList<T>(private val comparator: Comparator<in T>) {
  private val list = mutableListOf<T>()

  fun add(element: T): Int {
    val foundIndex = list.binarySearch(element, comparator)
    // A miss returns -(insertionPoint)-1, so -3 gives index 2; an equal element goes before the
    // match found.
    val insertionIndex = if (foundIndex >= 0) foundIndex else -foundIndex - 1

    list.add(insertionIndex, element)
    return insertionIndex
  }
}

fun sortedListOfInts(): SortedList<Int> = SortedList(Int::compareTo)
