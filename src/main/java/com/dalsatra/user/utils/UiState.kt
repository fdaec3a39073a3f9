package com.dalsatra.user.utils

/**
 * Generic UI state wrapper for screen-level loading/error/success handling.
 */
sealed class UiState<out T> {
    /**
     * Idle differs from Loading: nothing has been requested yet.
     */
    object Idle : UiState<Nothing>()
    object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}
