/*
 * Single-method callback interface taking a mac String, shaped like ConnectionLostListener.
 */
package com.example.mysdk;

public interface DeviceConnectedListener {
    public void listen(String mac);
}
