/*
 * Drives the Swing form end to end: each test captures System.out, opens the form through Main,
 * presses its buttons on the event thread, and then polls the worker windows, Runner's static
 * threads and windows arrays and the printed lines until a condition holds or two minutes pass.
 * Private fields are read by reflection, static ones from Runner when no owner is given. After
 * each test every thread is stopped and joined and every frame disposed, so the next test sees
 * only its own displayable windows. The ABORT!! test runs this class's main in a child JVM,
 * because ABORT!! is expected to end the whole program.
 */
package progressbar;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.Point;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Opens the control form as Main does, clicks its buttons on the event thread and reads the worker
 * windows it opens. Needs a display (xvfb-run).
 */
class RunnerTest {

    /**
     * Group 1 is the digits after "k: ", group 2 the next token and group 3 the token after "pi:
     * "; lines() filters on group 1.
     */
    private static final Pattern LINE = Pattern.compile("k: (\\d+), (\\S+), pi: (\\S+)");

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Runner runner;

    @BeforeEach
    void openForm() {
        stdout = System.out;
        // Autoflush makes each println reach the buffer at once, so lines() can see output while
        // the workers are still running.
        System.setOut(new PrintStream(out, true));
        runner = openRunner();
    }

    @AfterEach
    void stopAndDispose() throws Exception {
        Runner.stopThreads();
        // Each thread gets up to 60 s to end before the frames are disposed; null entries are
        // slots with no thread.
        for (Thread t : threads()) {
            if (t != null) {
                t.join(60000);
            }
        }
        // Disposing makes the frames non-displayable, which is what frames() filters on, since
        // Frame.getFrames still returns disposed frames.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Frame.getFrames()).forEach(Frame::dispose));
        System.setOut(stdout);
    }

    @Test
    void runOpensOneWorkerPerThreadThatAdvancesAPercentAPass() throws Exception {
        click("2", "btn_Run");
        List<window> workers = workers();
        assertEquals(2, workers.size());
        // Windows stack 135 px apart from y 30, so window 1 sits at 30 + 135 = 165; polling covers
        // the window system first reporting (0,0).
        waitFor(() -> at(0, 0, 30) && at(1, 0, 165));
        assertTrue(threads()[0].isAlive() && threads()[1].isAlive());

        // Each worker is seen at 1% once, even where the other has passed it already.
        Set<window> seen = new HashSet<>();
        waitFor(() -> {
            // The HashSet counts each window once, however many polls catch it at 1%.
            workers.stream().filter(w -> label(w).equals("1%") && bar(w) == 1).forEach(seen::add);
            return seen.size() == 2;
        });
        // Each pass prints its k: 0 line first, so four of them mean both workers began a second pass.
        waitFor(() -> lines("0").size() >= 4);
        for (MatchResult m : lines("0")) {
            assertEquals("k: 0, 1.0, pi: 4.0", m.group());
        }
        List<MatchResult> late = lines("19999999");
        assertTrue(late.size() >= 2);
        for (MatchResult m : late) {
            // m.group() is the failure message, so a bad value shows its whole line.
            assertEquals(Math.PI, Double.parseDouble(m.group(3)), 1e-6, m.group());
        }
    }

    @Test
    void fifthWindowStartsANewColumn() throws Exception {
        Runner.runTs(5);
        // Continuing the 135 px step, window 3 is at 30 + 3 × 135 = 435, and window 4 moves to x
        // 360 and back to y 30.
        waitFor(() -> at(3, 0, 435) && at(4, 360, 30));
    }

    @Test
    void stopShowsStoppedAndEndsEveryWorker() throws Exception {
        click("2", "btn_Run");
        // A second Run while the first run's workers are busy leaves none of them running.
        List<Thread> all = new ArrayList<>(Arrays.asList(threads()).subList(0, 2));
        click("2", "btn_Run");
        all.addAll(Arrays.asList(threads()).subList(0, 2));
        List<window> workers = workers();
        // The first run's windows stay displayable, so two runs of two give four.
        assertEquals(4, workers.size());
        waitFor(() -> Arrays.stream(RunnerTest.<window[]>field(null, "windows")).limit(2).allMatch(w -> bar(w) >= 1));
        click("2", "btn_Stop");
        waitFor(() -> workers.stream().allMatch(w -> label(w).equals("Stopped!") && bar(w) == 0));
        for (Thread t : all) {
            t.join(10000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    void countThatIsNotANumberStartsNothing() {
        // invokeAndWait wraps what the click's listener throws, here parsing the empty count.
        InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> click("", "btn_Run"));
        assertInstanceOf(NumberFormatException.class, e.getCause());
        assertTrue(workers().isEmpty());
        assertEquals(0, out.size());
    }

    @Test
    void abortEndsTheProgramWithExitCodeZero() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java";
        Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), RunnerTest.class.getName())
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.INHERIT)
                .start();
        boolean ended = child.waitFor(60, TimeUnit.SECONDS);
        // Has no effect if the child already ended, and otherwise keeps a hung child from
        // outliving the test.
        child.destroyForcibly();
        assertTrue(ended, "ABORT!! did not end the program");
        // Reached only after the child ended, so exitValue cannot throw.
        assertEquals(0, child.exitValue());
    }

    /**
     * The child JVM of the ABORT!! test: opens the form, runs one worker, then clicks ABORT!!.
     */
    public static void main(String[] args) throws Exception {
        Runner runner = openRunner();
        click(runner, "1", "btn_Run");
        // Waiting until the worker runs means ABORT!! is tested against a busy thread, not an idle
        // form.
        waitFor(() -> threads()[0].isAlive());
        click(runner, "1", "btn_Abort");
    }

    private static Runner openRunner() {
        Main.main(new String[0]);
        return frames(Runner.class).get(0);
    }

    private void click(String count, String button) throws Exception {
        click(runner, count, button);
    }

    private static void click(Runner form, String count, String button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Setting the text and clicking in one event-thread task makes the listener read this
            // count.
            RunnerTest.<JTextField>field(form, "txtfld_Threads").setText(count);
            RunnerTest.<JButton>field(form, button).doClick();
        });
    }

    private List<MatchResult> lines(String k) {
        return LINE.matcher(out.toString()).results()
                .filter(r -> r.group(1).equals(k)).collect(Collectors.toList());
    }

    private static List<window> workers() {
        return frames(window.class);
    }

    private static <T> List<T> frames(Class<T> type) {
        return Arrays.stream(Frame.getFrames())
                .filter(f -> type.isInstance(f) && f.isDisplayable())
                .map(type::cast).collect(Collectors.toList());
    }

    /** The window system may report a new window at (0,0) before it takes the location set. */
    private static boolean at(int i, int x, int y) {
        return RunnerTest.<window[]>field(null, "windows")[i].getLocation().equals(new Point(x, y));
    }

    private static Thread[] threads() {
        return field(null, "threads");
    }

    private static String label(window w) {
        return RunnerTest.<JLabel>field(w, "lbl_Main").getText();
    }

    private static int bar(window w) {
        return RunnerTest.<JProgressBar>field(w, "pb_Main").getValue();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // A null owner reads a static field of Runner; otherwise only fields declared on the
            // owner's own class are found, not inherited ones.
            java.lang.reflect.Field f = (owner == null ? Runner.class : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or unreadable field into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        // The condition is checked before the first sleep, so one already true returns at once;
        // otherwise it is retried every 100 ms.
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }
}
