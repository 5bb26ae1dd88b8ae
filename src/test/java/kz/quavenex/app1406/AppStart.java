package kz.quavenex.app1406;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as the launcher would: prints the texts on the screen
 * and writes a screenshot to target/screen.png. The default test run leaves it out; the README
 * tells how to run it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void showHome() throws Exception {
        start();
        View root = activity.getWindow().getDecorView();
        System.out.println("---- screen ----\n" + texts(root) + "----------------");
        // createBitmap throws on a zero width or height, so this relies on start() having laid out
        // the window.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
