package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

/** A plan offered at signup. */
internal data class SignupPlan(val key: String, val name: String, val price: String,
                               val features: List<String>, val popular: Boolean)
