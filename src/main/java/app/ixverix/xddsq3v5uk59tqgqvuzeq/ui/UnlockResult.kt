/*
 * Outcome of unlocking a locked signal: unlocked now, today's free unlocks used up, premium needed,
 * or nothing to unlock (already open to this user).
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.ui

enum class UnlockResult { Success, LimitReached, PremiumRequired, AlreadyUnlocked }
