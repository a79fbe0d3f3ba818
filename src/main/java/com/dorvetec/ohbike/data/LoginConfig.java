package com.dorvetec.ohbike.data;

/**
 * How the user logged in, and whether the pre-release servers are in use.
 */
public class LoginConfig {
    public static int loginType;
    public static boolean usePreEnvironment;
}
