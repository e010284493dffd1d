/*
 * Builds the control frame of a CPU stress tester and manages its worker windows. Run reads a
 * thread count from the text field; runTs stops any earlier workers, then creates that many window
 * frames, each with its own Thread, and lays them out in columns; startThreads then starts those
 * threads. The static threads and windows arrays, 32 slots each, and threadCount are shared by
 * these static methods, and threadCount tells which slots belong to the current run. Stop clears
 * the shouldRun flag of each current window so its loop ends, while ABORT!! exits the JVM.
 */
package progressbar;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class Runner extends javax.swing.JFrame {

    /**
     * Number of slots filled by the latest runTs; startThreads and stopThreads only visit indices
     * below it. It is 0 before the first run, so an early Stop touches nothing.
     */
    private static int threadCount;

    /**
     * Creates new form Runner
     */
    public Runner() {
        initComponents();
    }
    /**
     * The Thread in slot i runs the window in slot i of windows; each runTs overwrites the slots
     * it needs.
     */
    private static Thread[] threads = new Thread[32];
    private static window[] windows = new window[32];
    // Variables declaration - do not modify                     
    private javax.swing.JButton btn_Abort;
    private javax.swing.JButton btn_Run;
    private javax.swing.JButton btn_Stop;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JTextField txtfld_Threads;
    // End of variables declaration                   

    private void initComponents() {

        btn_Run = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        txtfld_Threads = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        btn_Stop = new javax.swing.JButton();
        btn_Abort = new javax.swing.JButton();

        // Closing this frame ends the whole JVM, worker threads included.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("CPU Stress Tester");
        setAlwaysOnTop(true);

        btn_Run.setText("Run");
        btn_Run.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                actionBtnRun(evt);
            }
        });

        jLabel1.setText("Number of threads:");

        // Default count read by Run.
        txtfld_Threads.setText("1");

        jLabel2.setFont(new java.awt.Font("Lucida Grande", 1, 24)); // NOI18N
        jLabel2.setText("CPU Stress Tester");

        btn_Stop.setText("Stop");
        btn_Stop.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                actionBtnStop(evt);
            }
        });

        btn_Abort.setText("ABORT!!");
        btn_Abort.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btn_AbortActionPerformed(evt);
            }
        });

        // Horizontally, ABORT!! fills the width, and the label, a 31-pixel field, Run and Stop
        // share one row; the title is indented 79 pixels.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(layout.createSequentialGroup()
                                                .addContainerGap()
                                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(btn_Abort, GroupLayout.DEFAULT_SIZE, 343, Short.MAX_VALUE)
                                                        .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                                                                .add(jLabel1)
                                                                .add(18, 18, 18)
                                                                .add(txtfld_Threads, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.UNRELATED)
                                                                .add(btn_Run, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(btn_Stop, GroupLayout.DEFAULT_SIZE, 78, Short.MAX_VALUE))))
                                        .add(layout.createSequentialGroup()
                                                .add(79, 79, 79)
                                                .add(jLabel2)))
                                .addContainerGap())
        );
        // Vertically, the title is 24 pixels from the top, the input row is aligned on text
        // baseline, and ABORT!! follows after a gap of at least 18 pixels that takes any extra
        // height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING)
                        .add(layout.createSequentialGroup()
                                .add(24, 24, 24)
                                .add(jLabel2)
                                .addPreferredGap(LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel1)
                                        .add(txtfld_Threads, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(btn_Run)
                                        .add(btn_Stop))
                                .addPreferredGap(LayoutStyle.RELATED, 18, Short.MAX_VALUE)
                                .add(btn_Abort)
                                .addContainerGap())
        );

        // pack sizes the frame to these preferred sizes; Main sets its position afterwards.
        pack();
    }

    /**
     * The field must hold a decimal integer, or parseInt throws NumberFormatException and nothing
     * starts. A new Run stops the workers of the one before.
     */
    private void actionBtnRun(java.awt.event.ActionEvent evt) {

        int numThreads = Integer.parseInt(txtfld_Threads.getText());
        // A count above 32 makes runTs throw before it stops anything, so startThreads is not
        // reached and the earlier run keeps going. A negative count passes the check, fills no
        // slot and leaves nothing to start.
        runTs(numThreads);

        setVisible(true);
        // Threads start only after every window exists and is placed.
        startThreads();
    }

    private void actionBtnStop(java.awt.event.ActionEvent evt) {
        // Workers see the flag at their next loop step, and their windows then show Stopped!.
        stopThreads();
    }

    private void btn_AbortActionPerformed(java.awt.event.ActionEvent evt) {
        // Ends the JVM at once, without waiting for workers to finish their passes.
        System.exit(0);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Unlike Main, this entry point builds the frame on the event thread and leaves
                // its position unset.
                new Runner().setVisible(true);
            }
        });


    }

    /**
     * Fills slots 0 to numThreads - 1 with new visible windows and unstarted threads; startThreads
     * must follow to set them going.
     */
    public static void runTs(int numThreads) {
        int i = 0;
        // Refused before any window opens: the arrays hold 32 slots.
        if (numThreads > windows.length) {
            throw new IllegalArgumentException("At most " + windows.length + " threads");
        }
        // The slots are reused, so the earlier run's workers are stopped while they can still be reached.
        stopThreads();
        // Set only after stopThreads, which must still see the earlier count to reach the earlier
        // windows.
        threadCount = numThreads;
        int x = 0;
        int y = 30;
        // Each window goes 135 pixels below the one before, and each new column goes 360 pixels to
        // the right.
        int columnStep = 360;
        int rowStep = 135;

        // Stack the windows downwards, starting a new column after certain indices
        for (; i < threadCount; i++) {
            // The window constructor already shows the frame, so setLocation moves a window that
            // is already on screen.
            windows[i] = new window();
            // The thread is only created here; when started it runs window.run, which counts until
            // done or stopped.
            threads[i] = new Thread(windows[i]);
            windows[i].setLocation(x, y);

            y = y + rowStep;
            // Windows 0 to 3 fill the first column at y = 30, 165, 300, 435; 4 to 7 go at x = 360,
            // 8 to 10 at x = 720, 11 to 13 at x = 1080, and from 14 on all stay at x = 1440 and
            // keep stepping down.
            if (i == 3) {
                x = x + columnStep;
                y = 30;
            }
            if (i == 7) {
                x = x + columnStep;
                y = 30;
            }
            if (i == 10) {
                x = x + columnStep;
                y = 30;
            }
            if (i == 13) {
                x = x + columnStep;
                y = 30;
            }
        }

    }

    /**
     * A Thread can be started only once, so calling this twice without a runTs in between throws
     * IllegalThreadStateException; each runTs supplies new Thread objects.
     */
    public static void startThreads() {
        for (int i = 0; i < threadCount; i++) {
            threads[i].start();
        }
    }

    /**
     * Sets the volatile shouldRun of each current window to 0; workers poll it inside calculatePi
     * and leave their loop. The threads are not joined, so a worker may still be in its current
     * step when this returns.
     */
    public static void stopThreads() {
        int i;
        for (i = 0; i < threadCount; i++) {
            windows[i].shouldRun = 0;
        }
        for (i = 0; i < threadCount; i++) {
            windows[i].shouldRun = 0;
        }

    }
}
