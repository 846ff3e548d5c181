/*
 * Shows a route's name, description, website link and image, each read from the launching intent's
 * extras and hidden when absent. A non-empty image URL starts a RouteImageTask on a new thread,
 * which downloads the image and posts it as a Message to routeImageHandler. The handler, running
 * on the thread that created it, puts the drawable in the view, hides the spinner and shows the
 * image view.
 */
package com.obbelio.tracking.android.activity.route;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelio.tracking.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The 'route' activity
 *
 */
public class RouteActivity extends Activity {

    /**
     * Logging tag
     */
    private static String TAG = "TransatQSM2012-android";

    // ---------- override activity ---------- //

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        setContentView(R.layout.route_screen);
        // getExtras is used without a null check, so the intent must carry extras; a missing key
        // just reads as null and hides its view.
        Bundle bundle = getIntent().getExtras();

        String name = bundle.getString("name");
        String url = bundle.getString("url");
        String imageUrl = bundle.getString("imageUrl");
        String description = bundle.getString("description");

        if (name != null) {
            ((TextView) findViewById(R.id.map_route_name)).setText(name);
            ((TextView) findViewById(R.id.map_route_name)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.map_route_name)).setVisibility(View.GONE);
        }
        if (description != null) {
            ((TextView) findViewById(R.id.map_route_description)).setText(description);
            ((TextView) findViewById(R.id.map_route_description)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.map_route_description)).setVisibility(View.GONE);
        }
        if (url != null) {
            ((TextView) findViewById(R.id.map_route_url)).setText(Html.fromHtml("<a href=\"" + url + "\">" + getString(R.string.site_info_website) + "</a>"));
            ((TextView) findViewById(R.id.map_route_url)).setMovementMethod(LinkMovementMethod.getInstance());
            ((TextView) findViewById(R.id.map_route_url)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) findViewById(R.id.map_route_url)).setVisibility(View.GONE);
        }
        System.out.println("IMAGE: " + imageUrl);
        // An image is fetched only for a non-empty name. The spinner stays visible until the
        // handler receives the image, or no image when the download fails.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Runnable routeImageTask = new RouteImageTask(imageUrl);
            // The spinner is shown before the thread starts, so the handler's hiding of it always
            // comes after.
            this.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
            // The download runs off the main thread, since the network read in RouteImageTask
            // blocks.
            new Thread(routeImageTask).start();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Restart the activity

    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is becoming visible

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the activity

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity is destroyed
    }

    /**
     * Downloads the route image in the background and hands it to the handler.
     */
    class RouteImageTask implements Runnable {

        /**
         * Holds the imageUrl extra, which run appends to a fixed base address to form the full
         * URL.
         */
        private String imageFileName;

        public RouteImageTask(String imageFileName) {
            this.imageFileName = imageFileName;
        }

        @Override
        public void run() {
            if (imageFileName != null) {
                try {
                    String url = "http://portal.example/images/villes/" + imageFileName;
                    Drawable drawable = null;

                    // getContent is cast to an InputStream that createFromStream decodes; a stream
                    // it cannot decode gives a null drawable, which the handler then sets as no
                    // image.
                    InputStream is = (InputStream) new URL(url).getContent();
                    drawable = Drawable.createFromStream(is, "src");
                    is.close();
                    // Message.obtain takes a message from the shared pool; the drawable travels in
                    // obj, the only field the handler reads.
                    Message msg = Message.obtain();
                    msg.obj = drawable;
                    routeImageHandler.sendMessage(msg);
                } catch (MalformedURLException e) {
                    // On either failure an empty message is sent, so the spinner goes and no image
                    // is shown, as for a stream that cannot be decoded.
                    e.printStackTrace();
                    routeImageHandler.sendMessage(Message.obtain());
                } catch (IOException e) {
                    e.printStackTrace();
                    routeImageHandler.sendMessage(Message.obtain());
                }
            }
        }

    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may touch views; it runs for the success message and for the empty
     * failure messages alike.
     */
    private Handler routeImageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            ImageView imageView = (ImageView) findViewById(R.id.map_route_image);
            // A null obj, from a failed download or an undecodable stream, clears the image; the
            // view is shown either way and the spinner hidden.
            imageView.setImageDrawable((Drawable) message.obj);

            findViewById(android.R.id.progress).setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    };

}
