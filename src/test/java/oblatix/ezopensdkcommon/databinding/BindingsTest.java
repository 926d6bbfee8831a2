/*
 * Checks the generated view binding classes against their layouts by reflection. Each field of
 * R.layout is turned into a binding class name and inflated through its static inflate. Each
 * instance field of the binding, recursing into nested bindings, must be non-null and lie in the
 * inflated tree. A second test checks that bind names the first view it cannot find.
 */
package oblatix.ezopensdkcommon.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import oblatix.ezopensdkcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void everyLayoutInflatesIntoItsBindingWithEveryViewFromTheLayout() throws Exception {
        Field[] layouts = R.layout.class.getFields();
        // An exact count, so adding or removing a layout fails here until the number is changed.
        assertEquals(20, layouts.length);
        for (Field layout : layouts) {
            StringBuilder name = new StringBuilder(getClass().getPackage().getName() + ".");
            // Capitalises each underscore-separated part: pop_dialog gives PopDialog and then
            // PopDialogBinding in this package. An empty part, as from a double underscore, makes
            // charAt throw.
            for (String part : layout.getName().split("_")) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
            Class<?> type = Class.forName(name.append("Binding").toString());
            // Invoked with a null receiver because inflate is static.
            ViewBinding binding = (ViewBinding) type.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            assertViewsBelong(binding, binding.getRoot());
        }
    }

    private static void assertViewsBelong(ViewBinding binding, View root) throws Exception {
        for (Field field : binding.getClass().getFields()) {
            // Static fields are skipped; only instance fields hold views or nested bindings.
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value = field.get(binding);
            assertNotNull(field.toString(), value);
            if (value instanceof ViewBinding) {
                // A nested binding is checked against the outer root, since its views sit inside
                // the same inflated tree.
                assertViewsBelong((ViewBinding) value, root);
            } else {
                // getRootView walks up to the topmost parent, so the same root means the view lies
                // in this tree rather than in a separately inflated one.
                assertSame(field.toString(), root, ((View) value).getRootView());
            }
        }
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        ViewGroup root = PopDialogBinding.inflate(inflater).getRoot();
        // With tv_hint gone from the tree, bind cannot find it.
        root.removeView(root.findViewById(R.id.tv_hint));
        try {
            PopDialogBinding.bind(root);
            // fail throws AssertionError, which the NullPointerException catch does not take, so a
            // bind that succeeds fails the test.
            fail();
        } catch (NullPointerException e) {
            // The message names the view by package, type and entry name rather than by its
            // numeric id.
            assertEquals("Missing required view with ID: oblatix.ezopensdkcommon:id/tv_hint", e.getMessage());
        }
    }
}
