/*
 * Keeps city backdrop drawables paired with display names, and a Compose-observed index that
 * next() moves to another random entry.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import app.ixverix.xddsq3v5uk59tqgqvuzeq.R
import kotlin.random.Random

object CityBackdrops {
    val all: List<Pair<Int, String>> = listOf(
        R.drawable.city_miami to "MIAMI",
        R.drawable.city_newyork to "NEW YORK",
        R.drawable.city_telaviv to "TEL AVIV",
        R.drawable.city_jerusalem to "JERUSALEM",
        R.drawable.city_dubai to "DUBAI",
        R.drawable.city_london to "LONDON",
    )

    var index: Int by mutableIntStateOf(Random.nextInt(all.size))
        private set

    fun next() {
        var i = Random.nextInt(all.size)
        // A repeat draw steps one ahead and wraps, so drawing 5 while index is 5 gives 0, and the
        // six-entry list never shows the same city twice in a row.
        if (i == index) i = (i + 1) % all.size
        index = i
    }
}
