// Stand-in for io.simi's HTTP method names.
package io.simi.norm;

public class HTTP {
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
}
