/*
 * Static helpers pass each call straight to a given AccessibilityManager on API 14 and later. A
 * wrapper adapts the platform's state-change listener to the package's own bridge interface. The
 * wrapper's equality and hash come only from its key. A caller can therefore register one wrapper
 * and later remove it by passing any wrapper built with an equal key, without keeping the original
 * object. State changes reach the bridge through the wrapper's onAccessibilityStateChanged.
 */
package android.support.v4.view.a;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

/**
 * 对应操作无障碍服务类 AccessibilityManager 进行兼容处理
 */
@RequiresApi(14)
class AccessibilityManagerCompatIcs {

    /**
     * 得到所有已安装得辅助功能服务类信息
     *
     * @return List
     */
    public static List<AccessibilityServiceInfo> getInstalledAccessibilityServiceList(AccessibilityManager manager) {
        // Returns every installed accessibility service, whether or not it is enabled.
        return manager.getInstalledAccessibilityServiceList();
    }

    /**
     * 根据辅助功能分类查询已开启的辅助功能列表
     *
     * @param feedbackType 辅助功能类别
     * @return List
     */
    public static List<AccessibilityServiceInfo> getEnabledAccessibilityServiceList(AccessibilityManager manager, int feedbackType) {
        // feedbackType is one of the AccessibilityServiceInfo FEEDBACK_ constants or a mask of
        // them, such as FEEDBACK_ALL_MASK for every enabled service.
        return manager.getEnabledAccessibilityServiceList(feedbackType);
    }

    /**
     * 添加无障碍服务开启状态的监听回调
     *
     * @param listener 监听器
     * @return boolean
     */
    public static boolean addAccessibilityStateChangeListener(AccessibilityManager manager, AccessibilityStateChangeListenerWrapper listener) {
        // The manager matches listeners by equals, so passing this same wrapper, or one with an
        // equal key, to removeAccessibilityStateChangeListener removes it.
        return manager.addAccessibilityStateChangeListener(listener);
    }

    /**
     * 判断触屏阅读功能是否开启
     *
     * @return boolean
     */
    public static boolean isTouchExplorationEnabled(AccessibilityManager manager) {
        return manager.isTouchExplorationEnabled();
    }

    /**
     * 移除无障碍服务开启状态的监听回调
     *
     * @param listener 监听器
     * @return boolean
     */
    public static boolean removeAccessibilityStateChangeListener(AccessibilityManager manager, AccessibilityStateChangeListenerWrapper listener) {
        // Returns true only when the manager held a listener equal to this one; because equality
        // is by key, a freshly built wrapper with the registered key also works here.
        return manager.removeAccessibilityStateChangeListener(listener);
    }


    /**
     * 无障碍服务开启状态回调接口
     */
    interface AccessibilityStateChangeListenerBridge {

        /**
         * 当无障碍服务开启状态改变时会执行此方法
         *
         * @param enabled 是否开启
         */
        void onAccessibilityStateChanged(boolean enabled);
    }

    /**
     * 封装接口
     */
    public static class AccessibilityStateChangeListenerWrapper implements AccessibilityManager.AccessibilityStateChangeListener {

        /**
         * Identity of the wrapper: equals and hashCode read only this field, never the callback.
         */
        Object listenerKey;
        AccessibilityStateChangeListenerBridge callback;

        public AccessibilityStateChangeListenerWrapper(Object listenerKey, AccessibilityStateChangeListenerBridge callback) {
            this.listenerKey = listenerKey;
            this.callback = callback;
        }

        /**
         * The exact getClass check means a subclass instance never equals a plain wrapper, even
         * with the same key; two null keys count as equal.
         */
        @Override
        public boolean equals(Object obj) {
            // 同等判断，以 key 对象为准
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            AccessibilityStateChangeListenerWrapper other = (AccessibilityStateChangeListenerWrapper) obj;
            if (listenerKey == null) {
                if (other.listenerKey != null) {
                    return false;
                }
            } else if (!listenerKey.equals(other.listenerKey)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: equal keys give equal hashes, and every null-key wrapper
            // hashes to 0.
            return listenerKey == null ? 0 : listenerKey.hashCode();
        }

        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            // The callback is used without a null check, so a wrapper built with a null callback
            // throws on the first state change.
            callback.onAccessibilityStateChanged(enabled);
        }
    }
}
