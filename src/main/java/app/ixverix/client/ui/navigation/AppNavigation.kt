/*
 * Picks the top-level screen from the view model's session and password-recovery state. A recovery
 * flag or a recovery deep link shows the reset screen before anything else. A signed-in session
 * shows the main screen, or a lock screen while the app lock is held. Without a session, a small
 * graph runs from welcome to sign-in and sign-up. Each new deep link goes to the view model once,
 * and then the caller is told it was handled.
 */
package app.ixverix.client.ui.navigation

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.ixverix.xddsq3v5uk59tqgqvuzeq.data.isRecoveryLink
import app.ixverix.xddsq3v5uk59tqgqvuzeq.security.AppLock
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.AppViewModel
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.LockScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.MainScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.ResetPasswordScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.SignInScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.SignUpScreen
import app.ixverix.xddsq3v5uk59tqgqvuzeq.ui.screens.WelcomeScreen

/**
 * Auth gate: signed-out users see Welcome → SignIn/SignUp;
 * signed-in users see the main dashboard.
 */
@Composable
fun AppNavigation(
    vm: AppViewModel = viewModel(),
    deepLink: Uri? = null,
    onDeepLinkHandled: () -> Unit = {},
) {
    val session by vm.session.collectAsStateWithLifecycle()
    val recovery by vm.passwordRecovery.collectAsStateWithLifecycle()
    // Keyed on the Uri, so it runs again only when a different link arrives.
    LaunchedEffect(deepLink) {
        deepLink?.let {
            vm.handleDeepLink(it)
            onDeepLinkHandled()
        }
    }
    // The link is checked as well as the flag, so the reset screen shows on the first composition,
    // before the launched effect has run.
    if (recovery || (deepLink?.isRecoveryLink() == true)) {
        ResetPasswordScreen(vm)
        return
    }

    // The target is a Boolean, so the fade runs only on sign-in or sign-out, not when the session
    // object changes while signed in.
    AnimatedContent(
        targetState = session != null,
        transitionSpec = { fadeIn() togetherWith fadeOut() },
        label = "auth",
    ) { signedIn ->
        if (signedIn) {
            if (AppLock.locked) {
                // The callback releases the lock and then signs out; a missing email shows as an
                // empty string.
                LockScreen(session?.user?.email ?: "") {
                    AppLock.release()
                    vm.signOut()
                }
            } else {
                MainScreen(vm)
            }
        } else {
            AuthFlow(vm)
        }
    }
}

@Composable
private fun AuthFlow(model: AppViewModel) {
    // Remembered inside the signed-out branch, so each return to signed-out starts again at
    // welcome.
    val controller = rememberNavController()
    NavHost(
        navController = controller,
        startDestination = "welcome",
        enterTransition = { slideInHorizontally(initialOffsetX = { it / 3 }) + fadeIn() },
        exitTransition = { fadeOut() },
        popEnterTransition = { fadeIn() },
        popExitTransition = { slideOutHorizontally(targetOffsetX = { it / 3 }) + fadeOut() },
    ) {
        composable("welcome") {
            WelcomeScreen { controller.navigate("signin") }
        }
        // Switching between sign-in and sign-up pops back to welcome, which is kept, so the stack
        // never holds more than welcome and one auth screen.
        composable("signin") {
            SignInScreen(
                model = model,
                onBack = { controller.popBackStack() },
                onCreateAccount = { controller.navigate("signup") { popUpTo("welcome") } },
            )
        }
        composable("signup") {
            SignUpScreen(
                model = model,
                onBack = { controller.popBackStack() },
                onSignIn = { controller.navigate("signin") { popUpTo("welcome") } },
            )
        }
    }
}
