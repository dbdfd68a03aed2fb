/*
 * Receives ResolveHelper's result for a response: success, failure, or error.
 */
package com.prinelia.agency.utils;

public interface OnResolveListener {
    void success(String data);

    void failed(String e);

    void error(String errormsg);
}
