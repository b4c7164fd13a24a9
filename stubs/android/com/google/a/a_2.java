/*
 * Stand-in for an obfuscated library type that the SDK's Probe names as a field type only (nothing
 * calls it). A bare type.
 */
package com.google.a;

public interface a_2 {
}
