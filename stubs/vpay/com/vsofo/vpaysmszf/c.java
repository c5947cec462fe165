/*
 * Stand-in for the VPay SMS payment SDK's result listener (com.vsofo.vpaysmszf.c):
 * a(status, message), status 100 = paid.
 */
package com.vsofo.vpaysmszf;

public interface c {
    void a(int status, String message);
}
