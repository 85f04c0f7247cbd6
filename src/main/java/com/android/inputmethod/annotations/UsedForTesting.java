package com.android.inputmethod.annotations;

/** Marks a member that is visible or present only so that tests can reach it. */
public @interface UsedForTesting {
}
