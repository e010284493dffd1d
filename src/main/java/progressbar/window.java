/*
 * A small frame that is also a worker task: its run method, executed on a separate Thread, keeps
 * the CPU busy by summing the alternating series for pi in 100 long passes and shows the count of
 * finished passes on a progress bar and label. Another thread ends the work by setting the
 * volatile shouldRun to 0, which the inner loop checks on every step. Bar and status label updates
 * from the worker go through EventQueue.invokeLater. Each window is visible as soon as it is
 * constructed.
 */
package progressbar;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class window extends javax.swing.JFrame implements Runnable {

    /**
     * Count of finished passes, from 0 to 100; read and written by the worker running count.
     */
    private int mainProgress = 0;
    /**
     * 1 means keep working; another thread may set it to 0, and volatile makes the worker see
     * that. Nothing here sets it back to 1, so a stopped window stays stopped.
     */
    public volatile int shouldRun = 1;

    Thread t;

    // number of iterations
    public static final long N = 999999999;

    /**
     * Creates new form window
     */
    public window() {
        initComponents();
        // Visible at once, before runTs moves it with setLocation.
        setVisible(true);
    }

    // Variables declaration - do not modify                     
    private javax.swing.JLabel lbl_Main;
    private javax.swing.JLabel lbl_Output;
    private javax.swing.JProgressBar pb_Main;
    // End of variables declaration    

    private void initComponents() {

        pb_Main = new javax.swing.JProgressBar();
        lbl_Main = new javax.swing.JLabel();
        lbl_Output = new javax.swing.JLabel();

        // Closing any worker window ends the whole JVM, not just this worker.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        lbl_Main.setText("Running");

        // The output label sits above the bar and the status label at the bottom; the top gap
        // stretches, so extra height goes above them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .addContainerGap()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .add(lbl_Main, GroupLayout.DEFAULT_SIZE, 322, Short.MAX_VALUE)
                                                .addContainerGap())
                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                                                        .add(GroupLayout.LEADING, lbl_Output, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                                                        .add(pb_Main, GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE))
                                                .add(22, 22, 22))))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(lbl_Output, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(pb_Main, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(lbl_Main, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
                                .add(9, 9, 9))
        );
        pack();
    }

    private void startCounter() {
        count();
    }

    @Override
    public void run() {
        // Entry point of the worker Thread, so the whole count runs off the event thread.
        startCounter();
    }

    /**
     * Makes 100 full passes of calculatePi, one per percent of the bar, unless a stop is seen.
     */
    private void count() {

        setProgressBar(0);
        mainProgress = 0;
        // With the bar's default range of 0 to 100, finishing pass n sets it to n; after pass 3,
        // for example, the label reads 3%.
        long passes = 100;
        int stoppedEarly = 0;

        while (mainProgress < passes) {
            stoppedEarly = calculatePi();
            // calculatePi returns 1 only when it broke out on shouldRun == 0.
            if (stoppedEarly == 1 && shouldRun == 0) {
                setLblMain("Stopped!");
                // On a stop the bar is reset to 0 rather than left at the reached percent.
                setProgressBar(0);
                break;
            } else {
                mainProgress++;
                repaint();
                pb_Main.repaint();
                setLblMain(Integer.toString(mainProgress) + "%");
                setProgressBar(mainProgress);
            }

        }

    }

    private void setLblMain(final String str) {
        // Called from the worker thread; Swing components change only on the event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                lbl_Main.setText(str);
            }
        });
    }

    private int calculatePi() {
        double sign = 1.0;
        double sum = 0;
        int returnValue = 0;

        // k is an int compared with the long N; its largest value, 999999998, still fits in an
        // int.
        for (int k = 0; k < N; k++) {
            // Check if we should run.
            if (shouldRun == 0) {
                returnValue = 1;
                break;
            }

            // The series is 1 - 1/3 + 1/5 - ..., so 4 * sum approaches pi: after k = 0 sum is 1 (4
            // * sum = 4), after k = 1 it is 2/3 (about 2.667).
            double term = 1.0 / (2.0 * k + 1);
            sum += sign * term;
            // N / 50 is 19999999 in long division, so a full pass prints at k = 0 and at 50
            // further multiples, 51 lines in all, each including term k in the sum.
            if (k % (N / 50) == 0) {
                System.out.println("k: " + k + ", " + sum + ", pi: " + 4 * sum);
            }
            sign = -sign;
        }
        // The sum itself is dropped; only the stop result leaves the method.
        return returnValue;
    }

    private void doCrazyStuff() {
        // Both values are 700000 plus a random int from 0 to 7077777.
        double steps = (700000 + (int) (Math.random() * 7077778));
        double num2 = (700000 + (int) (Math.random() * 7077778));
        // For steps = 1234567 the label reads Permutations:1234567.0; values stay below 10
        // million, so Double.toString keeps plain notation.
        setLblOutput(Double.toString(steps));
        // steps is between 700000 and about 7777778 loop steps.
        for (long step = 0; step <= steps; step++) {
            double theD = (Math.PI * Math.PI);
            theD = theD * (Math.PI);
            theD = Math.hypot(theD, num2);
            theD = Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(theD))))))))))))));
            theD = Math.hypot(theD, num2);
            theD = Math.tan(Math.tan(Math.cos(Math.cos(Math.tan(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(Math.cos(theD))))))))))))));
        }
    }

    public void setLblOutput(String permutations) {
        // Unlike the two setters that use invokeLater, this one changes the label on the calling
        // thread.
        lbl_Output.setText("Permutations:" + permutations);
    }

    public void setProgressBar(final int inputValue) {
        // Called from the worker thread; Swing components change only on the event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                pb_Main.setValue(inputValue);
            }
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        {
            /* Create and display the form */
            java.awt.EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {

                    // Shows a single window with no worker thread, so its bar stays at 0.
                    new window().setVisible(true);

                }
            });
        }
    }

}
