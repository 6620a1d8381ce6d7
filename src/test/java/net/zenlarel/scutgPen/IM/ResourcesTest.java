/*
 * Loads the app's resources under Robolectric and checks that the ids in R, and the pad layout's
 * root id, agree with them.
 */
package net.zenlarel.scutgPen.IM;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.view.LayoutInflater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every number in the committed R.java names the resource of the same type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyFieldOfRResolvesToItsResource() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int count = 0;
		for (Class<?> type : R.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				// Each static int in each nested R class is resolved back to its type and entry
				// name, which must match the class name and the field name.
				int id = field.getInt(null);
				assertEquals(type.getSimpleName() + "/" + field.getName(),
						resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id));
				count++;
			}
		}
		// The total pins R at 188 fields, so adding or removing a resource means changing this
		// count too.
		assertEquals(188, count);
	}

	@Test
	public void thePadLayoutInflatesUnderItsId() {
		assertEquals(R.id.padboard, LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.padview, null).getId());
	}
}
