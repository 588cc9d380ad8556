/*
 * Declares no members, so implementing it only tags a type.
 */
package com.pridalio.android.analytics.marker;

public interface Marker {}
