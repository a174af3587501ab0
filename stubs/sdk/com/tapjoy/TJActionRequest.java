// Stand-in for the Tapjoy SDK's TJActionRequest: a reward or purchase request from a placement (never sent here).
package com.tapjoy;

public interface TJActionRequest {
}
