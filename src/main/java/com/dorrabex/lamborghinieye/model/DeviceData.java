/*
 * Mutable holder for one device's IP address, firmware version, model name and numeric system id,
 * with a plain getter and setter per field and no validation.
 */
package com.dorrabex.lamborghinieye.model;

public class DeviceData {
    private String bb_ip_address;
    private String fw_version;
    private String model_name;
    /**
     * Holds 0 until setSystem_id is called, so an unset id reads the same as an id of 0.
     */
    private int system_id;

    public String getBb_ip_address() {
        return bb_ip_address;
    }

    public String getFw_version() {
        return fw_version;
    }

    public String getModel_name() {
        return model_name;
    }

    public int getSystem_id() {
        return system_id;
    }

    public void setBb_ip_address(String bb_ip_address) {
        this.bb_ip_address = bb_ip_address;
    }

    public void setFw_version(String fw_version) {
        this.fw_version = fw_version;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public void setSystem_id(int system_id) {
        this.system_id = system_id;
    }
}
