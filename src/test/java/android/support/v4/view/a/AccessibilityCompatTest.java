/*
 * Checks two behaviors under Robolectric. A subclass of AccessibilityNodeProviderCompat answers
 * platform calls through the provider it builds, with compat nodes unwrapped and nulls passed
 * through. Listener wrappers compare by key alone, so a fresh wrapper with the same key removes
 * the registered one and a second removal fails.
 */
package android.support.v4.view.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.a.AccessibilityManagerCompatIcs.AccessibilityStateChangeListenerBridge;
import android.support.v4.view.a.AccessibilityManagerCompatIcs.AccessibilityStateChangeListenerWrapper;
import android.support.v4.view.a.AccessibilityManagerCompatKitKat.TouchExplorationStateChangeListenerBridge;
import android.support.v4.view.a.AccessibilityManagerCompatKitKat.TouchExplorationStateChangeListenerWrapper;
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

/**
 * Robolectric supplies the platform classes, such as AccessibilityManager and
 * AccessibilityNodeInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class AccessibilityCompatTest {

    @Test
    public void aSubclassAnswersThePlatformThroughTheProviderItBuilds() {
        final AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.obtain();
        // The findFocus checks below pass only when the runner's SDK level selects the KitKat
        // implementation, API 19 or higher.
        AccessibilityNodeProviderCompat compat = new AccessibilityNodeProviderCompat() {
            @Override
            public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
                // Only id 3 has a node, so id 4 checks the null path.
                return virtualViewId == 3 ? node : null;
            }

            @Override
            public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                return "pay".equals(text) ? Collections.singletonList(node) : null;
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return virtualViewId == 3 && action == AccessibilityNodeInfo.ACTION_CLICK;
            }

            @Override
            public AccessibilityNodeInfoCompat findFocus(int focus) {
                return focus == AccessibilityNodeInfo.FOCUS_INPUT ? node : null;
            }
        };
        // The cast works only when a platform provider was built, which needs API 16 or higher.
        AccessibilityNodeProvider provider = (AccessibilityNodeProvider) compat.getProvider();
        // assertSame proves the provider returns the node's own info object after unwrapping, not
        // a new one.
        assertSame(node.getInfo(), provider.createAccessibilityNodeInfo(3));
        assertNull(provider.createAccessibilityNodeInfo(4));
        // The list is compared element by element, so only its contents must match.
        assertEquals(Collections.singletonList(node.getInfo()), provider.findAccessibilityNodeInfosByText("pay", 3));
        // A null list from the subclass stays null rather than becoming empty.
        assertNull(provider.findAccessibilityNodeInfosByText("other", 3));
        assertTrue(provider.performAction(3, AccessibilityNodeInfo.ACTION_CLICK, null));
        // Only ACTION_CLICK on id 3 returns true, so a long click returns false.
        assertFalse(provider.performAction(3, AccessibilityNodeInfo.ACTION_LONG_CLICK, null));
        assertSame(node.getInfo(), provider.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        // Any focus type other than FOCUS_INPUT gets no node.
        assertNull(provider.findFocus(AccessibilityNodeInfo.FOCUS_ACCESSIBILITY));
    }

    @Test
    public void listenerWrappersAreEqualByKeySoANewOneRemovesTheRegisteredOne() {
        AccessibilityManager manager = (AccessibilityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // An array lets the anonymous callbacks record the last state they saw.
        final boolean[] state = new boolean[2];
        Object key = new Object();
        AccessibilityStateChangeListenerWrapper stateListener = new AccessibilityStateChangeListenerWrapper(key, new AccessibilityStateChangeListenerBridge() {
            @Override
            public void onAccessibilityStateChanged(boolean enabled) {
                state[0] = enabled;
            }
        });
        assertTrue(AccessibilityManagerCompatIcs.addAccessibilityStateChangeListener(manager, stateListener));
        // A wrapper with a null callback still equals the registered one, because only the key
        // counts.
        assertEquals(stateListener, new AccessibilityStateChangeListenerWrapper(key, null));
        assertEquals(stateListener.hashCode(), new AccessibilityStateChangeListenerWrapper(key, null).hashCode());
        // A different key is enough to make two wrappers unequal.
        assertNotEquals(stateListener, new AccessibilityStateChangeListenerWrapper(new Object(), null));
        // Two null keys are equal.
        assertEquals(new AccessibilityStateChangeListenerWrapper(null, null), new AccessibilityStateChangeListenerWrapper(null, null));
        // A new wrapper removes the registered one because the manager finds it by equality.
        assertTrue(AccessibilityManagerCompatIcs.removeAccessibilityStateChangeListener(manager, new AccessibilityStateChangeListenerWrapper(key, null)));
        // Once the listener has been removed, a second removal finds nothing and returns false.
        assertFalse(AccessibilityManagerCompatIcs.removeAccessibilityStateChangeListener(manager, new AccessibilityStateChangeListenerWrapper(key, null)));
        // Calling the wrapper directly checks that it forwards the state to its callback.
        stateListener.onAccessibilityStateChanged(true);
        assertTrue(state[0]);

        // Reuses the same key for a different wrapper class. Equality also checks the class, so
        // the two kinds never match each other.
        TouchExplorationStateChangeListenerWrapper touchListener = new TouchExplorationStateChangeListenerWrapper(key, new TouchExplorationStateChangeListenerBridge() {
            @Override
            public void onTouchExplorationStateChanged(boolean enabled) {
                state[1] = enabled;
            }
        });
        assertTrue(AccessibilityManagerCompatKitKat.addTouchExplorationStateChangeListener(manager, touchListener));
        assertEquals(touchListener, new TouchExplorationStateChangeListenerWrapper(key, null));
        // A string key differs from the Object key, so the wrappers are not equal.
        assertNotEquals(touchListener, new TouchExplorationStateChangeListenerWrapper("other", null));
        // Removal by key works the same way as for the state listener, and a repeat removal again
        // returns false.
        assertTrue(AccessibilityManagerCompatKitKat.removeTouchExplorationStateChangeListener(manager, new TouchExplorationStateChangeListenerWrapper(key, null)));
        assertFalse(AccessibilityManagerCompatKitKat.removeTouchExplorationStateChangeListener(manager, new TouchExplorationStateChangeListenerWrapper(key, null)));
        touchListener.onTouchExplorationStateChanged(true);
        assertTrue(state[1]);
    }
}
