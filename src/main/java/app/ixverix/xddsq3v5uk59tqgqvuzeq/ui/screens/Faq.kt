package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

private data class Faq(val category: String, val q: String, val a: String)
