/*
 * Builds a country-row click handler that stores the tapped country and closes the picker.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.runtime.MutableState

internal fun SignUpCountryClickAction(
    country: Country,
    countryState: MutableState<Country?>,
    pickCountry: MutableState<Boolean>,
): () -> Unit = { countryState.value = country; pickCountry.value = false }
