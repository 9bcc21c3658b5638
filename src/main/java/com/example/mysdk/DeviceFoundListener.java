/*
 * Same one-method shape as the other listeners: listen receives a mac String.
 */
package com.example.mysdk;

public interface DeviceFoundListener {
    public void listen(String mac);
}
