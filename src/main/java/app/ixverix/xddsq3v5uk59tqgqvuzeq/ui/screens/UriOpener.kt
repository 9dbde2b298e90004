/*
 * Exposes a UriHandler's openUri as a plain string callback.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

import androidx.compose.ui.platform.UriHandler

internal fun uriOpener(uriHandler: UriHandler): (String) -> Unit = uriHandler::openUri
