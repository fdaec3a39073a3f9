package com.dalsatra.user.ui.screens.splash

import com.dalsatra.user.viewmodel.MainViewModel
import kotlinx.coroutines.flow.first

/**
 * Suspends until true is emitted; completion without true throws NoSuchElementException.
 */
suspend fun awaitConfigLoaded(mainViewModel: MainViewModel): Boolean {
    return mainViewModel.isConfigLoaded().first { it }
}
