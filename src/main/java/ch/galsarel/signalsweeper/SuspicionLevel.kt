/*
 * Severity buckets, lowest first, into which Suspicion.level maps scores.
 */
package ch.galsarel.signalsweeper

enum class SuspicionLevel { NONE, LOW, MEDIUM, HIGH }
