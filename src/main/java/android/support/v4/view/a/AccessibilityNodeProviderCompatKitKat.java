/*
 * On API 19 and up, builds the JellyBean provider plus a findFocus forward, using a bridge
 * interface that extends the older one.
 */
package android.support.v4.view.a;

import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * API-19 以上：同 AccessibilityNodeProviderCompatJellyBean，另加 findFocus
 */
@RequiresApi(19)
class AccessibilityNodeProviderCompatKitKat {

    /**
     * 创建平台 AccessibilityNodeProvider
     *
     * @param bridge AccessibilityNodeProviderCompat 提供的桥接对象
     * @return AccessibilityNodeProvider
     */
    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        // Works because the KitKat bridge extends the JellyBean bridge, so the same object serves
        // the three inherited forwards.
        return new AccessibilityNodeProviderCompatJellyBean.Provider(bridge) {
            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                // Like the other forwards, the result must be an AccessibilityNodeInfo or null.
                return (AccessibilityNodeInfo) bridge.findFocus(focus);
            }
        };
    }

    /**
     * 桥接接口
     */
    interface AccessibilityNodeInfoBridge extends AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge {
        Object findFocus(int focus);
    }
}
