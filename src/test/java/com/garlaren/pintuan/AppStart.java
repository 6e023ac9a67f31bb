/*
 * Launches the app's launcher activity, prints each visible text of its first screen along with
 * the server port, and writes the rendered screen as a PNG under target. NATIVE graphics mode
 * makes drawing into a Bitmap produce real pixels.
 */
package com.garlaren.pintuan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start: `mvn test -Dtest=AppStart` launches the app the way Robolectric hosts it, against the
 * PtService stand-in, prints the texts of the first screen and saves its picture as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is looked up through the package manager, taking the first match.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        @SuppressWarnings("unchecked")
        Activity activity = start((Class<Activity>) Class.forName(launcher.activityInfo.name), main);
        View screen = activity.getWindow().getDecorView();
        System.out.println("PtService stand-in on 127.0.0.1:" + server.port() + "; screen " + launcher.activityInfo.name + ":");
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        // The decor view is drawn at its laid-out size into an ARGB bitmap and saved at full
        // quality.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/start.png");
    }
}
