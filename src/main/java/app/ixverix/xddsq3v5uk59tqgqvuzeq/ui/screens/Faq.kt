/*
 * One frequently asked question of the support sheet, with its category, and the questions the
 * sheet searches.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens

internal data class Faq(val category: String, val question: String, val answer: String)

internal val faqs = listOf(
    Faq("Signals", "Why are some signals locked?", "Your plan decides which signals you can open. Upgrade your plan to unlock more of them."),
    Faq("Plans", "How do I upgrade my plan?", "Open Upgrades, choose a plan, send the payment to the wallet shown and submit the transaction hash. Your plan changes once an admin approves the request."),
    Faq("Account", "I forgot my password.", "Use Forgot password on the sign-in screen, or Send password reset in Settings, and follow the link in the email."),
    Faq("Notifications", "How do I get signal alerts on this phone?", "Turn on device signal alerts in Settings and allow notifications."),
)
