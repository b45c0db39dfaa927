package b.c.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the image loader under its obfuscated names: c_2.e(context).a(url).a(imageView)
 * fetches the picture at the url off the UI thread and shows it in the view.
 */
public class c_2 {
    private String url;

    public static c_2 e(Context context) {
        return new c_2();
    }

    public c_2 a(String url) {
        this.url = url;
        return this;
    }

    public void a(ImageView view) {
        if (url == null || url.isEmpty()) {
            return;
        }
        String source = url;
        new Thread(() -> {
            try (InputStream in = new URL(source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                view.post(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                Log.w("c_2", "no picture at " + source, e);
            }
        }).start();
    }
}
