/*
 * Stand-in for Adjust SDK v4's LogLevel (v4 spells SUPRESS with one P).
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPRESS
}
