/*
 * Renders the analytics row at a given index of a lazy list. It takes the bucket at that index
 * from items and passes it to PairRow, with its width capped at 720dp. The scope parameter is not
 * used.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class AnalyticsItemsContent(
    private val items: List<Bucket>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        PairRow(
            items[index],
            Modifier.widthIn(max = 720.dp),
        )
    }
}
