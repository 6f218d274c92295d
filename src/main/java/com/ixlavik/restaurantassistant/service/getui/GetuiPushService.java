// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.service.getui;

public class GetuiPushService extends com.igexin.sdk.PushService {
}
