package com.rentarel.analytics

/**
 * The prompt PromptManager shows; the level prompt is the one shown while playing.
 */
sealed class PromptState {
    object StateA : PromptState()
    object StateB : PromptState()
    object StateC : PromptState()
    sealed class Playing : PromptState()
    class StateD(val value: Int) : Playing()
}
