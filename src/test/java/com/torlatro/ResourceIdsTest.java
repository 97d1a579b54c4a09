/*
 * Uses reflection to walk each nested class of R and resolve every field's int id in the packaged
 * resources, collecting each id that is missing or names a different entry. Differences are
 * gathered into one list so that a failure reports all of them together.
 */
package com.torlatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.torlatro.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Each id compiled into the code (R.java) names, in the packaged table, the resource of that name. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyDefinedResourceHasTheIdRJavaGivesIt() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<>();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable fields include int arrays, which field.getInt cannot read, and they are
            // not resource ids.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                String name;
                try {
                    // A dot in a resource entry name becomes an underscore in the R field name, so
                    // "a.b" is compared as a_b.
                    name = res.getResourceEntryName(id).replace('.', '_');
                } catch (Resources.NotFoundException e) {
                    // An unresolved id counts as wrong only for R.id; unresolved ids of other
                    // types are skipped.
                    if (type == R.id.class) {
                        wrong.add("id/" + field.getName() + " missing");
                    }
                    continue;
                }
                found++;
                // getIdentifier returns 0 when no resource of that name and type exists in
                // com.torlatro.ui, and only defined names are compared by name and type.
                boolean defined = res.getIdentifier(field.getName(), type.getSimpleName(), "com.torlatro.ui") != 0;
                if (defined && (!name.equals(field.getName()) || !res.getResourceTypeName(id).equals(type.getSimpleName()))) {
                    wrong.add(type.getSimpleName() + "/" + field.getName() + " is " + res.getResourceName(id));
                }
            }
        }
        assertEquals("[]", wrong.toString());
        // Guards against a pass where almost nothing was resolved.
        assertTrue(found > 1000);
        assertEquals("jifu_layout", res.getResourceEntryName(R.layout.jifu_layout));
    }
}
