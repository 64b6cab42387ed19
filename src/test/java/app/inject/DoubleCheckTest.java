/*
 * Checks DoubleCheck.of as a wrapper that caches a Provider's value. The delegate runs only once
 * and its first result is returned on later calls. Wrapping a wrapper that is already a
 * DoubleCheck returns that same wrapper. A delegate that calls back into its own wrapper and then
 * produces a different object makes the outer call throw IllegalStateException.
 */
package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

import javax.inject.Provider;

public class DoubleCheckTest {

    @Test
    public void delegateRunsOnceAndItsValueIsKept() {
        // A one-element array lets the anonymous class increment a counter that belongs to this
        // method.
        final int[] calls = {0};
        Provider<Object> provider = DoubleCheck.of(new Provider<Object>() {
            @Override
            public Object get() {
                calls[0]++;
                return new Object();
            }
        });
        Object first = provider.get();
        assertSame(first, provider.get());
        assertEquals(1, calls[0]);
    }

    @Test
    public void ofDoesNotWrapADoubleCheckTwice() {
        Provider<String> raw = new Provider<String>() {
            @Override
            public String get() {
                return "x";
            }
        };
        Provider<String> once = DoubleCheck.of(raw);
        assertNotSame(raw, once);
        assertSame(once, DoubleCheck.of(once));
    }

    @Test
    public void reentrantCallStoringADifferentValueThrows() {
        // The array lets the delegate reach its own wrapper, which does not exist yet when the
        // anonymous class is built.
        final Provider<?>[] self = new Provider<?>[1];
        self[0] = DoubleCheck.of(new Provider<Object>() {
            boolean entered;

            @Override
            public Object get() {
                if (!entered) {
                    entered = true;
                    // The nested get finishes first with one new Object, so the outer call then
                    // returns a different one; the test expects that mismatch to throw.
                    self[0].get();
                }
                return new Object();
            }
        });
        try {
            self[0].get();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
