package com.jaltania.vat.third;

/**
 * One row of an export: time, voltage and current as shown.
 */
public class DataBean {
    private final String time;
    private final String voltage;
    private final String current;

    public DataBean(String time, String voltage, String current) {
        this.time = time;
        this.voltage = voltage;
        this.current = current;
    }

    public String getTime() {
        return time;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getCurrent() {
        return current;
    }
}
