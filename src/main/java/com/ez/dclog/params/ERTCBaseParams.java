/*
 * Base of the entry types, so each subclass inherits these four identity fields; @HttpParam gives
 * each field a parameter name equal to its own name.
 */
package com.ez.dclog.params;

import com.ez.network.anotation.HttpParam;

/**
 * The client identity that EZDcLogPresenter stamps on every uploaded entry. Each entry is sent as
 * its Gson JSON, so the field names are the keys.
 */
public class ERTCBaseParams {
    @HttpParam(name = "appId")
    public String appId;
    @HttpParam(name = "hc")
    public String hc;
    @HttpParam(name = "clnVer")
    public String clnVer;
    @HttpParam(name = "clnType")
    public int clnType;
}
