/*
 * Opens the home screen, checks it has twenty tiles and clicks each, reading the started intent
 * from the shadow so no target screen is created. Every tile must start something; the nine that
 * open the generic location list must pass sort 0 and SingleLand false.
 */
package com.cyvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

public class HomeTest extends AppTestBase {
	@Test
	public void homeShowsItsTwentyTilesAndEachOpensItsScreen() throws Exception {
		DIOActivity home = start(DIOActivity.class, new Intent());
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		assertEquals(20, grid.getAdapter().getCount());

		int locationTiles = 0;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
			Intent opened = shadowOf(home).getNextStartedActivity();
			assertNotNull("tile " + i + " opens nothing", opened);
			if (opened.getComponent().getClassName().equals(GenericLocationActivity.class.getName())) {
				locationTiles++;
				assertEquals(0, opened.getIntExtra(home.getString(R.string.GenericLocationSort), -1));
				assertEquals(false, opened.getBooleanExtra("SingleLand", true));
			}
		}
		assertEquals(9, locationTiles);
	}
}
