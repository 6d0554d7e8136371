/*
 * Runs StartApp.settings when the test run starts, so StubServer and the system properties are
 * ready before any test class.
 */
package com.rentarel.host

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/** Starts the stand-in server with the run settings before the tests, as the start command does. */
class StubServerListener : RunListener() {

    override fun testRunStarted(description: Description?) = StartApp.settings()
}
