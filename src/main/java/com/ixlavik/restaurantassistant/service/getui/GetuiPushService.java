package com.ixlavik.restaurantassistant.service.getui;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务: the push connection service given to PushManager.initialize.
 */
public class GetuiPushService extends PushService {
}
