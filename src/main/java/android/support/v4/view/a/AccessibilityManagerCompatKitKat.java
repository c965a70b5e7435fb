/*
 * Static helpers for API 19 and later create, add and remove touch-exploration state listeners on
 * an AccessibilityManager. They take and return listeners as Object and cast them at each call. A
 * listener comes from one of two places: newTouchExplorationStateChangeListener, which builds an
 * anonymous class compared by identity, or the wrapper, which is compared by its key. Either kind
 * forwards each state change to a TouchExplorationStateChangeListenerBridge. To remove one, pass
 * the same object for the first kind, or any wrapper with an equal key for the second.
 */
package android.support.v4.view.a;

import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityManager;

/**
 * 对应操作无障碍服务类 AccessibilityManager 进行兼容处理
 */
@RequiresApi(19)
class AccessibilityManagerCompatKitKat {

    /**
     * 创建 AccessibilityManager.TouchExplorationStateChangeListener 监听器
     *
     * @param listener 触屏阅读开启状态监听回调
     * @return 监听器
     */
    public static Object newTouchExplorationStateChangeListener(final TouchExplorationStateChangeListenerBridge listener) {

        // The anonymous listener keeps Object's identity equals, so only this returned instance
        // can later remove it.
        AccessibilityManager.TouchExplorationStateChangeListener newListener = new AccessibilityManager.TouchExplorationStateChangeListener() {
            @Override
            public void onTouchExplorationStateChanged(boolean enabled) {
                listener.onTouchExplorationStateChanged(enabled);
            }
        };
        return newListener;
    }

    /**
     * 添加 触屏阅读开启状态监听器
     *
     * @param listener 监听器
     * @return true/false
     */
    public static boolean addTouchExplorationStateChangeListener(AccessibilityManager manager, Object listener) {
        // The listener must be a TouchExplorationStateChangeListener, such as the object from
        // newTouchExplorationStateChangeListener or a wrapper. Anything else throws ClassCastException.
        return manager.addTouchExplorationStateChangeListener((AccessibilityManager.TouchExplorationStateChangeListener) listener);
    }

    /**
     * 移除 触屏阅读开启状态监听器
     *
     * @param listener 监听器
     * @return true/false
     */
    public static boolean removeTouchExplorationStateChangeListener(AccessibilityManager manager, Object listener) {
        // Uses the same cast as the add method; returns false when no equal listener was
        // registered.
        return manager.removeTouchExplorationStateChangeListener((AccessibilityManager.TouchExplorationStateChangeListener) listener);
    }

    /**
     * 触屏阅读开启状态监听回调接口
     */
    interface TouchExplorationStateChangeListenerBridge {

        /**
         * 当触屏阅读功能开启状态改变时会调用此方法
         *
         * @param enabled 是否开启
         */
        void onTouchExplorationStateChanged(boolean enabled);
    }

    /**
     * 封装接口
     */
    public static class TouchExplorationStateChangeListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {

        /**
         * Final, so the key, and with it the hash, cannot change while the wrapper is registered.
         */
        final Object listenerKey;
        final TouchExplorationStateChangeListenerBridge callback;

        public TouchExplorationStateChangeListenerWrapper(Object listenerKey, TouchExplorationStateChangeListenerBridge callback) {
            this.listenerKey = listenerKey;
            this.callback = callback;
        }

        /**
         * Equality works as in the API 14 wrapper: exact class match, then key comparison, with
         * two null keys equal.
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
            TouchExplorationStateChangeListenerWrapper other = (TouchExplorationStateChangeListenerWrapper) obj;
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
            // A null key hashes to 0, in line with equals treating null keys as equal.
            return listenerKey == null ? 0 : listenerKey.hashCode();
        }

        @Override
        public void onTouchExplorationStateChanged(boolean enabled) {
            // Forwards the state to the callback without a null check.
            callback.onTouchExplorationStateChanged(enabled);
        }
    }
}
