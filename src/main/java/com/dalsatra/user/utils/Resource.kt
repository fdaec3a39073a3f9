package com.dalsatra.user.utils

/**
 * Generic resource wrapper for UI state management.
 * Provides type-safe representation of loading, success, and error states.
 */
sealed class Resource<out T> {
    /**
     * Loading state - data operation in progress
     */
    object Loading : Resource<Nothing>()

    /**
     * Success state - data loaded successfully
     * @param data The loaded data
     */
    data class Success<T>(val data: T) : Resource<T>()

    /**
     * Error state - data operation failed
     * @param message Human-readable error message
     * @param cause Optional throwable cause for debugging
     */
    data class Error(
        val message: String,
        val cause: Throwable? = null
    ) : Resource<Nothing>()
}
