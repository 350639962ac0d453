package com.lannelor.freebox;

/**
 * Common envelope. Subclasses add a result whose shape depends on the call.
 */
public class JsonBase {
    public boolean success;

    // If success is false, an error_code and a msg field are present.
    public String error_code;
    public String msg;


}
