// Stand-in for the Facebook SDK's GraphResponse (not served).
package com.facebook;

public class GraphResponse {
}
