/*
 * The start, not a test: boots MainActivity in Robolectric, the app's host here, against the stub
 * API server, waits for the feed's first page and prints what the screen shows. The README's start
 * command runs it; its test command leaves it out.
 */
package stubserver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.bralatra.psytalk.R;
import com.bralatra.psytalk.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("Stub API server: " + ApiServer.start());
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        do {
            shadowOf(getMainLooper()).idle();
        } while (executor.runAll() > 0);

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("Menu: " + menu.getItem(i).getTitle());
        ListView feed = (ListView) activity.findViewById(android.R.id.list);
        System.out.println("Feed rows: " + feed.getCount());
        for (int i = 0; i < feed.getCount(); i++)
            System.out.println("Row: " + ((TextView) feed.getAdapter().getView(i, null, feed).findViewById(R.id.title)).getText());
    }
}
