import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Plays Unity's part: starts the app under Robolectric, calls the SDK's jobs as the game does and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        tortanix();
        core();
        tracking();
        social();
        ads();
    }

    private void tortanix() throws Exception {
    }

    private void core() throws Exception {
    }

    private void tracking() throws Exception {
    }

    private void social() throws Exception {
    }

    private void ads() throws Exception {
    }
}
