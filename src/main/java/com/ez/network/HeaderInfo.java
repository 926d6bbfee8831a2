package com.ez.network;

/**
 * The request headers: each field marked with HttpParam in a subclass is sent as a header.
 */
public class HeaderInfo {
}
