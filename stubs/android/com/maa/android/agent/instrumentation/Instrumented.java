package com.maa.android.agent.instrumentation;

/**
 * Stand-in for the APM agent's marker annotation (the agent rewrites marked classes at build
 * time; no agent runs here). A bare type.
 */
public @interface Instrumented {
}
