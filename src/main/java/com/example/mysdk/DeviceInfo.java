package com.example.mysdk;

import java.util.Objects;

/*
    An object of the class DeviceInfo represents a specific bluetooth device which matches with any supported device
    previously discovered. This object is useful for the SDK
    writer in order to manage a list of available devices
    which can be choosen to connect to, presenting to the
    user an useful description of the device.
 */
public class DeviceInfo {

    private String _address;
    private String _name;
    private String _protocol;
    private String _serialNumber;
    private String _advertisementDataName;

    public DeviceInfo(String address, String name, String protocol, String serialNumber, String advertisementDataName) {
        _address = address;
        _name = name;
        _protocol = protocol;
        _serialNumber = serialNumber;
        _advertisementDataName = advertisementDataName;
    }

    /**
     * Builds the info from the advertised name alone. If neither pattern matches, only the
     * advertised name is set and every other field stays null.
     */
    protected DeviceInfo(String address, String advertisementDataName) {
        _advertisementDataName = advertisementDataName;
        // matches must cover the whole string, so the name must start with this prefix.
        // substring(7) drops the seven-character prefix, so "SO-004X1234" gives serial "1234".
        if(advertisementDataName.matches("SO-004.*")) {
            _address = address;
            _name = "Smartone";
            _protocol = "4";
            _serialNumber = advertisementDataName.substring(7);
        }
        // [*] matches a literal asterisk. The two patterns differ at the third character, so at
        // most one branch runs.
        if(advertisementDataName.matches("SO[*]004.*")) {
            _address = address;
            _name = "Smartone*";
            _protocol = "4";
            _serialNumber = advertisementDataName.substring(7);
        }
    }

    /*
        The address is the identifier used by the bluetooth
        protocol.
     */
    public String getAddress() {
        return _address;
    }

    /*
        The human readable name of a device. For example: Smartone.
     */
    public String getName() {
        return _name;
    }

    /*
        Protocol/Firmware version. For example: 4.
     */
    public String getProtocol() {
        return _protocol;
    }

    /*
        Real Serial number which identifies a single device. For example: 1234.
     */
    public String getSerialNumber() {
        return _serialNumber;
    }

    /*
        Complete name used by the device which includes the
        human readable name and serial number. For example:
        SO-004X1234
     */
    public String getAdvertisementDataName() {
        return _advertisementDataName;
    }

    @Override
    public String toString() {
        return _name + " " + _serialNumber;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null &&
                obj instanceof DeviceInfo &&
                Objects.equals(this._address, ((DeviceInfo)obj)._address);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_address);
    }
}
