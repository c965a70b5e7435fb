package android.support.v4.view.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityCompatTest {

    @Test
    public void aSubclassAnswersThePlatformThroughTheProviderItBuilds() {
        final AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        r compat = new r() {
            @Override
            public AccessibilityNodeInfoCompat a(int virtualViewId) {
                return virtualViewId == 3 ? node : null;
            }

            @Override
            public List<AccessibilityNodeInfoCompat> a(String text, int virtualViewId) {
                return "pay".equals(text) ? Collections.singletonList(node) : null;
            }

            @Override
            public boolean a(int virtualViewId, int action, Bundle arguments) {
                return virtualViewId == 3 && action == AccessibilityNodeInfo.ACTION_CLICK;
            }

            @Override
            public AccessibilityNodeInfoCompat b(int focus) {
                return focus == AccessibilityNodeInfo.FOCUS_INPUT ? node : null;
            }
        };
        AccessibilityNodeProvider provider = (AccessibilityNodeProvider) compat.a();
        assertSame(node.getInfo(), provider.createAccessibilityNodeInfo(3));
        assertNull(provider.createAccessibilityNodeInfo(4));
        assertEquals(Collections.singletonList(node.getInfo()), provider.findAccessibilityNodeInfosByText("pay", 3));
        assertNull(provider.findAccessibilityNodeInfosByText("other", 3));
        assertTrue(provider.performAction(3, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertFalse(provider.performAction(3, AccessibilityNodeInfo.ACTION_LONG_CLICK, null));
        assertSame(node.getInfo(), provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
    }

    @Test
    public void listenerWrappersAreEqualByKeySoANewOneRemovesTheRegisteredOne() {
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        final boolean[] state = new boolean[2];
        Object key = new Object();
        f.b stateListener = new f.b(key, new f.a() {
            @Override
            public void a(boolean enabled) {
                state[0] = enabled;
            }
        });
        assertTrue(f.a(manager, stateListener));
        assertEquals(stateListener, new f.b(key, null));
        assertEquals(stateListener.hashCode(), new f.b(key, null).hashCode());
        assertNotEquals(stateListener, new f.b(new Object(), null));
        assertEquals(new f.b(null, null), new f.b(null, null));
        assertTrue(f.b(manager, new f.b(key, null)));
        assertFalse(f.b(manager, new f.b(key, null)));
        stateListener.onAccessibilityStateChanged(true);
        assertTrue(state[0]);

        g.b touchListener = new g.b(key, new g.a() {
            @Override
            public void a(boolean enabled) {
                state[1] = enabled;
            }
        });
        assertTrue(g.a(manager, touchListener));
        assertEquals(touchListener, new g.b(key, null));
        assertNotEquals(touchListener, new g.b("other", null));
        assertTrue(g.b(manager, new g.b(key, null)));
        assertFalse(g.b(manager, new g.b(key, null)));
        touchListener.onTouchExplorationStateChanged(true);
        assertTrue(state[1]);
    }
}
