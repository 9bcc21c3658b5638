package com.example.mysdk;

/**
 * Receives flow and volume as floats, and four integer result identifiers.
 */
public interface MyDeviceCallback {
    void listenFlowUpdated(float flow, float volume);
    void listenResultsUpdated(int ID1,int ID2,int ID3, int ID4);

}
