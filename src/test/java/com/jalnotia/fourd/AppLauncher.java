package com.jalnotia.fourd;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: `mvn -q test -Dtest=AppLauncher` (another data file with -Dresults=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // The results system property picks another data file; without it, the stubs file is
        // served.
        AppHost host = new AppHost(new File(System.getProperty("results", "stubs/server/results.txt")));
        try {
            MainActivity activity = AppHost.launch(new Intent(Intent.ACTION_MAIN)).get();
            // Runs the main looper until the date list has been parsed, so the views below are
            // filled.
            AppHost.await(() -> DrawState.drawDates != null);
            System.out.println("Title: " + activity.titleText.getText());
            // Seven slots with three top numbers each; the loops only read the views.
            for (int i = 0; i < 7; i++) {
                StringBuilder row = new StringBuilder().append(activity.slotButtons[i].getContentDescription()).append(":");
                for (int j = 0; j < 3; j++) {
                    row.append("  ").append(activity.numberViews[i][j].getText())
                            .append(" (").append(activity.numberDescViews[i][j].getText()).append(")");
                }
                System.out.println(row);
            }
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        } finally {
            host.stop();
        }
    }
}
