/*
 * Runs under Robolectric with native graphics so that drawing produces real pixels. It checks
 * nothing and fails only if launching, drawing or writing the file throws.
 */
package com.cyvevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): launches the home screen as the launcher would, against the REST
 * server replacement, draws it to target/home.png and prints the tiles it holds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		DIOActivity home = start(DIOActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		View screen = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, which the setup call inside start has
		// already measured.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GridView grid = (GridView) home.findViewById(R.id.gridView);
		System.out.println("Home screen (target/home.png), " + grid.getAdapter().getCount() + " tiles:");
		// Each adapter item is a drawable resource id, so its entry name identifies the tile.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			System.out.println("  " + home.getResources().getResourceEntryName((Integer) grid.getAdapter().getItem(i)));
	}
}
