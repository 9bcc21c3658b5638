package com.example.mysdk;

public interface DeviceCallback {


    /*
        The updated flow and volume of exhaled air needs to be considered
        in realtime only while performing a manoeuver. In subsequent screens
        only the final values returned by the resultsUpdate function will be
        considered
     */
    void flowUpdated(MyDevice device, float flow, int volume, boolean isFirstPackage);

    /*
        The final values of parameters examined during the maneuvers.
     */
    void resultsUpdated(Results results);
    /**
     * After this call, the next flowUpdated call gets isFirstPackage set to true.
     */
    void testRestarted(MyDevice device);
    /**
     * Not called for the start and stop that getBatteryLevel performs internally.
     */
    void testStopped(MyDevice device);

    /*
        This function is called when the software update procedure is progressing.

        Status can be:
            - UpdateInProgress: the update procedure is progressing.
            - UpdateError: an error occurred while updating. See errorReason field for details.
            - UpdateComplete: update procedure completed successfully.
     */
    void softwareUpdateProgress(float progress, MyDevice.UpdateStatus status, String errorReason);
}
