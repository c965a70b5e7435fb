/*
 * Wraps a bridge from AccessibilityNodeProviderCompat in a platform AccessibilityNodeProvider and
 * forwards three of its calls. Results come back as plain Objects and are cast to the platform
 * types here.
 */
package android.support.v4.view.a;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * API-16 以上：把 AccessibilityNodeProviderCompat 传入的桥接对象包装为平台 AccessibilityNodeProvider
 */
@RequiresApi(16)
class AccessibilityNodeProviderCompatJellyBean {

    /**
     * 创建平台 AccessibilityNodeProvider
     *
     * @param bridge AccessibilityNodeProviderCompat 提供的桥接对象
     * @return AccessibilityNodeProvider
     */
    public static Object newAccessibilityNodeProviderBridge(final AccessibilityNodeInfoBridge bridge) {
        // Each call makes a new Provider around the given bridge.
        return new Provider(bridge);
    }

    /**
     * 桥接接口
     */
    interface AccessibilityNodeInfoBridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);
    }

    /**
     * 把平台的调用转给桥接对象
     */
    static class Provider extends AccessibilityNodeProvider {
        /**
         * Set once in the constructor. Each forwarding call reads it.
         */
        private final AccessibilityNodeInfoBridge bridge;

        Provider(AccessibilityNodeInfoBridge bridge) {
            this.bridge = bridge;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            // The bridge must return an AccessibilityNodeInfo or null. Any other type throws
            // ClassCastException.
            return (AccessibilityNodeInfo) bridge.createAccessibilityNodeInfo(virtualViewId);
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            // The double cast reinterprets the same list without copying it. Its elements are not
            // checked here, so a wrong element type only fails when the platform reads it.
            return (List<AccessibilityNodeInfo>) (List<?>) bridge.findAccessibilityNodeInfosByText(text, virtualViewId);
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return bridge.performAction(virtualViewId, action, arguments);
        }
    }
}
