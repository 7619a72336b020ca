/*
 * Robolectric tests that run JsonRequestTask against URLs built from string resources and check
 * what its ResponseListener receives. On success the listener gets the parsed JSON with the task's
 * id. When the connection fails or the body is not JSON, it gets null with that id. The listener
 * stores each answer in fields that run() clears before starting a task and then waits on.
 */
package kr.co.alsadex.transitguidekorea.network;

import static kr.co.alsadex.transitguidekorea.Answers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import kr.co.alsadex.transitguidekorea.R;
import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTaskTest {

    private Context context;
    private boolean answered;
    private JSONObject answer;
    private int answerId;

    private final JsonRequestTask.ResponseListener listener = new JsonRequestTask.ResponseListener() {
        @Override
        public void onResult(JSONObject json, int taskId) {
            answered = true;
            answer = json;
            answerId = taskId;
        }
    };

    @Before
    public void setUp() {
        // Started before each test; the requests below expect their answers from it.
        ReplacementServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void answerReachesTheListenerParsedWithItsTaskId() throws Exception {
        URL url = new URL(context.getString(R.string.busLane_server_multilang) + "?output=json&busID=12001&apiKey="
                + context.getString(R.string.aro_Key) + "&lang=1");

        // Task id 3 must come back unchanged through onResult.
        run(new JsonRequestTask(context, url, "search bus station", listener, 3));

        assertEquals(3, answerId);
        assertEquals("150", answer.getJSONObject("result").getString("busNo"));
        assertEquals(6, answer.getJSONObject("result").getJSONArray("station").length());
    }

    @Test
    public void failedRequestOrNonJsonBodyReachesTheListenerAsNull() throws Exception {
        // Port 1 on localhost refuses connections, so the task fails but must still call the
        // listener, with null and id 4.
        run(new JsonRequestTask(context, new URL("http://127.0.0.1:1/closed"), "closed port", listener, 4));
        assertNull(answer);
        assertEquals(4, answerId);

        // the banner page is HTML, not JSON
        URL page = new URL(context.getString(R.string.recommendation_random) + "lang=1");
        run(new JsonRequestTask(context, page, "html", listener, 5));
        assertNull(answer);
        assertEquals(5, answerId);
    }

    /** Runs the task as a screen does, then lets the paused main looper deliver its answer. */
    private void run(JsonRequestTask task) throws InterruptedException {
        // Cleared first so a previous task's answer can neither end the wait nor pass the null
        // checks; answerId is not cleared, but each call uses a distinct id.
        answered = false;
        answer = null;
        task.execute();
        waitFor(() -> answered);
    }
}
