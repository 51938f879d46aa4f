package com.mivorio.dev805384.app912371;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;

/**
 * The start: Robolectric is the Android host here. It launches one list screen
 * (-Dscreen=Rss94311, default the first of activity_000_classes), runs the services that the app
 * starts, waits until the feed is processed, prints the screen's title and cards and saves a PNG
 * of the window as target/<screen>.png. With -Dtap=N it then taps card N and shows the screen that
 * opens, saved as target/<screen>-cardN.png. Run: mvn test -Dtest=StartApp -Dscreen=Rss94311
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String screen = System.getProperty("screen", app.getResources().getStringArray(R.array.activity_000_classes)[0]);
        final boolean[] processed = {false};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                processed[0] = true;
            }
        }, new IntentFilter(app.getPackageName() + ".intent.action.FEED_PROCESSED"));

        Activity activity = Robolectric.buildActivity(Class.forName(app.getPackageName() + "." + screen)
                .asSubclass(Activity.class)).setup().get();
        // The host's part: run each service the app started, until its feed is processed.
        long deadline = System.currentTimeMillis() + 60000;
        while (!processed[0] && System.currentTimeMillis() < deadline) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(RssService.class, service).create().startCommand(0, 1);
            }
            idle(100);
        }
        // Then let the list reload and the images arrive.
        for (int i = 0; i < 30; i++) {
            idle(100);
        }

        System.out.println("Screen: " + activity.getTitle() + (processed[0] ? "" : " (feed not processed)"));
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recycler_view);
        EntryCursorAdapter adapter = (EntryCursorAdapter) recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            CardViewModel card = adapter.createItem(activity, adapter.getCursorAt(i), i);
            System.out.println("Card " + (i + 1) + ": " + card.title + " | " + card.summary + " | "
                    + (card.date != null ? DateParser.formatDate(card.date, new Date()) : ""));
        }

        save(activity, "target/" + screen + ".png");

        String tap = System.getProperty("tap");
        if (tap != null) {
            // The user taps a card; the host starts the screen that the app asked for.
            recyclerView.findViewHolderForAdapterPosition(Integer.parseInt(tap)).itemView.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity detail = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            for (int i = 0; i < 30; i++) {
                idle(100);
            }
            System.out.println("Screen: " + detail.getTitle() + " (" + detail.getLocalClassName() + ")");
            save(detail, "target/" + screen + "-card" + tap + ".png");
        }
    }

    private static void save(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // A first frame starts the images' fade-in; the saved one is drawn once it is over.
        window.draw(new Canvas(bitmap));
        idle(1000);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved as " + file);
    }

    /**
     * Lets background work go on for a while, then runs the main looper that much further, so
     * that posted results and animations come due.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
