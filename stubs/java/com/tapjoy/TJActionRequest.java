// Stand-in for Tapjoy's action request (an ad service).
package com.tapjoy;

public interface TJActionRequest {
}
