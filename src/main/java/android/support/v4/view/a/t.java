package android.support.v4.view.a;

import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * API-19 以上：同 s，另加 findFocus
 */
@RequiresApi(19)
class t {

    /**
     * 创建平台 AccessibilityNodeProvider
     *
     * @param bridge r 提供的桥接对象
     * @return AccessibilityNodeProvider
     */
    public static Object a(final a bridge) {
        return new s.Provider(bridge) {
            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                return (AccessibilityNodeInfo) bridge.b(focus);
            }
        };
    }

    /**
     * 桥接接口
     */
    interface a extends s.a {
        Object b(int focus);
    }
}
