/*
 * StateA, StateB and Initial are singletons, while Level is a plain class, so two Level(3) values
 * are not equal to each other.
 */
package com.rentarel.analytics

/**
 * The prompt PromptManager shows; the level prompt is the one shown while playing.
 */
sealed class PromptState {
    object StateA : PromptState()
    object StateB : PromptState()
    object Initial : PromptState()
    sealed class Playing : PromptState()
    class Level(val level: Int) : Playing()
}
