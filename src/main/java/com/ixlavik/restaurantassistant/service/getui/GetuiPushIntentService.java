// SKELETON: compile-only placeholder; replace with the real class.
package com.ixlavik.restaurantassistant.service.getui;

public class GetuiPushIntentService extends com.igexin.sdk.GTIntentService {
}
