/*
 * Exception type that carries only a message string, passed straight to Exception.
 */
package app.ixverix.xddsq3v5uk59tqgqvuzeq.data

class ApiException(message: String) : Exception(message)
