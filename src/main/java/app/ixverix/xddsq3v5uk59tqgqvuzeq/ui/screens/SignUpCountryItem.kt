/*
 * Draws one tappable row in a lazy country list. The item at the index is shown as flag text and
 * name. A check mark appears when that country is the one selected. Tapping stores the country and
 * hides the picker.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.theme.Spotix

/**
 * Every item must be a Country or the cast throws. The handler is remembered per country and
 * rebuilt only when c changes. Clip comes before clickable so the ripple stays rounded.
 */
internal fun SignUpCountryItem(items: List<Any>, countryState: MutableState<Country?>, pickCountryState: MutableState<Boolean>): @Composable (LazyItemScope.(Int) -> Unit) =         { index ->
            val c = items[index] as Country
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(onClick = remember(c) { SignUpCountryClickAction(c, countryState, pickCountryState) })
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                Arrangement.Start,
                Alignment.CenterVertically,
            ) {
                Text(flagEmoji(c.code), fontSize = 20.sp)
                Spacer(Modifier.width(12.dp))
                // The weight makes the name take the spare width, pushing the check mark to the
                // row's end.
                Text(c.name, color = Spotix.foreground, modifier = Modifier.weight(1f))
                // Matching is by code, so with no country selected no row shows a check.
                if (countryState.value?.code == c.code) Icon(Icons.Filled.Check, null, tint = Spotix.primaryGlow)
            }
        }
