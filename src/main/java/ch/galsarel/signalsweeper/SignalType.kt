/*
 * Marks each device as BLE or Wi-Fi, which selects RSSI smoothing and stale timeout.
 */
package ch.galsarel.signalsweeper

enum class SignalType { BLE, WIFI }
