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
public class r {

    private final Object c;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            b = new c();
        } else if (Build.VERSION.SDK_INT >= 16) {
            b = new b();
        } else {
            b = new d();
        }
    }

    // The provider.
    private static final a b;

    /**
     * 通过当前系统版本对应的实现创建 provider
     */
    public r() {
        c = b.a(this);
    }

    /**
     * 构造方法
     */
    public r(Object provider) {
        this.c = provider;
    }

    /**
     * 表示宿主自身的节点 id
     */
    public static final int a = -1;

    /**
     * 可由子类重写，返回指定虚拟 id 的节点信息
     *
     * @param virtualViewId 虚拟节点id
     * @return 指定虚拟id的节点
     */
    @Nullable
    public AccessibilityNodeInfoCompat a(int virtualViewId) {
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
    public List<AccessibilityNodeInfoCompat> a(String text, int virtualViewId) {
        return null;
    }

    /**
     * 执行一个指定节点支持的操作,在这个虚拟id的操作。
     *
     * @param virtualViewId The id of the node.
     * @param action        The action to perform.
     * @param arguments     Optional action arguments.
     */
    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    /**
     * 可由子类重写，返回参数对应的节点信息（仅在 API-19 以上使用）
     */
    @Nullable
    public AccessibilityNodeInfoCompat b(int focus) {
        return null;
    }

    /**
     * 返回 AccessibilityNodeProvider 实现
     *
     * @return AccessibilityNodeProvider
     */
    public Object a() {
        return c;
    }

    /**
     * 接口
     */
    interface a {
        Object a(r compat);
    }

    /**
     * 低于 API-16
     */
    static class d implements a {

        @Override
        public Object a(r compat) {
            return null;
        }
    }

    /**
     * API-16 以上实现
     */
    private static class b extends d {
        @Override
        public Object a(final r provider) {
            return s.a(
                    new s.a() {
                        @Override
                        public Object a(int virtualViewId) {

                            AccessibilityNodeInfoCompat compat = provider.a(virtualViewId);
                            return compat == null ? null : compat.getInfo();
                        }

                        @Override
                        public List<Object> a(String text, int virtualViewId) {

                            List<AccessibilityNodeInfoCompat> compats = provider.
                                    a(text, virtualViewId);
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
                        public boolean a(int virtualViewId, int action, Bundle arguments) {
                            return provider.a(virtualViewId, action, arguments);
                        }
                    }
            );
        }
    }

    /**
     * API-19 以上实现
     */
    private static class c extends d {
        @Override
        public Object a(final r provider) {
            return t.a(
                    new t.a() {
                        @Override
                        public Object a(int i) {
                            AccessibilityNodeInfoCompat compat = provider.a(i);
                            return compat == null ? null : compat.getInfo();
                        }

                        @Override
                        public List<Object> a(String text, int virtualViewId) {

                            List<AccessibilityNodeInfoCompat> compats =
                                    provider.a(text, virtualViewId);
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
                        public boolean a(int virtualViewId, int action, Bundle arguments) {
                            return provider.a(virtualViewId, action, arguments);
                        }

                        @Override
                        public Object b(int focus) {
                            AccessibilityNodeInfoCompat compat = provider.b(focus);
                            return compat == null ? null : compat.getInfo();
                        }
                    }
            );
        }
    }
}
