/*
 * Single-method callback interface whose listen receives one String named mac.
 */
package com.example.mysdk;

public interface ConnectionLostListener {
    public void listen(String mac);
}
