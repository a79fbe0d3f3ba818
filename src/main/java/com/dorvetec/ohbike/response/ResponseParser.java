package com.dorvetec.ohbike.response;

public class ResponseParser {
    public static int invalidCode = -1;
    public static int parseResponseCode(byte[] response) {
        if (response.length >= 3) {
            return ((int)response[0]) <<8 | (int)response[1];
        }
        else return invalidCode;
    }
}
