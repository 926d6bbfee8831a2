/*
 * Data holder for the token parsed from the token reply.
 */
package com.ez.ertcengine.model;

/**
 * The "data" of POST /api/v3/rtc/token: the room token issued to the user.
 */
public class TokenInfo {
    public String token;
}
