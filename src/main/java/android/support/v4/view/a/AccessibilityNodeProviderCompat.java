/*
 * Lets a subclass act as an accessibility node provider on any API level. A static initializer
 * picks one implementation per process by SDK level. The no-arg constructor asks that
 * implementation for a platform provider whose calls come back to this instance's overridable
 * methods, with each AccessibilityNodeInfoCompat result unwrapped through getInfo. Below API 16
 * there is no platform provider and getProvider returns null. API 16 to 18 forwards three calls,
 * and API 19 and up also forwards findFocus. The second constructor stores a given provider object
 * without building a bridge.
 */
package android.support.v4.view.a;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 无障碍节点提供者的，扩展类
 */
public class AccessibilityNodeProviderCompat {

    /**
     * The object getProvider hands out. With the no-arg constructor it is null below API 16.
     */
    private final Object mProvider;

    static {
        // The checks run from newest to oldest, so an API 19 device gets the KitKat bridge with
        // findFocus rather than the JellyBean one.
        if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new AccessibilityNodeProviderKitKatImpl();
        } else if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new AccessibilityNodeProviderJellyBeanImpl();
        } else {
            IMPL = new AccessibilityNodeProviderStubImpl();
        }
    }

    // The implementation for this API level.
    private static final AccessibilityNodeProviderImpl IMPL;

    /**
     * 通过当前系统版本对应的实现创建 provider
     */
    public AccessibilityNodeProviderCompat() {
        // Passes this, so platform calls reach the subclass overrides. The bridge only stores the
        // reference here, and the overrides run later, when the platform queries the provider.
        mProvider = IMPL.newAccessibilityNodeProviderBridge(this);
    }

    /**
     * 构造方法
     */
    public AccessibilityNodeProviderCompat(Object provider) {
        // The given object is stored as it is, with no bridge, so platform calls made through it
        // never reach this instance's overrides.
        this.mProvider = provider;
    }

    /**
     * 表示宿主自身的节点 id
     */
    public static final int HOST_VIEW_ID = -1;

    /**
     * 可由子类重写，返回指定虚拟 id 的节点信息
     *
     * @param virtualViewId 虚拟节点id
     * @return 指定虚拟id的节点
     */
    @Nullable
    public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        // The default answers null for every id, including HOST_VIEW_ID.
        return null;
    }

    /**
     * 可由子类重写，按文本查找节点信息
     *
     * @param text          返回的匹配text
     * @param virtualViewId 节点虚拟id
     * @return List of nodes or null
     */
    @Nullable
    public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Returns null, not an empty list. Both bridges pass the null on to the platform
        // unchanged.
        return null;
    }

    /**
     * 执行一个指定节点支持的操作,在这个虚拟id的操作。
     *
     * @param virtualViewId The id of the node.
     * @param action        The action to perform.
     * @param arguments     Optional action arguments.
     */
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        // By default no action is handled on any node.
        return false;
    }

    /**
     * 可由子类重写，返回参数对应的节点信息（仅在 API-19 以上使用）
     */
    @Nullable
    public AccessibilityNodeInfoCompat findFocus(int focus) {
        // Only the API 19 bridge calls this. Below that, an override is never reached through the
        // platform provider.
        return null;
    }

    /**
     * 返回 AccessibilityNodeProvider 实现
     *
     * @return AccessibilityNodeProvider
     */
    public Object getProvider() {
        return mProvider;
    }

    /**
     * 接口
     */
    interface AccessibilityNodeProviderImpl {
        /**
         * Returns the platform provider object, or null where none exists.
         */
        Object newAccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat compat);
    }

    /**
     * 低于 API-16
     */
    static class AccessibilityNodeProviderStubImpl implements AccessibilityNodeProviderImpl {

        @Override
        public Object newAccessibilityNodeProviderBridge(AccessibilityNodeProviderCompat compat) {
            // A null bridge makes getProvider return null on these API levels.
            return null;
        }
    }

    /**
     * API-16 以上实现
     */
    private static class AccessibilityNodeProviderJellyBeanImpl extends AccessibilityNodeProviderStubImpl {
        @Override
        public Object newAccessibilityNodeProviderBridge(final AccessibilityNodeProviderCompat provider) {
            return AccessibilityNodeProviderCompatJellyBean.newAccessibilityNodeProviderBridge(
                    new AccessibilityNodeProviderCompatJellyBean.AccessibilityNodeInfoBridge() {
                        @Override
                        public Object createAccessibilityNodeInfo(int virtualViewId) {

                            // For example, if an override returns a node for id 3, the platform
                            // receives that node's own AccessibilityNodeInfo. A null result stays
                            // null.
                            AccessibilityNodeInfoCompat compat = provider.createAccessibilityNodeInfo(virtualViewId);
                            return compat == null ? null : compat.getInfo();
                        }

                        @Override
                        public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {

                            List<AccessibilityNodeInfoCompat> compats = provider.
                                    findAccessibilityNodeInfosByText(text, virtualViewId);
                            // A null list is forwarded as null rather than turned into an empty
                            // list.
                            if (compats == null) {
                                return null;
                            }
                            List<Object> result = new ArrayList<Object>();
                            int length = compats.size();
                            // Each element is unwrapped in order. A null element would throw at
                            // getInfo.
                            for (int i = 0; i < length; i++) {
                                result.add(compats.get(i).getInfo());
                            }
                            return result;
                        }

                        @Override
                        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                            return provider.performAction(virtualViewId, action, arguments);
                        }
                    }
            );
        }
    }

    /**
     * API-19 以上实现
     */
    private static class AccessibilityNodeProviderKitKatImpl extends AccessibilityNodeProviderStubImpl {
        @Override
        public Object newAccessibilityNodeProviderBridge(final AccessibilityNodeProviderCompat provider) {
            // Same forwarding as the JellyBean bridge, plus findFocus, which the KitKat provider
            // needs.
            return AccessibilityNodeProviderCompatKitKat.newAccessibilityNodeProviderBridge(
                    new AccessibilityNodeProviderCompatKitKat.AccessibilityNodeInfoBridge() {
                        @Override
                        public Object createAccessibilityNodeInfo(int virtualViewId) {
                            AccessibilityNodeInfoCompat compat = provider.createAccessibilityNodeInfo(virtualViewId);
                            return compat == null ? null : compat.getInfo();
                        }

                        @Override
                        public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {

                            List<AccessibilityNodeInfoCompat> compats =
                                    provider.findAccessibilityNodeInfosByText(text, virtualViewId);
                            if (compats == null) {
                                return null;
                            }
                            List<Object> result = new ArrayList<Object>();
                            int length = compats.size();
                            for (int i = 0; i < length; i++) {
                                result.add(compats.get(i).getInfo());
                            }
                            return result;
                        }

                        @Override
                        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                            return provider.performAction(virtualViewId, action, arguments);
                        }

                        @Override
                        public Object findFocus(int focus) {
                            // The focus type is passed through unchanged. A null result means no
                            // node holds that focus.
                            AccessibilityNodeInfoCompat compat = provider.findFocus(focus);
                            return compat == null ? null : compat.getInfo();
                        }
                    }
            );
        }
    }
}
