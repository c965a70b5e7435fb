package android.support.v4.view.a;

import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * API-16 以上：把 r 传入的桥接对象包装为平台 AccessibilityNodeProvider
 */
@RequiresApi(16)
class s {

    /**
     * 创建平台 AccessibilityNodeProvider
     *
     * @param bridge r 提供的桥接对象
     * @return AccessibilityNodeProvider
     */
    public static Object a(final a bridge) {
        return new Provider(bridge);
    }

    /**
     * 桥接接口
     */
    interface a {
        Object a(int virtualViewId);

        List<Object> a(String text, int virtualViewId);

        boolean a(int virtualViewId, int action, Bundle arguments);
    }

    /**
     * 把平台的调用转给桥接对象
     */
    static class Provider extends AccessibilityNodeProvider {
        private final a bridge;

        Provider(a bridge) {
            this.bridge = bridge;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            return (AccessibilityNodeInfo) bridge.a(virtualViewId);
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            return (List<AccessibilityNodeInfo>) (List<?>) bridge.a(text, virtualViewId);
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return bridge.a(virtualViewId, action, arguments);
        }
    }
}
