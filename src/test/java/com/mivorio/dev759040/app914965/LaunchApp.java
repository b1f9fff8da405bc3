/*
 * Resolves the launcher activity through the package manager rather than naming a class, so it
 * follows whatever the manifest declares. It then builds that activity with Robolectric, waits for
 * its visible thumbnails, renders the whole window to a PNG and prints a short summary.
 */
package com.mivorio.dev759040.app914965;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Starts the app as a launcher would, in Robolectric: the manifest's MAIN/LAUNCHER activity is
 * created, drawn into target/launch-screen.png, and what it shows is printed.
 * Run it with: mvn test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Limiting the query to this package keeps any other launcher entries out of the result.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Uses the first match, making the intent explicit; with no launcher activity declared,
        // get(0) throws and the run fails.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);

        // setup() takes the activity through create, start, resume and visible, so the grid is
        // laid out and its first children exist.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // Thumbnails are decoded on background threads: wait until each shown one is set.
        for (int i = 0; i < grid.getChildCount(); i++) {
            PhotoGridTest.awaitBitmap((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail));
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view was measured during setup, so its size covers the full window; a zero
        // width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName());
        // The cast needs the launcher activity to be an AppCompatActivity with a support action
        // bar, or this line throws.
        System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        System.out.println("Photos in the grid: " + grid.getAdapter().getItemCount());
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
